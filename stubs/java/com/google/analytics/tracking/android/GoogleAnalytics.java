// Stand-in for Google Analytics v2's com.google.analytics.tracking.android.GoogleAnalytics; not the real library.
package com.google.analytics.tracking.android;

import android.content.Context;

/** Hands out trackers that log their hits instead of sending them. */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
