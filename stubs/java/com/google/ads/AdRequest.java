// Stand-in for the legacy AdMob SDK's com.google.ads.AdRequest; not the real library.
package com.google.ads;

/** An ad request. Test devices matter only to a real ad server, so they are not kept. */
public class AdRequest {

	public AdRequest addTestDevice(String testDevice) {
		return this;
	}
}
