/*
 * Static helpers used across screens: phone and email patterns, a network check and its dialog, a
 * dialog-state check, and bitmap encoding and sampled decoding. Nothing is kept between calls.
 */
package com.quareVel.system;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;
import android.util.Patterns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.regex.Pattern;

public class Utilities {

	/**
	 * Malaysian mobile number, e.g. 0123456789, 60123456789 or +601123456789. Group 3 is the
	 * operator prefix (1x) and group 5 the subscriber digits, so group 3 + group 5 is the number
	 * without 0 or the country code. Group 4 is an optional separator.
	 */
	public static final Pattern MY_MOBILE_PATTERN = Pattern.compile("^((\\+?60)|0)(1\\d)([- ]?)(\\d{7,8})$");

	/**
	 * Indonesian mobile number, e.g. 081234567890, 6281234567890 or +6281234567890. Group 4 is
	 * the operator prefix (8xx) and group 5 the subscriber digits, so group 4 + group 5 is the
	 * number without 0 or the country code.
	 */
	public static final Pattern ID_MOBILE_PATTERN = Pattern.compile("^((\\+?62)|(0))(8\\d{2})[- ]?(\\d{6,9})$");

	public static final Pattern EMAIL_ADDRESS_PATTERN = Patterns.EMAIL_ADDRESS;

	public static boolean getInternetAvailability(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// No active network gives null and so false; a network that exists but is not connected
		// also gives false.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * The same dialog the screens build inline: OK only closes it, "Setting" opens the wireless
	 * settings.
	 */
	public static void showNoInternetDialog(final Context context) {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
		myAlertDialog.setTitle("Internet not available!");
		myAlertDialog.setMessage("Please connect to the Internet.");
		// The dialog is not cancelable, so back or an outside tap cannot dismiss it; only the two
		// buttons close it.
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
						context.startActivity(intent);
					}
				});
		myAlertDialog.show();
	}

	/**
	 * Whether the dialog shows in a window that still stands. A screen destroyed meanwhile (e.g.
	 * turned) took the dialog's window along: no token, and dismiss would throw.
	 */
	public static boolean isShowing(Dialog dialog) {
		// The null check comes first, so the later calls never see a null dialog.
		return dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().getWindowToken() != null;
	}

	/**
	 * JPEG at full quality, as Base64 text for the "image" parameter of the photo uploads.
	 */
	public static String encodeToBase64(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Base64.DEFAULT breaks the text into lines, and full JPEG quality makes the text large.
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	 /**
	  * Decodes a file at reduced size. It reads only the bounds first, so it learns the dimensions
	  * without allocating pixels, then decodes again with a sample size. Returns null if the file
	  * cannot be opened.
	  */
	 public static Bitmap decodeFile(File f) {
			Bitmap bitmap = null;
			int scale=1;
			try {
				// decodes image and scales it to reduce memory consumption
				BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
				boundsOptions.inJustDecodeBounds = true;
				FileInputStream fis = new FileInputStream(f);

				BitmapFactory.decodeStream(fis, null, boundsOptions);
				int width_tmp = boundsOptions.outWidth;
				int height_tmp = boundsOptions.outHeight;			
				// Halving stops once either side would drop below 70 pixels.
				int REQUIRED_SIZE=70;

				// find the scale value
				while (true) {
					// For example, 1000x600 halves to 500x300, 250x150 and 125x75, then stops
					// because 62 < 70, leaving scale 4, which decodes at 250x150.
					if (width_tmp / 2 < REQUIRED_SIZE
							|| height_tmp / 2 < REQUIRED_SIZE) {
						break;
					}
					width_tmp /= 2;
					height_tmp /= 2;
					scale++;
								}

				// decode with inSampleSize
				BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
				// BitmapFactory treats inSampleSize as a power of two and rounds it down, so a
				// scale of 3 decodes like 2.
				sampleOptions.inSampleSize = scale;
				// A second stream is opened because the bounds pass has already read the first. A
				// file that is not an image gives -1 bounds, scale 1 and a null bitmap.
				FileInputStream fis2 = new FileInputStream(f);
				bitmap = BitmapFactory.decodeStream(fis2, null, sampleOptions);

			} catch (FileNotFoundException e) {

			}
			return bitmap;
	 }
}
