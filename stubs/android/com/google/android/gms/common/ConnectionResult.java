// Stand-in for Google Play services' ConnectionResult (play-services-base): only the result code the app compares.
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
