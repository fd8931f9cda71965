/*
 * Lets the user create, edit or delete one scheduled message. onCreate reads userId, groupId and
 * scheduleId from the launching intent, treats scheduleId "new" as a new entry and otherwise fills
 * the form from the local database. The date and time pickers write into the shared year, month,
 * day, hour and minute fields, which savingAction turns into a start time in seconds. Saving and
 * deleting check connectivity (and, for saving, the input), then run an AsyncTask that posts to
 * the API. Only when the JSON statusCode is "1" does that task mirror the change in the local
 * database and finish the activity; a separate task posts an onOffDefaultGroups request each time
 * the screen is created.
 */
package com.quareVel;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quareVel.system.DatabaseManagement;
import com.quareVel.system.HttpHandler;
import com.quareVel.system.IntervalTimePickerDialog;
import com.quareVel.system.Utilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields shared by the UI callbacks and the background tasks: savingAction
 * fills the message fields on the UI thread, and the tasks then read them in doInBackground.
 */
public class ScheduleMessageModifyTask extends SherlockActivity implements View.OnClickListener {
	
	/********************** For <START> Date ********************/
	private Button btn_date;
			
	/**
	 * Request ids passed to showDialog and matched in onCreateDialog; the date and time ids must
	 * differ so that each opens its own dialog.
	 */
	static final int DATE_DIALOG_ID = 999;
	
	/**
	 * Selected start date in Calendar form: month is zero-based, so index 2 is the third month,
	 * and the labels add one when displaying it.
	 */
	private int year;
	private int month;
	private int day;
	/************************************************************/
	
	
	/********************* For <START> Time *********************/
	private Button btn_time;
	
	static final int TIME_DIALOG_ID = 888;
	
	/**
	 * Selected start time on a 24-hour clock, hour 0–23 and minute 0–59, as read from HOUR_OF_DAY
	 * and MINUTE.
	 */
	private int hour;
	private int minute;
	/************************************************************/
	
	protected String messageTitle = "";
	/**
	 * Message contents sent to the server and the local database; onCreate fills them from the
	 * stored row in edit mode, and savingAction refreshes them from the form just before a create
	 * or edit task starts.
	 */
	protected String userMessage;
	/**
	 * Start time as a decimal string of seconds since the epoch, for example "1400000000", which
	 * onCreate multiplies by 1000 to get milliseconds.
	 */
	protected String startTime;
	/**
	 * Lower-case occurrence word such as "daily"; onCreate maps it to a spinner position and
	 * savingAction rebuilds it from the spinner label.
	 */
	protected String occurrence;
	
	/**
	 * Results written in doInBackground and read in onPostExecute; the create and edit tasks share
	 * the first flag, and each onPostExecute sets its flag back to false after a success, so a
	 * later run starts from false.
	 */
	boolean getCreateScheduleMessageOK = false;
	boolean getDeleteScheduleMessageOK = false;
	
	private EditText txt_schedule_title;
	private EditText txt_schedule_description;
	
	private Button btn_occurrence;
	private Spinner spn_occurrence;
	
	/**
	 * Either "new" for an unsaved message or the numeric id of a stored one; the create task
	 * replaces it with the id the server returns.
	 */
	protected String scheduleId;
	protected String groupId;
	protected String userId;
	
	/**
	 * Assigned only through setMenuItem, when an item's id matches SCHEDULE_DELETE or
	 * SCHEDULE_DONE.
	 */
	private MenuItem scheduleDoneMenuItem;
	private MenuItem scheduleDeleteMenuItem;
	
	private ActionBar actionBar;
	
	/**
	 * Menu item ids handled in onOptionsItemSelected, checked there alongside android.R.id.home.
	 */
	private static final int SCHEDULE_DONE = 1;
	private static final int SCHEDULE_DELETE = 2;
	
	/**
	 * Chooses between create and edit mode; onCreate sets it from scheduleId before any control
	 * that depends on it is configured.
	 */
	boolean isNew = true;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.schedule_message_modify_layout);
		
		/*** get today's date and time ***/
		final Calendar c = Calendar.getInstance();
		// Defaults to the current moment so the pickers open at today and now; edit mode
		// overwrites these with the stored start time further down.
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		
		/*** get userId , groupId , scheduleId from previous screen ***/
		Intent intent = getIntent();					 
		// getExtras is called for each value, so the intent must carry extras; scheduleId must be
		// non-null because equals is called on it below.
		userId = intent.getExtras().getString("userId");
		groupId = intent.getExtras().getString("groupId");
		scheduleId = intent.getExtras().getString("scheduleId");
		Log.d("scheduleId", scheduleId);
		
		spn_occurrence = (Spinner) findViewById(R.id.spn_occurrence);
		
		/****************************** for <START> date button ******************************/ 
		btn_date = (Button) findViewById(R.id.btn_date);
		btn_date.setOnClickListener(this);
		// Swaps the background on press and on release to show a pressed state; returning false
		// lets the touch go on to the click listener, which opens the date dialog.
		btn_date.setOnTouchListener(new View.OnTouchListener(){
		
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					btn_date.setBackgroundResource(R.drawable.schedule_buttonbg_hover);
				}
				else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
					btn_date.setBackgroundResource(R.drawable.schedule_buttonbg);
				}
				return false;
			}
		});
		/*************************************************************************************/
		
		
		/***************** for occurrence button, which opens the spinner *******************/
		btn_occurrence = (Button) findViewById(R.id.btn_occurrence);
		btn_occurrence.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The spinner is driven through this button: performClick opens its list, and the
				// selection listener set later copies the choice back onto the button text.
				spn_occurrence.performClick();
			}
		});
		
		btn_occurrence.setOnTouchListener(new View.OnTouchListener(){
				
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					btn_occurrence.setBackgroundResource(R.drawable.schedule_buttonbg_hover);
				}
				else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
				btn_occurrence.setBackgroundResource(R.drawable.schedule_buttonbg);
				}
				return false;
			}
		});
		/*************************************************************************************/
		
		/****************** for <START> time button ********************/
		btn_time = (Button) findViewById(R.id.btn_time);
		btn_time.setOnClickListener(this);
		btn_time.setOnTouchListener(new View.OnTouchListener(){
		
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					btn_time.setBackgroundResource(R.drawable.schedule_buttonbg_hover);
				}
				else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
					btn_time.setBackgroundResource(R.drawable.schedule_buttonbg);
				}
				return false;
			}
		});
		/********************************************************************/
		
		/* user enters schedule title */
		txt_schedule_title = (EditText) findViewById(R.id.txt_schedule_title);
		/* user enters message */
		txt_schedule_description = (EditText) findViewById(R.id.txt_schedule_description);
		
		/* create ActionBar */
		if(scheduleId.equals("new")){
			isNew = true;
		}else{
			isNew = false;
		}
		
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// A transparent icon together with DISPLAY_SHOW_CUSTOM leaves only the inflated custom
		// view showing in the bar.
		actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		
		LayoutInflater linflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View actionbarView = linflater.inflate(R.layout.actionbarschedulemodifybg, null);
		
		TextView bartitle = (TextView) actionbarView.findViewById(R.id.title);
		bartitle.setText("SCHEDULE MESSAGE");
		
		ImageView btnBack = (ImageView) actionbarView.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		
		ImageView btnDone = (ImageView) actionbarView.findViewById(R.id.btn_done);
		ImageView btnSave = (ImageView) actionbarView.findViewById(R.id.btn_save);
		
		// Exactly one of the two buttons is visible, but both call savingAction, which picks the
		// create or edit task from isNew.
		if(!isNew){
			btnDone.setVisibility(View.GONE);
			btnSave.setVisibility(View.VISIBLE);
		}else{
			btnDone.setVisibility(View.VISIBLE);
			btnSave.setVisibility(View.GONE);
		}
		
		btnDone.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				savingAction();
			}});
		
		btnSave.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				savingAction();
			}});
		
		// Full-width layout parameters, centred both ways, so the custom title view spans the
		// action bar.
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
		actionbarView.setLayoutParams(lp);
		
		actionBar.setCustomView(actionbarView);
		
		final Button btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				deleteAction();
			}});
		
		btn_delete.setOnTouchListener(new View.OnTouchListener(){
				
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
						btn_delete.setBackgroundResource(R.drawable.schedule_delete_hover);
					}
					else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
						btn_delete.setBackgroundResource(R.drawable.schedule_delete);
					}
					return false;
				}
			});
		
		// In edit mode the delete button is shown and the form is filled from the local row with
		// this id; if the cursor returns several rows, the loop leaves the fields holding the
		// values of the last one.
		if(!isNew){
			
			btn_delete.setVisibility(View.VISIBLE);
			/************ Load Schedule Message from local database ************/
			DatabaseManagement dbEntry = new DatabaseManagement(this);
			dbEntry.open();
			Cursor cursor = dbEntry.getAllFromScheduleMessageByScheduleID(Integer.valueOf(scheduleId));
			
			if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            while (!cursor.isAfterLast()) {
	            	messageTitle = cursor.getString(cursor.getColumnIndex("TITLE"));
	            	userMessage = cursor.getString(cursor.getColumnIndex("MESSAGE"));
	    			startTime = cursor.getString(cursor.getColumnIndex("TIME"));
	    			occurrence = cursor.getString(cursor.getColumnIndex("OCCURRENCE"));
	    			cursor.moveToNext();
	            }
	            cursor.close();
	        }
			
			txt_schedule_title.setText(messageTitle);
			txt_schedule_description.setText(userMessage);
			
			// Maps the stored word to its spinner position, for example "weekly" to 3; any word
			// not listed keeps position 0. These words are the lower-case forms that savingAction
			// produces from the spinner labels.
			int SPINNER_INDEX = 0 ;	

			if(occurrence.equals("once only")){
				SPINNER_INDEX = 1;
			}else if(occurrence.equals("daily")){
				 SPINNER_INDEX = 2;
			}else if(occurrence.equals("weekly")){
				 SPINNER_INDEX = 3;
			}else if(occurrence.equals("monthly")){
				 SPINNER_INDEX = 4;
			}else if(occurrence.equals("yearly")){
				 SPINNER_INDEX = 5;
			}
			
			spn_occurrence.setSelection(SPINNER_INDEX);
			
			Log.d("TY2014 occurrence.toUpperCase()","occurrence.toUpperCase()=" + occurrence.toUpperCase());
		
	        Calendar cal = Calendar.getInstance();
			// Stored seconds become milliseconds, so "1400000000" gives 1400000000000 ms, and the
			// fields are then read in the device's default time zone.
			cal.setTimeInMillis(Long.valueOf(startTime) * 1000);
			
			// Labels use day-month-year, with the zero-based month plus one and a zero-padded
			// minute: day 5 in month index 2 shows as 5-3 followed by the year, and 9:07 shows as
			// "9 : 07".
			StringBuilder mdate = new StringBuilder()
		            .append(String.valueOf(cal.get(Calendar.DATE))).append("-")
		            .append(String.valueOf(cal.get(Calendar.MONTH) + 1)).append("-")
		            .append(String.valueOf(cal.get(Calendar.YEAR)));
			StringBuilder mTime = new StringBuilder()
						.append(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))).append(" : ")
						.append(String.format("%02d", cal.get(Calendar.MINUTE)));

		    btn_date.setText(mdate);
		    btn_time.setText(mTime);
		    
			// Copying the stored moment into the picker fields makes the dialogs open at the saved
			// value, and lets savingAction rebuild the same seconds when the user changes only the
			// text.
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
			hour = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);
			
		}
		
		// Copies the chosen label onto the occurrence button; savingAction treats a button still
		// reading "Occurrence" as no choice made.
		spn_occurrence.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		        Object item = parent.getItemAtPosition(pos);
		        btn_occurrence.setText(item.toString());
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
		/*************************************************************************************/
		
		//*** Go Online ***/
		new GoOnlineTask().execute();

	}//End onCreate()

	/**** Override the menu creation for the Actionbar ****/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items of its own, so the menu is whatever the superclass builds.
		return super.onCreateOptionsMenu(menu);
	}

	/**** Additional method configuration for Actionbar items based on their IDs ****/
	private void setMenuItem(MenuItem item) {
		// Keeps a reference to the item whose id matches one of the two constants; any other id is
		// ignored.
		switch (item.getItemId()) {
		case SCHEDULE_DELETE:
			scheduleDeleteMenuItem = item;
			break;
		case SCHEDULE_DONE:
			scheduleDoneMenuItem = item;
			break;
		}
	}//End setMenuItem()
	
	/**** Specify the action to be implemented on the respective ID item of the Actionbar ****/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Done, delete and home report handled as true; any other id returns the superclass's
		// answer.
		boolean handled = true;
		switch (item.getItemId()) {
		case SCHEDULE_DONE:
			savingAction();
			break;
		case SCHEDULE_DELETE:
			deleteAction();
			break;
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}//End onOptionsItemSelected
			
	@Override
	public void onClick(View v) {
		// Compares the clicked view's id with the ids of the two buttons found in the layout; both
		// checks run, but a given view matches at most one of them.
		if (v.getId() == findViewById(R.id.btn_date).getId()) {
			showDialog(DATE_DIALOG_ID);
		}
		if (v.getId() == findViewById(R.id.btn_time).getId()) {
			showDialog(TIME_DIALOG_ID);
		}
	}
	
	/**
	 * Checks connectivity, reads the form, computes startTime and validates it, then starts the
	 * create or edit task; any failed check shows a dialog and sends nothing.
	 */
	private void savingAction(){
		if (!Utilities.getInternetAvailability(this)) {
			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
			myAlertDialog.setCancelable(false);
			myAlertDialog.setTitle("Internet not available!");
			myAlertDialog.setMessage("Please connect to the Internet before saving.");
			myAlertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {}
					});
			myAlertDialog.setNegativeButton("Setting",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							// The Setting button opens the system wireless settings; saving is not
							// retried afterwards, so the user has to tap save again.
							Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
							startActivity(intent);
						}
					});
			myAlertDialog.show();
		} else {
			messageTitle = txt_schedule_title.getText().toString().trim();
			userMessage = txt_schedule_description.getText().toString().trim();
			// The label is stored in lower case, so "Daily" becomes "daily", which is the form
			// onCreate maps back to a spinner position.
			occurrence = String.valueOf(spn_occurrence.getSelectedItem());
			if(occurrence.equals("Once Only")){
				occurrence = "once only";
			}
			occurrence = occurrence.toLowerCase(Locale.getDefault());
			/*** get start time in seconds ***/
			Calendar cal = Calendar.getInstance();
			// Calendar.set takes the zero-based month, zeroes the seconds and leaves the
			// milliseconds from the current time, which the division by 1000 then drops, so the
			// result falls on a whole minute.
			cal.set(year
					,month 
					,day
					,hour
					,minute
					,0);
			// Milliseconds are divided down to seconds, so 1400000000000 ms becomes "1400000000".
			startTime = String.valueOf((int) (cal.getTimeInMillis() / 1000));
			Log.d("startTime",startTime);
			
			// The checks run in order and only the first failure is reported: an empty message
			// first, then date, time and occurrence buttons still showing their placeholder texts.
			// In edit mode the date and time buttons already hold the loaded values, so those two
			// checks pass.
			if(userMessage.equals("")){
				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
				myAlertDialog.setCancelable(false);
				myAlertDialog.setTitle("Invalid Message!");
				myAlertDialog.setMessage("Please enter your message before saving.");
				myAlertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {}
						});
				myAlertDialog.show();
			}else if(btn_date.getText().toString().equals("Date")){
				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
				myAlertDialog.setCancelable(false);
				myAlertDialog.setTitle("Invalid Date!");
				myAlertDialog.setMessage("Please enter your start date before saving.");
				myAlertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {}
						});
				myAlertDialog.show();
			}else if(btn_time.getText().toString().equals("Time")){
				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
				myAlertDialog.setCancelable(false);
				myAlertDialog.setTitle("Invalid Time!");
				myAlertDialog.setMessage("Please enter your start time before saving.");
				myAlertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {}
						});
				myAlertDialog.show();
			}else if(btn_occurrence.getText().toString().equals("Occurrence")){
				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
				myAlertDialog.setCancelable(false);
				myAlertDialog.setTitle("Invalid Occurrence!");
				myAlertDialog.setMessage("Please select your message's occurrence before saving.");
				myAlertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {}
						});
				myAlertDialog.show();
			}else{
				// The chosen task reads the fields filled just above, so they must be set before
				// execute is called.
				if(isNew){
					new CreateScheduleMessageTask().execute();
				}else{
					new EditScheduleMessageTask().execute();
				}
			}
		}
	}
	
	/**
	 * Uses the same connectivity check as saving; when online, the delete request is sent only
	 * after the user confirms with Yes.
	 */
	private void deleteAction(){
		if (!Utilities.getInternetAvailability(this)) {
			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
			myAlertDialog.setCancelable(false);
			myAlertDialog.setTitle("Internet not available!");
			myAlertDialog.setMessage("Please connect to the Internet before saving.");
			myAlertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {}
					});
			myAlertDialog.setNegativeButton("Setting",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
							startActivity(intent);
						}
					});
			myAlertDialog.show();
		} else {
			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
			myAlertDialog.setCancelable(false);
			myAlertDialog.setTitle("Delete Alert!");
			myAlertDialog.setMessage("Are you sure you want to delete this message?");
			myAlertDialog.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							new DeleteScheduleMessageTask().execute();
						}
					});
			myAlertDialog.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {}
					});
			myAlertDialog.show();
		}
	}
	
	

	/**
	 * Runs when the user sets a date and updates the fields that savingAction and the date dialog
	 * read; the label it writes ends with a space, unlike the one onCreate writes.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener 
		= new DatePickerDialog.OnDateSetListener() {
	
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			
			// set selected date into the button
			btn_date.setText(new StringBuilder()
				.append(day).append("-").append(month+1).append("-").append(year).append(" "));
		}
	};
	
	/**
	 * Stores the picked time and writes hour, a colon and a two-digit minute, so hour 7 and minute
	 * 5 show as "7:05".
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener =
			new TimePickerDialog.OnTimeSetListener() {
		
		// when dialog box is closed, below method will be called.
		@Override
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			hour = selectedHour;
			minute = selectedMinute;
			
			// set selected time into the button
			btn_time.setText(new StringBuilder()
				.append(hour).append(":").append(String.format("%02d",minute)));
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker to the stored date
			return new DatePickerDialog(this, datePickerListener, 
					year, month, day);
		case TIME_DIALOG_ID:
			// the picker opens at the next quarter hour; hour and minute keep the stored time
			// until the user sets one
			int pickerMinute = ((minute / IntervalTimePickerDialog.TIME_PICKER_INTERVAL)+1) * IntervalTimePickerDialog.TIME_PICKER_INTERVAL, pickerHour = hour;
			if(pickerMinute>=60){
				pickerMinute = 0;
				pickerHour = pickerHour + 1;
			}
			// Hour 24 wraps to 0, so 23:52 opens at 0:00; the date fields are not changed here.
			if(pickerHour >=24){
				pickerHour = 0;
			}
			return new IntervalTimePickerDialog(this, timePickerListener, pickerHour, pickerMinute,true);
			
		}
		// Any id other than the two dialog ids gets no dialog.
		return null;
	}
	
	
	/**
	 * Posts the edited fields with the existing scheduleId; on statusCode "1" it updates the local
	 * row and closes the screen, otherwise it shows a toast and leaves the form open for another
	 * try.
	 */
	class EditScheduleMessageTask extends AsyncTask<Void, Void, Void>{
		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(ScheduleMessageModifyTask.this);
			pDialog.setTitle(getResources().getString(
					R.string.wait));
			pDialog.setMessage("Update ...");
			pDialog.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			// The action value names the request; all four tasks post to the same api_url with the
			// same accessKey.
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);	
			nameValuePair.add(new BasicNameValuePair("userId", userId));
			nameValuePair.add(new BasicNameValuePair("scheduleId", scheduleId));
			nameValuePair.add(new BasicNameValuePair("title", messageTitle));
			nameValuePair.add(new BasicNameValuePair("message", userMessage));
			nameValuePair.add(new BasicNameValuePair("start", startTime));
			nameValuePair.add(new BasicNameValuePair("occurrence", occurrence));
			nameValuePair.add(new BasicNameValuePair("action", "editScheduleMessage"));
			nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
			
			HttpHandler httpCon = new HttpHandler();
			String response = null;
			// Network exceptions are only printed, so response can stay null, and the parsing
			// below decides the outcome.
			try {
				response = httpCon.getPostResponse(getString(R.string.api_url), nameValuePair);
				Log.d("####editScheduleMessage Response####", response);
				
			} catch (ConnectTimeoutException e1) {
				e1.printStackTrace();
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				JSONObject jsonObject = new JSONObject(response);
				
				// Only the string "1" counts as success, and any other statusCode sets the flag to
				// false. A JSONException, such as a missing statusCode, leaves the flag unchanged,
				// which is false because every success is reset in onPostExecute; a
				// NullPointerException also counts as failure.
				if (!jsonObject.getString("statusCode").equals("1")) {
					getCreateScheduleMessageOK = false;
				}else if(jsonObject.getString("statusCode").equals("1")){
					getCreateScheduleMessageOK = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (NullPointerException e){
				getCreateScheduleMessageOK = false;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if (pDialog != null && pDialog.isShowing()){
				pDialog.dismiss();
			}
			// The local row is updated only after the server reported success; the groupId passed
			// here comes from the intent and is not part of the edit request.
			if(getCreateScheduleMessageOK){
				getCreateScheduleMessageOK = false;
				DatabaseManagement dbEntry = new DatabaseManagement(ScheduleMessageModifyTask.this);
				dbEntry.open();
				dbEntry.updateScheduleMessage(
						groupId,
						scheduleId,				
						messageTitle,
						userMessage,
						startTime,
						occurrence);
				finish();
			}else{		
				Toast.makeText(ScheduleMessageModifyTask.this, "Problem in editScheduleMessage.", Toast.LENGTH_LONG).show();
			}//end if(getCreateScheduleMessageOK)
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Follows the same flow as the edit task, but sends groupId instead of scheduleId and takes
	 * the new scheduleId from the response before inserting the local row.
	 */
	class CreateScheduleMessageTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(ScheduleMessageModifyTask.this);
			pDialog.setTitle(getResources().getString(
					R.string.wait));
			pDialog.setMessage("Syncing ...");
			pDialog.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);	
			nameValuePair.add(new BasicNameValuePair("userId", userId));
			nameValuePair.add(new BasicNameValuePair("groupId", groupId));
			nameValuePair.add(new BasicNameValuePair("title", messageTitle));
			nameValuePair.add(new BasicNameValuePair("message", userMessage));
			nameValuePair.add(new BasicNameValuePair("start", startTime));
			nameValuePair.add(new BasicNameValuePair("occurrence", occurrence));
			nameValuePair.add(new BasicNameValuePair("action", "createScheduleMessage"));
			nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
			
			HttpHandler httpCon = new HttpHandler();
			String response = null;
			try {
				response = httpCon.getPostResponse(getString(R.string.api_url), nameValuePair);
				Log.d("####createScheduleMessage Response####", response);
				
			} catch (ConnectTimeoutException e1) {
				e1.printStackTrace();
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				JSONObject jsonObject = new JSONObject(response);
				
				if (!jsonObject.getString("statusCode").equals("1")) {
					getCreateScheduleMessageOK = false;
				}else if(jsonObject.getString("statusCode").equals("1")){
					// The returned id replaces "new" in scheduleId, so the local row is stored
					// under the id the server sent back.
					scheduleId = jsonObject.getString("scheduleId");
					getCreateScheduleMessageOK = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (NullPointerException e){
				getCreateScheduleMessageOK = false;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if (pDialog != null && pDialog.isShowing()){
				pDialog.dismiss();
			}
			// The row is inserted only on success, after scheduleId has been set from the response
			// in doInBackground.
			if(getCreateScheduleMessageOK){
				getCreateScheduleMessageOK = false;
				DatabaseManagement dbEntry = new DatabaseManagement(ScheduleMessageModifyTask.this);
				dbEntry.open();
				dbEntry.insertIntoScheduleMessage(
						groupId,
						scheduleId,				
						messageTitle,
						userMessage,
						startTime,
						occurrence);
				finish();
			}else{		
				Toast.makeText(ScheduleMessageModifyTask.this, "Problem in createScheduleMessage.", Toast.LENGTH_LONG).show();
			}//end if(getCreateScheduleMessageOK)
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Sends only userId, scheduleId, the action and the access key; on success it deletes the
	 * local row with this scheduleId and closes the screen.
	 */
	class DeleteScheduleMessageTask extends AsyncTask<Void, Void, Void>{
		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			try{
				pDialog = new ProgressDialog(ScheduleMessageModifyTask.this);
				pDialog.setTitle(getResources().getString(
					R.string.wait));
				pDialog.setMessage("Updating ...");
				pDialog.show();
			}catch(Exception e){
				
			}
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);	
			nameValuePair.add(new BasicNameValuePair("userId", userId));
			nameValuePair.add(new BasicNameValuePair("scheduleId", scheduleId));
			nameValuePair.add(new BasicNameValuePair("action", "deleteScheduleMessage"));
			nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
			
			HttpHandler httpCon = new HttpHandler();
			String response = null;
			try {
				response = httpCon.getPostResponse(getString(R.string.api_url), nameValuePair);
				Log.d("####deleteScheduleMessage Response####", response);
				
			} catch (ConnectTimeoutException e1) {
				e1.printStackTrace();
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				JSONObject jsonObject = new JSONObject(response);
				
				// Same rule as the other tasks: only statusCode "1" marks the deletion as
				// accepted, and a parse failure leaves the flag false.
				if (!jsonObject.getString("statusCode").equals("1")) {
					getDeleteScheduleMessageOK = false;
				}else if(jsonObject.getString("statusCode").equals("1")){
					getDeleteScheduleMessageOK = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (NullPointerException e){
				getDeleteScheduleMessageOK = false;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if (pDialog != null && pDialog.isShowing()){
				pDialog.dismiss();
			}
			if(getDeleteScheduleMessageOK){
				getDeleteScheduleMessageOK = false;
				DatabaseManagement dbEntry = new DatabaseManagement(ScheduleMessageModifyTask.this);
				dbEntry.open();
				dbEntry.deleteScheduleMessage(
						scheduleId);
				finish();
			}else{		
				Toast.makeText(ScheduleMessageModifyTask.this, "Problem in deleteScheduleMessage.", Toast.LENGTH_LONG).show();
			}//end if(getDeleteScheduleMessageOK)
			super.onPostExecute(result);
		}
	}
	
	/**** AsyncTask for switching the default groups on at the server ****/
	class GoOnlineTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pDialog;
		/**
		 * Set from the JSON statusCode in the same way as in the other tasks; this task has no
		 * onPostExecute, so the outcome is never shown to the user.
		 */
		Boolean statusChangedOK = false;
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// Sends setting "1" with the onOffDefaultGroups action for this userId; onCreate
			// starts this task on every creation of the screen, in both new and edit mode.
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);	
			nameValuePair.add(new BasicNameValuePair("userId", userId));
			nameValuePair.add(new BasicNameValuePair("setting", "1"));
			nameValuePair.add(new BasicNameValuePair("action", "onOffDefaultGroups"));
			nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
			
			HttpHandler httpCon = new HttpHandler();
			String response = null;
			try {
				response = httpCon.getPostResponse(getString(R.string.api_url), nameValuePair);
				Log.d("####onOffDefaultGroups Response####", response);
				
			} catch (ConnectTimeoutException e1) {
				e1.printStackTrace();
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			try {
				JSONObject jsonObject = new JSONObject(response);
				
				if (!jsonObject.getString("statusCode").equals("1")) {
					statusChangedOK = false;
				}else if(jsonObject.getString("statusCode").equals("1")){
					statusChangedOK = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (NullPointerException e){
				statusChangedOK = false;
			}
			
			return null;
		}
	}
	
}//End Class
