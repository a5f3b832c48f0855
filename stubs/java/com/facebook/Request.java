// Stand-in for the Facebook SDK 3.x's com.facebook.Request; not the real library.
package com.facebook;

import android.os.Bundle;

/** A Graph API request; run by RequestAsyncTask, it completes without a network. */
public class Request {

	final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.callback = callback;
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
