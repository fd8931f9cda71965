/*
 * Shows a splash layout for one second while setting up the app: it starts AppsFlyer and Google
 * Analytics tracking, reads the stored user from the local database and makes sure the device has
 * a GCM registration id. After the delay it opens MainTab; when no usable userId is stored it
 * first creates the local user and saves the registration id under user "0".
 */
package com.quareVel;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.kochava.android.tracker.Feature;
import com.quareVel.system.DatabaseManagement;

import java.util.HashMap;

public class SplashScreen extends Activity {

	private String str_msisdn = "";
	private String userId = "";
	private String regId = "";
	private String TAG = "SplashScreen";
	private Boolean registerSuccess = false;
	
	//GA
	public enum TrackerName {
	    APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER, 
	}
	
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	/**
	 * Builds one tracker per TrackerName the first time it is asked for and returns the cached one
	 * after that; every name is built from the same R.xml.global_tracker config.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
	    if (!mTrackers.containsKey(trackerId)) {
	    	Tracker t = GoogleAnalytics.getInstance(getApplicationContext()).newTracker(R.xml.global_tracker);        	
	        mTrackers.put(trackerId, t);

	    }
	    return mTrackers.get(trackerId);
	}

	protected static Feature kTracker;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Register AppsFlyer
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
		AppsFlyerLib.sendTracking(getApplicationContext());
		Log.d(TAG, "getApplicationContext = " + getApplicationContext());

		//Google Analytics
		getTracker(TrackerName.APP_TRACKER).setScreenName("SC Chat SplashScreen");
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);

		// get msisdn of user
		DatabaseManagement dbEntry = new DatabaseManagement(this);
		dbEntry.open();
		Cursor c = dbEntry.getUser();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			str_msisdn = c.getString(c.getColumnIndex("MSISDN"));
			c.moveToNext();
		}
		c.close();
		// userId picks the route taken after the delay; an empty string or "0" means no user has
		// been set up yet.
		userId = dbEntry.GetUserID();

		// GCM
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		regId = GCMRegistrar.getRegistrationId(this);
		// An empty id means the device is not registered yet. register works asynchronously, so
		// the id read right after it may still be empty; it is read again when it is stored.
		if (regId.equals("")) {
			GCMRegistrar.register(this, getString(R.string.senderId));
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			regId = GCMRegistrar.getRegistrationId(this);
			Log.d(TAG, "regId=" + regId);
		} else {
			// already registered
			Log.v(TAG, "Already registered");
			Log.v(TAG, regId);
		}
		
		
		// The Handler is created on the main thread in onCreate, so this runnable runs there after
		// 1000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (userId.length() != 0 && !userId.equals("0")) {
						// directly go to main page
						Log.d(TAG, "userId not empty = " + userId);
						Intent i = new Intent(SplashScreen.this, MainTab.class);
						startActivity(i);
						finish();

					} else {
						Log.d(TAG, "userId empty");
						// init create user
						DatabaseManagement dbEntry = new DatabaseManagement(
								SplashScreen.this);
						dbEntry.open();
						dbEntry.initializeUser();
						dbEntry.setRegID("0", GCMRegistrar.getRegistrationId(SplashScreen.this));
						dbEntry.close();
						
						Intent i = new Intent(SplashScreen.this, MainTab.class);
						// This branch does not call finish itself; onPause finishes the splash
						// once MainTab covers it.
						startActivity(i);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 1000);
	}
	
	/**
	 * Finishing on every pause keeps the splash out of the back stack, so Back from MainTab does
	 * not return here.
	 */
	protected void onPause() {
		super.onPause();
		this.finish();
	}
}
