/*
 * Shows the signed-in user's profile from the local database and lets the user change the photo,
 * name, email and birthday. Each change is posted to the server and, on success, mirrored in the
 * local database. onActivityCreated reads the user row, fills the text views, loads the photo by
 * URL, and wires each button and its surrounding row to a dialog method. Those dialogs check
 * connectivity, collect input and start one of four AsyncTasks. Photo changes pass through
 * onActivityResult: a gallery or camera image is shown on the profile button, optionally cropped,
 * and then the bitmap the button displays is uploaded. The tasks share UserID, new_user_name and
 * cal_birthday with the fragment.
 */
package com.quareVel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.androidquery.AQuery;
import com.quareVel.system.DatabaseManagement;
import com.quareVel.system.HttpHandler;
import com.quareVel.system.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSettingFragment extends SherlockFragment {
	private ImageButton btn_create_group, btn_profile_setting_user_birthday, btn_profile_setting_user_email;
	private RelativeLayout layout_btn_create_group, layout_btn_profile_setting_user_birthday, layout_btn_profile_setting_user_email;
	/**
	 * GALLERY_PICTURE, CAMERA_PICTURE and PIC_CROP are the request codes that onActivityResult
	 * branches on. They must stay distinct from each other.
	 */
	private static final int GALLERY_PICTURE = 1111;
	private static final int CAMERA_PICTURE = 1112;
	private static final int PIC_CROP = 1113;
	/**
	 * Tag that SelectDateFragment.onDateSet switches on to decide which task to start. It does not
	 * share a number space with the request codes above.
	 */
	private static final int BIRTHDAY_DATE_PICKER_ID = 1;
	/**
	 * Written by the name dialog's OK handler and read back by ChangeUserNameTask.onPostExecute to
	 * refresh the label, so it holds the most recently submitted name.
	 */
	private String new_user_name;
	/**
	 * Read once from the local database in onActivityCreated and sent as userId in every request
	 * the tasks build.
	 */
	private String UserID;
	private ImageButton btn_user_profile_picture;
	private RelativeLayout layout_btn_user_profile_picture;
	private RelativeLayout layout_txt_profile_setting_user_name;
	private Button btn_profile_setting_user_name;
	private TextView txt_profile_setting_mobile_number, txt_profile_setting_user_name;
	private AlertDialog.Builder emailAlertDialog;
	private Intent pictureActionIntent;
	/**
	 * Set only when the camera is launched with an output file. onActivityResult reads it to
	 * decode the full photo. After a successful crop the file is deleted and this is set back to
	 * null.
	 */
	private Uri fileUri;
	private ActionBar actionBar;
	/**
	 * Holds the BIRTHDAY column as a decimal string of seconds; "0" means no birthday is stored.
	 */
	private String user_birthday;
	/**
	 * Shared by reference with SelectDateFragment, so the picker opens on this date and writes the
	 * chosen day back into this same object.
	 */
	private Calendar cal_birthday;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views are looked up later, in onActivityCreated, through the activity. They are
		// found there because this inflated layout is attached to the activity by then.
		return inflater.inflate(R.layout.activity_profile_setting, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		actionBar = getSherlockActivity().getSupportActionBar();
        // get User ID
		try {
			// Only the user ID lookup and the photo button's touch tint are inside this try.
			// Failures are printed, and the code continues to the listeners below.
			DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
			dbEntry.open();
			UserID = dbEntry.GetUserID();
			// user profile picture
			btn_user_profile_picture = (ImageButton) getSherlockActivity().findViewById(R.id.btn_user_profile_picture);
			layout_btn_user_profile_picture = (RelativeLayout) getSherlockActivity().findViewById(R.id.layout_btn_user_profile_picture);
	        btn_user_profile_picture.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                ImageButton view = (ImageButton) v;
	                // Pressing tints the button translucent blue (alpha 155 of 255). Releasing
	                // sets an alpha of 0, which removes the visible tint.
	                if(event.getAction() == MotionEvent.ACTION_DOWN){
	                    view.setColorFilter(Color.argb(155, 51, 181, 229)); // Light blue
	                }
	                else if(event.getAction() == MotionEvent.ACTION_UP){
	                	view.setColorFilter(Color.argb(0,185, 185, 185));
	                }
	                // Returning false leaves the event unconsumed, so the click listener set below
	                // still fires on release.
	                return false;
	            }
	        });
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// The row layout and the button both open the same dialog, so a tap anywhere on the row
		// works.
		layout_btn_user_profile_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showChangePhotoDialog();
			}
		});
		btn_user_profile_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showChangePhotoDialog();
			}
		});
		// User name
		btn_profile_setting_user_name = (Button)getSherlockActivity().findViewById(R.id.btn_profile_setting_user_name);
		layout_txt_profile_setting_user_name = (RelativeLayout) getSherlockActivity().findViewById(R.id.layout_txt_profile_setting_user_name);
		btn_profile_setting_user_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showChangeNameDialog();
			}
		});
		layout_txt_profile_setting_user_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showChangeNameDialog();
			}
		});
        // ProfileSettingBirthday
		btn_create_group = (ImageButton)getSherlockActivity().findViewById(R.id.btn_create_group);
		btn_profile_setting_user_birthday = (ImageButton)getSherlockActivity().findViewById(R.id.btn_profile_setting_user_birthday);
		layout_btn_profile_setting_user_birthday = (RelativeLayout)getSherlockActivity().findViewById(R.id.layout_btn_profile_setting_user_birthday);
		// The gray press tint comes from ButtonHighlighterOnTouchListener, which also returns
		// false so clicks still reach the listeners below.
		btn_profile_setting_user_birthday.setOnTouchListener(new ButtonHighlighterOnTouchListener(btn_profile_setting_user_birthday));
		btn_profile_setting_user_birthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showChangeBirthDayDialog();
			}
		});
		layout_btn_profile_setting_user_birthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showChangeBirthDayDialog();
			}
		});
		// end of btn_profile_setting_user_birthday
		
        // ProfileSettingEmail
		btn_profile_setting_user_email = (ImageButton)getSherlockActivity().findViewById(R.id.btn_profile_setting_user_email);
		layout_btn_profile_setting_user_email = (RelativeLayout)getSherlockActivity().findViewById(R.id.layout_btn_profile_setting_user_email);
		btn_profile_setting_user_email.setOnTouchListener(new ButtonHighlighterOnTouchListener(btn_profile_setting_user_email));
		btn_profile_setting_user_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showChangeEmailDialog();
			}
		});
		layout_btn_profile_setting_user_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showChangeEmailDialog();
			}
		});
		// end of btn_profile_setting_user_email
		// User name
		btn_profile_setting_user_name = (Button)getSherlockActivity().findViewById(R.id.btn_profile_setting_user_name);
		btn_profile_setting_user_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showChangeNameDialog();
			}
		});
		txt_profile_setting_mobile_number = (TextView)getSherlockActivity().findViewById(R.id.txt_profile_setting_mobile_number);
		txt_profile_setting_user_name = (TextView)getSherlockActivity().findViewById(R.id.txt_profile_setting_user_name);
		// A second database handle for the profile row. The columns read are MSISDN, BIRTHDAY,
		// USERNAME and USERIMAGE.
		DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
		dbEntry.open();
		Cursor user_profile_cursor = dbEntry.getUser();
		txt_profile_setting_mobile_number.setText(user_profile_cursor.getString(user_profile_cursor.getColumnIndex("MSISDN")));
		// BIRTHDAY is read as an int and turned into text, so an unset value shows up as "0"
		// rather than as an empty string.
		user_birthday = String.valueOf(user_profile_cursor.getInt(user_profile_cursor.getColumnIndex("BIRTHDAY")));
		txt_profile_setting_user_name.setText(user_profile_cursor.getString(user_profile_cursor.getColumnIndex("USERNAME")));
		// Birthday
		cal_birthday = Calendar.getInstance();
		SimpleDateFormat dateFormat;
		if(!user_birthday.equals("") && !user_birthday.equals("0")) {
			// BIRTHDAY holds seconds since the epoch, while Calendar works in milliseconds. For
			// example, a stored 800000000 becomes 800000000000 ms.
			cal_birthday.setTimeInMillis(Long.valueOf(user_birthday) * 1000L);
			dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		}
		else {
			// Fallback date for the picker when no birthday is stored. Calendar months start at
			// zero, so the 6 is the seventh month.
			cal_birthday.set(1995, 6, 15);
		}
		// Load the user profile photo through AQuery's file cache
		String image_url = user_profile_cursor.getString(user_profile_cursor.getColumnIndex("USERIMAGE"));
		// The photo is fetched only when the stored value is a well-formed URL. Otherwise the
		// button keeps its layout image and the cover stays as the layout sets it.
		if(URLUtil.isValidUrl(image_url)) {
			// With these flags, AQuery keeps the downloaded image in its file cache but not in its
			// memory cache.
			Boolean memCache = false;
			Boolean fileCache = true;
			AQuery aq = new AQuery(getSherlockActivity());
			// Show image cover
			getActivity().findViewById(R.id.imagecover).setVisibility(View.VISIBLE);
			aq.
				id(R.id.btn_user_profile_picture).
				image(image_url, memCache, fileCache);
		}
		//End of User name
	}
	private void showChangeBirthDayDialog() {
		// The picker gets cal_birthday itself, not a copy. The target fragment lets onDateSet find
		// this fragment and start ChangeUserBirthdayTask.
		SelectDateFragment birthdayDateFragment = new SelectDateFragment();
		 birthdayDateFragment.setTag_id(BIRTHDAY_DATE_PICKER_ID);
		 birthdayDateFragment.setupDate(cal_birthday);
		 birthdayDateFragment.setTargetFragment(this, 0);
		 birthdayDateFragment.show(getFragmentManager(), "DatePicker");
	}
	
	private void showChangeEmailDialog() {
		// Without connectivity, only the no-internet dialog is shown and no input is collected.
		if(Utilities.getInternetAvailability(getActivity()) == false) {
        	Utilities.showNoInternetDialog(getActivity());
        }
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			 
			builder.setMessage(getResources().getString(R.string.ChangeEmailTitle));
			 
			builder.setNegativeButton(getResources().getString(R.string.CancelText), new DialogInterface.OnClickListener() { 
			  public void onClick(DialogInterface dialog, int whichButton) { // Do nothing 
			  } 
			});
			 
			// A positive button must be declared for the dialog to create it. Its real listener is
			// attached to the Button after show().
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
			  public void onClick(DialogInterface dialog, int whichButton) { 
				  // Replaced after show() so the dialog stays open on invalid input.
			  } 
			});
			 
			final EditText input = new EditText(getActivity()); 
			builder.setView(input);
			 
			final AlertDialog dialog = builder.create();
			// getButton returns the dialog's buttons only after show(), so the enabling code and
			// the listener swap below must come after this call.
			dialog.show();
			input.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			 
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			 
				@Override
				public void afterTextChanged(Editable s) {
					Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					String new_email = input.getText().toString();
					// An empty field or a pattern match enables OK; any other text disables it.
					// For example, typing "ab" disables OK, and deleting back to "" enables it
					// again.
					if(!new_email.equals("") && !Utilities.EMAIL_ADDRESS_PATTERN.matcher(new_email).matches()) {
						okButton.setEnabled(false);
					} else {
						okButton.setEnabled(true);
					}
				}
			});
			// OK starts disabled, so nothing can be sent until the text has changed at least once.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			// Setting the listener on the Button itself replaces the dialog's dismiss-on-click.
			// The dialog then closes only through the explicit dismiss() below, after input passes
			// the check.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				String new_email = input.getText().toString();
				// Repeats the watcher's rule at click time, so an empty string is submitted as the
				// new email as well.
				if(new_email.equals("") || Utilities.EMAIL_ADDRESS_PATTERN.matcher(new_email).matches()) {
					new ChangeUserEmailTask().execute(new String[] {new_email});
					dialog.dismiss();
				} 
			}
			});
		}
	}
	
	/**
	 * Branching is on requestCode and on whether data (with extras, for the camera) is null.
	 * resultCode is consulted only for the camera's file, so a cancelled crop is not reopened.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
	    super.onActivityResult(requestCode, resultCode, data);
	    // The main branch covers gallery and crop results that carry an intent, and camera results
	    // that carry extras. A camera result without them falls through to the file-based else
	    // branch.
	    if (data != null && (requestCode != CAMERA_PICTURE || data.getExtras() != null)) {
	    	if(requestCode == GALLERY_PICTURE) 
	        {
	    		Uri selectedImage = data.getData();
	    		if(selectedImage != null) { //check if a image is really selected
	    			try {				//if a image was not selected a null value is returned by data.getData()
	    				// Resolves the content Uri to a file path through the MediaStore DATA
	    				// column, then decodes that file.
	    				Cursor cursor = getSherlockActivity().getContentResolver().query(selectedImage,
	    						new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
	    				cursor.moveToFirst();
	    				String imageFilePath = cursor.getString(0);
	    				File imagefile = new File(imageFilePath);
	    				// The decoded image is scaled to 150 by 150 with filtering. That is the
	    				// size uploaded if cropping cannot start.
	    				Bitmap resizedBitmap = Bitmap.createScaledBitmap(Utilities.decodeFile(imagefile), 150, 150, true);
	    				        
	    				// set The gallery image in android front Image
	    				btn_user_profile_picture.setImageBitmap(resizedBitmap);
	    				// The tag marks the button as holding a user-chosen image rather than its
	    				// default.
	    				btn_user_profile_picture.setTag("1"); // set Tag as been selected. We need this other wise the default image will be uploaded too when updating profile image.
	    				cursor.close();
	    				// Upload directly if the crop intent can't be started
	    				if(!performCrop(data.getData())){
					        new ChangeUserPhotoTask().execute(new Void[0]);
						}
					}
					catch(Exception ex) {
						// If image file is empty
						Toast.makeText(getSherlockActivity(), "Image inaccessible, please choose other image.", Toast.LENGTH_LONG).show();
					}

	    		}
	    		else {
	    			Toast.makeText(getSherlockActivity(), "No Image is selected.", Toast.LENGTH_LONG).show();
	    		}
	        }
	    	else if(requestCode == CAMERA_PICTURE) 
	        {
	    		if(data.getExtras() != null) {
		    		try {   
		            	// Without an output file, the camera returns a small preview bitmap in the
		            	// "data" extra.
		            	Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		            	btn_user_profile_picture.setImageBitmap(bitmap);
		            	btn_user_profile_picture.setTag("1"); // set Tag as been selected. We need this other wise the default image will be uploaded too when updating profile image.
						// Upload directly if the crop intent can't be started
						if(!performCrop(data.getData())){
				        	new ChangeUserPhotoTask().execute(new Void[0]);
						}
		        	}
		        	catch (Exception e){
		        		e.printStackTrace();
		        	}
	    		}
	        }
	    	else if(requestCode == PIC_CROP) {
		        //get the returned data
		        Bundle extras = data.getExtras();
		        //get the cropped bitmap
		        if(extras != null) { 
		        	try {
		        		// The crop activity returns its 256 by 256 result in the "data" extra
		        		// because performCrop asked for return-data.
		        		Bitmap thePic = extras.getParcelable("data");			        
				        //display the returned cropped image
				        btn_user_profile_picture.setImageBitmap(thePic);
				        btn_user_profile_picture.setTag("1"); // set Tag as been selected. We need this other wise the default image will be uploaded too when updating profile image.
				        // If photo selected from camera, delete the photo taken from storage
				        if(fileUri != null) {
					        File file = new File(fileUri.getPath());  
					        file.delete();
					        fileUri = null;
				        }
				        // Upload profile picture
				        new ChangeUserPhotoTask().execute(new Void[0]);
		        	}
		        	catch (Exception e){
		        		e.printStackTrace();
		        	}
		        }
	        }
	    }
	    else {
	    	// A camera started with EXTRA_OUTPUT writes the full photo to fileUri. That case lands
	    	// here only when resultCode is RESULT_OK, so a cancelled capture shows nothing.
	    	if(fileUri != null && requestCode == CAMERA_PICTURE && resultCode == Activity.RESULT_OK) {
	        	try {   
	            	// The full-size photo is decoded without scaling. If cropping cannot start,
	            	// this bitmap is uploaded as is.
	            	Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(fileUri.getPath()));
	            	btn_user_profile_picture.setImageBitmap(bitmap);
	            	btn_user_profile_picture.setTag("1"); // set Tag as been selected. We need this other wise the default image will be uploaded too when updating profile image.
					// Upload directly if the crop intent can't be started
					if(!performCrop(fileUri)){
				        new ChangeUserPhotoTask().execute(new Void[0]);
					}
	        	}
	        	catch (FileNotFoundException e){
	        		e.printStackTrace();
	        	}
	    	}
	    }
	}
	
	/**
	 * Returns true only if the crop activity was started. A null Uri, or any exception while
	 * starting it, returns false, and callers then upload the current image themselves.
	 */
	private boolean performCrop(Uri crop_file){
		boolean isPerformed = false;
		// take care of exceptions
		if(crop_file != null) {
			try {
				// call the standard crop action intent (the user device may not support it)
				Intent cropIntent = new Intent("com.android.camera.action.CROP");
				// indicate image type and Uri
			    cropIntent.setDataAndType(crop_file, "image/*");
			    // set crop properties
			    cropIntent.putExtra("crop", "true");
			    // indicate aspect of desired crop
			    cropIntent.putExtra("aspectX", 1);
			    cropIntent.putExtra("aspectY", 1);
			    cropIntent.putExtra("outputX", 256);
			    cropIntent.putExtra("outputY", 256);
			    cropIntent.putExtra("scale", true);
			    cropIntent.putExtra("scaleUpIfNeeded", true);
			    // retrieve data on return
			    cropIntent.putExtra( "return-data", true);
			    // start the activity - we handle returning in onActivityResult
			    startActivityForResult(cropIntent, PIC_CROP);
			    // Set only after startActivityForResult returns without throwing.
			    isPerformed = true;
			}
			// respond to users whose devices do not support the crop action
			catch(ActivityNotFoundException anfe){
				isPerformed = false;
			} catch (Exception e) {
				isPerformed = false;
			}
		}
		return isPerformed;
	}
	
	public void showChangePhotoDialog() {
		if(Utilities.getInternetAvailability(getActivity()) == false) {
        	Utilities.showNoInternetDialog(getActivity());
        }
		else {
			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getSherlockActivity());
	        myAlertDialog.setTitle(getResources().getString(R.string.UploadPictureTitle));
	        myAlertDialog.setMessage(getResources().getString(R.string.UploadPictureDesc));
	        myAlertDialog.setCancelable(true);
	        myAlertDialog.setPositiveButton(getResources().getString(R.string.Gallery), 
	        	new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface arg0, int arg1) {
			        	// ACTION_GET_CONTENT with an image type lets any picker answer. Its result
			        	// arrives with the chosen Uri as data.
			        	pictureActionIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
			            pictureActionIntent.setType("image/*");
			            pictureActionIntent.putExtra("return-data", true);
			            startActivityForResult(pictureActionIntent, GALLERY_PICTURE);
			        }
	        	});
	        myAlertDialog.setNegativeButton(getResources().getString(R.string.Camera), 
	        	new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface arg0, int arg1) {
			        	pictureActionIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		                File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "/Kliks/camera/");
		                boolean success = true;
		                // If the folder cannot be created, the camera is started without
		                // EXTRA_OUTPUT, so only the preview in extras comes back. In that case
		                // fileUri keeps whatever value it had before.
		                if(!folder.exists()) {
		                        success = folder.mkdirs();
		                        }
		                        if (success) {
		                        // The file name embeds the time down to the second, so photos
		                        // taken in different seconds get distinct files.
		                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		                        File photo = new File(Environment.getExternalStorageDirectory() + File.separator + "/Kliks/camera/", "IMG_" + timeStamp + ".jpg");
		                        fileUri = Uri.fromFile(photo);
		                        pictureActionIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, fileUri);
		                        pictureActionIntent.putExtra("return-data", true);
		                        }
			            startActivityForResult(pictureActionIntent, CAMERA_PICTURE);
			        }
	        	});
	        myAlertDialog.show();
		}
	}
	
	public void showChangeNameDialog() {
		if(Utilities.getInternetAvailability(getActivity()) == false) {
        	Utilities.showNoInternetDialog(getActivity());
        }
		else {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
	        final EditText input = new EditText(getActivity());
	        alert.setTitle(getResources().getString(R.string.ChangeNameTitle));
	        alert.setMessage(getResources().getString(R.string.ChangeNameDesc));
	
	        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                        // Kept in a field so ChangeUserNameTask.onPostExecute can show the
	                        // same text once the server accepts it.
	                        new_user_name = input.getText().toString();
	                        boolean isValidUserName = false;
	                        // The comparison is case-insensitive because the name is lowercased
	                        // first. For example, "Admin" becomes "admin" and is refused.
	                        if( new_user_name.toLowerCase().equals("admin") || new_user_name.toLowerCase().equals("indosat") ) 
	                        {
	                        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
    	 						alertDialog.setTitle(getResources().getString(R.string.profileInvalidNameTitle));
    	 						alertDialog.setMessage(getResources().getString(R.string.profileInvalidNameDesc));
    	 						alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	 				        public void onClick(DialogInterface dialog, int which) {
    	 						} });
    	 						alertDialog.show();
    	 						isValidUserName = false;
	                        } 
	                        else {
	                        	isValidUserName = true;
	                        }
	                        
	                        // An empty name cannot match either reserved word, so at most one of
	                        // the two warning dialogs appears.
	                        if(new_user_name.equals("")) {
	                        	// Create prompt for user to input their name
    	 						AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
    	 						alertDialog.setTitle(getResources().getString(R.string.profilePromptTitle));
    	 						alertDialog.setMessage(getResources().getString(R.string.profilePromptDesc));
    	 						alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	 				        public void onClick(DialogInterface dialog, int which) {
    	 						
    	 				        } 
    	 						});
    	 						alertDialog.show();
    	 						isValidUserName = false;
	                        }
	                        if(isValidUserName) {
	                        	new ChangeUserNameTask().execute(new String[] {new_user_name});
	                        }
	                        
	                }
	        });
	        
	        alert.setNegativeButton(getResources().getString(R.string.CancelText), new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int whichButton) {
	                        // Canceled.
	                }
	        });
	        
	        // The dialog is created before the watcher so the watcher can reach its OK button.
	        // Until the first edit, OK stays enabled, so an untouched OK reaches the empty-name
	        // prompt.
	        final AlertDialog dialog = alert.create();
	        input.addTextChangedListener(new TextWatcher() {
	        	 
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {}
	     
	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	     
	            @Override
	            public void afterTextChanged(Editable s) {
	                Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
	                // getButton returns null while the dialog is not shown, which is why the
	                // result is checked before use.
	                if (okButton != null) {
		                if (s.length() > 0){
		                    okButton.setEnabled(true);
		                } else{
		                    okButton.setEnabled(false);
		                }
	                }
	            }
	        });
	        dialog.setView(input);
	        dialog.show();
		}
	}
	
	/**
	 * Uploads the bitmap currently shown on the profile button. The result is 1 on success and 0
	 * otherwise.
	 */
	class ChangeUserPhotoTask extends AsyncTask<Void, Void, Integer> {
	ProgressDialog pDialog;

	@Override
	protected void onPreExecute() {
		// The progress dialog is created on the UI thread. If that fails, pDialog stays null and
		// onPostExecute skips dismissing it.
		try {
			pDialog = new ProgressDialog(
				getActivity());
			pDialog.setTitle(getResources().getString(R.string.wait));
			pDialog.setMessage("Updating profile...");
			pDialog.show();
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
	super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		String response = null;
		// Encode profile photo
		Bitmap original_bitmap = ((BitmapDrawable)btn_user_profile_picture.getDrawable()).getBitmap();
		String user_image_base_64 = Utilities.encodeToBase64(original_bitmap);
		// The request carries the user ID, the encoded image, the action name and the access key
		// from resources.
		try {	List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
				// Adding user data
				nameValuePair.add(new BasicNameValuePair("userId", UserID));
				nameValuePair.add(new BasicNameValuePair("image", user_image_base_64));
				nameValuePair.add(new BasicNameValuePair("action", "editUserPhoto")); 
				nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
				// Building HTTP request and stores its response
			 	HttpHandler http_handler = new HttpHandler(); 
			 	response = http_handler.getPostResponse(getString(R.string.api_url), nameValuePair);
		}
		catch (ConnectTimeoutException e) {
		e.printStackTrace();
		}
		catch (ParseException e) {
		e.printStackTrace();
		}
		catch (ClientProtocolException e) {
		e.printStackTrace();
		}
		catch (UnsupportedEncodingException e) {
		e.printStackTrace();
		}
		catch (IOException e) {
		e.printStackTrace();
		}
		catch (Exception e) {
		e.printStackTrace();
		}
		
		// Read Response here
		try {
			// Any exception in the request leaves response null. Parsing a null or malformed
			// response throws into the catches below, and the method returns 0.
			JSONObject jsonObject = new JSONObject(response);
			// 1 means success
			if(jsonObject.getString("statusCode").equals("1")) {
				// The server's photo value, not the uploaded data, is what gets stored locally.
				String photo = jsonObject.getString("photo");
				DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
				dbEntry.open();
				dbEntry.updateUserPhoto(UserID, photo);
				return 1;
			}	

		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Dismissal happens before the toast, and only when the dialog exists and is still
		// showing.
		if (pDialog != null && pDialog.isShowing()) {
		 pDialog.dismiss();
		}
		
		if (result == 1) {
			Toast.makeText(getActivity(), "Profile photo updated successfully.", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getActivity(), "Something wrong! Try again later.", Toast.LENGTH_LONG).show(); 
		}
	super.onPostExecute(result);
	}
	}
	
	/**
	 * Posts the new name passed as params[0]. On success it stores that name locally and updates
	 * the label.
	 */
	class ChangeUserNameTask extends AsyncTask<String, Void, Integer> {
	ProgressDialog pDialog;

	@Override
	protected void onPreExecute() {
		try {
			pDialog = new ProgressDialog(
				getActivity());
			pDialog.setTitle(getResources().getString(R.string.wait));
			pDialog.setMessage("Updating profile...");
			pDialog.show();
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
	super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(String... params) {
		String response = null;
		try {	
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
				// Adding user data
				nameValuePair.add(new BasicNameValuePair("userId", UserID));
				nameValuePair.add(new BasicNameValuePair("name", params[0]));
				nameValuePair.add(new BasicNameValuePair("action", "editUsername")); 
				nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
				// Building HTTP request and stores its response
				HttpHandler http_handler = new HttpHandler(); 
			 	response = http_handler.getPostResponse(getString(R.string.api_url), nameValuePair);
			 	// Logs the raw response under a fixed tag before parsing.
			 	Log.d("verifyConfirmationCode response", response);  
			 	
		}
		catch (ConnectTimeoutException e) {
		e.printStackTrace();
		}
		catch (ParseException e) {
		e.printStackTrace();
		}
		catch (ClientProtocolException e) {
		e.printStackTrace();
		}
		catch (UnsupportedEncodingException e) {
		e.printStackTrace();
		}
		catch (IOException e) {
		e.printStackTrace();
		}
		
		// Read Response here
		try {
			JSONObject jsonObject = new JSONObject(response);
			// 1 means success
			if(jsonObject.getString("statusCode").equals("1")) {
				DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
				dbEntry.open();
				// The local row gets the submitted name. The response carries no name back.
				dbEntry.updateUserName(UserID, params[0]);
				return 1;
			}	

		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (pDialog != null && pDialog.isShowing()) {
		 pDialog.dismiss();
		}
		
		if (result == 1) {
			// Update user name text view
			txt_profile_setting_user_name.setText(new_user_name);
			Toast.makeText(getActivity(), "Profile name updated successfully.", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getActivity(), "Something wrong! Try again later.", Toast.LENGTH_LONG).show(); 
		}
	super.onPostExecute(result);
	}
	}
	
	/**
	 * Sends the birthday as a decimal string of seconds. On success it stores the value locally
	 * and resets cal_birthday from it.
	 */
	class ChangeUserBirthdayTask extends AsyncTask<String, Void, Integer> {
		private String new_user_birthday;
		ProgressDialog pDialog;
	
		@Override
		protected void onPreExecute() {
			try {
				pDialog = new ProgressDialog(
					getActivity());
				pDialog.setTitle(getResources().getString(R.string.wait));
				pDialog.setMessage("Updating profile...");
				pDialog.show();
			} catch (Exception Ex) {
				Ex.printStackTrace();
			}
		super.onPreExecute();
		}
	
		@Override
		protected Integer doInBackground(String... params) {
			String response = null;
			// Kept in a field because onPostExecute does not receive the parameters.
			new_user_birthday = params[0];
			try {	
					List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
					// Adding user data
					nameValuePair.add(new BasicNameValuePair("userId", UserID));
					nameValuePair.add(new BasicNameValuePair("name", params[0]));
					// The action value tells the server which field to change. The other pairs
					// follow the same layout as the other tasks.
					nameValuePair.add(new BasicNameValuePair("action", "editUserBirthday")); 
					nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
					// Building HTTP request and stores its response
				 	HttpHandler http_handler = new HttpHandler(); 
				 	response = http_handler.getPostResponse(getString(R.string.api_url), nameValuePair);
			}
			catch (ConnectTimeoutException e) {
			e.printStackTrace();
			}
			catch (ParseException e) {
			e.printStackTrace();
			}
			catch (ClientProtocolException e) {
			e.printStackTrace();
			}
			catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			}
			catch (IOException e) {
			e.printStackTrace();
			}
			
			// Read Response here
			try {
				JSONObject jsonObject = new JSONObject(response);
				// 1 means success
				if(jsonObject.getString("statusCode").equals("1")) {
					DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
					dbEntry.open();
					// The same seconds string that was sent is written to the local database.
					dbEntry.updateUserBirthday(UserID, params[0]);
					return 1;
				}	
	
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	
		@Override
		protected void onPostExecute(Integer result) {
			if (pDialog != null && pDialog.isShowing()) {
			 pDialog.dismiss();
			}
			
			if (result == 1) {
				// Turns seconds back into milliseconds. For example, "800000000" becomes
				// 800000000000 ms, which is the value onDateSet had already set, minus any
				// leftover milliseconds.
				cal_birthday.setTimeInMillis(Long.parseLong(new_user_birthday) * 1000L);
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
				Toast.makeText(getActivity(), "Profile birthday updated successfully.", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), "Something wrong! Try again later.", Toast.LENGTH_LONG).show(); 
			}
		super.onPostExecute(result);
		}
	}
	
	/**
	 * Posts the new email, which may be empty because the dialog allows that. On success it stores
	 * the email locally.
	 */
	class ChangeUserEmailTask extends AsyncTask<String, Void, Integer> {
		private String new_email;
		ProgressDialog pDialog;
	
		@Override
		protected void onPreExecute() {
			try {
				pDialog = new ProgressDialog(
					getActivity());
				pDialog.setTitle(getResources().getString(R.string.wait));
				pDialog.setMessage("Updating profile...");
				pDialog.show();
			} catch (Exception Ex) {
				Ex.printStackTrace();
			}
		super.onPreExecute();
		}
	
		@Override
		protected Integer doInBackground(String... params) {
			String response = null;
			// Kept in a field so it stays available after doInBackground. The local update below
			// uses params[0].
			new_email = params[0];
			try {	
					List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
					// Adding user data
					nameValuePair.add(new BasicNameValuePair("userId", UserID));
					nameValuePair.add(new BasicNameValuePair("email", params[0]));
					nameValuePair.add(new BasicNameValuePair("action", "editUserEmail")); 
					nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
					// Building HTTP request and stores its response
				 	HttpHandler http_handler = new HttpHandler(); 
			 	response = http_handler.getPostResponse(getString(R.string.api_url), nameValuePair);
			}
			catch (ConnectTimeoutException e) {
			e.printStackTrace();
			}
			catch (ParseException e) {
			e.printStackTrace();
			}
			catch (ClientProtocolException e) {
			e.printStackTrace();
			}
			catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			}
			catch (IOException e) {
			e.printStackTrace();
			}
			
			// Read Response here
			try {
				JSONObject jsonObject = new JSONObject(response);
				// 1 means success
				if(jsonObject.getString("statusCode").equals("1")) {
					DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
					dbEntry.open();
					// Stores the submitted email locally only after the server reports success.
					dbEntry.updateUserEmail(UserID, params[0]);
					return 1;
				}	
	
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception Ex) {
				Ex.printStackTrace();
			}
			return 0;
		}
	
		@Override
		protected void onPostExecute(Integer result) {
			if (pDialog != null && pDialog.isShowing()) {
			 pDialog.dismiss();
			}
			
			if (result == 1) {
				Toast.makeText(getActivity(), "Profile email updated successfully.", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), "Something wrong! Try again later.", Toast.LENGTH_LONG).show(); 
			}
		super.onPostExecute(result);
		}
	}
	
	/**
	 * Gives an ImageButton a gray tint while pressed. It is shared by the birthday and email
	 * buttons.
	 */
	public class ButtonHighlighterOnTouchListener implements View.OnTouchListener {
	    final ImageButton imageButton;
	    public ButtonHighlighterOnTouchListener(final ImageButton imageButton) {        
	        this.imageButton = imageButton;
	    } 

	    @Override 
	    public boolean onTouch(final View view, final MotionEvent motionEvent) { 
	        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
	            // Alpha 155 of 255 shows a visible gray overlay. Alpha 0 on release leaves the
	            // image untinted.
	            imageButton.setColorFilter(Color.argb(155, 185, 185, 185));

	        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
	        	imageButton.setColorFilter(Color.argb(0,185, 185, 185));

	        }
	        // Returning false lets the button's click listener still receive the touch.
	        return false; 
	    } 
	};
	
	  /**
	   * onCreateDialog reads calendar, so setupDate must be called before show(). It is static, so
	   * the system can recreate it (on rotation, say), and reaches this fragment as its target.
	   */
	public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		 
	        
		 /**
		  * Chooses which flow onDateSet runs. It is saved and restored because a recreated
		  * fragment is built without setTag_id.
		  */
		 private int tag_id;
		 private Calendar calendar;
		 
		 public int getTag_id() {
			 return tag_id;
		 }
	 
		 public void setTag_id(int tag_id) {
			 this.tag_id = tag_id;
		 }
		 
		 public void setupDate(Calendar cal) {
			 // Stores the reference, not a copy, so the dialog opens on the calendar's value at
			 // the moment onCreateDialog runs.
			 calendar = cal;
		 }
	        
		 @Override
		 public Dialog onCreateDialog(Bundle savedInstanceState) {
		  // A recreated fragment has no calendar from setupDate; its tag_id is in the saved state.
		  if(calendar == null)
			  calendar = ((ProfileSettingFragment) getTargetFragment()).cal_birthday;
		  // On recreation, the saved tag_id replaces the field's default of 0. With 0, onDateSet
		  // would match no case.
		  if(savedInstanceState != null)
			  tag_id = savedInstanceState.getInt("tag_id");
		  // Use the given date as the default date in the picker
	      final int yy = calendar.get(Calendar.YEAR);
	      // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the value is passed
	      // through unchanged.
	      final int mm = calendar.get(Calendar.MONTH);
	      final int dd = calendar.get(Calendar.DAY_OF_MONTH);
		  
		  // Create a new instance of DatePickerDialog and return it
		  return new DatePickerDialog(getActivity(), this, yy, mm, dd);
	    }

	    @Override
	    public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        outState.putInt("tag_id", tag_id);
	    }
	 
	    @Override
	        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
	            // Only BIRTHDAY_DATE_PICKER_ID has a case. Any other tag_id ignores the chosen
	            // date.
	            switch (tag_id) {
	            
	            case BIRTHDAY_DATE_PICKER_ID : 
		            	ProfileSettingFragment profile = (ProfileSettingFragment) getTargetFragment();
		            	// Sets local midnight on the chosen day. This six-argument set leaves the
		            	// millisecond field untouched, but the division by 1000 below drops it.
		            	profile.cal_birthday.set(yy, mm, dd, 0, 0, 0);
		            	// Birthday is sent to the server in seconds
		            	profile.new ChangeUserBirthdayTask().execute(new String[] {String.valueOf(profile.cal_birthday.getTimeInMillis() / 1000L)} );
	            	break;
	            }
	    }
	}
	}
