// Stand-in for the Facebook SDK 3.x's com.facebook.Response; not the real library.
package com.facebook;

public class Response {

	Response() {
	}

	/** The error, or null if the request succeeded; requests never fail without a network. */
	public final FacebookRequestError getError() {
		return null;
	}
}
