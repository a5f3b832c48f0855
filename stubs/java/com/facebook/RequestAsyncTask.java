// Stand-in for the Facebook SDK 3.x's com.facebook.RequestAsyncTask; not the real library.
package com.facebook;

import android.os.AsyncTask;

/** Runs requests without a network: each completes without an error, through its callback on the UI thread. */
public class RequestAsyncTask extends AsyncTask<Void, Void, Void> {

	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		for (Request request : requests) {
			if (request.callback != null) {
				request.callback.onCompleted(new Response());
			}
		}
	}
}
