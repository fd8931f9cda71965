// Stand-in for the AppsFlyer SDK's AppsFlyerLib: sends nothing.
package com.appsflyer;

import android.content.Context;

public final class AppsFlyerLib {

	private AppsFlyerLib() {
	}

	public static void setAppsFlyerKey(String key) {
	}

	public static void sendTracking(Context context) {
	}
}
