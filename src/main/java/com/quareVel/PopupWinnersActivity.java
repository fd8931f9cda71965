/*
 * Reads every winners row once in onCreate, turns each into a "rank. name" string and shows them
 * in a plain list; nothing refreshes while the popup is open.
 */
package com.quareVel;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quareVel.system.DatabaseManagement;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog-styled list of the winners LeaguesFragment keeps in TOPWINNERS, one "rank. name" row each.
 */
public class PopupWinnersActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_winners_layout);

		List<String> winners = new ArrayList<String>();
		DatabaseManagement dbEntry = new DatabaseManagement(this);
		dbEntry.open();
		// LeaguesFragment clears the table and inserts ranks 1..n in order, so rows come back
		// in rank order.
		Cursor cursor = dbEntry.getAllFromWinnersList();
		// An empty table leaves the cursor after the last row at once, and an empty list is shown.
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			// WINNERID serves as the rank, so id 1 gives "1. " followed by the name.
			winners.add(cursor.getString(cursor.getColumnIndex("WINNERID")) + ". "
					+ cursor.getString(cursor.getColumnIndex("WINNERNAME")));
			cursor.moveToNext();
		}
		cursor.close();
		// The strings are already copied, so the adapter does not need the database.
		dbEntry.close();

		ListView lv_winners = (ListView) findViewById(R.id.lv_winners);
		lv_winners.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, winners));
	}
}
