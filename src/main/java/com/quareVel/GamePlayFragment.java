/*
 * Hosts a WebView that runs a game page bundled in the app's assets with JavaScript enabled, after
 * first reading the user ID from the local database.
 */
package com.quareVel;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quareVel.system.DatabaseManagement;

public class GamePlayFragment extends SherlockFragment implements
		View.OnClickListener {

	private WebView browser;
	private String TAG = "GamePlayFragment";
	private String UserID;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The last argument is false because the fragment manager attaches the returned view
		// itself.
		return inflater.inflate(R.layout.activity_internal_browser, container,
				false);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Any failure while opening the database or reading the ID is only printed, and UserID
		// then stays null.
		try {
			DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
			dbEntry.open();
			UserID = dbEntry.GetUserID();

		} catch (Exception Ex) {
			Ex.printStackTrace();
		}

		// The lookup goes through the activity, which works because by onActivityCreated the
		// fragment's view is already part of the activity's hierarchy.
		browser = (WebView) getSherlockActivity().findViewById(
				R.id.newsFeedWebView);
		browser.getSettings().setJavaScriptEnabled(true);
		
		final String url = "file:///android_asset/football_game/mobile.html";

		browser.loadUrl(url);
		
	}

	@Override
	public void onClick(View v) {
	}

}
