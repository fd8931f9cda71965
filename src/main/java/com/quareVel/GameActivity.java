/*
 * Shows a screen of two game tiles under a custom action bar whose back button closes the screen.
 * A click on a tile asks the PackageManager for the game's launch intent and starts it when the
 * game is installed. When there is no launch intent, the click goes to a fallback that opens the
 * game's page in the store app instead. When the store app is also absent, the click does nothing.
 */
package com.quareVel;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class GameActivity extends SherlockActivity {
	private ActionBar actionBar;
	View layoutActionBar;
	String response = null;
	List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);

	boolean OK = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_more_games);
		ImageView imgGameIcon1 = (ImageView) findViewById(R.id.imgGameIcon1);
		
		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#f4f4f4")));
		// setDisplayOptions with a single flag replaces all display options, so the title and home
		// areas are hidden and only the custom view is drawn.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbargames);


		BitmapFactory.decodeResource(getResources(),
				R.drawable.game1_savethefatty);


		// The back button is looked up in the bar layout that setCustomView inflated and shows.
		layoutActionBar = actionBar.getCustomView();

		actionBar.setIcon(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));
		
		ImageView btn_backImageView = (ImageView) layoutActionBar
				.findViewById(R.id.btn_back);
		

		// Closing the activity returns to whatever screen started it.
		btn_backImageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		
		final RelativeLayout btnSelectGame = (RelativeLayout) findViewById(R.id.game1);
		btnSelectGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PackageManager manager = getPackageManager();
				Intent i;
				try {
					i = manager.getLaunchIntentForPackage("com.frenclub.hexatrap");
		            // getLaunchIntentForPackage returns null when the package is not installed or
		            // has no launcher activity, and throwing here sends that case into the store
		            // fallback below.
		            if (i == null)
		            	throw new PackageManager.NameNotFoundException();
		            i.addCategory(Intent.CATEGORY_LAUNCHER);
		            startActivity(i);
					
				} catch (PackageManager.NameNotFoundException e) {
					// Game not installed: open its page in the store instead
					try {
						// A null here means the store app is missing, and the inner catch then
						// swallows the click.
						i = manager.getLaunchIntentForPackage("com.android.vending");
			            if (i == null)
			            	throw new PackageManager.NameNotFoundException();
						// setComponent replaces the launch target with this activity of the store
						// package, so the data URI set next decides which page it opens.
						ComponentName comp = new ComponentName("com.android.vending","com.google.android.finsky.activities.LaunchUrlHandlerActivity");
						i.setComponent(comp);
			            i.addCategory(Intent.CATEGORY_LAUNCHER);
			            // The market: URI carries the game's package id, which selects the page
			            // the store shows.
			            i.setData(Uri.parse("market://play.google.com/store/apps/details?id=com.frenclub.hexatrap"));
			            startActivity(i);
						
					} catch (PackageManager.NameNotFoundException e1) {
					}
				}
			}
		});
		
		final RelativeLayout btnSelectGame2 = (RelativeLayout) findViewById(R.id.game2);
		btnSelectGame2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PackageManager manager = getPackageManager();
				Intent i;
				try {
					// Same flow as the first tile but for a second package.
					i = manager.getLaunchIntentForPackage("com.frenclub.banting");
		            if (i == null)
		            	throw new PackageManager.NameNotFoundException();
		            i.addCategory(Intent.CATEGORY_LAUNCHER);
		            startActivity(i);
					
				} catch (PackageManager.NameNotFoundException e) {
					// Game not installed: open its page in the store instead
					try {
						i = manager.getLaunchIntentForPackage("com.android.vending");
			            if (i == null)
			            	throw new PackageManager.NameNotFoundException();
						ComponentName comp = new ComponentName("com.android.vending","com.google.android.finsky.activities.LaunchUrlHandlerActivity");
						i.setComponent(comp);
			            i.addCategory(Intent.CATEGORY_LAUNCHER);
			            
			            Log.d("TY20150928", "Im here = https://goo.gl/F24KeR");
			            // Unlike the first tile, the store component gets a plain web link here
			            // rather than a market: URI.
			            i.setData(Uri.parse("https://goo.gl/F24KeR"));
			            startActivity(i);
						
					} catch (PackageManager.NameNotFoundException e1) {
					}
				}
			}
		});
	}
}
