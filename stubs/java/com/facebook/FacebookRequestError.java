// Stand-in for the Facebook SDK 3.x's com.facebook.FacebookRequestError; not the real library.
package com.facebook;

/** The error of a failed request; the stand-in's requests never fail, so none is made. */
public final class FacebookRequestError {

	private FacebookRequestError() {
	}

	public String getErrorMessage() {
		return null;
	}
}
