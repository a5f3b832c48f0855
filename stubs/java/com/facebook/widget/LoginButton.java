// Stand-in for the Facebook SDK 3.x's com.facebook.widget.LoginButton; not the real library.
package com.facebook.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * A click opens a new active session with the publish permissions set, with no login screen, and
 * reports it to the session status callback.
 */
public class LoginButton extends Button {

	private List<String> publishPermissions = new ArrayList<String>();
	private Session.StatusCallback sessionStatusCallback;

	public LoginButton(Context context) {
		super(context);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = new Session(getContext());
				Session.setActiveSession(session);
				session.openForPublish(publishPermissions);
				if (sessionStatusCallback != null) {
					sessionStatusCallback.call(session, session.getState(), null);
				}
			}
		});
	}

	/** Only a real login needs the app id. */
	public void setApplicationId(String applicationId) {
	}

	public void setPublishPermissions(List<String> permissions) {
		publishPermissions = permissions;
	}

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		sessionStatusCallback = callback;
	}
}
