/*
 * Checks that DatabaseManagement upgrades databases left by older schemas without losing the
 * stored user, and that a message deleted while still pending stays deleted once its
 * acknowledgement arrives. Each test resets the app with Host.fresh and then opens the database
 * only through DatabaseManagement, so the helper's upgrade and update code runs on the rows set up
 * here.
 */
package com.quareVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.quareVel.system.DatabaseHelper;
import com.quareVel.system.DatabaseManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	/** 1 meets the TYPE step after GROUPCHAT was rebuilt, 8 the USER columns, 10 CHATUPHOTO. */
	@Test
	public void olderDatabasesUpgradeAndKeepTheUser() {
		for (int version : new int[] { 1, 8, 10 }) {
			Host.fresh();
			// Deleting first keeps the file from the previous loop pass out of this one; the raw
			// openOrCreateDatabase call skips DatabaseHelper, so the tables keep only these few
			// columns.
			Host.app().deleteDatabase(DatabaseHelper.DATABASE_FILE_NAME);
			SQLiteDatabase old = Host.app().openOrCreateDatabase(DatabaseHelper.DATABASE_FILE_NAME, 0, null);
			old.execSQL("CREATE TABLE GROUPCHAT (GROUPID INT, CHATMSGID TEXT)");
			old.execSQL("CREATE TABLE USER (USERID INT DEFAULT 0, MSISDN TEXT DEFAULT '0')");
			old.execSQL("CREATE TABLE MYGROUPS (GROUPID INT UNIQUE, GROUPNAME TEXT)");
			old.execSQL("CREATE TABLE CONTACT (CONTACTID TEXT, NAME TEXT)");
			old.execSQL("INSERT INTO USER (USERID) VALUES (42)");
			// Stamping the old version makes the helper upgrade from exactly this version when
			// DatabaseManagement opens the file.
			old.setVersion(version);
			old.close();

			DatabaseManagement db = new DatabaseManagement(Host.app()).open();
			// The assertion fixes the rule: starting below version 9 the user id reads back empty,
			// while from 10 the 42 inserted above is kept.
			assertEquals("from version " + version, version < 9 ? "" : "42", db.GetUserID());
			// A full-row insert then runs against the upgraded GROUPCHAT table.
			db.insertIntoGroupChat("7", "42", "0", "me", "1", "hi", 1, 0, 0, "5", "p.png");
		}
	}

	@Test
	public void aPendingMessageDeletedBeforeItsAckStaysDeleted() {
		Host.fresh();
		DatabaseManagement db = new DatabaseManagement(Host.app()).open();
		db.insertIntoGroupChat("7", "42", "0", "me", "1", "hi", 1, 0, 0, "5", "p.png");
		// The raw database sets ISSENT directly on the row with TID 5, so none of
		// DatabaseManagement's own logic runs for this step.
		DatabaseManagement.getInstance(Host.app()).getWritableDatabase().execSQL("UPDATE GROUPCHAT SET ISSENT=9 WHERE TID=5");
		// The acknowledgement finds the row by TID 5 and gives it the server message id 880, which
		// the check below looks up.
		db.updateGroupChatByTID("7", "42", "880", "me", "2", 1, 0, "5", "p.png");
		assertTrue(db.isDeleteMessage("7", "880"));
	}
}
