/*
 * Runs the phone-number registration screen: it makes sure a push registration ID exists, picks a
 * default country from the SIM, and checks the typed number before background tasks contact the
 * server. A tap on the continue image in the custom action bar reaches onClick, which starts
 * ConfigurationTask. When that succeeds, its onPostExecute calls submitMSISDN, which builds the
 * registration request and starts RegistrationTask. RegistrationTask stores the returned
 * confirmation code, then either opens Verification directly or runs RequestVerificationCodeTask
 * to send an SMS to the number the server returned. The steps pass data through activity fields
 * rather than parameters: response, nameValuePair, str_msisdn, modemMSISDN and the status flags,
 * so each must be set before the next task starts.
 */
package com.quareVel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.quareVel.system.DatabaseManagement;
import com.quareVel.system.Dialog;
import com.quareVel.system.HttpHandler;
import com.quareVel.system.Utilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the continue image, registered in onCreate, sends its taps to
 * onClick.
 */
public class StartPoint extends SherlockActivity implements View.OnClickListener {

	/**
	 * Raw body of the latest server reply, written by getServerConfiguration and by
	 * RegistrationTask and shared between them.
	 */
	String response = null;
	/**
	 * Parameters for the next HTTP post. getServerConfiguration and submitMSISDN each replace it
	 * with a new list, and RegistrationTask posts whatever submitMSISDN left here. The capacity of
	 * 3 is only a hint; the registration request adds ten pairs.
	 */
	List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
	/**
	 * Number to register. onClick first takes it as typed, then rebuilds it from the dial code and
	 * the matched groups when a country pattern matches.
	 */
	String str_msisdn;
	/**
	 * GCM registration ID read in onCreate or onClick; an empty string means the device has not
	 * registered yet.
	 */
	private String regId;
	boolean OK = false;
	/**
	 * Set to true by ConfigurationTask's background step when the server answers with statusCode
	 * "1". It is read on the main thread to decide whether to submit the number.
	 */
	boolean CfgOK = false;
	/**
	 * Set to true by RequestVerificationCodeTask when the verification SMS is reported sent;
	 * onPostExecute reads it to choose between Verification and the failure dialog.
	 */
	boolean SMSSentOK = false;
	/**
	 * Request code given to the Play Services error dialog. onActivityResult checks only
	 * COUNTRYCODEPICKER and SENDSMS, so a result carrying this code is not acted on.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private String regid;
	private ActionBar actionBar;
	/**
	 * Loaded from the database in onCreate.
	 */
	private String numberOfAttempts = "";
	View layouActionBar;
	/**
	 * Request code for CountryCodePicker; its result is read in onActivityResult.
	 */
	private static final int COUNTRYCODEPICKER = 1;
	/**
	 * onActivityResult reacts to this request code by opening Verification.
	 */
	private static final int SENDSMS = 9;

	private Button btn_select_country;
	private TextView txt_tnc_link;
	private String selected_country_code;
	private String selected_country_zip_code;
	TextView urlText_ChangeCountry;
	CheckBox urlText_PrivacyPolicyandTerms;
	/**
	 * Destination number for the verification SMS, taken from the registration reply. It is
	 * static, so it outlives this activity instance.
	 */
	private static String modemMSISDN = "";
	/**
	 * Confirmation code from a successful registration reply, saved to the database together with
	 * the number.
	 */
	String confirmationCode;
	/**
	 * Written by the sent-status receiver on the main thread. sendRequestVerificationCodeSMS reads
	 * it on the background thread once the latch wait ends.
	 */
	boolean SuccessSent = false;

	/**
	 * Builds the screen and starts or confirms push registration when online. It also picks a
	 * default country and, on first run, seeds the update reference table.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.activity_start_point);

		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#f4f4f4")));
		// Shows only the custom view, which holds the continue image, so layouActionBar must be
		// assigned before looking the button up in it.
		actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbarregbg);

		layouActionBar = actionBar.getCustomView();

		String SENDER_ID = getString(R.string.senderId);

		// Start Point Next Button
		final ImageView bContinue = (ImageView) layouActionBar
				.findViewById(R.id.btn_continue);
		// Swaps the image between its pressed and normal states, but only while a connection is
		// available. Returning false leaves the event unconsumed, so the click listener below
		// still fires.
		bContinue.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (Utilities.getInternetAvailability(StartPoint.this)) {
					Log.d("click continue", "continue");
					// Opens the database and reads the registration ID on every touch event; the
					// value read is not used here.
					final DatabaseManagement dbEntry = new DatabaseManagement(
							StartPoint.this);
					dbEntry.open();
					dbEntry.getRegID();

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						bContinue.setImageResource(R.drawable.next_hover);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						bContinue.setImageResource(R.drawable.next);

					}
				}

				return false;
			}
		});
		bContinue.setOnClickListener(this);

		// An offline start skips GCM completely, so regId stays null and onClick resolves the
		// registration ID later.
		if (!Utilities.getInternetAvailability(this)) {
			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
			myAlertDialog.setCancelable(false);

			myAlertDialog.setTitle("Internet not available!");
			myAlertDialog
					.setMessage("Please connect to the Internet. We cannot verify you without an internet connection.");
			myAlertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

						}
					});

			myAlertDialog.setNegativeButton("Setting",
					new DialogInterface.OnClickListener() {
						// opens the wireless settings
						public void onClick(DialogInterface arg0, int arg1) {

							// The negative button takes the user to the system wireless settings
							// to turn on a connection.
							Intent intent = new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS);
							startActivity(intent);
						}
					});

			myAlertDialog.show();
		} else {
			// Start for GCM
			if (checkPlayServices()) {
				GCMRegistrar.checkDevice(this);
				GCMRegistrar.checkManifest(this);
				regId = GCMRegistrar.getRegistrationId(this);
				if (regId.equals("")) {
					// Registration is asynchronous, so on a first run the ID is not yet known
					// here; onClick looks it up again before submitting.
					GCMRegistrar.register(this, SENDER_ID);
				} else {
					Log.v("GCMRegistrar", "Already registered");
				}
			} else {
				Log.d("regId cant get", "No valid Google Play Services APK found.");
			}
		}
			
		actionBar.setIcon(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));
		final DatabaseManagement dbEntry = new DatabaseManagement(this);
		dbEntry.open();

		// The ID is stored under key "0" only when it is already known; a registration started
		// just above is skipped.
		if (regId != null && !regId.equals("")) {
			dbEntry.setRegID("0", regId);
		}
		// Read once here; nothing else on this screen changes it, while RegistrationTask
		// increments the stored count.
		numberOfAttempts = dbEntry.getNumberOfAttempts();

		btn_select_country = (Button) findViewById(R.id.btn_select_country);
		btn_select_country.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_select_country
							.setBackgroundResource(R.drawable.registration_country_hover);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btn_select_country
							.setBackgroundResource(R.drawable.registration_country);
				}
				return false;
			}
		});

		// An empty SIM country, such as with no SIM, falls back to "MY", and the dial code is
		// looked up again for that fallback.
		selected_country_code = getSimCountryID();
		selected_country_zip_code = getCountryZipCode(selected_country_code);
		if (selected_country_code.equals("")) {
			selected_country_code = "MY";
			selected_country_zip_code = getCountryZipCode(selected_country_code);
		}
		String display_country_code = new Locale("",
				selected_country_code).getDisplayCountry() + " ("
				+ selected_country_zip_code + ") ";
		// When no dial code is found in the country table, the button keeps its layout text.
		if (selected_country_zip_code != "") {
			btn_select_country.setText(display_country_code);
		}

		urlText_ChangeCountry = (TextView) findViewById(R.id.txt_ChangeCountry);

		urlText_PrivacyPolicyandTerms = (CheckBox) findViewById(R.id.chk_Agreement);

		// Builds an HTML link to the terms URL; LinkMovementMethod makes that link inside the
		// checkbox label open on tap.
		String str_Terms = getResources().getString(R.string.agreetnc)
				+ " <a href='"
				+ getString(R.string.termsOfService)
				+ "'>"
				+ getResources().getString(R.string.tnctext)
				+ "</a>.";
		urlText_PrivacyPolicyandTerms.setText(Html.fromHtml(str_Terms));
		urlText_PrivacyPolicyandTerms
				.setMovementMethod(LinkMovementMethod.getInstance());

		urlText_ChangeCountry.setTextColor(Color.BLUE);

		// Existing rows are only walked through and the values read are dropped. An empty table is
		// treated as a first run and seeded below.
		Cursor cursor = dbEntry.getAllUpdatesReferences();
		if (cursor.getCount() > 0) {
			Log.d("StartPoint", "cursor.getCount() > 0");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String secretCode = cursor.getString(cursor
						.getColumnIndex("SECRET_CODE"));
				String updateNotification = cursor.getString(cursor
						.getColumnIndex("UPDATE_NOTIFICATION"));

				cursor.moveToNext();
			}
		} else {
			Log.d("StartPoint", "cursor.getCount() == 0");
			// The two arrays are paired by index, so 50000 goes with RequestVerificationCode,
			// 50001 with GroupList and so on; they must stay the same length and order.
			int[] secretCode = new int[] { 50000, 50001, 50002, 50003,
					50004 };
			String[] updatesRef = new String[] { "RequestVerificationCode",
					"GroupList", "Contacts", "FriendPic", "FriendName" };
			for (int i = 0; i < secretCode.length; i++)
				dbEntry.insertIntoUpdatesReferences(secretCode[i],
						updatesRef[i]);
			// Also records one pending entry under 50001, the code paired with GroupList.
			dbEntry.insertIntoUpdatesPending(50001, "firtTime");
			Log.d("StartPoint", "insertIntoUpdatesPending runs");
		}

		// Closes the cursor; the dbEntry opened above stays open.
		cursor.close();

	}

	/**
	 * Reads from this activity's private preferences, keyed by the sender ID string, and returns
	 * an empty string when the key is absent. onCreate and onClick use GCMRegistrar instead.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		return prefs.getString(this
				.getString(R.string.senderId), "");
	}

	/**
	 * Returns the installed versionCode. A failed lookup of the app's own package is rethrown as
	 * an unchecked exception.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * The preferences file is named after the class's simple name, "StartPoint", and opened in
	 * private mode.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		return getSharedPreferences(StartPoint.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Returns true only for SUCCESS. A recoverable problem shows the Play Services resolution
	 * dialog, and any other error finishes the activity. In both cases the result is false, and
	 * onCreate still runs to its end.
	 */
	private boolean checkPlayServices() {
		boolean result = true;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				finish();
			}
			result = false;
		}
		return result;
	}

	/**
	 * Upper-cases the SIM's ISO country so it matches the IDs in the country table; an empty
	 * result makes onCreate fall back to its default.
	 */
	public String getSimCountryID() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getSimCountryIso().toUpperCase();
	}

	/**
	 * Each country_code entry must hold at least two comma-separated fields, dial code first and
	 * country ID second. For an entry "60,MY" and the ID "MY", the loop stops at that entry and
	 * returns "60"; with no match the result is an empty string.
	 */
	public String getCountryZipCode(String countryID) {
		String CountryZipCode = "";
		String[] entries = this.getResources().getStringArray(R.array.country_code);
		for (int i = 0; i < entries.length; i++) {
			String[] fields = entries[i].split(",");
			if (fields[1].trim().equals(countryID.trim())) {
				CountryZipCode = fields[0];
				break;
			}
		}
		return CountryZipCode;
	}

	/**
	 * Clears OK each time the screen comes back to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		OK = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker returns its choice as a "country_code" extra, and the dial code is derived
		// from it the same way as in onCreate.
		if (requestCode == COUNTRYCODEPICKER) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				selected_country_code = data.getStringExtra("country_code");
				selected_country_zip_code = getCountryZipCode(selected_country_code);
				String display_country_code = new Locale("",
						selected_country_code).getDisplayCountry()
						+ " ("
						+ selected_country_zip_code
						+ ") ";
				if (selected_country_zip_code != "") {
					btn_select_country.setText(display_country_code);
				}
			}
		}

		// Opens Verification with telco "carrier" and closes this screen, whatever the result
		// code.
		if (requestCode == SENDSMS) {

			// FOR send SMS
			Intent i = new Intent(this, Verification.class);
			i.putExtra("telco", "carrier");
			startActivity(i);

			finish();
		}
	}

	/**
	 * Passes the current country so the picker can start from it.
	 */
	public void onClickSelectCountry(View v) {
		Intent i = new Intent(this, CountryCodePicker.class);
		i.putExtra("country_code", selected_country_code);
		startActivityForResult(i, COUNTRYCODEPICKER);
	}

	/**
	 * Updates only the two text views. selected_country_code and the dial code that onClick and
	 * submitMSISDN use stay unchanged.
	 */
	public void onClicktxt(View v) {
		CharSequence[] items = { "Malaysia: (+60)", "Singapore: (+65)" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Change Country Code");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				TextView txt_CountryCode = (TextView) findViewById(R.id.txt_CountryCode);
				TextView txt_CountryName = (TextView) findViewById(R.id.txt_CountryName);

				if (item == 0) {
					txt_CountryCode.setText("+60");
					txt_CountryName.setText("Malaysia");
				} else {
					txt_CountryCode.setText("+65");
					txt_CountryName.setText("Singapore");
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Called from ConfigurationTask's doInBackground because it makes a network call. Returns true
	 * only when the reply parses as JSON with statusCode "1"; every failure is logged and gives
	 * false.
	 */
	public boolean getServerConfiguration() {
		boolean ConfigSuceess = false;
		try {
			final DatabaseManagement dbEntry = new DatabaseManagement(this);
			dbEntry.open();
			String deviceID = dbEntry.getRegID();
			nameValuePair = new ArrayList<NameValuePair>(3);
			// Add device id, app id, action and access key as Name Value Pairs
			nameValuePair.add(new BasicNameValuePair("deviceId", deviceID));
			nameValuePair.add(new BasicNameValuePair("appId",
					getString(R.string.appId)));
			nameValuePair.add(new BasicNameValuePair("action",
					"getConfiguration"));
			nameValuePair.add(new BasicNameValuePair("accessKey",
					getString(R.string.accesskey)));

			try {
				// Http request and response to get data from server using post
				// method
				HttpHandler hh = new HttpHandler();
				// Any exception from the post is only logged, leaving response as it was before
				// this call.
				response = hh.getPostResponse(getString(R.string.api_url),
						nameValuePair);
			} // Exception handling connection time out, paring, UnsupportedCoding and IO Exception
				catch (ParseException e) {

				e.printStackTrace();
			} catch (ConnectTimeoutException e) {

				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}
			// If the post failed while response was still null, toString throws a
			// NullPointerException, which the outer catch turns into a false result.
			Log.d("Http Response:", response.toString());

			JSONObject jsonObject = new JSONObject(response);
			String status = jsonObject.getString("statusCode");
			if (status.equals("1")) {
				// If we recieved configuration
				ConfigSuceess = true;
			}
		} // Exception handling for null pointer, JSON and other exception
		catch (NullPointerException NPE) {
			NPE.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ConfigSuceess;
	}

	/**
	 * Blocks the calling thread until the sent report arrives or the wait ends, so it must not run
	 * on the main thread. The receivers are delivered on the main thread and could not run while
	 * it waits. RequestVerificationCodeTask calls it from doInBackground, and the result is
	 * SuccessSent as it stands when the wait ends.
	 */
	public boolean sendRequestVerificationCodeSMS(String phonenumber,
			String message, boolean isBinary) {
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		// Both PendingIntents use request code 0 but different actions, so each report reaches
		// only the receiver filtered on its own action.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
				SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
				new Intent(DELIVERED), 0);
		// Counted down once the send is reported. A report that never comes (its screen gone)
		// ends the wait after 30 seconds as a failed send.
		final CountDownLatch reported = new CountDownLatch(1);

		// ---when the SMS has been sent---
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// Result codes not listed here leave SuccessSent unchanged but still release the
				// latch below.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					SuccessSent = true;
					Toast.makeText(getBaseContext(), "SMS sent " + phonenumber,
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					SuccessSent = false;
					Toast.makeText(getBaseContext(), "Generic failure",
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					SuccessSent = false;
					Toast.makeText(getBaseContext(), "No service",
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					SuccessSent = false;
					Toast.makeText(getBaseContext(), "Null PDU",
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					SuccessSent = false;
					Toast.makeText(getBaseContext(), "Radio off",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Each receiver unregisters itself after its first report, so every call to this
				// method registers a new pair.
				getBaseContext().unregisterReceiver(this);
				reported.countDown();
			}

		}, new IntentFilter(SENT));
		// ---when the SMS has been delivered---
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// The delivery report only shows a toast; it has no effect on the returned result.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(getBaseContext(),
							"SMS delivered " + phonenumber, Toast.LENGTH_SHORT)
							.show();
					break;
				case Activity.RESULT_CANCELED:
					Toast.makeText(getBaseContext(), "SMS not delivered",
							Toast.LENGTH_SHORT).show();
					break;
				}
				getBaseContext().unregisterReceiver(this);
			}
		}, new IntentFilter(DELIVERED));

		SmsManager sms = SmsManager.getDefault();
		// A null service-centre address makes the platform use its default SMS centre.
		sms.sendTextMessage(phonenumber, null, message, sentPI, deliveredPI);
		try {
			// The boolean returned by await is ignored, so a timeout can be told apart from a
			// report only through SuccessSent.
			reported.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return SuccessSent;
	}

	/**
	 * Handles only the continue image, and the cast assumes no other kind of view uses this
	 * listener. Checks run in a fixed order, and the first failing one shows its dialog and stops
	 * the submission.
	 */
	@Override
	public void onClick(View v) {
		ImageView btn = (ImageView) v;
		if (btn.getId() == ((ImageView) layouActionBar
				.findViewById(R.id.btn_continue)).getId()) {
			// Offline taps get the same dialog as in onCreate and never reach the server.
			if (!Utilities.getInternetAvailability(this)) {
				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
						this);
				myAlertDialog.setCancelable(false);

				myAlertDialog.setTitle("Internet not available!");
				myAlertDialog
						.setMessage("Please connect to the Internet. You cannot register without an internet connection.");
				myAlertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});

				myAlertDialog.setNegativeButton("Setting",
						new DialogInterface.OnClickListener() {
							// opens the wireless settings
							public void onClick(DialogInterface arg0, int arg1) {

								Intent intent = new Intent(
										android.provider.Settings.ACTION_WIRELESS_SETTINGS);
								startActivity(intent);
							}
						});

				myAlertDialog.show();
			} else {
				final DatabaseManagement dbEntry = new DatabaseManagement(this);
				dbEntry.open();
				String deviceID = dbEntry.getRegID();
				EditText txt_PhoneNumber = (EditText) findViewById(R.id.txt_PhoneNumber);
				TextView txt_CountryName = (TextView) findViewById(R.id.txt_CountryName);
				urlText_PrivacyPolicyandTerms = (CheckBox) findViewById(R.id.chk_Agreement);
				txt_CountryName.getText().toString();

				Matcher m = null;
				List<String> MSISDN1 = new ArrayList<String>();
				List<String> MSISDN2 = new ArrayList<String>();
				// Only "MY" and "ID" have patterns. For any other country m stays null, the
				// pattern check below is skipped, and only the length check applies. Each match
				// adds one pair of groups, and only the first pair is used later.
				if (selected_country_code.equals("MY")) {
					m = Utilities.MY_MOBILE_PATTERN.matcher(txt_PhoneNumber
							.getText().toString());

					while (m.find()) {
						MSISDN1.add(m.group(3));
						MSISDN2.add(m.group(5));
					}
				} else if (selected_country_code.equals("ID")) {
					m = Utilities.ID_MOBILE_PATTERN.matcher(txt_PhoneNumber
							.getText().toString());

					while (m.find()) {
						MSISDN1.add(m.group(4));
						MSISDN2.add(m.group(5));
					}
				}

				str_msisdn = txt_PhoneNumber.getText().toString();
				// With no stored ID, GCM is asked once more. If the device is still unregistered,
				// registration starts again and deviceID is blanked so the first check below stops
				// the submission.
				if (deviceID == null || deviceID.length() == 0) {
					String SENDER_ID = getString(R.string.senderId);

					regId = GCMRegistrar.getRegistrationId(this);
					if (regId.equals("")) {
						GCMRegistrar.register(this, SENDER_ID);
						deviceID = "";
					} else {
						dbEntry.setRegID("0", regId);
						deviceID = dbEntry.getRegID();
					}
				}
				Log.d("TY20150212", "final deviceID=" + deviceID);

				// Checks in order: a registration ID, at least nine characters as typed, a pattern
				// match for pattern countries, then the terms checkbox.
				if (deviceID.length() == 0) {
					new Dialog(StartPoint.this, "GCM Registration Failed",
							"Please check the internet connection and press "
									+ "\"Next\"" + " again later.");
				} else if (str_msisdn.length() < 9) {
					new Dialog(StartPoint.this, "Invalid Phone Number",
							"Please enter a valid Phone Number.");
				} else if (m != null && MSISDN1.size() == 0
						&& MSISDN2.size() == 0) {
					new Dialog(StartPoint.this, "Invalid Phone Number",
							"Please enter a valid Phone Number.");
				} else if (!urlText_PrivacyPolicyandTerms.isChecked()) {
					new Dialog(
							this,
							"Attention!",
							"Please Agree with the TOS"  
									+ " by checking the related checkbox in order to continue.");

				} else {

					str_msisdn = "" + str_msisdn + "";
					// numbers without a country pattern are sent as entered
					if (!MSISDN1.isEmpty()) {
						// For a pattern match, the number becomes the dial code followed by both
						// groups. With dial code "60" and groups "12" and "3456789" it becomes
						// "60123456789". ConfigurationTask then starts the server chain.
						str_msisdn = "" + selected_country_zip_code + ""
								+ MSISDN1.get(0) + "" + MSISDN2.get(0) + "";
					}
					// Submitting the data
					new ConfigurationTask().execute();
				}
			}
		}

	}

	/**
	 * Called on the main thread from ConfigurationTask once the configuration check has passed.
	 * The carrier name falls back from the SIM operator to the network operator, then to
	 * "Carrier". It fills nameValuePair with the registration request before starting
	 * RegistrationTask, which posts that list.
	 */
	private void submitMSISDN() {

		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String carrierName = manager.getSimOperatorName();
		if (carrierName.equals(""))
			carrierName = manager.getNetworkOperatorName();
		if (carrierName.equals(""))
			carrierName = "Carrier";

		DatabaseManagement dbEntry = new DatabaseManagement(this);
		dbEntry.open();
		String deviceID = dbEntry.getRegID();
		nameValuePair = new ArrayList<NameValuePair>(3);
		// Add device, app, country, msisdn and telco data as Name Value Pairs
		nameValuePair.add(new BasicNameValuePair("deviceId", deviceID));
		nameValuePair.add(new BasicNameValuePair("deviceType", "Android"));
		nameValuePair.add(new BasicNameValuePair("appId", this
				.getString(R.string.appId)));
		nameValuePair
				.add(new BasicNameValuePair("country", selected_country_code));
		nameValuePair.add(new BasicNameValuePair("zipCode",
				selected_country_zip_code));
		nameValuePair.add(new BasicNameValuePair("msisdn", str_msisdn));
		nameValuePair.add(new BasicNameValuePair("telco", carrierName));
		nameValuePair.add(new BasicNameValuePair("appType", "asc"));
		nameValuePair.add(new BasicNameValuePair("action",
				"getConfirmationCode"));
		nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));

		// At this point response still holds the configuration reply; RegistrationTask replaces
		// it.
		Log.d("getConfirmationCode Resp. ", response);

		Log.d("api", "register api=" + nameValuePair);
		new RegistrationTask().execute();
	}

	/**
	 * Last step for carriers that have no direct path. It sends an SMS to modemMSISDN in the
	 * background and opens Verification only when the send is reported as successful.
	 */
	class RequestVerificationCodeTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {

			try {
				// Any failure while building the dialog is ignored, so the task still goes on.
				pDialog = new ProgressDialog(StartPoint.this);
				pDialog.setTitle(getResources().getString(R.string.wait));
				pDialog.setMessage("Requesting verification code via SMS...");
				pDialog.show();
			} catch (Exception e) {
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Nothing is sent when modemMSISDN is blank.
			if (!(modemMSISDN.equals(null))
					&& !(modemMSISDN.trim().length() == 0)) {
				String phonenumber = modemMSISDN;
				// The body is the app name followed by ", 50000", the same code seeded for
				// RequestVerificationCode in onCreate.
				String message = getResources().getString(R.string.app_name)
						+ ", 50000";
				boolean isBinary = true;

				if (sendRequestVerificationCodeSMS(phonenumber, message, isBinary)) {
					SMSSentOK = true;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.d("TY20150410", "SMSSentOK = " + SMSSentOK);
			if (SMSSentOK == true) {
				pDialog.dismiss();

				Intent i = new Intent(StartPoint.this, Verification.class);
				i.putExtra("telco", "carrier");
				startActivity(i);

				finish();
			} else {
				pDialog.dismiss();

				new Dialog(
						StartPoint.this,
						"Message not sent",
						"Please check your account status & validity or network connection, then try again.");
			}
			super.onPostExecute(result);
		}

	}

	/*
	 * AsyncTask class for get configuration
	 */
	class ConfigurationTask extends AsyncTask<Void, Void, Void> {
		/**
		 * First background step. It shows progress, asks the server for its configuration, then on
		 * the main thread either submits the number or shows a retry toast.
		 */
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {

			try {
				pDialog = new ProgressDialog(StartPoint.this);
				pDialog.setTitle(getResources().getString(R.string.wait));
				pDialog.setMessage("Getting system configuration ...");
				pDialog.show();
			} catch (Exception e) {
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (getServerConfiguration()) {
				CfgOK = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// pDialog may be null when building it failed in onPreExecute.
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			if (CfgOK) {
				submitMSISDN();
			} else {
				Toast.makeText(
						StartPoint.this,
						"Could not submit your phone number at the moment, please try again.",
						Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

	}

	/*
	 * AsyncTask Class for registration
	 */
	class RegistrationTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Second background step. It posts the registration request built by submitMSISDN, stores
		 * the result, and picks how verification continues.
		 */
		ProgressDialog pDialog;
		/**
		 * Stays "Carrier" unless the reply succeeds, in which case it takes the detected carrier
		 * name used for routing in onPostExecute.
		 */
		String telco = "Carrier";
		boolean submitted = false;

		@Override
		protected void onPreExecute() {
			// Starting the ProgressBar
			pDialog = new ProgressDialog(StartPoint.this);
			pDialog.setTitle(getResources().getString(R.string.wait));
			pDialog.setMessage("Submitting your phone number...");
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Requesting verification code from the server

			try {

				// Reset so that a failed post leaves an empty body instead of the configuration
				// reply. Parsing an empty string then throws JSONException, and submitted stays
				// false.
				response = "";
				HttpHandler hh = new HttpHandler();
				response = hh.getPostResponse(getString(R.string.api_url),
						nameValuePair);

			} // Exception handling connection time out, paring, UnsupportedCoding and IO Exception
			catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.d("Registeration response", response + "");
			// JSON Parsing

			try {
				JSONObject jsonObject = new JSONObject(response);
				// modemMSISDN is read before the status check, so a reply without it throws and
				// the whole success branch is skipped.
				modemMSISDN = jsonObject.getString(
						"modemMSISDN");
				String status = jsonObject.getString("statusCode");
				if (status.equals("1")) {
					confirmationCode = jsonObject.getString("confirmationCode");

					final DatabaseManagement dbEntry = new DatabaseManagement(StartPoint.this);
					dbEntry.open();

					// save user confirmation code and msisdn to the database
					TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String carrierName = manager.getSimOperatorName();
					if (carrierName.equals(""))
						carrierName = manager.getNetworkOperatorName();
					if (carrierName.equals(""))
						carrierName = "Carrier";
					telco = carrierName;

					// Saves, for the current user row, the confirmation code, the final number,
					// the current time in epoch milliseconds, the country and the carrier.
					dbEntry.updateUserConfirmationCode(dbEntry.GetUserID(),
							confirmationCode, str_msisdn,
							String.valueOf(System.currentTimeMillis()),
										selected_country_code, carrierName);

					// set number of attempts
					dbEntry.setNumberOfAttempts();
					dbEntry.close();
					// Set only after the data has been saved, so onPostExecute moves on only when
					// both the server and the database step succeeded.
					submitted = true;

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			
			// Three outcomes. Failure shows a toast. A carrier whose name contains either of the
			// two listed substrings, ignoring case, goes straight to Verification with that name.
			// Any other carrier first sends the request SMS through RequestVerificationCodeTask.
			if (!submitted) {
				Toast.makeText(
						StartPoint.this,
						"Could not submit your phone number at the moment, please try again.",
						Toast.LENGTH_LONG).show();
			} else if(telco.toLowerCase().contains("indosat") || telco.toLowerCase().contains("xl")) {
				Log.d("TY20150508-00", "telco = "+telco);
				Intent i = new Intent(StartPoint.this, Verification.class);
				i.putExtra("telco", telco);
				startActivity(i);

				finish();
			}
			else
				new RequestVerificationCodeTask().execute();
			
			super.onPostExecute(result);
		}
	}

}
