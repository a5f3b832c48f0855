package com.priberix.fearfighterlite.main.login;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.plus.PlusClient;

/**
 * A headless fragment that owns the Google+ client. signIn connects it; once connected, the activity,
 * which must implement OnSignedInListener, is told. A failed connection that the user can resolve
 * starts the resolution, whose result the activity passes back through handleOnActivityResult.
 */
public final class PlusClientFragment extends Fragment implements ConnectionCallbacks, OnConnectionFailedListener {
	private static final String TAG = "PlusClientFragment";
	private static final String TAG_FRAGMENT = "plusClientFragment";
	private static final String ARG_VISIBLE_ACTIVITIES = "visibleActivities";
	private static final int NO_REQUEST = -1;

	private PlusClient plusClient;
	// The request code of the sign-in in progress, or NO_REQUEST
	private int requestCode = NO_REQUEST;

	public static interface OnSignedInListener {
		void onSignedIn(PlusClient plusClient);
	}

	/**
	 * Returns the activity's fragment, adding it first if it is not there yet.
	 */
	public static PlusClientFragment getPlusClientFragment(FragmentActivity activity, String[] visibleActivities) {
		if (!(activity instanceof OnSignedInListener)) {
			throw new IllegalArgumentException("The activity must implement OnSignedInListener");
		}
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		Fragment existing = fragmentManager.findFragmentByTag(TAG_FRAGMENT);
		if (existing instanceof PlusClientFragment) {
			return (PlusClientFragment) existing;
		}
		PlusClientFragment fragment = new PlusClientFragment();
		Bundle args = new Bundle();
		args.putStringArray(ARG_VISIBLE_ACTIVITIES, visibleActivities);
		fragment.setArguments(args);
		fragmentManager.beginTransaction().add(fragment, TAG_FRAGMENT).commit();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept across configuration changes, so the client (built on the application context) survives
		setRetainInstance(true);
		plusClient = new PlusClient.Builder(getActivity().getApplicationContext(), this, this)
				.setVisibleActivities(getArguments().getStringArray(ARG_VISIBLE_ACTIVITIES))
				.build();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		plusClient.disconnect();
	}

	public void signIn(int requestCode) {
		this.requestCode = requestCode;
		if (plusClient.isConnected()) {
			onConnected(null);
		}
		else {
			plusClient.connect();
		}
	}

	/**
	 * Takes the result of a resolution this fragment started; returns false for any other request.
	 */
	public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		if (this.requestCode == NO_REQUEST || requestCode != this.requestCode) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			plusClient.connect();
		}
		else {
			this.requestCode = NO_REQUEST;
		}
		return true;
	}

	/** The signed-in account's email, or null when not signed in. */
	public String getLoggedinEmail() {
		return plusClient.getAccountName();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		requestCode = NO_REQUEST;
		FragmentActivity activity = getActivity();
		if (activity != null) {
			((OnSignedInListener) activity).onSignedIn(plusClient);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		FragmentActivity activity = getActivity();
		if (activity != null && result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, requestCode);
				return;
			}
			catch (IntentSender.SendIntentException e) {
				Log.d(TAG, "Resolution failed: " + e.getMessage());
			}
		}
		requestCode = NO_REQUEST;
		Log.d(TAG, "Sign-in failed: " + result.getErrorCode());
		if (activity != null) {
			Toast.makeText(activity, "Google+ sign-in failed", Toast.LENGTH_SHORT).show();
		}
	}
}
