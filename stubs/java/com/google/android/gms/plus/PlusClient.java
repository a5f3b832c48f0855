// Stand-in for Google Play services' com.google.android.gms.plus.PlusClient; not the real library.
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.plus.model.people.Person;

import java.util.Locale;

/**
 * A Google+ client without a network. connect() signs in with the device's first Google account
 * (AccountManager, type "com.google") and reports onConnected at once; with no such account it
 * reports a failed connection that has no resolution. The person is made from the account: the id
 * from the account name, the display name from the part before '@'.
 */
public class PlusClient {

	private static final String ACCOUNT_TYPE = "com.google";

	private final Context context;
	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener connectionFailedListener;
	private Account account;

	PlusClient(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
		this.connectionFailedListener = connectionFailedListener;
	}

	public void connect() {
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
		if (accounts.length == 0) {
			connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
			return;
		}
		account = accounts[0];
		connectionCallbacks.onConnected(null);
	}

	public void disconnect() {
		account = null;
	}

	public boolean isConnected() {
		return account != null;
	}

	/** The signed-in account's name (its email), or null when not connected. */
	public String getAccountName() {
		return account == null ? null : account.name;
	}

	/** The signed-in person, or null when not connected. */
	public Person getCurrentPerson() {
		if (account == null) {
			return null;
		}
		final String name = account.name;
		return new Person() {
			@Override
			public String getId() {
				return Long.toString(name.toLowerCase(Locale.US).hashCode() & 0xffffffffL);
			}

			@Override
			public String getDisplayName() {
				int at = name.indexOf('@');
				return at < 0 ? name : name.substring(0, at);
			}
		};
	}

	public static class Builder {

		private final Context context;
		private final ConnectionCallbacks connectionCallbacks;
		private final OnConnectionFailedListener connectionFailedListener;

		public Builder(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
			this.context = context;
			this.connectionCallbacks = connectionCallbacks;
			this.connectionFailedListener = connectionFailedListener;
		}

		/** The app-activity types only matter to the real Google+ service. */
		public Builder setVisibleActivities(String... visibleActivities) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(context, connectionCallbacks, connectionFailedListener);
		}
	}
}
