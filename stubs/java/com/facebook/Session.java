// Stand-in for the Facebook SDK 3.x's com.facebook.Session; not the real library.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Facebook session without a network: opening it and asking for more permissions succeed at
 * once, with no login screen.
 */
public class Session {

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Stands in for the login screen: the session opens with the given permissions granted. */
	public final void openForPublish(List<String> permissions) {
		this.permissions.addAll(permissions);
		state = SessionState.OPENED;
	}

	public final void requestNewPublishPermissions(NewPermissionsRequest request) {
		permissions.addAll(request.permissions);
		state = SessionState.OPENED_TOKEN_UPDATED;
	}

	/** No login or permission screen is ever started, so there is no result to take. */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	public final boolean isClosed() {
		return state.isClosed();
	}

	public final SessionState getState() {
		return state;
	}

	public final List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}
}
