package com.priberix.fearfighterlite.main.login;

/**
 * Google+ app-activity (moment) types the app asks to be allowed to write on sign-in.
 */
public class MomentUtil {

	public static final String[] VISIBLE_ACTIVITIES = {
		"http://schemas.google.com/AddActivity"
	};
}
