package com.priberix.fearfighterlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerCommunicatorTest {
	private JSONObject reply;

	@Before
	public void startServer() throws Exception {
		GameServer.start();
		GameServer.reset();
	}

	@Test
	public void registersANameOnlyOnce() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		register(activity);
		assertTrue(reply.getBoolean("isSuccess"));
		assertEquals("brave_pilot", reply.getString("username"));
		assertEquals("pilot@example.com", reply.getString("email"));
		assertFalse(reply.getBoolean("isPremiumAccount"));
		assertTrue(reply.getLong("id") > 0);

		register(activity);
		assertFalse(reply.getBoolean("isSuccess"));
	}

	// Posts as RegisterFragment.submit does and waits for reportBack.
	private void register(Activity activity) throws Exception {
		reply = null;
		HttpPost httppost = new HttpPost(activity.getString(R.string.base_url) + "/mobile/registeruser");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("username", "brave_pilot"));
		nameValuePairs.add(new BasicNameValuePair("password", Utils.encryptMD5("secret")));
		nameValuePairs.add(new BasicNameValuePair("email", "pilot@example.com"));
		nameValuePairs.add(new BasicNameValuePair("key", activity.getString(R.string.server_key)));
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		IServerResultHandler handler = new IServerResultHandler() {
			@Override
			public void reportBack(String tag, JSONObject result) {
				reply = result;
			}
		};
		new ServerCommunicator(handler, "register", activity).execute(httppost).get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
