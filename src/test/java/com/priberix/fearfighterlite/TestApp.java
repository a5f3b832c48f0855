package com.priberix.fearfighterlite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.priberix.fearfighterlite.main.models.User;

import gameserver.GameServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;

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

	/** A POST to the server stand-in, as the app makes them; returns the reply's map. */
	public static JSONObject post(String endpoint, String... fields) throws Exception {
		StringBuilder form = new StringBuilder("key=" + RuntimeEnvironment.getApplication().getString(R.string.server_key));
		for (int i = 0; i < fields.length; i += 2) {
			form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.base_url)
				+ "/mobile/" + endpoint).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("myHashMap");
		}
	}

	/** An account made on the server as the register form makes it (e-mail name@mail.example); returns its id. */
	public static long registerOnServer(String name, String password) throws Exception {
		return post("registeruser", "username", name, "password", Utils.encryptMD5(password), "email", name + "@mail.example")
				.getLong("id");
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

	/** A finger put down at (x, y), moved dx along and lifted there, as on a device. */
	public static void swipe(View view, float x, float y, float dx) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, action == MotionEvent.ACTION_DOWN ? x : x + dx, y, 0));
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
