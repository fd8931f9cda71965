/*
 * Confirms a phone number by checking a confirmation code with the server, then hands over to
 * SetupProfile. onCreate checks connectivity, registers for GCM, saves the registration id and
 * loads the stored user row. Unless the launch's "telco" extra names indosat or xl, it then starts
 * a 45-second wait dialog. The code comes from the text field or from a broadcast caught in
 * onResume that fills the field and presses done. verificationAction runs VerificationTask, and
 * its background call getVerified posts the data and stores the returned user id. The shared flag
 * verified carries the result to onPostExecute and onResume.
 */
package com.quareVel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gcm.GCMRegistrar;
import com.quareVel.system.DatabaseManagement;
import com.quareVel.system.Dialog;
import com.quareVel.system.HttpHandler;
import com.quareVel.system.Utilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Verification extends SherlockActivity implements View.OnClickListener {
	EditText txt_VerificationCode;

	String str_msisdn, country, telco;
	String confirmationCode;
	boolean TimeOut = false;
	boolean verified = false;
	boolean ReceiveCode = false;
	private ActionBar actionBar;

	private ImageView btn_Done;
	View layouActionBar;
	/**
	 * The action name the receiver in onResume listens for, with the code in the "code" extra.
	 */
	public final static String SMS_RECEIVED_ACTION = "SMS_RECEIVED_ACTION";
	public final static String SMS_MESSAGE = "SMS_MESSAGE";
	private BroadcastReceiver receiver;
	private String regId;
	private Timer timer;

	/**
	 * Request code used in onResume and matched in onActivityResult to close this screen once
	 * SetupProfile returns.
	 */
	private int SETUP_PROFILE_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_verification);

		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#f4f4f4")));
		actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbarverbg);
		actionBar.setIcon(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));

		String SENDER_ID = getString(R.string.senderId);

		layouActionBar = actionBar.getCustomView();

		// When offline, the GCM and database steps are skipped, so the user fields stay null,
		// while the code below still runs.
		if (!Utilities.getInternetAvailability(this)) {
			Log.d("TY20150508", "ififififif");
			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);

			myAlertDialog.setCancelable(false);
			myAlertDialog.setTitle("Internet not available!");
			myAlertDialog
					.setMessage("Please connect to the Internet. We cannot verify you without an internet connection.");

			myAlertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					});
			myAlertDialog.setNegativeButton("Setting",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							Intent intent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);
							startActivity(intent);

						}
					});
			myAlertDialog.show();

		} else {
			Log.d("TY20150508", "elseelseelseelse");

			DatabaseManagement dbEntry = new DatabaseManagement(Verification.this);
			dbEntry.open();

			GCMRegistrar.checkDevice(Verification.this);

			GCMRegistrar.checkManifest(Verification.this);

			regId = GCMRegistrar.getRegistrationId(Verification.this);

			// GCMRegistrar returns an empty string when the device has no registration yet, and
			// registering then delivers the id asynchronously, so this run still saves the empty
			// value.
			if (regId.equals("")) {
				GCMRegistrar.register(Verification.this, SENDER_ID);
			} else {
				Log.v("GCMRegistrar", "Already registered");
				Log.v("****regId****", regId);
			}

			// save regId to db
			dbEntry.setRegID("0", regId);

			Cursor cursor = dbEntry.getUser();

			cursor.moveToFirst();
			// Walks every user row and keeps the values of the last one, so the fields stay null
			// when the table is empty.
			while (cursor.isAfterLast() == false) {
				str_msisdn = cursor.getString(cursor.getColumnIndex("MSISDN"));
				confirmationCode = cursor.getString(cursor
						.getColumnIndex("CONFIRMATIONCODE"));
				country = cursor.getString(cursor.getColumnIndex("COUNTRY"));
				telco = cursor.getString(cursor.getColumnIndex("TELCO"));
				cursor.moveToNext();
			}

			cursor.close();

			Log.d("confirmationCode:", confirmationCode != null ? "loaded" : "missing");

		}

		// these carriers skip the automatic verification wait
		Intent intent = getIntent();
		// The choice comes from the intent's "telco" extra, not the stored TELCO column, and the
		// check ignores case, so any name containing "xl" or "indosat" skips the timed wait.
		String carrierName = intent.getExtras().getString("telco");

		if (carrierName.toLowerCase().contains("indosat")
				|| carrierName.toLowerCase().contains("xl")) {
			Log.d("TY20150508-2", "telco = " + carrierName);
		} else {
			Log.d("TY20150508-1", "telco = " + carrierName);
			VerifyingVerificationCode();
		}

		txt_VerificationCode = (EditText) findViewById(R.id.txt_Verification);

		txt_VerificationCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs on a hardware Enter key or the keyboard's Done action, and returning false
				// lets the editor carry on with its default handling.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					verificationAction();
				}
				return false;
			}
		});
		TextView txt_link = (TextView) findViewById(R.id.txt_PINagain);
		txt_link.setTextColor(Color.BLUE);

		btn_Done = (ImageView) layouActionBar.findViewById(R.id.btn_Done);

		btn_Done.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == event.ACTION_DOWN) {
					btn_Done.setImageResource(R.drawable.next_hover);

				} else if (event.getAction() == event.ACTION_UP) {
					btn_Done.setImageResource(R.drawable.next);

				}

				return false;
			}
		});

		// The activity is its own click listener, and onClick runs verification only for this
		// button's id.
		btn_Done.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == SETUP_PROFILE_REQUEST) {
			finish();
			return;
		}

	}

	@Override
	protected void onResume() {

		super.onResume();

		// If verification already succeeded, SetupProfile is opened for a result so that
		// onActivityResult closes this screen when it returns.
		if (verified) {
			Intent i = new Intent(this, SetupProfile.class);
			startActivityForResult(i, SETUP_PROFILE_REQUEST);
		}

		// A new receiver is registered on each resume and removed in onPause, so registrations
		// pair up across pause and resume cycles.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					
					String verification_code = intent.getExtras().getString("code");

					// Set on every broadcast, even one without a code.
					ReceiveCode = true;

					if (verification_code != null) {
						txt_VerificationCode.setText(verification_code);
						// Performing the click runs the same path as a manual tap, through onClick
						// to verificationAction.
						btn_Done.performClick();
					}
				} catch (Exception e) {
					
				}
			}
		};

		// Only senders holding the package's C2D_MESSAGE permission can deliver this broadcast.
		registerReceiver(receiver, new IntentFilter(SMS_RECEIVED_ACTION),
				getPackageName() + ".permission.C2D_MESSAGE", null);
	}

	@Override
	protected void onDestroy() {
		// The wait timer ticks until the screen goes.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Takes a View so it can serve as a click handler. Confirming marks the registration for a new
	 * attempt in the database, then goes back to StartPoint and closes this screen, while "No"
	 * only closes the dialog.
	 */
	public void onClicktxt(View v) {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
				Verification.this);

		myAlertDialog.setCancelable(false);
		myAlertDialog.setTitle("Cancel Verification !?");
		myAlertDialog
				.setMessage("Didn't you receive the Confirmation Code? This will lose one of your registration attempts.");

		myAlertDialog.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Update db registration
						DatabaseManagement dbEntry = new DatabaseManagement(Verification.this);
						dbEntry.open();
						dbEntry.reRegister();
						// go to start page
						Intent i = new Intent(Verification.this,
								StartPoint.class);
						startActivity(i);
						finish();

						return;
					}
				});
		myAlertDialog.setNegativeButton("No",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		myAlertDialog.show();

	}

	/**
	 * Runs on VerificationTask's background thread, and returns true only when the server answers
	 * with statusCode "1", after saving the returned userId. A network failure leaves response
	 * null, and parsing null throws, so the catch-all below returns false, as does a reply without
	 * "userId".
	 */
	private boolean getVerified() {
		
		boolean result = false;
		
		DatabaseManagement dbEntry = new DatabaseManagement(Verification.this);
		dbEntry.open();
		
		// Get device ID
		String deviceID = dbEntry.getRegID();

		
		// Prepare request params.
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);

		nameValuePair.add(new BasicNameValuePair("deviceId", deviceID));
		nameValuePair.add(new BasicNameValuePair("deviceType", "Android"));
		nameValuePair.add(new BasicNameValuePair("telco", telco));
		
		nameValuePair.add(new BasicNameValuePair("appId", getString(R.string.appId)));
		nameValuePair.add(new BasicNameValuePair("country", country));
		nameValuePair.add(new BasicNameValuePair("msisdn", str_msisdn));
		nameValuePair.add(new BasicNameValuePair("confirmationCode", confirmationCode));
		nameValuePair.add(new BasicNameValuePair("action", "verifyConfirmationCode"));
		
		nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
		nameValuePair.add(new BasicNameValuePair("appType", "asc"));

		
		// Make a request to server
		String response = null;
		
		try {
			
			response = new HttpHandler().getPostResponse(getString(R.string.api_url), nameValuePair);
			Log.d("verifyConfirmationCode response", response);
		} 	catch (ConnectTimeoutException e) {
			Log.d("verifyConfirmationCode -01", String.valueOf(response));
			
			e.printStackTrace();
		} catch (ParseException e) {
			Log.d("verifyConfirmationCode -02", String.valueOf(response));
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			Log.d("verifyConfirmationCode -03", String.valueOf(response));
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			Log.d("verifyConfirmationCode -04", String.valueOf(response));
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("verifyConfirmationCode -05", String.valueOf(response));
			e.printStackTrace();
		}
		
		Log.d("verifyConfirmationCode -05", String.valueOf(response));
		try {
			// Parse response
			JSONObject jsonObject = new JSONObject(response);
			if(jsonObject.getString("statusCode").equals("1") ) {
				String UserID = jsonObject.getString("userId");
				// save user id to database
				dbEntry.open();
				dbEntry.updateUserID(UserID);
				result = true;
			} 

		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public void onClick(View v) {
		if (((ImageView) v).getId() == ((ImageView) layouActionBar
				.findViewById(R.id.btn_Done)).getId()) {
			verificationAction();
		}
	}
	private void verificationAction() {
		// check if device has internet connection
		if (!Utilities.getInternetAvailability(this)) {
			
			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);

			myAlertDialog.setCancelable(false);
			myAlertDialog.setTitle("Internet not available!");
			myAlertDialog
					.setMessage("Please connect to the Internet. We cannot verify you without an internet connection");

			myAlertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					});
			myAlertDialog.setNegativeButton("Setting",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							Intent intent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);
							startActivity(intent);

						}
					});
			myAlertDialog.show();

		} else {
			confirmationCode = txt_VerificationCode.getText().toString();
			Log.d("TY20140403", "confirmationCode entered");
			// An empty field only shows a dialog and no request is made; any other text,
			// whitespace included, is sent as typed.
			if (confirmationCode.contentEquals("")) {
				new Dialog(Verification.this,
						"Invalid Verification Code",
						"Please enter a valid Verification Code.");

			} else {
				new VerificationTask().execute();

			}
		}
	}

	private void VerifyingVerificationCode() {
		new VerifyingVerificationCodeTask().execute();
	}

	/**
	 * Only shows the wait dialog and starts the timer, so its own work ends at once and
	 * onPostExecute has nothing to do.
	 */
	class VerifyingVerificationCodeTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			try {
				pDialog = new ProgressDialog(Verification.this);
	            pDialog.setTitle(getResources().getString(R.string.wait));
				pDialog.setMessage("Waiting to verify verification code, please wait and keep the screen on...");
				pDialog.show();
			} catch (Exception e) {
				
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			final long startTime = System.currentTimeMillis();
			timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {

					runOnUiThread(new Runnable() {
						public void run() {

							// elapsed time since the task started
							final int seconds = (int) ((System
									.currentTimeMillis() - startTime) / 1000);
							final int minutes = seconds / 60;
							final int secs = seconds % 60;

							if (minutes == 0 && secs == 45) {

								// inform user of timeout
								TimeOut = true;

								try {
									pDialog.dismiss();
								} catch (Exception e) {
									
								}

								// TimeOut was set just above, so this block always runs once the
								// 45-second tick is reached.
								if (TimeOut) {
									try {
										new Dialog(
												Verification.this,
												"Verification Timeout!",
												"Due to system or connection error, please select \"Havent't Received PIN?\" to get help.");
									} catch (Exception e) {
										
									}

								}
							}
						}
					});
				}
			};
			// The first tick comes after 1000 ms, then one every 1000 ms. doInBackground returns
			// at once, so the task ends while the timer keeps running, until onDestroy cancels it,
			// and the wait dialog stays up until the timeout below.
			timer.scheduleAtFixedRate(timerTask, 1000, 1000);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

	}

	/**
	 * Shows a non-cancelable dialog, checks the code off the main thread through getVerified, and
	 * acts on the shared verified flag once back on the main thread.
	 */
	class VerificationTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {

			pDialog = new ProgressDialog(Verification.this);
            pDialog.setTitle(getResources().getString(R.string.verifywait));
			pDialog.setMessage("Verifying...");
			pDialog.setCancelable(false);
			pDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// verified is only ever set to true, so a failed attempt never clears an earlier
			// success.
			if (getVerified()) {
				verified = true;
			}
				
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			} catch(Exception e) {
				
			}
			
			// On success, SetupProfile is started without a result and this screen finishes
			// itself; on failure the user stays here and can try again.
			if (verified) {
				Toast.makeText(Verification.this, "You have verified successfully.", Toast.LENGTH_LONG).show();

				Intent i = new Intent(Verification.this, SetupProfile.class);
				startActivity(i);
				finish();
			} else {
				Toast.makeText(Verification.this, "Wrong Verification Code!! Try again later.", Toast.LENGTH_LONG).show();
			}
			
			super.onPostExecute(result);
		}

	}

}
