/*
 * Displays an alert with the given title and message as soon as it is constructed. Its OK button
 * adds nothing to the dialog's default dismiss.
 */
package com.quareVel.system;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Dialog extends AlertDialog {
	
	public Dialog(Context context,String dialogTitle,String dialogMsg) {
		super(context);
		setTitle(dialogTitle);
		setMessage(dialogMsg);
		
		setButton("OK", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		show();
	}
}
