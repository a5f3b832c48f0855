/*
 * Static helpers shared across the app: an MD5 hex digest, two custom dialogs, a countdown string
 * and a notification builder. None keeps state; the dialog methods need an Activity and layouts
 * holding the ids they look up.
 */
package com.priberix.fearfighterlite;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class Utils {

	/**
	 * Hashes the string's bytes in the platform default charset and appends each byte via
	 * Integer.toHexString; returns an empty string if MD5 is unavailable.
	 */
	public static String encryptMD5(String password) {
		// Create MD5 Hash
		MessageDigest digest;
		try {
			digest = java.security.MessageDigest .getInstance("MD5");
			digest.update(password.getBytes());
			byte messageDigest[] = digest.digest();
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}     
		return "";
	}

	public static void displayDialog(Activity activity, String title, String text) {
		// Same as the four-argument form with no extra click action.
		displayDialog(activity, title, text, null);
    }
	
	public static void displayDialog(Activity activity, String title, String text, OnClickListener listener) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_layout);
		// Full width, height fitted to the content.
		dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		CustomTextview titleField = (CustomTextview)dialog.findViewById(R.id.title);
		titleField.setText(title);
		CustomTextview textField = (CustomTextview)dialog.findViewById(R.id.text);
		textField.setText(text);
		CustomButton dialogButton = (CustomButton)dialog.findViewById(R.id.dialogButtonOK);
		// Copied to a final local so the anonymous listener can use it.
		final OnClickListener fListener = listener;
		dialogButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Dismisses first, then runs the caller's listener if one was given.
				dialog.dismiss();
				if(fListener != null) {
					fListener.onClick(v);
				}
			}
		});
		dialog.show();
	}
	
	public static void displayOptionDialog(Activity activity,
			String text, final String positiveText, final String negativeText,
			final OnClickListener listener) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.option_dialog_layout);
		dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		CustomTextview textField = (CustomTextview)dialog.findViewById(R.id.text);
		textField.setText(text);
		
		CustomButton positiveButton = (CustomButton)dialog.findViewById(R.id.positiveButton);
		// Both buttons dismiss and then run the same listener; the caller tells them apart by the
		// View passed to onClick.
		OnClickListener positiveListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(v);
			}
		};
		positiveButton.setOnClickListener(positiveListener);
		positiveButton.setText(positiveText);
		
		CustomButton negativeButton = (CustomButton)dialog.findViewById(R.id.negativeButton);
		OnClickListener negativeListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(v);
			}
		};
		negativeButton.setOnClickListener(negativeListener);
		negativeButton.setText(negativeText);
		
		dialog.show();
	}	
	
	/**
	 * Formats the time from now until date (epoch millis) as days, hours and minutes, leaving out
	 * zero parts; 1 day 3 hours 5 minutes ahead gives "1d 3h 5m " with a trailing space. Past
	 * times give "Started", and under a minute gives "< 1 min".
	 */
	public static String getTimeUntil(Long date) {
		String ret = "";
		Long now = (new Date()).getTime();
		Long difference = date - now;
		if (difference.compareTo(0l) == -1) {
			ret = "Started";
		} else {
			// days is cast to long before multiplying, so the subtraction stays in long arithmetic
			// for large day counts.
			int days = (int)(difference/(1000*60*60*24));
			difference = difference - ((long)days*24*60*60*1000);
			int hours = (int)(difference/(1000*60*60));
			difference = difference - (hours*60*60*1000);
			int minutes = (int)(difference/(1000*60));
			
			if(days > 0)
				ret += days + "d ";
			if(hours > 0)
				ret += hours + "h ";
			if(minutes > 0)
				ret += minutes + "m ";
			
			if (days<=0 && hours<=0 && minutes<=0) {
				ret = "< 1 min";
			}
		}
		
		return ret;
		
	}

	public static void generateNotification(Context context, String title, String body, Intent intent, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.ic_launcher, title, when);
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// The request code is the id, so each id gets its own PendingIntent, and
		// FLAG_UPDATE_CURRENT replaces its extras with this intent's.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
												
		notification.setLatestEventInfo(context, title, body, pendingIntent);
		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		
		// Posting with an id already shown replaces that notification.
		nm.notify(id, notification);
	}

}
