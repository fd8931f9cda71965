// Stand-in for the GCM client library's GCMRegistrar (gcm.jar). The push service's side is played
// here: register() makes an id for this install and delivers it as the REGISTRATION broadcast.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * Both checks pass here, while gcm.jar's versions throw when the device or manifest cannot use
	 * GCM.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setPackage(context.getPackageName());
		intent.putExtra("registration_id", UUID.randomUUID().toString());
		context.sendBroadcast(intent);
	}
}
