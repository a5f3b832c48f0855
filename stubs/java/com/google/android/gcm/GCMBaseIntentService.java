// Stand-in for the GCM helper library's com.google.android.gcm.GCMBaseIntentService; not the real library.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's GCMIntentService. It hands registration intents (action
 * "com.google.android.c2dm.intent.REGISTRATION", sent by GCMRegistrar) and message intents (action
 * "com.google.android.c2dm.intent.RECEIVE", the message's data as string extras) to the callbacks.
 */
public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/** Returns whether to retry; the stand-in reports no recoverable errors. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent);
			return;
		}
		if (!GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
			return;
		}
		String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
		if (registrationId != null) {
			GCMRegistrar.setRegistrationId(context, registrationId);
			onRegistered(context, registrationId);
		}
		else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
			String oldRegistrationId = GCMRegistrar.getRegistrationId(context);
			GCMRegistrar.setRegistrationId(context, "");
			onUnregistered(context, oldRegistrationId);
		}
		else if (error != null) {
			onError(context, error);
		}
	}
}
