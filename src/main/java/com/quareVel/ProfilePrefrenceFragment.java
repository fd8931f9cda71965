/*
 * Builds a preference screen by inflating the profile_preferences XML resource into this fragment
 * when it is created.
 */
package com.quareVel;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProfilePrefrenceFragment extends PreferenceFragment {
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.profile_preferences);
    }

}
