// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesClient; not the real library.
package com.google.android.gms.common;

import android.os.Bundle;

/** Holds the listener types a client reports its connection to. */
public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
