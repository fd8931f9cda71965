/*
 * Lets the user switch two settings for one group, an on/off status and whether SMS is received,
 * or leave the group, and keeps a local database and a remote API in step. onCreate wires the
 * three controls and reads userId, groupId and groupName from the launching intent, and onResume
 * loads the stored settings for groupId and sets the toggles from them. Each click first checks
 * connectivity, then starts one AsyncTask that posts an action to the API, reads statusCode into a
 * shared flag and, on success, writes the new value to the database. Every settings task ends by
 * calling onResume again, so after each request the toggles show what the database holds rather
 * than what was tapped.
 */
package com.quareVel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quareVel.system.DatabaseManagement;
import com.quareVel.system.HttpHandler;
import com.quareVel.system.Utilities;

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

public class Setting extends Activity implements View.OnClickListener {


	Button btn_leaveGroup;
	ToggleButton tgl_status, tgl_sms;	
	/**
	 * status and receiveSMS hold the STATUS and SMSRECEIVE values read by onResume; each settings
	 * task passes the column it is not changing back from these fields, so one update changes only
	 * one setting.
	 */
	String status, receiveSMS, userId, groupId, groupName;
	
	/**
	 * Each flag is written in doInBackground and read in onPostExecute; statusChangedOK is shared
	 * by GoOnlineTask and GoOfflineTask, receiveSMSChangedOK by the two SMS tasks. A flag is reset
	 * to false after each success, so a later JSONException, which assigns nothing, still leaves
	 * it false.
	 */
	Boolean leaveGroupOK = false;
	Boolean statusChangedOK = false;
	Boolean receiveSMSChangedOK = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);

		btn_leaveGroup = (Button) findViewById(R.id.btn_leaveGroup);
		btn_leaveGroup.setOnClickListener(this);
		tgl_status = (ToggleButton) findViewById(R.id.tgl_status);
		tgl_status.setOnClickListener(this);
		tgl_sms = (ToggleButton) findViewById(R.id.tgl_sms);
		tgl_sms.setOnClickListener(this);

		// The launching intent must carry all three extras; groupId must also parse as an integer,
		// because onResume passes it through Integer.valueOf.
		Intent intent = getIntent();
		userId = intent.getExtras().getString("userId");
		groupId = intent.getExtras().getString("groupId");
		groupName = intent.getExtras().getString("groupName");
	}

	/**
	 * Runs on every return to the screen, and is also called directly after each settings task and
	 * from the offline dialogs to reset the toggles from the database.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// get group status and SMS receive setting
		DatabaseManagement dbEntry = new DatabaseManagement(Setting.this);
		dbEntry.open();
		// Each pass of the loop overwrites status and receiveSMS, so when several rows come back
		// the last row's values are the ones used.
		Cursor c = dbEntry.getGroupSetting(Integer.valueOf(groupId));
		c.moveToFirst();
		while (!c.isAfterLast()) {
			status = c.getString(c.getColumnIndex("STATUS"));
			receiveSMS = c.getString(c.getColumnIndex("SMSRECEIVE"));
			c.moveToNext();
		}
		c.close();
		dbEntry.close();

		Log.d("status", status);
		Log.d("receiveSMS", receiveSMS);

		// Only the exact string "1" counts as on; any other stored value, such as "0", leaves the
		// toggle unchecked.
		if (status.equals("1")) {
			tgl_status.setChecked(true);
		} else {
			tgl_status.setChecked(false);
		}

		if (receiveSMS.equals("1")) {
			tgl_sms.setChecked(true);
		} else {
			tgl_sms.setChecked(false);
		}

	}

	/**
	 * For the two toggles Android has already flipped the checked state before this runs, so
	 * isChecked gives the value the user is asking for, not the stored one.
	 */
	@Override
	public void onClick(View v) {

		// The clicked views are told apart by id, and each block below handles one of them.
		if (v.getId() == findViewById(R.id.btn_leaveGroup)
				.getId()) {
			// Without a connection nothing is sent: the dialog offers OK, which does nothing, or
			// Setting, which opens the system wireless settings.
			if (!Utilities.getInternetAvailability(this)) {
				AlertDialog.Builder myAlertDialog;
				myAlertDialog = new AlertDialog.Builder(this);
				myAlertDialog.setTitle("Internet not available!");
				myAlertDialog
						.setMessage("Please connect to the Internet before syncing.");
				myAlertDialog.setCancelable(false);
				myAlertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// nothing
							}
						});
				myAlertDialog.setNegativeButton("Setting",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// go to setting
								Intent intent = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);
								startActivity(intent);
							}
						});
				myAlertDialog.show();
			} else {
				// Prompt the user if he wants to leave the group
				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
						this);
				myAlertDialog.setCancelable(false);
				myAlertDialog.setTitle(getResources().getString(
						R.string.quitgroupPromptTitle));
				myAlertDialog.setMessage(getResources().getString(
						R.string.quitgroupPromptDesc));
				myAlertDialog.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The quit request is sent only after the user confirms; the
								// cancel button just closes the dialog.
								new LeaveGroupTask().execute();
							}
						});
				myAlertDialog.setNegativeButton(getResources().getString(
						R.string.CancelText),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				myAlertDialog.show();
			}

		}

		if (v.getId() == findViewById(R.id.tgl_status)
				.getId()) {
			// Same offline dialog as for leaving the group, except that OK also reloads the
			// settings.
			if (!Utilities.getInternetAvailability(this)) {
				AlertDialog.Builder myAlertDialog;
				myAlertDialog = new AlertDialog.Builder(this);
				myAlertDialog.setCancelable(false);
				myAlertDialog.setTitle("Internet not available!");
				myAlertDialog
						.setMessage("Please connect to the Internet before syncing.");
				myAlertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// The tap has already flipped the toggle, so re-reading the
								// database puts it back. For example, with status "1" a tap makes
								// isChecked false, and OK here calls onResume, which checks the
								// toggle again.
								onResume();
							}
						});
				myAlertDialog.setNegativeButton("Setting",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// go to setting
								Intent intent = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);
								startActivity(intent);
							}
						});
				myAlertDialog.show();
			} else {
				// Do stuff where internet IS connected
				if (tgl_status.isChecked()) {
					// A checked toggle means the user switched it on, so GoOnlineTask sends
					// setting 1; unchecked sends setting 0 through GoOfflineTask.
					new GoOnlineTask().execute();
				} else {
					new GoOfflineTask().execute();
				}
			}
		}

		if (v.getId() == findViewById(R.id.tgl_sms)
				.getId()) {
			if (!Utilities.getInternetAvailability(this)) {
				AlertDialog.Builder myAlertDialog;
				myAlertDialog = new AlertDialog.Builder(this);
				myAlertDialog.setCancelable(false);
				myAlertDialog.setTitle("Internet not available!");
				myAlertDialog
						.setMessage("Please connect to the Internet before syncing.");
				myAlertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								onResume();
							}
						});
				myAlertDialog.setNegativeButton("Setting",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// go to setting
								Intent intent = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);
								startActivity(intent);
							}
						});
				myAlertDialog.show();
			} else {
				// Do stuff where internet IS connected
				if (tgl_sms.isChecked()) {
					// Turning SMS on needs a second confirmation about operator charges; turning
					// it off is sent at once.
					AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
							this);
					myAlertDialog.setCancelable(false);
					myAlertDialog.setTitle("Attention!");
					myAlertDialog
							.setMessage("Standard operator charges may apply.");
					myAlertDialog.setPositiveButton("Confirm",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									new SMSSettingOnTask().execute();
								}
							});

					myAlertDialog.setNegativeButton(getResources().getString(
							R.string.CancelText),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancel unchecks the toggle by hand, restoring the off state
									// without a request or a database write.
									tgl_sms.setChecked(false);
								}
							});
					myAlertDialog.show();
				} else {
					new SMSSettingOffTask().execute();
				}
			}
		}

	}

	/**
	 * Posts the smsSetting action with setting 1 for userId only, since no groupId is sent, and on
	 * success stores SMSRECEIVE "1" for this group locally.
	 */
	class SMSSettingOnTask extends AsyncTask<Void, Void, Void> {
		
		ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            // The progress dialog is created here on the UI thread before the request starts and
            // dismissed in onPostExecute, whatever the outcome.
            pDialog = new ProgressDialog(Setting.this);
            pDialog.setMessage("Syncing...");
            pDialog.show();
            super.onPreExecute();
        }
		
		@Override
		protected Void doInBackground(Void... params) {
			// The capacity of 3 is only a starting size; four pairs are added and the list grows
			// to hold them.
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
			nameValuePair.add(new BasicNameValuePair("userId", userId));
			nameValuePair.add(new BasicNameValuePair("setting", "1"));
			nameValuePair.add(new BasicNameValuePair("action", "smsSetting"));
			nameValuePair.add(new BasicNameValuePair("accessKey",
					getString(R.string.accesskey)));

			HttpHandler httpHandler = new HttpHandler();
			String response = null;
			// A transport failure is only printed and leaves response null, so the parsing step
			// below cannot set the flag to true.
			try {
				response = httpHandler.getPostResponse(
						getString(R.string.api_url), nameValuePair);
				Log.d("####smsSetting Response####", response);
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

			// Success means the statusCode field is exactly the string "1"; any other value sets
			// the flag false.
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (!jsonObject.getString("statusCode").equals("1")) {
					// unsuccessful
					receiveSMSChangedOK = false;
				} else if (jsonObject.getString("statusCode").equals("1")) {
					// success
					receiveSMSChangedOK = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				receiveSMSChangedOK = false;
			}

			return null;
		}

        @Override
        protected void onPostExecute(Void result) {
            if (pDialog!=null && pDialog.isShowing()){
                pDialog.dismiss();
            }
			
			// Writes the new SMS value with the current status unchanged, then clears the flag so
			// the next run starts from false.
			if (receiveSMSChangedOK) {
				DatabaseManagement dbEntry = new DatabaseManagement(
						Setting.this);
				dbEntry.open();
				dbEntry.updateGroupSetting(groupId, status, "1");
				dbEntry.close();
				receiveSMSChangedOK = false;
			} else {
				Toast.makeText(
						Setting.this,
						"Could not perform this operation at the moment. Please try again later.",
						Toast.LENGTH_LONG).show();
			}
			// Reloads the toggles from the database: after a success they show the new value,
			// after a failure the tap is undone.
			onResume();
            super.onPostExecute(result);
        }
	}

	/**
	 * Works like SMSSettingOnTask, but sends setting 0 and stores SMSRECEIVE "0" on success.
	 */
	class SMSSettingOffTask extends AsyncTask<Void, Void, Void> {
		
		ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(Setting.this);
            pDialog.setMessage("Syncing...");
            pDialog.show();
            super.onPreExecute();
        }
		
		@Override
		protected Void doInBackground(Void... params) {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
			nameValuePair.add(new BasicNameValuePair("userId", userId));
			nameValuePair.add(new BasicNameValuePair("setting", "0"));
			nameValuePair.add(new BasicNameValuePair("action", "smsSetting"));
			nameValuePair.add(new BasicNameValuePair("accessKey",
					getString(R.string.accesskey)));

			HttpHandler httpHandler = new HttpHandler();
			String response = null;
			try {
				response = httpHandler.getPostResponse(
						getString(R.string.api_url), nameValuePair);
				Log.d("####smsSetting Response####", response);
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
				JSONObject jsonObject = new JSONObject(response);
				if (!jsonObject.getString("statusCode").equals("1")) {
					// unsuccessful
					receiveSMSChangedOK = false;
				} else if (jsonObject.getString("statusCode").equals("1")) {
					// success
					receiveSMSChangedOK = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				receiveSMSChangedOK = false;
			}

			return null;
		}

        @Override
        protected void onPostExecute(Void result) {
            if (pDialog!=null && pDialog.isShowing()){
                pDialog.dismiss();
            }
			
			// Same outcome handling as the SMS-on task, with "0" written as the SMS value and
			// status kept as loaded.
			if (receiveSMSChangedOK) {
				DatabaseManagement dbEntry = new DatabaseManagement(
						Setting.this);
				dbEntry.open();
				dbEntry.updateGroupSetting(groupId, status, "0");
				dbEntry.close();
				receiveSMSChangedOK = false;
			} else {
				Toast.makeText(
						Setting.this,
						"Could not perform this operation at the moment. Please try again later.",
						Toast.LENGTH_LONG).show();
			}
			onResume();
            super.onPostExecute(result);
        }
	}

	/**
	 * Posts the onOffSetting action with userId, groupId and setting 1; on success stores status
	 * "1" for the group, keeping receiveSMS as onResume last loaded it.
	 */
	class GoOnlineTask extends AsyncTask<Void, Void, Void> {
		
		ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(Setting.this);
            pDialog.setMessage("Syncing...");
            pDialog.show();
            super.onPreExecute();
        }
		
		@Override
		protected Void doInBackground(Void... params) {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
			nameValuePair.add(new BasicNameValuePair("userId", userId));
			nameValuePair.add(new BasicNameValuePair("groupId", groupId));
			nameValuePair.add(new BasicNameValuePair("setting", "1"));
			nameValuePair.add(new BasicNameValuePair("action", "onOffSetting"));
			nameValuePair.add(new BasicNameValuePair("accessKey",
					getString(R.string.accesskey)));

			HttpHandler httpHandler = new HttpHandler();
			String response = null;
			try {
				response = httpHandler.getPostResponse(
						getString(R.string.api_url), nameValuePair);
				Log.d("####onOffSetting Response####", response);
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
				// statusCode "1" marks success; any other value, or a NullPointerException while
				// parsing, records failure.
				JSONObject jsonObject = new JSONObject(response);
				if (!jsonObject.getString("statusCode").equals("1")) {
					// unsuccessful
					statusChangedOK = false;
				} else if (jsonObject.getString("statusCode").equals("1")) {
					// success
					statusChangedOK = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				statusChangedOK = false;
			}

			return null;
		}

        @Override
        protected void onPostExecute(Void result) {
            if (pDialog!=null && pDialog.isShowing()){
                pDialog.dismiss();
            }
			
			if (statusChangedOK) {
				DatabaseManagement dbEntry = new DatabaseManagement(
						Setting.this);
				dbEntry.open();
				// Only the status column takes a new value here; receiveSMS is passed back as it
				// was loaded.
				dbEntry.updateGroupSetting(groupId, "1", receiveSMS);
				dbEntry.close();
				statusChangedOK = false;
			} else {
				Toast.makeText(
						Setting.this,
						"Could not perform this operation at the moment. Please try again later.",
						Toast.LENGTH_LONG).show();
			}
			onResume();
            super.onPostExecute(result);
        }
	}

	/**
	 * Mirror of GoOnlineTask that sends setting 0 and stores status "0" on success.
	 */
	class GoOfflineTask extends AsyncTask<Void, Void, Void> {
		
		ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(Setting.this);
            pDialog.setMessage("Syncing...");
            pDialog.show();
            super.onPreExecute();
        }
		
		@Override
		protected Void doInBackground(Void... params) {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
			nameValuePair.add(new BasicNameValuePair("userId", userId));
			nameValuePair.add(new BasicNameValuePair("groupId", groupId));
			nameValuePair.add(new BasicNameValuePair("setting", "0"));
			nameValuePair.add(new BasicNameValuePair("action", "onOffSetting"));
			nameValuePair.add(new BasicNameValuePair("accessKey",
					getString(R.string.accesskey)));

			HttpHandler httpHandler = new HttpHandler();
			String response = null;
			try {
				response = httpHandler.getPostResponse(
						getString(R.string.api_url), nameValuePair);
				Log.d("####onOffSetting Response####", response);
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
				JSONObject jsonObject = new JSONObject(response);
				if (!jsonObject.getString("statusCode").equals("1")) {
					// unsuccessful
					statusChangedOK = false;
				} else if (jsonObject.getString("statusCode").equals("1")) {
					// success
					statusChangedOK = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				statusChangedOK = false;
			}

			return null;
		}

        @Override
        protected void onPostExecute(Void result) {
            if (pDialog!=null && pDialog.isShowing()){
                pDialog.dismiss();
            }
			
			if (statusChangedOK) {
				DatabaseManagement dbEntry = new DatabaseManagement(
						Setting.this);
				dbEntry.open();
				// Stores status "0" with the SMS setting unchanged, then clears the flag for the
				// next request.
				dbEntry.updateGroupSetting(groupId, "0", receiveSMS);
				dbEntry.close();
				statusChangedOK = false;
			} else {
				Toast.makeText(
						Setting.this,
						"Could not perform this operation at the moment. Please try again later.",
						Toast.LENGTH_LONG).show();
			}
			onResume();
            super.onPostExecute(result);
        }
	}
	
	/**
	 * Posts the quitGroup action for userId and groupId; on success deletes the group from the
	 * local database and closes this screen.
	 */
	class LeaveGroupTask extends AsyncTask<Void, Void, Void> {
		
		ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(Setting.this);
            pDialog.setMessage("Quiting Group...");
            pDialog.show();
            super.onPreExecute();
        }
		
		@Override
		protected Void doInBackground(Void... params) {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
			nameValuePair.add(new BasicNameValuePair("userId", userId));
			nameValuePair.add(new BasicNameValuePair("groupId", groupId));
			nameValuePair.add(new BasicNameValuePair("action", "quitGroup"));
			nameValuePair.add(new BasicNameValuePair("accessKey",
					getString(R.string.accesskey)));

			HttpHandler httpHandler = new HttpHandler();
			String response = null;
			try {
				response = httpHandler.getPostResponse(
						getString(R.string.api_url), nameValuePair);
				Log.d("####quitGroup Response####", response);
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
				// leaveGroupOK is never reset after a success, because the screen finishes on that
				// path.
				JSONObject jsonObject = new JSONObject(response);
				if (!jsonObject.getString("statusCode").equals("1")) {
					// unsuccessful
					leaveGroupOK = false;
				} else if (jsonObject.getString("statusCode").equals("1")) {
					// success
					leaveGroupOK = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				leaveGroupOK = false;
			}

			return null;
		}

        @Override
        protected void onPostExecute(Void result) {
            if (pDialog!=null && pDialog.isShowing()){
                pDialog.dismiss();
            }
			
			if (leaveGroupOK) {
				DatabaseManagement dbEntry = new DatabaseManagement(Setting.this);
				dbEntry.open();
				dbEntry.deleteGroup(groupId);
				dbEntry.close();
				// There is no onResume call in this task: success closes the activity, and failure
				// leaves the screen as it is and shows a toast.
				finish();
			} else {
				Toast.makeText(
						Setting.this,
						"Could not perform this operation at the moment. Please try again later.",
						Toast.LENGTH_LONG).show();
			}
            super.onPostExecute(result);
        }
	}
}
