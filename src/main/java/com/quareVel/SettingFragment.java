/*
 * Shows and edits the settings of one chat group: its name, its photo, the user's display name, an
 * on/off status, an SMS-receive flag, leaving the group and opening the wallpaper screen.
 * onActivityCreated reads the user id, group id, group name and owner id from the host activity's
 * intent and wires the views, and onResume reloads the group's row from the local database into
 * the toggles and photo. Each server change runs in an AsyncTask that posts an action name, the
 * ids and an access key to one API URL, treats statusCode "1" as success, and only then writes the
 * change to the local database. The status and SMS tasks pass their outcome through shared Boolean
 * fields and call onResume afterwards, so the toggles are set again from the stored values.
 */
package com.quareVel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.arenasportsclub.RoundImage;
import com.quareVel.system.DatabaseManagement;
import com.quareVel.system.HttpHandler;
import com.quareVel.system.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the leave, rename, username, wallpaper and both toggle
 * views; the group photo button gets its own anonymous listener instead, because it checks
 * ownership before opening the photo source dialog.
 */
public class SettingFragment extends SherlockFragment implements View.OnClickListener {
    private ActionBar actionBar;
    private Button btn_change_group_name;
    private Button btn_change_user_name;
    private Button btn_chatwallpaper;
    private ImageButton btn_edit_group_photo;
    private ImageButton btn_user_profile_picture;
    /**
     * URL of the group photo as read by the last onResume; it is loaded into the photo button only
     * when URLUtil accepts it as a valid URL, so an empty or missing value leaves the layout's
     * default image.
     */
    private String groupImage;
    private TextView txt_group_name;
    private TextView txt_group_username;
    private RelativeLayout layout_btn_group_picture;
    Button btn_leaveGroup;
    private Intent pictureActionIntent;
    /**
     * Outcome flags set on the background thread by LeaveGroupTask, the two status tasks and the
     * two SMS tasks, then read in their onPostExecute. They start false and the status and SMS
     * tasks set theirs back to false after a success, so the next task of the same kind does not
     * see an old true.
     */
    Boolean leaveGroupOK = false, statusChangedOK = false, receiveSMSChangedOK = false;
    /**
     * status and receiveSMS hold "1" or "0" as strings, from the ONOFF and SMS integer columns.
     * groupOwnerUid is compared case-insensitively with userId to decide who may change the group
     * photo and name.
     */
    String userId, groupId, groupName, status, receiveSMS, groupOwnerUid;
    private String userName;
    ToggleButton tgl_status, tgl_sms;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. A crop started from
     * either a gallery or a camera result comes back under PIC_CROP, so the final upload for both
     * sources happens in that branch.
     */
    private static final int GALLERY_PICTURE = 1111;
    private static final int CAMERA_PICTURE = 1112;
    private static final int PIC_CROP = 1113;
    /**
     * File the camera was asked to write to. It is set only when the camera folder exists, read
     * when the camera returns no data, and deleted and cleared once a crop result arrives.
     */
    private Uri fileUri;
    /**
     * Latest bitmap from the gallery, camera or crop; it is Base64-encoded through Utilities
     * before being handed to ChangeGroupPhotoTask.
     */
    private Bitmap updatePhoto;
    int targetWidth = 345;
    int targetHeight = 345;
    TextView bartitle;
    /**
     * Set from the GROUPTYPE column in onResume; types 2 and 3 hide the leave button. Starting at
     * 1 keeps the button visible when no row is read.
     */
    int groupType=1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Only inflates the layout. The views are looked up later through the activity in
    	// onActivityCreated, by which point this fragment's view is part of the activity's view
    	// hierarchy.
    	return inflater.inflate(R.layout.activity_setting, container, false);
    }
 
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);        

		// Replaces the action bar's standard content with a custom title view holding a title and
		// a back image. The icon is set to a transparent drawable so nothing shows beside the
		// custom view.
		actionBar = getSherlockActivity().getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));

		 // setDisplayOptions with one flag replaces every display option, including the home-as-up
		 // setting made just above, so only the custom view remains shown.
		 actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		 actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		 LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		 View actionbarView =  inflator.inflate(R.layout.actionbargroupsettingbg, null);
		 bartitle=(TextView)actionbarView.findViewById(R.id.title);
		 bartitle.setText("SETTING");
		 ImageView btnBack=(ImageView)actionbarView.findViewById(R.id.btn_back);
		 btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back image finishes the whole host activity rather than popping this
				// fragment.
				getSherlockActivity().finish();
				
			}
		});

		 // Full width and content height with centre gravity, so the title view spans the bar and
		 // sits in its middle.
		 ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
		     ActionBar.LayoutParams.MATCH_PARENT,
		     ActionBar.LayoutParams.WRAP_CONTENT);
		     layout.gravity = Gravity.CENTER;
		     actionbarView.setLayoutParams(layout);


		     actionBar.setCustomView(actionbarView);
        
        // The host activity has to start with these four extras; getExtras() is used directly, so
        // an intent without a bundle would fail here before any view is wired.
        Intent intent = getActivity().getIntent();
        userId = intent.getExtras().getString("userId");
        groupId = intent.getExtras().getString("groupId");
        groupName = intent.getExtras().getString("groupName");
        groupOwnerUid = intent.getExtras().getString("groupOwnerUid");
        
        btn_leaveGroup = (Button) getActivity().findViewById(R.id.btn_leaveGroup);
        btn_leaveGroup.setOnClickListener(this);
        // Swaps the leave button's background to the hover image on press and back on release.
        // Returning false leaves the event unconsumed, so the normal click still reaches onClick.
        btn_leaveGroup.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event) 
          {
              if(event.getAction() == MotionEvent.ACTION_DOWN)
              {
            	  btn_leaveGroup.setBackgroundResource(R.drawable.group_quit_hover);
              }
              else if(event.getAction() == MotionEvent.ACTION_UP)
              {
            	  btn_leaveGroup.setBackgroundResource(R.drawable.group_quit);
              }
              return false;
          }
        });
        
        btn_change_group_name = (Button) getActivity().findViewById(R.id.btn_change_group_name);
        btn_change_group_name.setOnClickListener(this);
        
        btn_change_user_name = (Button) getActivity().findViewById(R.id.btn_change_user_name);
        btn_change_user_name.setOnClickListener(this);
        
        btn_chatwallpaper = (Button) getActivity().findViewById(R.id.btn_chatwallpaper);
        btn_chatwallpaper.setOnClickListener(this);
        
        btn_edit_group_photo = (ImageButton) getActivity().findViewById(R.id.btn_edit_group_photo);
        btn_edit_group_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the group owner may change the photo: a null owner id and a different user
				// both get the same toast. The owner must also be online, otherwise an alert
				// offers the wireless settings instead of the source picker.
				if(groupOwnerUid != null){
					if(groupOwnerUid.equalsIgnoreCase(userId)){
						if(!Utilities.getInternetAvailability(getActivity())){
							// Internet not reachable
							AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
							myAlertDialog.setTitle("Internet not available!");
							myAlertDialog.setMessage("Please connect to the Internet before syncing.");
							myAlertDialog.setCancelable(false);
							myAlertDialog.setPositiveButton("OK",
							        	new DialogInterface.OnClickListener() { 
							                public void onClick(DialogInterface arg0, int arg1) {
							                }
							        });
							 
							// The negative button is used as a shortcut to the system wireless
							// settings screen; the positive OK only closes the alert.
							myAlertDialog.setNegativeButton("Setting",
							        	new DialogInterface.OnClickListener() { 
							                public void onClick(DialogInterface arg0, int arg1) {
							                	Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
									            startActivity(intent);
							                }
							        });
							myAlertDialog.show();
						} else {
							startDialog();
						}					
					} else {
						Toast.makeText(getActivity(), "Only group owner can change group photo.", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getActivity(), "Only group owner can change group photo.", Toast.LENGTH_LONG).show();
				}				
			}
		});
        
        txt_group_name = (TextView) getActivity().findViewById(R.id.txt_group_setting_name);       
        txt_group_username= (TextView) getActivity().findViewById(R.id.txt_group_setting_username); 
        
        tgl_status = (ToggleButton) getActivity().findViewById(R.id.tgl_status);
        tgl_status.setOnClickListener(this);

        tgl_sms = (ToggleButton) getActivity().findViewById(R.id.tgl_sms);
        tgl_sms.setOnClickListener(this);

        // The display name comes from the local database, not from the intent, and is shown under
        // the group name.
        DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
		dbEntry.open();
		userName=dbEntry.getUserName();
       
        txt_group_name.setText(groupName);        
        txt_group_username.setText(userName);
    }

	@Override
	public void onResume() {
		super.onResume();
		// get status and receiveSMS purposes from database
		try{
			DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
			dbEntry.open();
			Cursor cursor = dbEntry.getMyGroups(groupId);
			cursor.moveToFirst();
			// Walks every row returned for this group id; each pass overwrites the fields, so with
			// several rows the last one wins.
			while (cursor.isAfterLast() == false) {
				groupImage = cursor.getString(cursor.getColumnIndex("GROUPIMAGE"));
				status = String.valueOf(cursor.getInt(cursor.getColumnIndex("ONOFF")));
				receiveSMS = String.valueOf(cursor.getInt(cursor.getColumnIndex("SMS")));
				groupType= cursor.getInt(cursor.getColumnIndex("GROUPTYPE"));
				cursor.moveToNext();
			}
			
			Log.d("status", "Status= "+ status + " receiveSMS="+ receiveSMS);
			 
			// No row for the group: status defaults to on ("1") and SMS to off ("0"), and these
			// defaults are saved through insertIntoGroupSetting before the cursor is closed.
			if(cursor == null || cursor.getCount()==0){
				status = "1";
				receiveSMS = "0";
				dbEntry.insertIntoGroupSetting(groupId, status, receiveSMS);
				Log.d("status", status);
				Log.d("receiveSMS", receiveSMS);
			}
			cursor.close();
			
			// group types 2 and 3 cannot be quit
			if(groupType==2 || groupType==3){
				btn_leaveGroup.setVisibility(View.INVISIBLE);
			}
			
			// The photo is fetched only for a valid URL, with the https scheme swapped to http,
			// cached on file but not in memory. The cover view is made visible first, and the
			// callback wraps the bitmap in a RoundImage drawable before it is set on the button.
			if(URLUtil.isValidUrl(groupImage)){					
				boolean memCache = false;
				boolean fileCache = true;
				AQuery aq = new AQuery(getSherlockActivity());
				getActivity().findViewById(R.id.imagecover).setVisibility(View.VISIBLE);
				aq.id(R.id.btn_edit_group_photo).
				image(groupImage.replace("https:", "http:"), memCache, fileCache, 0, 0, new BitmapAjaxCallback(){
					@Override
					public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status){
						final RoundImage roundedImage = new RoundImage(bm);
						iv.setImageDrawable(roundedImage);
					}
				});
			}
			// Any status other than "1", including "0", unchecks the toggle; the same rule applies
			// to receiveSMS below. The null checks guard against a resume before the toggles are
			// wired.
			if (status.equals("1")){
				if(tgl_status!=null){
					tgl_status.setChecked(true);
				}
			} else {
				if(tgl_status!=null){
					tgl_status.setChecked(false);
				}
			}
			if (receiveSMS.equals("1")){
				if(tgl_sms!=null){
					tgl_sms.setChecked(true);
				}
			} else {
				if(tgl_sms!=null){
					tgl_sms.setChecked(false);
				}
			}
		}catch(Exception e){
			// A database or view failure only prints its stack trace, so the toggles and photo
			// keep whatever they showed before.
			e.printStackTrace();
		}
		
	}

	/**
	 * Dispatches clicks by comparing the clicked view's id with views looked up in the activity.
	 * Any exception is caught and printed.
	 */
	@Override
	public void onClick(View v) {
		try {
			// Each branch looks the view up again in the activity and compares ids, so a branch
			// matches only while that view exists in the current layout.
			if ( v.getId() == getActivity().findViewById(R.id.btn_leaveGroup).getId()) {
				if(!Utilities.getInternetAvailability(getActivity())){
					// Internet not reachable
					AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
					myAlertDialog.setTitle("Internet not available!");
					myAlertDialog.setMessage("Please connect to the Internet before syncing.");
					myAlertDialog.setCancelable(false);
					myAlertDialog.setPositiveButton("OK",
					        	new DialogInterface.OnClickListener() { 
					                public void onClick(DialogInterface arg0, int arg1) {
					                }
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
					// Quitting needs confirmation: YES starts LeaveGroupTask, the cancel button
					// does nothing. The alert is not cancellable, so the user has to pick one of
					// the two.
					AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
					myAlertDialog.setCancelable(false);
					myAlertDialog.setTitle(getResources().getString(R.string.quitgroupPromptTitle));
					myAlertDialog.setMessage(getResources().getString(R.string.quitgroupPromptDesc));
					myAlertDialog.setPositiveButton("YES",
					        	new DialogInterface.OnClickListener() { 
					                public void onClick(DialogInterface arg0, int arg1) {
					                	new LeaveGroupTask().execute();
					                }
					        });
					 
					myAlertDialog.setNegativeButton(getResources().getString(R.string.CancelText),
					        	new DialogInterface.OnClickListener() { 
					                public void onClick(DialogInterface arg0, int arg1) {
					                	//Do nothing
					                }
					        });
					myAlertDialog.show();
				}					
			}
			
			else if ( v.getId() == getActivity().findViewById(R.id.btn_change_user_name).getId()) {
				showChangeUserNameDialog();				   
			}
			else if ( v.getId() == getActivity().findViewById(R.id.btn_chatwallpaper).getId()) {
				showChatWallpaper();
			}
			else if ( v.getId() == getActivity().findViewById(R.id.btn_change_group_name).getId()) {
				// Renaming follows the same rules as the photo button: the user must be online and
				// be the owner, with a null owner id treated as not the owner.
				if(!Utilities.getInternetAvailability(getActivity())){
					// Internet not reachable
					AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
					myAlertDialog.setTitle("Internet not available!");
					myAlertDialog.setMessage("Please connect to the Internet before syncing.");
					myAlertDialog.setCancelable(false);
					myAlertDialog.setPositiveButton("OK",
					        	new DialogInterface.OnClickListener() { 
					                public void onClick(DialogInterface arg0, int arg1) {
					                	// Do nothing
					                }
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
					if(groupOwnerUid != null){
						if(groupOwnerUid.equalsIgnoreCase(userId)){
							if(!Utilities.getInternetAvailability(getActivity())){
								// Internet not reachable
								AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
								myAlertDialog.setTitle("Internet not available!");
								myAlertDialog.setMessage("Please connect to the Internet.");
								myAlertDialog.setCancelable(false);
								myAlertDialog.setPositiveButton("OK",
								        	new DialogInterface.OnClickListener() { 
								                public void onClick(DialogInterface arg0, int arg1) {
								                	// Do nothing
								                }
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
								// Internet available
								AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
								// The EditText is created here and placed in the builder before
								// alert.show() builds the dialog. The OK handler reads it, rejects
								// an empty name with its own alert and otherwise starts
								// ChangeGroupNameTask.
								final EditText input = new EditText(getActivity());
								alert.setTitle("Change Group Name");
								alert.setMessage("Enter your new group name");
								alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										String new_group_name = input.getText().toString();
	
										// Standard dialog buttons close the rename dialog before
										// this handler runs, so after the empty-name alert the
										// user has to tap the rename button again.
										if(new_group_name.equals("")){
											AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
											alertDialog.setTitle("Empty group name");
											alertDialog.setMessage("Please enter a group name.");
											alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {}
											});
											alertDialog.show();
										}
										else
										{
											// The new name is the task's single parameter;
											// groupName and the views change only in the task,
											// after the server accepts it.
											new ChangeGroupNameTask().execute(new String[]{new_group_name});
										}
									}
								});
								alert.setNegativeButton(getResources().getString(R.string.CancelText), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {}
								});
								final AlertDialog dialog = alert.create();
								// The watcher enables or disables OK on the dialog created just
								// above, checking for a null button first because getButton can
								// return null for a dialog that is not showing.
								input.addTextChangedListener(new TextWatcher() {
									public void afterTextChanged(Editable s) {
										Button okButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
										if (okButton != null) {
											if (s.length() > 0)
												okButton.setEnabled(true);
											else
												okButton.setEnabled(false);
										}
									}
								
									public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
								
									public void onTextChanged(CharSequence s, int start, int before, int count) {}			
								});
								alert.setView(input);
								alert.show();
							}
						}
						else {
							// user is not the group owner
							Toast.makeText(getActivity(), "Only group owner can change the group name.", Toast.LENGTH_LONG).show();
						}
					} else {
						// group owner is unknown
						Toast.makeText(getActivity(), "Only group owner can change the group name.", Toast.LENGTH_LONG).show();
					}
				}				
			}
			else if ( v.getId() == getActivity().findViewById(R.id.tgl_status).getId()) {
				
				// checking condition
				if(!Utilities.getInternetAvailability(getActivity())){
					// Internet not reachable
					AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
					// A ToggleButton has already flipped its checked state when onClick runs. This
					// alert, shown when offline, is not cancellable so the user has to answer it.
					myAlertDialog.setCancelable(false);
					myAlertDialog.setTitle("Internet not available!");
					myAlertDialog.setMessage("Please connect to the Internet before syncing.");
					myAlertDialog.setPositiveButton("OK",
					        new DialogInterface.OnClickListener() { 
					                public void onClick(DialogInterface arg0, int arg1) {
					                	// OK calls onResume, which reloads the stored status and
					                	// undoes the flip the click made; the Setting button does
					                	// not, so the toggle keeps the flip until the next resume.
					                	onResume();
					                }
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
					// isChecked holds the new wanted state after the flip: checked starts
					// GoOnlineTask, unchecked starts GoOfflineTask.
					if(tgl_status.isChecked())
						new GoOnlineTask().execute();
					else 
						new GoOfflineTask().execute();
				}
			}
			else if (v.getId() == getActivity().findViewById(R.id.tgl_sms).getId()) {				
				// checking condition
				if(!Utilities.getInternetAvailability(getActivity())){
					// Internet not reachable
					AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
					myAlertDialog.setCancelable(false);
					myAlertDialog.setTitle("Internet not available!");
					myAlertDialog.setMessage("Please connect to the Internet before syncing.");
					myAlertDialog.setPositiveButton("OK",
					        new DialogInterface.OnClickListener() { 
					                public void onClick(DialogInterface arg0, int arg1) {
					                	onResume();
					                }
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
					// Turning SMS on needs confirmation because of operator charges; Cancel
					// unchecks the toggle again, while turning SMS off goes straight to
					// SMSSettingOffTask.
					if(tgl_sms.isChecked()){
						AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());						
						myAlertDialog.setCancelable(false);
						myAlertDialog.setTitle("Attention!");
						myAlertDialog.setMessage("Standard operator charges may apply.");
						myAlertDialog.setPositiveButton("Confirm",
						        new DialogInterface.OnClickListener() { 
						                public void onClick(DialogInterface arg0, int arg1) {
						                	new SMSSettingOnTask().execute();
						                }
						        });       
						myAlertDialog.setNegativeButton(getResources().getString(R.string.CancelText),
						        	new DialogInterface.OnClickListener() { 
						                public void onClick(DialogInterface arg0, int arg1) {
						                	tgl_sms.setChecked(false);
						                }
						        });
						 myAlertDialog.show();
					} else {
						new SMSSettingOffTask().execute();
					}					
				}			
			}
		} catch (Exception E) {
			E.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results that carry data go to the branch for their request code, but a camera result
		// counts only when it has extras. A camera result without data, as when the image was
		// written to EXTRA_OUTPUT, falls to the else branch. Example: camera returns null data
		// with RESULT_OK and fileUri set, so the file is checked and passed to the crop step.
		if (data != null && (requestCode != CAMERA_PICTURE || data.getExtras() != null)) {
			if (requestCode == GALLERY_PICTURE) {
	            Uri uri = data.getData();	 
	            if (uri != null) {
	            	try{
	            		// Resolves the picked content URI to a file path through the MediaStore
	            		// DATA column and decodes that file. A missing or unreadable path throws,
	            		// and the catch shows the inaccessible-image toast instead of uploading.
	            		String[] filePath = { MediaStore.Images.Media.DATA };
	            		Cursor cursor = getSherlockActivity().getContentResolver().query(uri, filePath, null, null, null);
	            		cursor.moveToFirst();
	            		String imageFilePath = cursor.getString(0);
	            		File photos = new File(imageFilePath);
	            		updatePhoto = Utilities.decodeFile(photos);
	            		cursor.close();
	            		
	            		//start crop process
	     				if(!performCrop(data.getData())){
	     					new ChangeGroupPhotoTask().execute(Utilities.encodeToBase64(updatePhoto));
	     				}

	            	}catch(Exception e){
	            		try{
	 					Toast toast = Toast.makeText(getSherlockActivity(), "image is inaccessible",Toast.LENGTH_LONG);
	 					toast.show();
	            		}catch(Exception ee){}
	            	}	            		
	            }
	            else
	             {
	 			Toast toast = Toast.makeText(getSherlockActivity(), "No Image is selected.",Toast.LENGTH_LONG);
	 			toast.show();
	 			}
	        }
			else if (requestCode == CAMERA_PICTURE) {
	        	if(data.getExtras()!=null)
				{
				try{
					// The camera's bitmap from the data extra is kept so it can be uploaded as it
					// is when cropping is not available.
					updatePhoto = (Bitmap) data.getExtras().get("data");
				
					//start crop process
					if(!performCrop(data.getData())){
     					new ChangeGroupPhotoTask().execute(Utilities.encodeToBase64(updatePhoto));
     				}

				}
				catch(Exception e){
				Toast toast = Toast.makeText(getSherlockActivity(), "image is inaccessible",Toast.LENGTH_LONG);
				toast.show();
				}
				}
	        }
	        else if(requestCode==PIC_CROP){
				// The crop activity returns its 256 by 256 bitmap in the data extra because
				// return-data was requested. It is shown on the button at once, the button is
				// tagged "1", any camera file is deleted with fileUri cleared, and the bitmap is
				// uploaded.
				if(data.getExtras()!=null)
				{				
					updatePhoto = (Bitmap) data.getExtras().get("data");
					btn_edit_group_photo.setImageBitmap(updatePhoto);
					btn_edit_group_photo.setTag("1");
					if(fileUri!=null){
						File file = new File(fileUri.getPath());
						file.delete();
						fileUri = null;
					}
					new ChangeGroupPhotoTask().execute(Utilities.encodeToBase64(updatePhoto));
				}

			 }
		}
		else{
			// no result data: the camera may have written the image to fileUri. A cancelled
			// camera or crop screen leaves it alone, so backing out of the crop does not reopen it.
			if (fileUri != null && requestCode == CAMERA_PICTURE && resultCode == Activity.RESULT_OK) {
				try{
				// Opening and closing the stream only confirms the camera file exists; a missing
				// file throws an IOException, which is printed, and nothing is cropped or
				// uploaded.
				FileInputStream fis = new FileInputStream(fileUri.getPath());
				fis.close();
				//start crop process
				if(!performCrop(fileUri)){
					updatePhoto = Utilities.decodeFile(new File(fileUri.getPath()));
					new ChangeGroupPhotoTask().execute(Utilities.encodeToBase64(updatePhoto));
				}
				}catch (IOException e) {
					e.printStackTrace();
				}
	        }          
		}
	}

	/**
	 * Asks an activity that handles the crop action for a square crop scaled to 256 by 256 and
	 * returned as bitmap data. Returns false only when no such activity is found, which callers
	 * use to upload the picture without cropping.
	 */
	private boolean performCrop(Uri picUri){
	    try {
	        Intent cropIntent = new Intent("com.android.camera.action.CROP");
	        cropIntent.setDataAndType(picUri, "image/*");
	        cropIntent.putExtra("crop", "true");
	        cropIntent.putExtra("aspectX", 1);
	        cropIntent.putExtra("aspectY", 1);
	        cropIntent.putExtra("outputX", 256);
	        cropIntent.putExtra("outputY", 256);
			cropIntent.putExtra("scale", true);
	        cropIntent.putExtra("scaleUpIfNeeded", true);
	        cropIntent.putExtra("return-data", true);
	        startActivityForResult(cropIntent, PIC_CROP);
	       
	    }
	    // respond to users whose devices do not support the crop action
	    catch (ActivityNotFoundException anfe) {
	        return false;
	    }
	    return true;
	}
	
	/**
	 * Lets the owner pick a photo source: the positive button opens a content picker for any image
	 * type, the negative one the camera. Both results return to onActivityResult through their
	 * request codes.
	 */
	private void startDialog() {
			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getSherlockActivity());
			myAlertDialog.setTitle(getResources().getString(R.string.UploadPictureTitle));
			myAlertDialog.setMessage(getResources().getString(R.string.UploadPictureDesc));
			myAlertDialog.setPositiveButton(getResources().getString(R.string.Gallery),
			        new DialogInterface.OnClickListener() { 
			                public void onClick(DialogInterface arg0, int arg1) {
			                	pictureActionIntent = new Intent(Intent.ACTION_GET_CONTENT,null);
					            pictureActionIntent.setType("image/*");
					            pictureActionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					            pictureActionIntent.putExtra("return-data", true);
					            startActivityForResult(pictureActionIntent, GALLERY_PICTURE);
			                }
		        });
			 
			myAlertDialog.setNegativeButton(getResources().getString(R.string.Camera),
			        new DialogInterface.OnClickListener() { 
			                public void onClick(DialogInterface arg0, int arg1) {
			                	pictureActionIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			                	// Makes the camera folder under external storage and names the
			                	// file IMG_ followed by a yyyyMMdd_HHmmss timestamp, so each
			                	// capture gets a new file. If the folder cannot be made, the
			                	// camera is started without an output path and fileUri keeps its
			                	// previous value.
			                	File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "/QuareVel/camera/");
			                	folder.mkdirs();

			                	if(folder.exists()){
			                		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			                		File file = new File(Environment.getExternalStorageDirectory() + File.separator + "/QuareVel/camera/", "IMG_" + timeStamp + ".jpg");
			                		fileUri = Uri.fromFile(file); // create a file to save the image
			                		pictureActionIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
			                		pictureActionIntent.putExtra("return-data", true);
			                	}
			                	startActivityForResult(pictureActionIntent, CAMERA_PICTURE);
		           }
		        });
			myAlertDialog.show();
		}
	
	/**
	 * Uploads a Base64 image with the editGroupPhoto action. On statusCode "1" it stores the photo
	 * URL returned by the server for this group and returns 1; every other outcome returns 0.
	 */
	class ChangeGroupPhotoTask extends AsyncTask<String, Void, Integer> {
		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			try {
				pDialog = new ProgressDialog(getActivity());
				pDialog.setTitle(getResources().getString(R.string.wait));
				pDialog.setMessage("Update Group Photo...");
				pDialog.show();
			}catch(Exception Ex){
				Ex.printStackTrace();
			}			
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params){
			// When the request fails, response stays null, the JSON parse below fails into a
			// catch, and the result is 0.
			String response = null;
			try {
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
				nameValuePair.add(new BasicNameValuePair("userId", userId));
				nameValuePair.add(new BasicNameValuePair("image", params[0]));
				nameValuePair.add(new BasicNameValuePair("groupId", groupId));
				nameValuePair.add(new BasicNameValuePair("action", "editGroupPhoto"));
				nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
				HttpHandler httpHandler = new HttpHandler();
				response = httpHandler.getPostResponse(getString(R.string.api_url), nameValuePair);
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
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Parse JSON response
			try {
				Log.d("response","response=" + response);
				JSONObject jsonObject = new JSONObject(response);
				String statuscode = jsonObject.getString("statusCode");
				if (statuscode.equals("1")) {
					// A local save failure is only printed; the task still returns 1, since the
					// server has already accepted the photo.
					try{
						String photo = jsonObject.getString("photo");
						DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
						dbEntry.open();
						dbEntry.updateMyGroupsPhoto(groupId, photo);					
					}catch(Exception Ex){
						Ex.printStackTrace();
					}
					return 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception Ex){
				Ex.printStackTrace();
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// Success calls onResume, which reads the stored photo URL and loads it into the photo
			// button.
			if(result == 1){
				// Group photo updated
				onResume();
				Toast toast = Toast.makeText(getActivity(),"Image update successfully", Toast.LENGTH_LONG);
				toast.show();	
			} else {
				Toast.makeText(getActivity(), "Something wrong! Try again later.", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}		
	}
	
	/**
	 * Renames the group with the editGroupName action. On success it saves the name locally and
	 * sets groupName on the background thread, and onPostExecute then passes it to the host
	 * activity and the views.
	 */
	class ChangeGroupNameTask extends AsyncTask<String, Void, Integer> {
		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			try {
				pDialog = new ProgressDialog(getActivity());
				pDialog.setTitle(getResources().getString(R.string.wait));
				pDialog.setMessage("Update Group Name...");
				pDialog.show();
			}catch(Exception Ex){
				Ex.printStackTrace();
			}			
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
			nameValuePair.add(new BasicNameValuePair("userId", userId));
			nameValuePair.add(new BasicNameValuePair("name", params[0]));
			nameValuePair.add(new BasicNameValuePair("groupId", groupId));
			nameValuePair.add(new BasicNameValuePair("action", "editGroupName"));
			nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
			
			String response = null;
			try {
				HttpHandler httpHandler = new HttpHandler();
				response = httpHandler.getPostResponse(getString(R.string.api_url), nameValuePair);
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

			// Parse JSON response
			try {
				JSONObject jsonObject = new JSONObject(response);
				String statuscode = jsonObject.getString("statusCode");
				if (statuscode.equals("1")) {
					try{
						DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
						dbEntry.open();
						dbEntry.updateMyGroupsName(groupId, params[0]);
						// groupName changes only after both the server and the local update, so on
						// failure the old name stays in the fragment.
						groupName = params[0];
					}catch(Exception Ex){
						Ex.printStackTrace();
					}
					return 1;
				}
			} catch (JSONException e) {
				e. printStackTrace();
			} catch (Exception Ex){
				Ex.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			if(result == 1){
				// Group name updated
				GroupTab groupTab = (GroupTab) getSherlockActivity();
				// The host activity has to be a GroupTab for this cast; its groupName field is
				// updated along with the intent extra.
				groupTab.groupName = groupName ;
				// the screens of this group read the name from the intent again when they come back
				groupTab.getIntent().putExtra("groupName", groupName);
				getSherlockActivity().getSupportActionBar().setTitle("Setting(" + groupName + ")" );
				txt_group_name.setText(groupName);
				Toast.makeText(getActivity(), "Group name updated", Toast.LENGTH_LONG).show();	
			} else {
				Toast.makeText(getActivity(), "Something wrong! Try again later.", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}		
	}
	
	/**
	 * Changes the user's own display name with the editUsername action, without a group id.
	 * new_user_name is kept in the task so onPostExecute can show it.
	 */
	class ChangeUserNameTask extends AsyncTask<String, Void, Integer> {
		private String new_user_name;
		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			try {
				pDialog = new ProgressDialog(getActivity());
				pDialog.setTitle(getResources().getString(R.string.wait));
				pDialog.setMessage("Updating profile...");
				pDialog.show();
			}catch(Exception Ex){
				Ex.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			new_user_name = params[0];
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
			nameValuePair.add(new BasicNameValuePair("userId", userId));
			nameValuePair.add(new BasicNameValuePair("name", params[0]));
			nameValuePair.add(new BasicNameValuePair("action", "editUsername"));
			nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
			
			String response = null;
			try {
				HttpHandler httpHandler = new HttpHandler();
				response = httpHandler.getPostResponse(getString(R.string.api_url), nameValuePair);
				Log.d("verifyConfirmationCode response", response);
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

			// Parse JSON response
			try {
				JSONObject jsonObject = new JSONObject(response);
				String statuscode = jsonObject.getString("statusCode");
				// Here the local update sits inside the outer try, so a database failure is caught
				// there and the task returns 0 even though the server accepted the name.
				if (statuscode.equals("1")) {
					DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
					dbEntry.open();
					dbEntry.updateUserName(userId, params[0]);
					return 1;
				}
			} catch (JSONException e) {
				e. printStackTrace();
			} catch (Exception Ex){
				Ex.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			if(result == 1){
				// Username Update
				txt_group_username.setText(new_user_name);
				Toast.makeText(getActivity(), "Profile name updated successfully.", Toast.LENGTH_LONG).show();	
			} else {
				Toast.makeText(getActivity(), "Something wrong! Try again later.", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}		
	}
	
	
	
	/**
	 * Turns SMS on for this group with the smsSetting action and setting "1". The outcome travels
	 * through receiveSMSChangedOK rather than a return value.
	 */
	class SMSSettingOnTask extends AsyncTask<Void, Void, Void>{
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			try {
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage(getString(R.string.ptr_updating));
				pDialog.show();
			} catch (Exception e) {
			}
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String response = null;
			try {
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
				nameValuePair.add(new BasicNameValuePair("userId", userId));
				nameValuePair.add(new BasicNameValuePair("groupId", groupId));
				nameValuePair.add(new BasicNameValuePair("setting", "1"));
				nameValuePair.add(new BasicNameValuePair("action", "smsSetting"));
				nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
				
				HttpHandler httpHandler = new HttpHandler();
				response = httpHandler.getPostResponse(getString(R.string.api_url), nameValuePair);
				
				Log.d("####smsSetting Response####", response);
				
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
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Parsing response in JSON
			try{
				// A code other than "1" clears the flag and "1" sets it; a JSONException leaves it
				// at its previous value, which is false because successes reset it.
				JSONObject jsonObject = new JSONObject(response);
				String statuscode = jsonObject.getString("statusCode");
				if(!statuscode.equals("1")) {
					receiveSMSChangedOK = false;
				}
				else if (statuscode.equals("1")) {
					receiveSMSChangedOK = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				receiveSMSChangedOK = false;
				e.printStackTrace();
			} catch (Exception e) {
				receiveSMSChangedOK = false;
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			
			try {
				// On success both the group setting record and the group row get SMS "1", with the
				// current status kept, and the flag is reset. Either way onResume reloads, so a
				// failed change puts the toggle back from the stored value.
				if(receiveSMSChangedOK) {
					DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
					dbEntry.open();
					dbEntry.updateGroupSetting(groupId, status, "1");
					dbEntry.updateGroupSMS(groupId, "1");
					receiveSMSChangedOK = false;
				}
				else {
					Toast.makeText(getActivity(), "Could not perform this operation at the moment. Please try again later.", Toast.LENGTH_LONG).show();
				}
				onResume();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Same flow as SMSSettingOnTask, with setting "0" sent and "0" stored on success.
	 */
	class SMSSettingOffTask extends AsyncTask<Void, Void, Void>{
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			try {
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage(getString(R.string.ptr_updating));
				pDialog.show();
			} catch (Exception e) {
			}
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String response = null;
			try {
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
				nameValuePair.add(new BasicNameValuePair("userId", userId));
				nameValuePair.add(new BasicNameValuePair("groupId", groupId));
				nameValuePair.add(new BasicNameValuePair("setting", "0"));
				nameValuePair.add(new BasicNameValuePair("action", "smsSetting"));
				nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
				
				HttpHandler httpHandler = new HttpHandler();
				response = httpHandler.getPostResponse(getString(R.string.api_url), nameValuePair);
				
				Log.d("####smsSetting Response####", response);
				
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
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Parsing response in JSON
			try{
				JSONObject jsonObject = new JSONObject(response);
				String statuscode = jsonObject.getString("statusCode");
				if(!statuscode.equals("1")) {
					receiveSMSChangedOK = false;
				}
				else if (statuscode.equals("1")) {
					receiveSMSChangedOK = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				receiveSMSChangedOK = false;
				e.printStackTrace();
			} catch (Exception e) {
				receiveSMSChangedOK = false;
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			
			try {
				if(receiveSMSChangedOK) {
					DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
					dbEntry.open();
					dbEntry.updateGroupSetting(groupId, status, "0");
					dbEntry.updateGroupSMS(groupId, "0");
					receiveSMSChangedOK = false;
				}
				else {
					Toast.makeText(getActivity(), "Could not perform this operation at the moment. Please try again later.", Toast.LENGTH_LONG).show();
				}
				onResume();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Turns the group status on with the onOffSetting action and setting "1", reporting through
	 * statusChangedOK. On success the status "1" is stored with the current receiveSMS in both
	 * local records, then onResume refreshes the toggles.
	 */
	class GoOnlineTask extends AsyncTask<Void, Void, Void>{
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			try {
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage(getString(R.string.ptr_updating));
				pDialog.show();
			} catch (Exception e) {
			}
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String response = null;
			try {
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
				nameValuePair.add(new BasicNameValuePair("userId", userId));
				nameValuePair.add(new BasicNameValuePair("groupId", groupId));
				nameValuePair.add(new BasicNameValuePair("setting", "1"));
				nameValuePair.add(new BasicNameValuePair("action", "onOffSetting"));
				nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
				
				HttpHandler httpHandler = new HttpHandler();
				response = httpHandler.getPostResponse(getString(R.string.api_url), nameValuePair);
				
				Log.d("####onOffSetting Response####", response);
				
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
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Parsing response in JSON
			try{
				JSONObject jsonObject = new JSONObject(response);
				String statuscode = jsonObject.getString("statusCode");
				if(!statuscode.equals("1")) {
					statusChangedOK = false;
				}
				else if (statuscode.equals("1")) {
					statusChangedOK = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				statusChangedOK = false;
			} catch (Exception e) {
				statusChangedOK = false;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			
			try {
				if(statusChangedOK) {
					DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
					dbEntry.open();
					dbEntry.updateGroupSetting(groupId, "1", receiveSMS);
					dbEntry.updateGroupOnOff(groupId, "1");
					statusChangedOK = false;
				}
				else {
					Toast.makeText(getActivity(), "Could not perform this operation at the moment. Please try again later.", Toast.LENGTH_LONG).show();
				}
				onResume();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Same flow as GoOnlineTask, with setting "0" sent and status "0" stored on success.
	 */
	class GoOfflineTask extends AsyncTask<Void, Void, Void>{
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			try {
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage(getString(R.string.ptr_updating));
				pDialog.show();
			} catch (Exception e) {
			}
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String response = null;
			try {
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
				nameValuePair.add(new BasicNameValuePair("userId", userId));
				nameValuePair.add(new BasicNameValuePair("groupId", groupId));
				nameValuePair.add(new BasicNameValuePair("setting", "0"));
				nameValuePair.add(new BasicNameValuePair("action", "onOffSetting"));
				nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
				
				HttpHandler httpHandler = new HttpHandler();
				response = httpHandler.getPostResponse(getString(R.string.api_url), nameValuePair);
				
				Log.d("####onOffSetting Response####", response);
				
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
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Parsing response in JSON
			try{
				JSONObject jsonObject = new JSONObject(response);
				String statuscode = jsonObject.getString("statusCode");
				if(!statuscode.equals("1")) {
					statusChangedOK = false;
				}
				else if (statuscode.equals("1")) {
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
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			
			try {
				if(statusChangedOK) {
					DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
					dbEntry.open();
					dbEntry.updateGroupSetting(groupId, "0", receiveSMS);
					dbEntry.updateGroupOnOff(groupId, "0");
					statusChangedOK = false;
				}
				else {
					Toast.makeText(getActivity(), "Could not perform this operation at the moment. Please try again later.", Toast.LENGTH_LONG).show();
				}
				onResume();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Asks for a new display name. The dialog is shown before its positive button is touched
	 * because getButton returns the button only after that, and replacing the button's click
	 * listener keeps the dialog open when a name is rejected.
	 */
	private void showChangeUserNameDialog(){
		if(!Utilities.getInternetAvailability(getActivity())){
			Utilities.showNoInternetDialog(getActivity());			
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getResources().getString(R.string.ChangeNameTitle));
			builder.setNegativeButton(getResources().getString(R.string.CancelText), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			});
			
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			});
			
			final EditText input = new EditText(getActivity());
			builder.setView(input);
			// create() and show() run before the watcher is added, so the watcher's getButton call
			// finds a button for each text change.
			final AlertDialog dialog = builder.create();
			dialog.show();
			input.addTextChangedListener(new TextWatcher() {				  		
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			  
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			  
				public void afterTextChanged(Editable s) {
					Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					String new_user_name = input.getText().toString();
					if(new_user_name.length() > 0)
					{
						okButton.setEnabled(true);
					}
					else
					{
						okButton.setEnabled(false);
					}
				}
			});
			// OK starts disabled and the watcher enables it once the text is not empty, so an
			// empty name cannot be sent.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String new_user_name = input.getText().toString();
					if(new_user_name.length()>0){
						// Two reserved names are refused whatever their case, since the input is
						// lowercased first; for example "Admin" matches. An alert explains, and
						// the name dialog stays open for another try.
						if(new_user_name.toLowerCase().equals("admin") || 
							new_user_name.toLowerCase().equals("indosat")){
							AlertDialog.Builder alertDialog;
							alertDialog = new AlertDialog.Builder(getActivity());
							alertDialog.setTitle(getResources().getString(R.string.profileInvalidNameTitle));
							alertDialog.setMessage(getResources().getString(R.string.profileInvalidNameDesc));
							alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {}
							});
							alertDialog.show();
						}
						else
						{
							// perform change user name
							new ChangeUserNameTask().execute(new String[]{new_user_name});
							// The dialog is dismissed here by hand, because the replaced listener
							// stops the button from closing it.
							dialog.dismiss();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Opens the wallpaper screen as a separate activity; no result comes back to this fragment.
	 */
	private void showChatWallpaper(){
		 Intent i = new Intent(getSherlockActivity(), ChatWallpaperActivity.class);
		 startActivity(i);
	}
	
	/**
	 * Removes the user from the group with the quitGroup action and reports through leaveGroupOK.
	 */
	class LeaveGroupTask extends AsyncTask<Void, Void, Void>{
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			try {
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("Quiting Group...");
				// Not cancellable, so the user waits for the server's answer before doing anything
				// else.
				pDialog.setCancelable(false);
				pDialog.show();
			} catch (Exception e) {
			}
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String response = null;
			try {
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
				nameValuePair.add(new BasicNameValuePair("userId", userId));
				nameValuePair.add(new BasicNameValuePair("groupId", groupId));
				nameValuePair.add(new BasicNameValuePair("action", "quitGroup"));
				nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
				
				HttpHandler httpHandler = new HttpHandler();
				response = httpHandler.getPostResponse(getString(R.string.api_url), nameValuePair);
				
				Log.d("####quitGroup Response####", response);
				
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
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Parsing response in JSON
			try{
				JSONObject jsonObject = new JSONObject(response);
				String statuscode = jsonObject.getString("statusCode");
				if(!statuscode.equals("1")) {
					leaveGroupOK = false;
				}
				else if (statuscode.equals("1")) {
					leaveGroupOK = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				leaveGroupOK = false;
			} catch (Exception e) {
				leaveGroupOK = false;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			
			try {
				// On success the group is deleted from the local database and the host activity is
				// finished; on failure a toast is shown and the screen stays.
				if(leaveGroupOK) {
					DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
					dbEntry.open();
					dbEntry.deleteGroup(groupId);
					getActivity().finish();
				}
				else {
					Toast.makeText(getActivity(), "Could not perform this operation at the moment. Please try again later.", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			super.onPostExecute(result);
		}
	}
}
