/*
 * Robolectric tests, with native graphics, that start the app from its manifest launcher intent
 * and follow each activity it starts in turn. followApp launches each newly started activity and
 * keeps idling until 20 checks, 250 ms apart, find nothing new. show then renders the final screen
 * into a PNG and prints its visible texts. A second test checks that an intro torn down early
 * starts no later screen.
 */
package com.priberix.fearfighterlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberix.fearfighterlite.main.login.LoginActivity;

import gameserver.GameServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the device does: the manifest's launcher activity, followed to the screen
 * it reaches, which is saved as target/start-screen.png with its visible texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	@Test
	public void freshInstallReachesTheLoginForm() throws Exception {
		GameServer.start();
		GameServer.reset();
		Activity screen = followApp();

		assertEquals(LoginActivity.class, screen.getClass());
		assertTrue(screen.findViewById(R.id.btn_login).isShown());
		show(screen);
	}

	@Test
	public void leavingTheIntroStartsNothingAfterIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(IntroActivity.class).setup().pause().stop().destroy();
		// Waits four seconds of real time so that any delayed start the intro scheduled would have
		// come due, then idles to run it; no activity may appear.
		Thread.sleep(4000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	static Activity followApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		// The loop ends only after 20 checks in a row without a new activity, about five seconds
		// (20 × 250 ms); any new intent resets the count to 0.
		for (int quiet = 0; intent != null || quiet < 20; ) {
			if (intent != null) {
				// Each launched activity replaces screen, so the last one reached is returned.
				screen = TestApp.launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				quiet = 0;
			} else {
				Thread.sleep(250);
				quiet++;
			}
			// Idling after each step lets the launched screen's posted work start the next
			// activity.
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(app).getNextStartedActivity();
		}
		return screen;
	}

	static void show(Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		// The decor view must be laid out with a nonzero size, because createBitmap throws on a
		// width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// folder does not exist.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		printTexts(root);
	}

	/**
	 * Walks the view tree depth first and prints the text of each shown, non-empty TextView;
	 * buttons are included because they extend TextView.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
