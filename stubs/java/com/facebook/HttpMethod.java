// Stand-in for the Facebook SDK 3.x's com.facebook.HttpMethod; not the real library.
package com.facebook;

public enum HttpMethod {
	POST
}
