package com.priberix.fearfighterlite.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.priberix.fearfighterlite.GCMIntentService;
import com.priberix.fearfighterlite.MainActivity;
import com.priberix.fearfighterlite.R;
import com.priberix.fearfighterlite.TestApp;

import gameserver.GameServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity's jobs, from a fresh install's start (MainActivity without a user) to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private Application app;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestApp.startServer();
	}

	@Test
	public void menuSwapsTheForms() throws Exception {
		start();
		assertTrue(shown(R.id.btn_login));
		// Each swipe moves on one form: login, register, forgot password, then back to login.
		swipeMenu();
		assertTrue(shown(R.id.register_btn_submit));
		swipeMenu();
		assertTrue(shown(R.id.forgotpassword_btn_submit));
		swipeMenu();
		assertTrue(shown(R.id.btn_login));
	}

	@Test
	public void registerStoresTheUserAndOpensMain() throws Exception {
		// The name is taken on the server before the app starts, for the duplicate-name case.
		TestApp.registerOnServer("taken_name", "pw");
		start();
		swipeMenu();
		// Mismatched passwords are expected to be rejected on the device with the toast.
		register("new_pilot", "pw", "pw2", "n@mail.example");
		assertEquals("Fill them out!!", ShadowToast.getTextOfLatestToast());
		register("ace", "pw", "pw", "n@mail.example");
		assertEquals("Fill them out!!", ShadowToast.getTextOfLatestToast());
		// Both rejections above happen without a request, so the progress view never appears.
		assertEquals(View.GONE, login.progressDialog.getVisibility());
		// A taken name goes to the server. The progress view hiding again means the reply has been
		// handled.
		register("taken_name", "pw", "pw", "n@mail.example");
		TestApp.waitUntil(() -> login.progressDialog.getVisibility() == View.GONE);
		assertEquals("The username taken_name is taken", ShadowToast.getTextOfLatestToast());
		// A failed registration must not store a user.
		assertNull(TestApp.db().getUser());

		register("new_pilot", "pw", "pw", "n@mail.example");
		assertEquals("new_pilot", openedMain().user.getName());
		assertEquals("n@mail.example", TestApp.db().getUser().getEmail());
	}

	@Test
	public void passwordLoginOpensMain() throws Exception {
		long id = TestApp.registerOnServer("old_pilot", "secret");
		start();
		logIn("old_pilot", "wrong");
		// The wrong password is only known from the server's reply, so the test polls for the
		// toast.
		TestApp.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());

		logIn("old_pilot", "secret");
		// The id from the login must equal the id the server gave at registration.
		assertEquals(id, (long) openedMain().user.getId());
	}

	@Test
	public void googlePlusLogsIn() throws Exception {
		start();
		// With no Google account on the device, sign-in fails with a toast and no activity starts.
		click(R.id.sign_in_button);
		assertEquals("Google+ sign-in failed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		shadowOf(AccountManager.get(app)).addAccount(new Account("ace@gmail.com", "com.google"));
		// After an account is added, the button is clicked twice before MainActivity is expected.
		// The user's name is the part of the address before the @.
		click(R.id.sign_in_button);
		click(R.id.sign_in_button);
		MainActivity main = openedMain();
		assertEquals("ace", main.user.getName());
		assertEquals("ace@gmail.com", main.user.getEmail());
	}

	@Test
	public void forgotPasswordShowsTheServersAnswer() throws Exception {
		TestApp.registerOnServer("old_pilot", "secret");
		start();
		swipeMenu();
		swipeMenu();
		click(R.id.forgotpassword_btn_submit);
		// With an empty e-mail field, no request is made, so the progress view stays hidden.
		assertEquals(View.GONE, login.progressDialog.getVisibility());

		type(R.id.field_forgotpassword_email, "old_pilot@mail.example");
		click(R.id.forgotpassword_btn_submit);
		TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text);
		assertEquals("A mail to reset the password was sent to old_pilot@mail.example", text.getText().toString());
	}

	@Test
	public void newerServerVersionAsksForAnUpdate() throws Exception {
		start();
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		GameServer.setMobileAppVersion(1.1);
		start();
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Application version mismatch", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void openingMainRegistersForPushAndIsRemembered() throws Exception {
		TestApp.registerOnServer("old_pilot", "secret");
		start();
		logIn("old_pilot", "secret");
		openedMain();
		Intent gcm = shadowOf(app).getNextStartedService();
		// The push registration service is run by hand from the intent MainActivity started. The
		// test then polls until GCMRegistrar reports the device as registered on the server.
		Robolectric.buildService(GCMIntentService.class, gcm).create().startCommand(0, 1);
		TestApp.waitUntil(() -> GCMRegistrar.isRegisteredOnServer(app));

		// With a user stored, LoginActivity is expected to finish in onCreate, go straight to
		// MainActivity and start no registration service again.
		login = TestApp.launch(LoginActivity.class, new Intent(app, LoginActivity.class));
		assertTrue(login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());
	}

	// A fresh install's MainActivity finds no user and sends the player to LoginActivity.
	private void start() {
		// TestApp.launch stops after onCreate when the activity finishes, and that is where
		// MainActivity is expected to redirect.
		TestApp.launch(MainActivity.class, new Intent(app, MainActivity.class));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		login = TestApp.launch(LoginActivity.class, intent);
		// Runs the work LoginActivity posted while starting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Waits for the AsyncTasks started so far (they run one after another) and their onPostExecute.
	private static void settle() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// The 10-second limit makes a stuck task fail the test instead of hanging it.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Drags the menu a finger's width to the left, which brings up the next point.
	private void swipeMenu() throws Exception {
		View menu = login.findViewById(R.id.login_menu);
		long t = SystemClock.uptimeMillis();
		// A 150 px drag to the left at y = 50, from x = 300 to x = 150, with all three events
		// sharing one time stamp.
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 50, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, 50, 0));
		// The current fragment is read before waiting, and the test polls until the top container
		// holds a different one.
		final Object before = login.getSupportFragmentManager().findFragmentById(R.id.top_fragment_container);
		TestApp.waitUntil(() -> login.getSupportFragmentManager().findFragmentById(R.id.top_fragment_container) != before);
	}

	private boolean shown(int id) {
		View v = login.findViewById(id);
		// A form that is not in the current layout has no such view, so this returns false.
		return v != null && v.isShown();
	}

	private void type(int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	private void click(int id) {
		// performClick returns true only when a click listener ran, so the assertion catches a
		// button with no handler.
		assertTrue(login.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void logIn(String name, String password) {
		type(R.id.field_username, name);
		type(R.id.field_password, password);
		click(R.id.btn_login);
	}

	private void register(String name, String password, String confirmPassword, String email) {
		type(R.id.field_register_username, name);
		type(R.id.field_register_password, password);
		type(R.id.field_register_confirm_password, confirmPassword);
		type(R.id.field_register_email, email);
		// The confirmation e-mail always matches, so in these tests only the passwords can differ.
		type(R.id.field_register_confirm_email, email);
		click(R.id.register_btn_submit);
	}

	// Waits until LoginActivity hands over to MainActivity, then opens that as the device would.
	private MainActivity openedMain() throws Exception {
		TestApp.waitUntil(() -> login.isFinishing());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity main = TestApp.launch(MainActivity.class, intent);
		assertFalse(main.isFinishing());
		// MainActivity must show the same user that the login stored.
		assertEquals(TestApp.db().getUser().getId(), main.user.getId());
		return main;
	}

}
