package com.priberix.fearfighterlite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.priberix.fearfighterlite.main.models.User;

import gameserver.GameServer;

import java.util.Date;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared steps of the job tests: the server stand-in, a stored user, and waiting for the
 * app's background work (server replies arrive through the main looper).
 */
public class TestApp {

	public static void startServer() throws Exception {
		GameServer.start();
		GameServer.reset();
	}

	public static DatabaseHelper db() {
		return new DatabaseHelper(RuntimeEnvironment.getApplication());
	}

	/** Stores a plain (neither test nor premium) user, as a login would. */
	public static User storeUser(long id, String name) {
		User user = new User(id, name, name + "@mail.example", false, false, new Date(0));
		db().addUser(user);
		return user;
	}

	/** Starts an activity as a device does: one that finishes in onCreate goes no further. */
	public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).create();
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		return controller.get();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
