// Stand-in for Google Analytics v2's com.google.analytics.tracking.android.Tracker; not the real library.
package com.google.analytics.tracking.android;

import android.util.Log;

/** Logs each hit (tag "Tracker") instead of sending it. */
public class Tracker {

	private static final String TAG = "Tracker";
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(TAG, trackingId + " event: " + category + " / " + action + " / " + label + " / " + value);
	}

	public void sendView(String appScreen) {
		Log.i(TAG, trackingId + " view: " + appScreen);
	}
}
