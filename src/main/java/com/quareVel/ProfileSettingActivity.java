/*
 * Shows and edits the signed-in user's profile. onCreate reads the user row from the local
 * database into the mobile number, name, email, birthday and photo views, and wires each row's
 * button and surrounding layout to a dialog. The name, email and photo dialogs check connectivity
 * first. Each change ends in an AsyncTask that posts the user id, the new value, an action name
 * and the access key to the API URL, and on statusCode "1" writes the value back to the local
 * database. Photos pass through onActivityResult and an optional crop step before upload, and
 * birthdays pass through SelectDateFragment, which shares the activity's cal_birthday.
 */
package com.quareVel;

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
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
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
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that holds the profile views, the shared birthday calendar and the camera file; the
 * inner tasks and the date fragment reach these through the enclosing instance.
 */
public class ProfileSettingActivity extends SherlockFragmentActivity {
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the gallery, camera and
	 * crop results apart by them.
	 */
	private static final int GALLERY_PICTURE = 1111;
	private static final int CAMERA_PICTURE = 1112;
	private static final int PIC_CROP = 1113;
	/**
	 * Tag given to SelectDateFragment; onDateSet acts only when its tag_id equals this value.
	 */
	private static final int BIRTHDAY_DATE_PICKER_ID = 1;
	
	/**
	 * Birthday shared by onCreate, SelectDateFragment and ChangeUserBirthdayTask: the date picker
	 * opens on it, onDateSet writes the chosen day into it before the upload, and the task
	 * rebuilds it from the accepted seconds.
	 */
	private Calendar cal_birthday;
	private Intent pictureActionIntent; 
	
	private ImageButton btn_user_profile_picture;
	private RelativeLayout layout_btn_user_profile_picture;
	
	/**
	 * User id read from the local database in onCreate, sent as userId in every request and passed
	 * to every local update.
	 */
	private String UserID;
    /**
     * Last name submitted in the name dialog; ChangeUserNameTask.onPostExecute shows it in the
     * name label when the server accepts the change.
     */
    private String new_user_name;
    
    private ImageButton btn_create_group;
    private ImageButton btn_profile_setting_user_birthday;
    private RelativeLayout layout_btn_profile_setting_user_birthday;
    private ImageButton btn_profile_setting_user_email;
    private RelativeLayout layout_btn_profile_setting_user_email;

    private Button btn_profile_setting_user_name;
    private RelativeLayout layout_txt_profile_setting_user_name;
    
    private TextView txt_profile_setting_mobile_number;
    private TextView txt_profile_setting_user_name;
    private TextView txt_profile_setting_user_email;
    private TextView txt_profile_setting_user_birthday;
    /**
     * Birthday column as decimal text in epoch seconds, where "0" means no birthday is set.
     */
    private String user_birthday;
    /**
     * Current email used to prefill the email dialog. It stays null when the stored value is "0"
     * or missing, and every edit in that dialog overwrites it.
     */
    private String user_email;
    
    private AlertDialog.Builder emailAlertDialog;
    
    private ActionBar actionBar;
	View layouActionBar;
	
	/**
	 * File the camera was asked to write to. Only the Camera option sets it; onActivityResult
	 * reads it and clears it once the crop result has been applied.
	 */
	private Uri fileUri;
	int targetWidth = 345;
	int targetHeight = 345;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_setting);
		
		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbarsetbg);
		layouActionBar = actionBar.getCustomView();
		actionBar.setIcon(new ColorDrawable(this.getResources().getColor(android.R.color.transparent)));
		ImageView btnBack = (ImageView)layouActionBar.findViewById(R.id.btn_back);
		
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Both the user id lookup and the photo button setup run inside this try, and an exception
		// here is only printed.
		try {
			DatabaseManagement dbEntry = new DatabaseManagement(this);
			dbEntry.open();
			this.UserID = dbEntry.GetUserID();
					
	        btn_user_profile_picture = (ImageButton) findViewById(R.id.btn_user_profile_picture);
	        layout_btn_user_profile_picture = (RelativeLayout) findViewById(R.id.layout_btn_user_profile_picture);
	        
			btn_user_profile_picture.setOnTouchListener(new OnTouchListener() {
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			    	ImageButton iv = (ImageButton) v;
			        // Returning false below leaves the touch unconsumed, so the click listener
			        // still runs. The tint is a translucent blue (alpha 155 of 255) while pressed
			        // and fully transparent after release.
			        if(event.getAction() == MotionEvent.ACTION_DOWN) {
			        	iv.setColorFilter(Color.argb(155, 51, 181, 229));
			        }
			        else if(event.getAction() == MotionEvent.ACTION_UP) {
			        	iv.setColorFilter(Color.argb(0, 185, 185, 185));
			        }
			        return false;
			    }
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The button and the layout around it open the same dialog, so a tap anywhere on the row
		// works. The name, birthday and email rows use the same pairing.
		layout_btn_user_profile_picture.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showChangePhotoDialog();
			}
		});
		
		btn_user_profile_picture.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        showChangePhotoDialog();
			}
		});
		
		this.btn_profile_setting_user_name = (Button) findViewById(R.id.btn_profile_setting_user_name);
		this.layout_txt_profile_setting_user_name = (RelativeLayout) findViewById(R.id.layout_txt_profile_setting_user_name);
		 
		this.btn_profile_setting_user_name.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        showChangeNameDialog();
			}
		});
		
		this.layout_txt_profile_setting_user_name.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        showChangeNameDialog();
			}
		});
		
		this.btn_create_group = (ImageButton) findViewById(R.id.btn_create_group);
		
		this.btn_profile_setting_user_birthday = (ImageButton) findViewById(R.id.btn_profile_setting_user_birthday);
		this.layout_btn_profile_setting_user_birthday = (RelativeLayout) findViewById(R.id.layout_btn_profile_setting_user_birthday);
		// Gives a grey press tint only; the listeners below handle the clicks.
		this.btn_profile_setting_user_birthday.setOnTouchListener(new ButtonHighlighterOnTouchListener(btn_profile_setting_user_birthday));
		
		this.btn_profile_setting_user_birthday.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        showChangeBirthDayDialog();
			}
		});
		
		this.layout_btn_profile_setting_user_birthday.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        showChangeBirthDayDialog();
			}
		});
		
		this.btn_profile_setting_user_email = (ImageButton) findViewById(R.id.btn_profile_setting_user_email);
		this.layout_btn_profile_setting_user_email = (RelativeLayout) findViewById(R.id.layout_btn_profile_setting_user_email);
		this.btn_profile_setting_user_email.setOnTouchListener(new ButtonHighlighterOnTouchListener(btn_profile_setting_user_email));
		
		this.btn_profile_setting_user_email.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        showChangeEmailDialog();
			}
		});
		
		this.layout_btn_profile_setting_user_email.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        showChangeEmailDialog();
			}
		});
		
        // The name button is looked up and given a click listener again here. The listener set
        // last is the one that runs, and it opens the same dialog.
        btn_profile_setting_user_name = (Button) findViewById(R.id.btn_profile_setting_user_name);
        btn_profile_setting_user_name.setOnClickListener(new OnClickListener() {
		
		public void onClick(View v) {
			showChangeNameDialog();						
			}
		});
        
        this.txt_profile_setting_mobile_number = (TextView)findViewById(R.id.txt_profile_setting_mobile_number);
        txt_profile_setting_user_name = (TextView)findViewById(R.id.txt_profile_setting_user_name);
        txt_profile_setting_user_email = (TextView)findViewById(R.id.txt_profile_setting_user_email);
        txt_profile_setting_user_birthday = (TextView)findViewById(R.id.txt_profile_setting_user_birthday);
        
        // A second database handle reads the full user row, and each column is then fetched from
        // the cursor by name.
        DatabaseManagement dbEntry = new DatabaseManagement(this);
        dbEntry.open();
        Cursor user_profile_cursor = dbEntry.getUser();
        
        this.txt_profile_setting_mobile_number.setText(user_profile_cursor.getString(user_profile_cursor.getColumnIndex("MSISDN")));
        
        String emailVal = user_profile_cursor.getString(user_profile_cursor.getColumnIndex("EMAIL"));
		try
		{
			// A stored "0" means no email. A null value makes equals throw, and the catch leaves
			// the field blank in that case too.
			if(emailVal.equals("0"))
			{
				txt_profile_setting_user_email.setText("");
			}
			else
			{
				this.user_email = emailVal;
				txt_profile_setting_user_email.setText(emailVal);
			}
		}
		catch(Exception ex)
		{
			txt_profile_setting_user_email.setText("");
		}
		
		// Both lines only write the name and number to the debug log.
		Log.d("PSA","username = "+user_profile_cursor.getString(user_profile_cursor.getColumnIndex("USERNAME")));
		Log.d("PSA","MSISDN = "+user_profile_cursor.getString(user_profile_cursor.getColumnIndex("MSISDN")));
		
		// getInt followed by String.valueOf gives the decimal seconds text; for example 86400
		// becomes "86400".
		this.user_birthday = String.valueOf(user_profile_cursor.getInt(user_profile_cursor.getColumnIndex("BIRTHDAY")));
        
        this.txt_profile_setting_user_name.setText(user_profile_cursor.getString(user_profile_cursor.getColumnIndex("USERNAME")));
        
        // Birthday is stored in seconds; fall back to a default date when unset
        cal_birthday = Calendar.getInstance();
        // Calendar months start at 0, so the 6 below is the seventh month. In this default case
        // the birthday label stays empty and the date only seeds the picker.
        if(user_birthday.equals("") || user_birthday.equals("0"))
        {
        	cal_birthday.set(1995, 6, 15);
        }
        else
        {
	        // Converts seconds to milliseconds: 86400 becomes 86,400,000, one day after the epoch,
	        // which is then shown as day/month/year in the device time zone.
	        cal_birthday.setTimeInMillis(Long.valueOf(user_birthday)*1000L);
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		
			this.txt_profile_setting_user_birthday.setText(sdf.format(cal_birthday.getTime()));
        }
        
		// USERIMAGE holds the photo location; ChangeUserPhotoTask later passes the server's
		// "photo" value to updateUserPhoto.
		String image_url = user_profile_cursor.getString(user_profile_cursor.getColumnIndex("USERIMAGE"));
		
		// Only a well-formed URL is loaded; otherwise the button keeps its layout image.
		if (URLUtil.isValidUrl(image_url))
		{
			// Downloaded bitmaps are cached to file but not in memory.
			boolean memCache = false;
	        boolean fileCache = true;
	        
	        AQuery aq = new AQuery(this);
	        findViewById(R.id.imagecover).setVisibility(View.VISIBLE);

	        // The scheme is switched from https to http before loading, and the callback sets a
	        // RoundImage built from the downloaded bitmap as the button's drawable.
	        aq.id(R.id.btn_user_profile_picture).image(image_url.replace("https:", "http:"), memCache, fileCache, 0, 0, new BitmapAjaxCallback() {
	      	
	        	@Override
	            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
	      		  RoundImage roundedImage = new RoundImage(bm);
	      		  iv.setImageDrawable(roundedImage);
	            }
	        });
		} 
	}
	
	/**
	 * Touch listener that tints a given image button grey while it is pressed and clears the tint
	 * on release. It returns false so the view's click listener still fires.
	 */
	public class ButtonHighlighterOnTouchListener implements OnTouchListener
	{

	    final ImageButton imageButton;

	    public ButtonHighlighterOnTouchListener(ImageButton imageButton)
	    {
	        this.imageButton = imageButton;
	    }

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	    	
	        if(event.getAction() == MotionEvent.ACTION_DOWN) {
	            imageButton.setColorFilter(Color.argb(155, 185, 185, 185));
	        }
	        else if(event.getAction() == MotionEvent.ACTION_UP) {
	            imageButton.setColorFilter(Color.argb(0, 185, 185, 185));
	        }
	        return false;
	    }
	}
	
	/**
	 * Opens the birthday picker on the current cal_birthday. The result comes back through
	 * SelectDateFragment.onDateSet, not through this method, and no connectivity check is made
	 * here.
	 */
	private void showChangeBirthDayDialog()
	{  
	    DialogFragment newFragment = new SelectDateFragment();
	    ((SelectDateFragment)newFragment).setTag_id(BIRTHDAY_DATE_PICKER_ID);
	    ((SelectDateFragment)newFragment).setupDate(cal_birthday);
	    getSupportFragmentManager();
	    newFragment.show(getSupportFragmentManager(), "DatePicker");
	}
	
	/**
	 * Email editor. OK is enabled only for an empty entry or one matching EMAIL_ADDRESS_PATTERN,
	 * and ChangeUserEmailTask sends an accepted value.
	 */
	private void showChangeEmailDialog()
	{
		// Without a connection only the no-internet dialog appears, and no email dialog is built.
		if (!Utilities.getInternetAvailability(ProfileSettingActivity.this))
		{
			Utilities.showNoInternetDialog(ProfileSettingActivity.this);
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.ChangeEmailTitle));
			
			builder.setNegativeButton(getResources().getString(R.string.CancelText), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}
			});
			
			// This listener is replaced after show() below, so that OK no longer closes the dialog
			// by itself.
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
	
			final EditText input = new EditText(this);
			// Prefill with the current email
			input.setText(this.user_email);
			
			builder.setView(input);
			// The dialog must be shown before getButton returns the buttons used below.
			final AlertDialog dialog = builder.create();
			dialog.show();
			
			// Runs after each edit. It updates the OK state, then copies the text into user_email
			// and the email label straight away, before any server reply. For example, a partial
			// address the pattern rejects disables OK, and deleting all the text enables it again.
			input.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					
					String new_email = input.getText().toString();
					// empty email is allowed
					if(new_email.equals(""))
					{
						okButton.setEnabled(true);
					}
					else
					{
						// invalid email
						if(!Utilities.EMAIL_ADDRESS_PATTERN.matcher(new_email).matches())
						{
							okButton.setEnabled(false);
						}
						// valid email
						else
						{
							okButton.setEnabled(true);
						}
					}
					
					user_email = new_email;
					TextView emailBox = (TextView)findViewById(R.id.txt_profile_setting_user_email);
					emailBox.setText(new_email);
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			});
			
			// OK starts disabled, so the prefilled email cannot be resubmitted until the text is
			// changed.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			
			// The check is repeated on click because this listener is what sends. An invalid entry
			// leaves the dialog open and sends nothing, while an empty string is sent as it is.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String new_email = input.getText().toString();
					
					if(new_email.equals(""))
					{
						new ChangeUserEmailTask().execute(new String[] {new_email});
						dialog.dismiss();
					}
					else
					{
						if(Utilities.EMAIL_ADDRESS_PATTERN.matcher(new_email).matches())
						{
							new ChangeUserEmailTask().execute(new String[] {new_email});
							dialog.dismiss();
						}
					}	
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A camera app that saved to EXTRA_OUTPUT can return a null intent, or one without extras.
		// That case is handled in the else branch, using fileUri.
		if(data != null && (requestCode != CAMERA_PICTURE || data.getExtras() != null))
		{
			// For example, a gallery pick returns an intent with a Uri and lands here. A cancelled
			// gallery pick with null data goes to the else branch, where the CAMERA_PICTURE test
			// makes it do nothing.
			if (requestCode == GALLERY_PICTURE)
			{
				Uri selectedImageUri = data.getData();
				
				if (selectedImageUri != null) {

					try {
						// gallery image file
						Cursor cursor = getContentResolver().query(selectedImageUri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
					    // The query asks only for the DATA column, so index 0 is the file path. A
					    // null cursor or a missing row throws and ends in the toast below.
					    cursor.moveToFirst();
					    
						String imageFilePath = cursor.getString(0);
						File imageFile = new File(imageFilePath);
						Bitmap bitmap = Utilities.decodeFile(imageFile);
						btn_user_profile_picture.setImageBitmap(bitmap);
						btn_user_profile_picture.setTag("1");
						cursor.close();
						
						// if cropping cannot be started, upload the new image as it is
						if(!performCrop(data.getData()))
						{
							// auto update
							(new ChangeUserPhotoTask()).execute();
						}
		
					} catch (Exception e) {
						// Any failure from the query through the crop attempt, such as a provider
						// without a DATA column, ends in this toast and no upload.
						Toast toast = Toast.makeText(ProfileSettingActivity.this,"Image inaccessible, please choose other image.",Toast.LENGTH_LONG);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(ProfileSettingActivity.this,
							"No Image is selected.", Toast.LENGTH_LONG);
					toast.show();
				}
				
			} else if (requestCode == CAMERA_PICTURE) {
				// With return-data the camera hands back a bitmap in the "data" extra. If
				// data.getData() is null here, performCrop returns false and that bitmap is
				// uploaded without cropping.
				if (data.getExtras() != null) {
					try {
						Bitmap bitmap = (Bitmap) data.getExtras().get("data");
						btn_user_profile_picture.setImageBitmap(bitmap);
						btn_user_profile_picture.setTag("1");
						
						// if cropping cannot be started, upload the new image as it is
						if(!performCrop(data.getData()))
						{
							// auto update
							(new ChangeUserPhotoTask()).execute();
						}
					} catch (Exception Ex) {
						Ex.printStackTrace();
					}
				}
			}
			else if(requestCode == PIC_CROP) {
				// The crop activity was asked for return-data, so the cropped image, requested at
				// 256 by 256, comes back in the "data" extra.
				if (data.getExtras() != null) {
					try {
						Bitmap bitmap = (Bitmap) data.getExtras().get("data");
						btn_user_profile_picture.setImageBitmap(bitmap);
						btn_user_profile_picture.setTag("1");
						// A camera shot saved to fileUri is no longer needed once it is cropped,
						// so the file is deleted and fileUri cleared. When fileUri is null this
						// step is skipped.
						if(fileUri != null)
						{
							File file = new File(fileUri.getPath());
							file.delete();
							fileUri = null;
						}
					
						// auto update
						(new ChangeUserPhotoTask()).execute();
					} catch (Exception Ex) {
						Ex.printStackTrace();
					}
				}
			}
		}
		else
		{
			// fileUri is set only when the Camera option was chosen. A cancelled camera or crop
			// screen leaves it alone, so backing out of the crop does not open it again.
			if(fileUri != null && requestCode == CAMERA_PICTURE && resultCode == RESULT_OK)
			{
				try {
					// The full image the camera saved is decoded from the file and shown, then
					// offered to the crop activity by its file Uri.
					FileInputStream fis = new FileInputStream(fileUri.getPath());
					Bitmap bitmap = BitmapFactory.decodeStream(fis);
					fis.close();
					
					btn_user_profile_picture.setImageBitmap(bitmap);
					btn_user_profile_picture.setTag("1");
					
					// if cropping cannot be started, upload the new image as it is
					if(!performCrop(fileUri))
					{
						// auto update
						(new ChangeUserPhotoTask()).execute();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Starts the system crop action for picUri and reports whether it started. It returns false
	 * for a null Uri, when no activity handles the action, or when starting it throws; callers
	 * then upload the uncropped image.
	 */
	private boolean performCrop(Uri picUri)
	{
		boolean cropImage = false;
		
	    if(picUri != null)
	    {
		    //call the standard crop action intent (the user device may not support it)
	    	try 
	    	{
	    		Intent cropIntent = new Intent("com.android.camera.action.CROP");
	    		//indicate image type and Uri
	    		cropIntent.setDataAndType(picUri, "image/*");
	    		//set crop properties
	    		cropIntent.putExtra("crop", "true");
	    		//indicate aspect of desired crop
	    		cropIntent.putExtra("aspectX", 1);
	    		cropIntent.putExtra("aspectY", 1);
	    		//indicate output X and Y
	    		cropIntent.putExtra("outputX", 256);
	    		cropIntent.putExtra("outputY", 256);

                // These scaling extras ask the crop activity to enlarge images smaller than the
                // requested output.
                cropIntent.putExtra("scale", true);
                cropIntent.putExtra("scaleUpIfNeeded", true);
                //retrieve data on return
                cropIntent.putExtra("return-data", true);
                startActivityForResult(cropIntent, PIC_CROP);
                
                // Set only after startActivityForResult has returned without throwing.
                cropImage = true;
	    	}
	    	catch(ActivityNotFoundException anfe)
	    	{
	    	}
	    	catch(Exception ex)
	    	{
	    		
	    	}
	    }
	    
	    return cropImage;
	}
	
    /**
     * Offers Gallery on the positive button and Camera on the negative button. Each starts an
     * activity whose result arrives in onActivityResult under GALLERY_PICTURE or CAMERA_PICTURE.
     * Without a connection only the no-internet dialog is shown.
     */
    @SuppressWarnings("deprecation")
	public void showChangePhotoDialog() {
    	 if (!Utilities.getInternetAvailability(ProfileSettingActivity.this))
    	 {
  			Utilities.showNoInternetDialog(ProfileSettingActivity.this);
    	 }
    	 else
    	 {
    		    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
    			myAlertDialog.setTitle(getResources().getString(R.string.UploadPictureTitle));
    			myAlertDialog.setMessage(getResources().getString(R.string.UploadPictureDesc));
    			myAlertDialog.setCancelable(true);
    			
    			myAlertDialog.setPositiveButton(getResources().getString(R.string.Gallery),
    			new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface arg0, int arg1) {
    					pictureActionIntent = new Intent(Intent.ACTION_GET_CONTENT,null);
    					pictureActionIntent.setType("image/*");
    					pictureActionIntent.putExtra("return-data", true);
    					startActivityForResult(pictureActionIntent, GALLERY_PICTURE);
    				}
    			});
    			
    			myAlertDialog.setNegativeButton(getResources().getString(R.string.Camera),
    			new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface arg0, int arg1) {
    					pictureActionIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    				    // Camera shots go to QuareVel/camera on external storage. If the folder
    				    // cannot be created, the camera starts without EXTRA_OUTPUT and the image
    				    // comes back only in the result intent.
    				    File folder = new File(Environment.getExternalStorageDirectory() + java.io.File.separator+"/QuareVel/camera/");
    				    // mkdirs is called every time, and the exists check below covers both a
    				    // newly made folder and one already present.
    				    folder.mkdirs();
    				    if (folder.exists()) {

    				    // A time stamp to the second names each shot IMG_ plus the year, month and
    				    // day, an underscore, and the hour, minute and second. Repeated shots
    				    // therefore get separate files unless they fall in the same second.
    				    String timeStamp =
        				        new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    				    File file = new File(Environment.getExternalStorageDirectory() + java.io.File.separator+"/QuareVel/camera/", "IMG_"+timeStamp+".jpg");
    				    // fileUri keeps this file across the round trip, so onActivityResult can
    				    // read it when the camera returns no intent.
    				    fileUri = Uri.fromFile(file);
    				    
    					// Ask the camera to save the image to this file
    				    pictureActionIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
    					
    					pictureActionIntent.putExtra("return-data", true);
    				    }
    					// Started whether or not EXTRA_OUTPUT was added.
    					startActivityForResult(pictureActionIntent, CAMERA_PICTURE);
    				}
    			});
    			
    			myAlertDialog.show();
    	 }
    }
    
    /**
     * Name editor. On OK, two reserved names are refused and an empty name shows a prompt alert;
     * any other name is sent by ChangeUserNameTask.
     */
    public void showChangeNameDialog() {
   	 if (!Utilities.getInternetAvailability(ProfileSettingActivity.this))
   	 {
			Utilities.showNoInternetDialog(ProfileSettingActivity.this);
   	 }
   	 else
   	 {
   		    AlertDialog.Builder alert = new AlertDialog.Builder(this);
   	        final EditText input = new EditText(this);

   			alert.setTitle(getResources().getString(R.string.ChangeNameTitle));
   			alert.setMessage(getResources().getString(R.string.ChangeNameDesc));
   			

   			// The standard OK listener closes the dialog, so the alerts below open by themselves
   			// and the name has to be entered again.
   			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
   			  public void onClick(DialogInterface dialog, int whichButton) {
   			    new_user_name = input.getText().toString();
   			    // The comparison ignores case, so any capitalisation of the reserved names is
   			    // refused.
   			    if(new_user_name.toLowerCase().equals("admin") || new_user_name.toLowerCase().equals("indosat")) {
   	    			AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProfileSettingActivity.this);
   	    		      alertDialog.setTitle(getResources().getString(R.string.profileInvalidNameTitle));
   	    		      alertDialog.setMessage(getResources().getString(R.string.profileInvalidNameDesc));
   	    		      alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
   	    		            public void onClick(DialogInterface dialog, int which) {
   	    		            return;
   	    		            } 
   	    		      });
   	    		      alertDialog.show();
   			    } else if(new_user_name.equals("")){
    			AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProfileSettingActivity.this);
    		      alertDialog.setTitle(getResources().getString(R.string.profilePromptTitle));
    		      alertDialog.setMessage(getResources().getString(R.string.profilePromptDesc));
    		      alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		            public void onClick(DialogInterface dialog, int which) {
    		            return;
    		            } 
    		      });
    		      alertDialog.show();
   			    } else {
   			    	// Only a non-empty, non-reserved name reaches the server.
   			    	new ChangeUserNameTask().execute(new String[] {new_user_name});
   			    }
   			    return;
   			  }
   			});

   			alert.setNegativeButton(getResources().getString(R.string.CancelText), new DialogInterface.OnClickListener() {
   			  public void onClick(DialogInterface dialog, int whichButton) {
   			    // Canceled.
   			  }
   			});
   	        
   	        final AlertDialog dialog = alert.create();
   	        
   	        input.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					// getButton returns null until the dialog is shown, hence the check. After
					// that, OK is enabled only while the box holds at least one character.
					Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					if(okButton != null)
					{
						if(s.length() > 0)
						{
							okButton.setEnabled(true);
						}
						else
						{
							okButton.setEnabled(false);
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
   	        	
   	        });
   	        
			// The input is set on the created dialog before show so that it appears inside it.
			dialog.setView(input);
			dialog.show();
   	 }
    }
    
    /**
     * Uploads the current profile picture. The bitmap is taken from the button's drawable, encoded
     * with Utilities.encodeToBase64 and posted as "image" with action editUserPhoto. On statusCode
     * "1" the "photo" value from the response is stored locally.
     */
    class ChangeUserPhotoTask extends AsyncTask<Void, Void, Integer>
	{
    	ProgressDialog pDialog;
    	
	    @Override
	    protected void onPreExecute() {
	      
	    	try {
				// Creating or showing the progress dialog can fail. The task then runs without it,
				// and onPostExecute checks for null.
				pDialog = new ProgressDialog(ProfileSettingActivity.this);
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
			// onActivityResult sets a plain bitmap on the button before starting this task, and
			// ImageView wraps such a bitmap in a BitmapDrawable, which this cast relies on.
			Bitmap bitmap = ((BitmapDrawable)btn_user_profile_picture.getDrawable()).getBitmap();
			
			String user_image_base_64 = Utilities.encodeToBase64(bitmap);
			
			String response = null;
	    	
	    	try {	    		
		    	
	    		// Create a new HTTP handler
		        HttpHandler httpHandler = new HttpHandler();
		        		
		        // Prepare URL params
		        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);	    		
			
				// Get user id
		        nameValuePair.add(new BasicNameValuePair("userId", UserID));
		        		
				// Get user photo
				nameValuePair.add(new BasicNameValuePair("image", user_image_base_64));
				        		
				// Set action
				nameValuePair.add(new BasicNameValuePair("action", "editUserPhoto"));
				        		
				// Get access key
				nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
	    		
	    		// A network failure is printed and leaves response null. The parse below then
	    		// fails inside its try, so the task returns 0.
	    		response = httpHandler.getPostResponse(getString(R.string.api_url), nameValuePair);
	    		
	    	} catch (org.apache.http.conn.ConnectTimeoutException e) {
	    		e.printStackTrace();
	    	} catch (org.apache.http.ParseException e) {
	    		e.printStackTrace();
	    	} catch (org.apache.http.client.ClientProtocolException e) {
	    		e.printStackTrace();
	    	} catch (UnsupportedEncodingException e) {
	    		e.printStackTrace();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	
	    	try
	    	{
	    		// Converting response string to JSON
	    		JSONObject jsonObject = new JSONObject(response);

	    		// Only the string "1" counts as success; any other status skips the local update
	    		// and returns 0.
	    		if(jsonObject.getString("statusCode").equals("1"))
	    		{
	    			String photo = jsonObject.getString("photo");

	    			DatabaseManagement dbEntry = new DatabaseManagement(ProfileSettingActivity.this);
	                dbEntry.open();
	    			dbEntry.updateUserPhoto(UserID, photo);
	    			
	    			return 1;
	    		}
	    	}
	    	catch (JSONException e)
	    	{
	    		e.printStackTrace();
	    	} catch (Exception e) {
	    		e.printStackTrace();
			}
			return 0;
		}
		
		@Override
	    protected void onPostExecute(Integer result) {
			
			// Runs on the main thread after doInBackground. The progress dialog is null if
			// creating it failed in onPreExecute.
			if(pDialog != null)
			{
				if(pDialog.isShowing())
				{
					pDialog.dismiss();
				}
			}
	    	
	    	if(result == 1)
			{
	    		Toast.makeText(ProfileSettingActivity.this,  "Profile photo updated successfully.", Toast.LENGTH_LONG).show();
			}
	    	else
	    	{
	    		Toast.makeText(ProfileSettingActivity.this,  "Something wrong! Try again later.", Toast.LENGTH_LONG).show();
	    	}
			
	    	super.onPostExecute(result);
	    }
	}
    
    /**
     * AsyncTask for changing the user name
     */
    class ChangeUserNameTask extends AsyncTask<String, Void, Integer> {
    	/**
    	 * The request has the same shape as in the other tasks, with "name" and action
    	 * editUsername. params[0] is sent and stored, while the label update in onPostExecute
    	 * reads new_user_name.
    	 */
    	ProgressDialog pDialog;
    	
	    @Override
	    protected void onPreExecute() {
	      
	    	try {
				pDialog = new ProgressDialog(ProfileSettingActivity.this);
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
			// Capacity 3 is only a starting size; the list grows when the fourth pair is added.
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
	    	String response = null;
	    	
	    	nameValuePair.add(new BasicNameValuePair("userId", UserID));
	    	nameValuePair.add(new BasicNameValuePair("name", params[0]));
	    	nameValuePair.add(new BasicNameValuePair("action", "editUsername"));
	    	nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
	    	
	    	try {
	    		// Create a new HTTP handler
		        HttpHandler httpHandler = new HttpHandler();
		        
		        response = httpHandler.getPostResponse(getString(R.string.api_url), nameValuePair);
		        
		        Log.d("verifyConfirmationCode response", response);
	    	} catch (org.apache.http.conn.ConnectTimeoutException e) {
	    		e.printStackTrace();
	    	} catch (org.apache.http.ParseException e) {
	    		e.printStackTrace();
	    	} catch (org.apache.http.client.ClientProtocolException e) {
	    		e.printStackTrace();
	    	} catch (UnsupportedEncodingException e) {
	    		e.printStackTrace();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    	
	    	try
	    	{
	    		// Converting response string to JSON
	    		JSONObject jsonObject = new JSONObject(response);

	    		// On success the local row is updated from params[0], so the local database holds
	    		// the same text that was sent.
	    		if(jsonObject.getString("statusCode").equals("1"))
	    		{
	    			DatabaseManagement dbEntry = new DatabaseManagement(ProfileSettingActivity.this);
	                dbEntry.open();
	    			dbEntry.updateUserName(UserID, params[0]);
	    			return 1;
	    		}
	    		// A reply without statusCode makes getString throw JSONException, which is caught
	    		// and also returns 0.
	    		return 0;
	    	}
	    	catch (JSONException e)
	    	{
	    		e.printStackTrace();
	    	} catch (Exception Ex) {
				Ex.printStackTrace();
			}
	    	return 0;
		}
		
		@Override
	    protected void onPostExecute(Integer result) {
			
			if(pDialog != null)
			{
				if(pDialog.isShowing())
				{
					pDialog.dismiss();
				}
			}
	    	
	    	if(result == 1)
			{
	    		txt_profile_setting_user_name.setText(new_user_name);
				Toast.makeText(ProfileSettingActivity.this,  "Profile name updated successfully.", Toast.LENGTH_LONG).show();
			}
	    	else
	    	{
	    		Toast.makeText(ProfileSettingActivity.this,  "Something wrong! Try again later.", Toast.LENGTH_LONG).show();
	    	}
			
	    	super.onPostExecute(result);
	    }
	}
    
    /**
     * Sends the email from the dialog, which may be empty, with action editUserEmail, and stores
     * it locally on statusCode "1". The email label was already updated while typing, so
     * onPostExecute only shows a toast.
     */
    class ChangeUserEmailTask extends AsyncTask<String, Void, Integer> {
    	ProgressDialog pDialog;
    	private String new_email;
    	
	    @Override
	    protected void onPreExecute() {
	      
	    	try {
				pDialog = new ProgressDialog(ProfileSettingActivity.this);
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
			new_email = params[0];
			
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
	    	String response = null;
	    	
	    	nameValuePair.add(new BasicNameValuePair("userId", UserID));
	    	nameValuePair.add(new BasicNameValuePair("email", params[0]));
	    	nameValuePair.add(new BasicNameValuePair("action", "editUserEmail"));
	    	nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
	    	
	    	try {
	    		// Create a new HTTP handler
		        HttpHandler httpHandler = new HttpHandler();
		        
		        response = httpHandler.getPostResponse(getString(R.string.api_url), nameValuePair);
	    	} catch (org.apache.http.conn.ConnectTimeoutException e) {
	    		e.printStackTrace();
	    	} catch (org.apache.http.ParseException e) {
	    		e.printStackTrace();
	    	} catch (org.apache.http.client.ClientProtocolException e) {
	    		e.printStackTrace();
	    	} catch (UnsupportedEncodingException e) {
	    		e.printStackTrace();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    	
	    	try
	    	{
	    		// Converting response string to JSON
	    		JSONObject jsonObject = new JSONObject(response);

	    		if(jsonObject.getString("statusCode").equals("1"))
	    		{
	    			DatabaseManagement dbEntry = new DatabaseManagement(ProfileSettingActivity.this);
	                dbEntry.open();
	    			dbEntry.updateUserEmail(UserID, params[0]);
	    			return 1;
	    		}
	    		return 0;
	    	}
	    	catch (JSONException e)
	    	{
	    		e.printStackTrace();
	    	} catch (Exception Ex) {
				Ex.printStackTrace();
			}
	    	return 0;
		}
		
		@Override
	    protected void onPostExecute(Integer result) {
			
			if(pDialog != null)
			{
				if(pDialog.isShowing())
				{
					pDialog.dismiss();
				}
			}
	    	
	    	if(result == 1)
			{
				Toast.makeText(ProfileSettingActivity.this,  "Profile email updated successfully.", Toast.LENGTH_LONG).show();
			}
	    	else
	    	{
	    		Toast.makeText(ProfileSettingActivity.this,  "Something wrong! Try again later.", Toast.LENGTH_LONG).show();
	    	}
			
	    	super.onPostExecute(result);
	    }
	}
    
    /**
     * Sends the birthday as decimal epoch seconds with action editUserBirthday and stores it
     * locally on statusCode "1". It then rebuilds cal_birthday and the label from those seconds.
     */
    class ChangeUserBirthdayTask extends AsyncTask<String, Void, Integer> {
    	ProgressDialog pDialog;
    	
    	/**
    	 * Copied in doInBackground and read in onPostExecute. AsyncTask runs these in that order,
    	 * so the value is set before it is parsed.
    	 */
    	private String new_user_birthday;
    	
	    @Override
	    protected void onPreExecute() {
	      
	    	try {
				pDialog = new ProgressDialog(ProfileSettingActivity.this);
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
			this.new_user_birthday = params[0];
			
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
	    	String response = null;
	    	
	    	nameValuePair.add(new BasicNameValuePair("userId", UserID));
	    	nameValuePair.add(new BasicNameValuePair("name", params[0]));
	    	nameValuePair.add(new BasicNameValuePair("action", "editUserBirthday"));
	    	nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
	    	
	    	try {
	    		// Create a new HTTP handler
		        HttpHandler httpHandler = new HttpHandler();
		        
		        response = httpHandler.getPostResponse(getString(R.string.api_url), nameValuePair);
	    	} catch (org.apache.http.conn.ConnectTimeoutException e) {
	    		e.printStackTrace();
	    	} catch (org.apache.http.ParseException e) {
	    		e.printStackTrace();
	    	} catch (org.apache.http.client.ClientProtocolException e) {
	    		e.printStackTrace();
	    	} catch (UnsupportedEncodingException e) {
	    		e.printStackTrace();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    	
	    	try
	    	{
	    		// Converting response string to JSON
	    		JSONObject jsonObject = new JSONObject(response);

	    		if(jsonObject.getString("statusCode").equals("1"))
	    		{
	    			DatabaseManagement dbEntry = new DatabaseManagement(ProfileSettingActivity.this);
	                dbEntry.open();
	    			dbEntry.updateUserBirthday(UserID, params[0]);
	    			return 1;
	    		}
	    		return 0;
	    	}
	    	catch (JSONException e)
	    	{
	    		e.printStackTrace();
	    	} catch (Exception Ex) {
				Ex.printStackTrace();
			}
	    	return 0;
		}
		
		@Override
	    protected void onPostExecute(Integer result) {
			
			if(pDialog != null)
			{
				if(pDialog.isShowing())
				{
					pDialog.dismiss();
				}
			}
	    	
	    	if(result == 1)
			{

				// For example, "1000000" becomes 1,000,000,000 ms, which is shown as
				// day/month/year in the device time zone.
				cal_birthday.setTimeInMillis(Long.parseLong(new_user_birthday) * 1000L);
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				
				TextView birthdayDateBox = (TextView)findViewById(R.id.txt_profile_setting_user_birthday);
				
				birthdayDateBox.setText(sdf.format(cal_birthday.getTime()));
				Toast.makeText(ProfileSettingActivity.this,  "Profile birthday updated successfully.", Toast.LENGTH_LONG).show();
			}
	    	else
	    	{
	    		Toast.makeText(ProfileSettingActivity.this,  "Something wrong! Try again later.", Toast.LENGTH_LONG).show();
	    	}
			
	    	super.onPostExecute(result);
	    }
	}
	
	/**
	 * This is a static class so that the system can recreate it, for example on rotation. onDateSet
	 * writes its activity's cal_birthday and starts that activity's ChangeUserBirthdayTask.
	 */
	public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
	{
		/**
		 * Calendar the picker opens on. setupDate sets it to the activity's own cal_birthday
		 * object, or onCreateDialog takes it from the activity when the fragment is recreated.
		 */
		private Calendar calendar;
		/**
		 * Selects the onDateSet branch. onSaveInstanceState saves it so a recreated fragment keeps
		 * it.
		 */
		private int tag_id;
		
		public int getTag_id() {
			return tag_id;
		}

		public void setTag_id(int tag_id) {
			this.tag_id = tag_id;
		}

		public void setupDate(Calendar calendar) {
			this.calendar = calendar;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// A fragment the system recreated has no calendar from setupDate, and its tag_id comes
			// back from the saved state.
			if(calendar == null)
				calendar = ((ProfileSettingActivity) getActivity()).cal_birthday;
			if(savedInstanceState != null)
				tag_id = savedInstanceState.getInt("tag_id");
			// The initial year, month and day come from the shared calendar, so reopening the
			// picker shows the last chosen or stored birthday.
			int yy = calendar.get(Calendar.YEAR);
			int mm = calendar.get(Calendar.MONTH);
			int dd = calendar.get(Calendar.DAY_OF_MONTH);
			// The picker reports back to this fragment's onDateSet. Months are zero-based in both
			// Calendar and DatePickerDialog, so mm passes through unchanged.
			return new DatePickerDialog(getActivity(), this, yy, mm, dd);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("tag_id", tag_id);
		}

		public void onDateSet(DatePicker view, int yy, int mm, int dd) {
			// Any tag other than BIRTHDAY_DATE_PICKER_ID is ignored.
			switch(tag_id)
			{
				case BIRTHDAY_DATE_PICKER_ID:
				{
					// getActivity is the hosting ProfileSettingActivity. The inner task is created
					// on that instance so that it updates that activity's views.
					ProfileSettingActivity activity = (ProfileSettingActivity) getActivity();
					// Hours, minutes and seconds are set to zero, so the value is midnight local
					// time. The leftover milliseconds field is dropped by the division by 1000
					// below; for example, 1,000,000,250 ms becomes "1000000".
					activity.cal_birthday.set(yy, mm, dd, 0, 0, 0);
					
					(activity.new ChangeUserBirthdayTask()).execute(new String[] {String.valueOf(activity.cal_birthday.getTimeInMillis()/1000)});
					break;
				}
			}
		}

	}
}
