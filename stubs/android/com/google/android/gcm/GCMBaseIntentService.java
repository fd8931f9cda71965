// Stand-in for the GCM client library's GCMBaseIntentService (gcm.jar): stores the registration id
// and passes registrations and messages to the app's subclass.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	protected void onDeletedMessages(Context context, int total) {
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		// Unlike gcm.jar, REGISTRATION is always a success here: the error and unregistered extras
		// go unread, so onError and onUnregistered never run.
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String registrationId = intent.getStringExtra("registration_id");
			getSharedPreferences(GCMRegistrar.PREFERENCES, Context.MODE_PRIVATE).edit()
					.putString(GCMRegistrar.PROPERTY_REG_ID, registrationId).commit();
			onRegistered(this, registrationId);
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			onMessage(this, intent);
		}
	}
}
