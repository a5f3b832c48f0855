/*
 * Robolectric tests that drive MainActivity against the test server, which is started before each
 * test. The options controls read and write the default SharedPreferences. The profile page shows
 * the name and courage points and logs out. Back asks before quitting. Resume re-reads the stored
 * user and drops an expired premium. Menu taps and drags decide which page is shown. The open
 * helper launches the activity and selects a menu point, and the tests then idle the main looper
 * or poll with TestApp.waitUntil for background work.
 */
package com.priberix.fearfighterlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priberix.fearfighterlite.main.login.LoginActivity;
import com.priberix.fearfighterlite.main.models.User;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's menu, options, profile, Back key and premium check. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Runs before each test so that requests from the main screen reach a running server.
		TestApp.startServer();
	}

	@Test
	public void optionsLoadFromAndSaveToThePreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Only music volume and vibrate are preset, so sound volume and the result checkbox must
		// show their defaults of 100 and checked.
		prefs.edit().putInt(app.getString(R.string.control_music_volume), 40).putBoolean(app.getString(R.string.vibrate), false).commit();
		TestApp.storeUser(7L, "pilot");
		// Menu point 2 brings up the options views that are looked up below.
		MainActivity main = open(2);
		SeekBar music = (SeekBar) main.findViewById(R.id.control_music_volume);
		SeekBar sound = (SeekBar) main.findViewById(R.id.control_sound_volume);
		assertEquals(40, music.getProgress());
		assertEquals(100, sound.getProgress());
		assertFalse(((CheckBox) main.findViewById(R.id.chb_vibrate)).isChecked());
		assertTrue(((CheckBox) main.findViewById(R.id.chb_tour_result)).isChecked());

		music.setProgress(10);
		// Saving is expected at the end of a drag, so the listener's onStopTrackingTouch is called
		// by hand after setProgress.
		shadowOf(music).getOnSeekBarChangeListener().onStopTrackingTouch(music);
		sound.setProgress(70);
		shadowOf(sound).getOnSeekBarChangeListener().onStopTrackingTouch(sound);
		// Each click flips its checkbox: vibrate is stored as true and both notify options are
		// stored as false.
		main.findViewById(R.id.chb_vibrate).performClick();
		main.findViewById(R.id.chb_tour_start).performClick();
		main.findViewById(R.id.chb_tour_result).performClick();
		assertEquals(10, prefs.getInt(app.getString(R.string.control_music_volume), 0));
		assertEquals(70, prefs.getInt(app.getString(R.string.control_sound_volume), 0));
		assertTrue(prefs.getBoolean(app.getString(R.string.vibrate), false));
		assertFalse(prefs.getBoolean(app.getString(R.string.notify_tour_start), true));
		assertFalse(prefs.getBoolean(app.getString(R.string.notify_tour_result), true));
	}

	@Test
	public void profileShowsNameAndCouragePointsAndLogsOut() throws Exception {
		// Unlike the unknown-account test below, this account exists on the server, so the points
		// come back as a number (0).
		TestApp.registerOnServer("pilot", "x");
		TestApp.storeUser(1L, "pilot");
		MainActivity main = open(4);
		TextView cp = (TextView) main.findViewById(R.id.profile_cp);
		// The points arrive from a background request, and waitUntil polls until the text is
		// filled in.
		TestApp.waitUntil(() -> cp.getText().length() > 0);
		assertEquals("pilot", ((TextView) main.findViewById(R.id.profile_name)).getText().toString());
		assertEquals("Courage Points: 0", cp.getText().toString());

		main.findViewById(R.id.btn_logout).performClick();
		assertNull(TestApp.db().getUser());
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Logout also starts a service whose intent carries the unregistered extra.
		assertTrue(shadowOf(app).getNextStartedService().hasExtra("unregistered"));
	}

	@Test
	public void profileOfAnAccountTheServerDoesNotKnowShowsUnknownCouragePoints() throws Exception {
		// No registerOnServer call here, so the server's answer leaves the points shown as
		// unknown.
		TestApp.storeUser(7L, "pilot");
		MainActivity main = open(4);
		TextView cp = (TextView) main.findViewById(R.id.profile_cp);
		TestApp.waitUntil(() -> cp.getText().length() > 0);
		assertEquals("Courage Points: unknown", cp.getText().toString());
	}

	@Test
	public void backAsksToQuitAndYesFinishes() {
		TestApp.storeUser(7L, "pilot");
		MainActivity main = TestApp.launch(MainActivity.class, null);
		// Back opens a confirmation dialog instead of finishing at once, which is why isFinishing
		// is still false afterwards.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Quit?", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
		assertFalse(main.isFinishing());

		dialog.findViewById(R.id.positiveButton).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void resumeReadsTheStoredUserAndEndsAnExpiredPremium() {
		User user = TestApp.storeUser(7L, "pilot");
		// setup runs create, start and resume once, and each later pause and resume pair makes the
		// activity read the user again from the database.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		user.setPremiumAccount(true);
		// One day (86,400,000 ms) ahead, so premium stays on after the resume.
		user.setPremiumExpires(new Date(System.currentTimeMillis() + 86400000));
		TestApp.db().updateUser(user);
		main.pause().resume();
		assertTrue(main.get().user.isPremiumAccount());

		// One second in the past, so after the next resume the stored user is no longer premium.
		user.setPremiumExpires(new Date(System.currentTimeMillis() - 1000));
		TestApp.db().updateUser(user);
		main.pause().resume();
		assertFalse(TestApp.db().getUser().isPremiumAccount());
	}

	@Test
	public void aTapOnTheMenuKeepsThePageAndADragChangesIt() throws Exception {
		TestApp.storeUser(7L, "pilot");
		MainActivity main = TestApp.launch(MainActivity.class, null);
		shadowOf(Looper.getMainLooper()).idle();
		View menu = main.findViewById(R.id.main_menu);
		// The last argument is 0 here and -100 below; according to the test's name, the first is a
		// tap that keeps the page and the second a drag that changes it.
		TestApp.swipe(menu, 200, 10, 0);
		// Waits before idling so that any delayed page change would already have happened when the
		// page is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(main.practiceFragment, main.getSupportFragmentManager().findFragmentById(R.id.top_fragment_container));

		TestApp.swipe(menu, 200, 10, -100);
		// The drag's page change is awaited by polling rather than by a single idle.
		TestApp.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.top_fragment_container) == main.newsFragment);
	}

	/** Starts the main screen and selects the menu point, as the scrolling menu does. */
	private static MainActivity open(int menuPoint) {
		MainActivity main = TestApp.launch(MainActivity.class, null);
		main.onScrollingMenuSelected(menuPoint);
		// Runs the work posted by the selection so that the page's views can be found.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
