/*
 * Hooks finish so that every way the profile screen closes starts MainTab before it goes.
 */
package com.quareVel;

import android.content.Intent;

/**
 * Profile setup after verification: the profile setting screen, which opens the home screen when
 * it closes (back button or back key).
 */
public class SetupProfile extends ProfileSettingActivity {

	@Override
	public void finish() {
		Intent i = new Intent(this, MainTab.class);
		startActivity(i);
		super.finish();
	}
}
