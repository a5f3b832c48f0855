/*
 * Reports this device's push registration id to the game server and records the outcome with
 * GCMRegistrar. register and unregister each build their form fields and pass them to post. post
 * adds the key from resources, sends the form to base_url plus the path, and treats only HTTP 200
 * as success. The registered-on-server flag changes only after such a success, so a failed call
 * leaves it as it was.
 */
package com.priberix.fearfighterlite.main.login;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.priberix.fearfighterlite.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Tells the game server about this device's push registration. Called off the UI thread.
 */
public final class ServerUtilities {
	private static final String TAG = "ServerUtilities";

	/**
	 * userId must not be null, because its toString is called directly and a null throws before
	 * any request is made.
	 */
	public static boolean register(Context context, Long userId, String regId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		params.add(new BasicNameValuePair("userId", userId.toString()));
		if (post(context, "/mobile/registerdevice", params)) {
			GCMRegistrar.setRegisteredOnServer(context, true);
			return true;
		}
		return false;
	}

	public static void unregister(Context context, String regId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		if (post(context, "/mobile/unregisterdevice", params)) {
			GCMRegistrar.setRegisteredOnServer(context, false);
		}
	}

	/**
	 * Any exception, such as a missing resource or a network failure, is logged at debug level and
	 * becomes false, so callers learn of failure only through the result.
	 */
	private static boolean post(Context context, String path, List<NameValuePair> params) {
		try {
			// Copies params so that adding the key leaves the caller's list unchanged.
			List<NameValuePair> form = new ArrayList<NameValuePair>(params);
			form.add(new BasicNameValuePair("key", context.getString(R.string.server_key)));
			HttpPost httppost = new HttpPost(context.getString(R.string.base_url) + path);
			httppost.setEntity(new UrlEncodedFormEntity(form));
			return new DefaultHttpClient().execute(httppost).getStatusLine().getStatusCode() == 200;
		} catch (Exception e) {
			Log.d(TAG, "Post to " + path + " failed: " + e.getMessage());
			return false;
		}
	}
}
