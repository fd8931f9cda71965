/*
 * Lets the user turn notifications and vibration on or off and pick a notification sound, and
 * stores all three as strings in the private "MyPref" preferences. On creation it restores the two
 * toggles from those preferences. It then starts a background task that posts to the API and
 * replaces the notification toggle with the server's answer. Changing the notification toggle
 * stores the new value and posts it too, while the vibrate toggle is only stored locally. The
 * ringtone picker opens with the stored sound preselected, and its result is saved under
 * "notificationSound", with "0" standing for silent.
 */
package com.quareVel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.quareVel.system.DatabaseManagement;
import com.quareVel.system.HttpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends SherlockFragmentActivity {

	ToggleButton notification ,vibrate;
	View layouActionBar;
	private ActionBar actionBar;
	/**
	 * Read once in onCreate from the local database. It stays null if that read throws, and is
	 * then sent as the userId parameter as it is.
	 */
	private String UserID;
	private RelativeLayout layout_btn_notification_tone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);

		// Get the action bar
        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbarntfbg);

  
        layouActionBar = actionBar.getCustomView();
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
     
        ImageView btnBack = (ImageView)layouActionBar.findViewById(R.id.btn_back);

        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        // A failed database read is only logged, so the screen still opens without a user id.
        try {	
			DatabaseManagement dbEntry = new DatabaseManagement(this);
	 		dbEntry.open();
	 		this.UserID = dbEntry.GetUserID();
	 		
	 	}
	 	catch(Exception e) {
	 		e.printStackTrace();
	 	}
        notification = (ToggleButton) findViewById(R.id.notificationBtn);
        vibrate = (ToggleButton) findViewById(R.id.vibrateBtn);
        
        // Both toggles and the ringtone are kept as strings in "MyPref".
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // A missing key means the toggle starts on. A stored "1" means on, and any other stored
        // value means off. The vibrate block below uses the same rule.
        if(pref.getString("notification", null)!=null){
        	if(pref.getString("notification", null).equals("1")){
        		notification.setChecked(true);
        		Log.d("notification","notification is checked on ="+pref.getString("notification", null));
        	}else{
        		notification.setChecked(false);
        		Log.d("notification","notification is checked off ="+pref.getString("notification", null));
        
        	}
        }else{
        	notification.setChecked(true);
        }
        
         if(pref.getString("vibrate", null)!=null){
        	if(pref.getString("vibrate", null).equals("1")){
        		vibrate.setChecked(true);
        		Log.d("vibrate","vibrate is checked on ="+pref.getString("vibrate", null));
        	}else{
        		vibrate.setChecked(false);
        		Log.d("vibrate","vibrate is checked off ="+pref.getString("vibrate", null));
        		
        	}
        }else{
        	vibrate.setChecked(true);
        }
        
        View.OnClickListener notificationClickListener = new View.OnClickListener() {
        	String notificationSelected = "";

			@Override
			public void onClick(View v) {
				// ToggleButton flips its checked state before the click listener runs, so
				// isChecked already holds the new value. Tapping a toggle that was on therefore
				// gives "0".
				if(!notification.isChecked()){
					Log.d("notification","notification is checked before now is false");
					notificationSelected = "0";
				}else
					notificationSelected = "1";
				
				// Type "1" sends the change to the server. The preference is written right after
				// without waiting for the reply, and the task's result may then overwrite both the
				// preference and the toggle.
				new getNotificationTask().execute(notificationSelected,"1");
				
				 SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE); 
			        SharedPreferences.Editor editor = pref.edit();
					editor.putString("notification", notificationSelected); 
					editor.commit();
			}
		};
		notification.setOnClickListener(notificationClickListener);
		
		 // Vibrate changes are only saved to preferences. No request is sent for them.
		 View.OnClickListener vibrateClickListener = new View.OnClickListener() {
			 String vibrateSelected = "";

				@Override
				public void onClick(View v) {
					if(!vibrate.isChecked()){
						Log.d("notification","notification is checked before now is false");
						vibrateSelected = "0";
					}else
						vibrateSelected = "1";
					
					
					 SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE); 
				        SharedPreferences.Editor editor = pref.edit();
						editor.putString("vibrate", vibrateSelected); 
						editor.commit();
				}
			};
			vibrate.setOnClickListener(vibrateClickListener);
		
		
		// Runs on every creation with notification "1" and type "0". The toggle state restored
		// above is then replaced by whatever the task returns, so it ends up off whenever the
		// request fails or the server reports statusCode "0".
		new getNotificationTask().execute("1","0");
		layout_btn_notification_tone = (RelativeLayout) findViewById(R.id.layout_notification_tone);
		layout_btn_notification_tone.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showChooseRingtone();
			}
		});
	}
	/**
	 * Opens the system picker for notification sounds and offers Silent and Default entries. The
	 * stored value picks the preselected entry: no value or "0" passes a null existing URI, and
	 * any other string is parsed as a URI. The result comes back to onActivityResult under request
	 * code 999.
	 */
	protected void showChooseRingtone() {
     	SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
		Intent in = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		 in.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select ringtone for notifications:");
		 in.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
		 in.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		 in.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION); 
		 
		 Log.d("notification session", "sound="+pref.getString("notificationSound", null));
		 if(pref.getString("notificationSound", null)== null){
			 in.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
		 }else{
			 if(!pref.getString("notificationSound", null).equals("0")){
				 in.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(pref.getString("notificationSound", null)) );
			 }else{
				 in.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
			 }
		 }
		  
		 startActivityForResult(in, 999);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Only RESULT_OK is handled, so cancelling the picker leaves the stored sound unchanged.
		 // A null picked URI, which the picker gives for Silent, is saved as "0", and
		 // showChooseRingtone reads "0" back as no preselection.
		 if (resultCode == RESULT_OK) {
			 Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			 String ringTonePath = "0";	 
			  if (pickedUri != null) {
			   ringTonePath = pickedUri.toString();
			   Log.d("selected ringtone", "ringTonePath="+ringTonePath);
			  }
			  SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE); 
		      SharedPreferences.Editor editor = pref.edit();
			  editor.putString("notificationSound", ringTonePath); 
			  editor.commit();
			 
			 
		 }
	}
	 
	
	 /**
	  * Posts the notification setting for the current user and hands "1" or "0" to the UI thread.
	  * It is an inner class because it reads the outer UserID and sets the outer notification
	  * toggle.
	  */
	 class getNotificationTask extends
		AsyncTask<String, Void, String> {
		ProgressDialog pDialog;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	
	
	/**
	 * arg[0] is the notification value and arg[1] the type. Both are read without checks, so every
	 * execute call must pass two strings.
	 */
	@Override
	protected String doInBackground(String... arg) {
		 // Building Parameters
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
		nameValuePair.add(new BasicNameValuePair("userId", UserID));
		nameValuePair.add(new BasicNameValuePair("notification", arg[0]));
		nameValuePair.add(new BasicNameValuePair("type", arg[1]));
		nameValuePair.add(new BasicNameValuePair("action", "notification"));
		nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));

		
		// accessKey is left out of the log
		Log.d("post api", "value=" + nameValuePair.subList(0, 4));
		String responseStr = null;
		// Network errors are only logged. responseStr then stays null, the JSON parse below
		// throws, and the method falls through to "0".
		try {
			responseStr = new HttpHandler().getPostResponse(
					getString(R.string.api_url), nameValuePair);
			Log.d("getNotificationTask response", responseStr);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		 
		try {
	        JSONObject jObj = new JSONObject(responseStr);  
	        // Any statusCode other than "0" counts as success. The notification field is then
	        // normalised so that only "1" stays "1", and for example "2" becomes "0"; that value
	        // is saved and returned. A statusCode of "0", a missing field or unparsable text all
	        // return "0" without changing the preference.
	        if (!jObj.getString("statusCode").equals("0")) {
	        	String result = "";
	        	if(!jObj.getString("notification").equals("1"))
		        	result = "0";
		        else
		        	result = "1";
	        	Log.d("notification", "notification is "+result+"&result ="+jObj.getString("notification"));
	        	
	        	SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE); 
	 	        SharedPreferences.Editor editor = pref.edit();
	 			editor.putString("notification", result); 
	 			editor.commit();
	        	return result;
	        }
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
        catch(Exception Ex) {
            Ex.printStackTrace();
        }
		return "0";
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();

		}
		// setChecked does not fire the click listener, so updating the toggle here sends no new
		// request. Any result other than "1" turns the toggle off.
		if(!result.equals("1"))
			notification.setChecked(false);
		else
			notification.setChecked(true);
		
		super.onPostExecute(result);
	}
	}
}
