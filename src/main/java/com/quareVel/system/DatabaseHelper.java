/*
 * Owns the app's SQLite file: it creates every table with CREATE TABLE IF NOT EXISTS and moves an
 * older file forward one version at a time. onUpgrade walks each version from the stored one up to
 * the new one. Each step may drop or widen some tables and then reruns onCreate, which builds only
 * the tables that are absent. A dropped table therefore comes back with the current columns and no
 * rows. addColumn lets a step add a column only when the table lacks it.
 */
package com.quareVel.system;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	// If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 14;

    public static final String DATABASE_FILE_NAME = "KliksDatabase.db";
    
	public DatabaseHelper(Context context) {
		// The null cursor factory makes SQLiteOpenHelper use its default cursors.
		super(context, DATABASE_FILE_NAME, null , DATABASE_VERSION);
	}
	
	 @Override
	    public void onCreate(SQLiteDatabase db) {
	        // Statements run in order. If one throws, the rest are skipped and the exception is
	        // discarded, so the caller sees success with some tables missing.
	        try {
	        	Log.d(this.getClass().getSimpleName(), "Calling this everytime when launching?");
	        	
	        	db.execSQL("CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT DEFAULT 'en_US');");
	            db.execSQL("CREATE TABLE IF NOT EXISTS SERVICE_PROVIDER (TELCO TEXT, TELCO_NAME TEXT)");

	        	db.execSQL("CREATE TABLE IF NOT EXISTS CONFIGURATION (SERVERURL TEXT, TIMEOUTDURATION INT, INVERTALDURATION INT)");

	            db.execSQL("CREATE TABLE IF NOT EXISTS USER (USERID INT DEFAULT 0, MSISDN TEXT DEFAULT '0', NUMBEROFATTEMPTS INT DEFAULT 0, LASTREQUESTCODETIME TEXT, CONFIRMATIONCODE TEXT,USERIMAGE TEXT,USERNAME TEXT, REGID TEXT, EMAIL TEXT,BIRTHDAY TEXT, COUNTRY TEXT DEFAULT 0, TELCO TEXT DEFAULT 0  )");

	            // GROUPID is UNIQUE, so inserting a second row for the same group fails.
	            db.execSQL("CREATE TABLE IF NOT EXISTS MYGROUPS (GROUPID INT UNIQUE, GROUPNAME TEXT, GROUPCOUNT INT,GROUPCHATROOMID INT, GROUPTYPE INT, UNREAD INT DEFAULT 0,ONOFF INT DEFAULT 1,SMS  INT DEFAULT 0, GROUPIMAGE TEXT , OWNERUID INT, SNIPPET TEXT, SNIPPETSENDER TEXT, LATESTCHATTIME INT DEFAULT 0)");
	            db.execSQL("CREATE TABLE IF NOT EXISTS MEMBERLIST (GROUPID INT,USERID INT DEFAULT 0, NAME TEXT, MSISDN TEXT, STATUS TEXT,USERIMAGE TEXT)");
	            db.execSQL("CREATE TABLE IF NOT EXISTS GROUPCHAT (GROUPID INT, CHATUID INT, CHATMSGID TEXT, CHATNAME TEXT, CHATTIME TEXT, CHATMESSAGE TEXT, ISSENDER INT DEFAULT 0, ISSENT INT DEFAULT 0, TYPE INT DEFAULT 0, TID INT, CHATUPHOTO TEXT DEFAULT 0)");
	            
	            db.execSQL("CREATE TABLE IF NOT EXISTS GROUPSETTING (GROUPID INT, STATUS TEXT DEFAULT 1, SMSRECEIVE TEXT DEFAULT 0)");
	            db.execSQL("CREATE TABLE IF NOT EXISTS SCHEDULEMESSAGE (GROUPID INT, SCHEDULEID INT, TITLE TEXT, MESSAGE TEXT, TIME TEXT, OCCURRENCE TEXT)");
	            db.execSQL("CREATE TABLE IF NOT EXISTS CONTACT(CONTACTID TEXT, NAME TEXT,PHONE TEXT, ISKLIKS INT DEFAULT 0, PHOTO TEXT DEFAULT 0)");
	            
	            db.execSQL("CREATE TABLE IF NOT EXISTS NEWSFEED(TITLE TEXT, IMAGE TEXT,TYPE TEXT, TYPECONTENT TEXT)");
	            db.execSQL("CREATE TABLE IF NOT EXISTS NEWSFEEDV2(FEEDID INT, TITLE TEXT, IMAGE TEXT, URL TEXT, TYPE TEXT, POSTDATE TEXT)");
	            
	            // INTEGER PRIMARY KEY makes FEEDID the rowid alias, so inserting a null FEEDID
	            // assigns the next id.
	            db.execSQL("CREATE TABLE IF NOT EXISTS TFEED(FEEDID INTEGER PRIMARY KEY, FEEDERID INT, TNAME TEXT, TALIAS TEXT, PICT TEXT, FEEDTEXT TEXT, TCREATEDATE TEXT, TCATEGORY TEXT)");
	            
	            db.execSQL("CREATE TABLE IF NOT EXISTS UPDATES_PENDING(UPDATE_NOTIFICATION INT, UPDATE_PARAMETERS TEXT)");
	            db.execSQL("CREATE TABLE IF NOT EXISTS UPDATES_REFERENCE(SECRET_CODE INT, UPDATE_NOTIFICATION TEXT)");
	            
	            
	            /** Football Prediction Games **/
	            db.execSQL("CREATE TABLE IF NOT EXISTS PREDICTION_HISTORY(MATCHID INT, MATCH_TITLE TEXT, TEAM_A TEXT, TEAM_B TEXT, TEAM_COLOR_A TEXT, TEAM_COLOR_B TEXT, PREDICT_SCORE TEXT, PREDICT_STATUS TEXT, PREDICT_DATETIME TEXT, FINAL_SCORE TEXT)");
	        	db.execSQL("CREATE TABLE IF NOT EXISTS CLIQUE_POINTS(POINTS INT, LATESTDAILYREWARDED INT)");
	        	
	        	db.execSQL("CREATE TABLE IF NOT EXISTS MATCHES(LEAGUEID INT,LEAGUE TEXT, MATCHID INT, MATCHTITLE TEXT, TEAMNAMEA TEXT, TEAMNAMEB TEXT, JERSEYTEAMA TEXT, JERSEYTEAMB TEXT, MATCHDATE TEXT, FINALSCORE TEXT)");
	        	
	        	db.execSQL("CREATE TABLE IF NOT EXISTS TOPWINNERS(WINNERID INT,WINNERNAME TEXT, LASTUPDATEDDATE TEXT)");
	            
	            Log.d(this.getClass().getSimpleName(), "DB Created");
	        }
	        catch (Exception e) {}
	    }
	 
	    public void drop(SQLiteDatabase db, String tableName) {
	        // tableName is placed into the SQL as is, so it must be a bare table name.
	        db.execSQL("DROP TABLE IF EXISTS " + tableName);
	    }
	    
	    /**
	     * Drops only the tables named below, and any failure silently ends the sequence. Unlisted
	     * tables such as CONTACT and the feed tables keep their rows.
	     */
	    public void dropAllTables(SQLiteDatabase db) {
	        try {
	            db.execSQL("DROP TABLE IF EXISTS SERVICE_PROVIDER");
	            db.execSQL("DROP TABLE IF EXISTS CONFIGURATION");
	            db.execSQL("DROP TABLE IF EXISTS USER");
	            db.execSQL("DROP TABLE IF EXISTS MYGROUP");
	            db.execSQL("DROP TABLE IF EXISTS MEMBERLIST");
	            db.execSQL("DROP TABLE IF EXISTS GROUPCHAT");
	            db.execSQL("DROP TABLE IF EXISTS GROUPSETTING");
	            db.execSQL("DROP TABLE IF EXISTS SCHEDULEMESSAGE");
	        }
	        catch(Exception e) {}
	    }
	    
	    private void addColumn(SQLiteDatabase db, String table, String column, String definition) {
	        // LIMIT 0 returns no rows but still carries the table's column names. The table must
	        // exist, or rawQuery throws.
	        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
	        // getColumnIndex gives -1 for an absent column, and only then does ALTER run, so
	        // repeating a step does not fail on a duplicate column.
	        boolean missing = cursor.getColumnIndex(column) < 0;
	        cursor.close();
	        if (missing)
	            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + definition);
	    }
	    
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	Log.d("TY20150703", "oldVersion/curVer = "+oldVersion);
	    	Log.d("TY20150703", "newVersion = "+newVersion);
	    	
	    	int curVer = oldVersion;
	        // Each pass applies the step that leads to version curVer + 1. For example, a
	        // version-11 file opened at version 14 runs cases 12, 13 and 14 in that order.
	        for (; curVer < newVersion; curVer++)
	        {
	        	switch(curVer + 1)
	        	{
	        		// Steps 2 and 3 empty the listed tables and rebuild them. onCreate then adds
	        		// any table still missing.
	        		case 2 : dropAllTables(db); onCreate(db); break;
	        		case 3 : dropAllTables(db); onCreate(db); break;
	        		// Only tables that are missing get created, and existing tables keep their
	        		// rows and columns.
	        		case 4 : onCreate(db); break;
	        		// MYGROUPS is dropped so that onCreate rebuilds it with the current columns,
	        		// and its rows are lost.
	        		case 5 : db.execSQL("DROP TABLE IF EXISTS MYGROUPS"); onCreate(db); break;
	        		case 6 : db.execSQL("DROP TABLE IF EXISTS MYGROUPS"); db.execSQL("DROP TABLE IF EXISTS CONTACT"); db.execSQL("DROP TABLE IF EXISTS USER"); onCreate(db); break;
	        		case 7 : onCreate(db); break;
	        		// ALTER fills existing rows with DEFAULT 1, while rows in a table built by
	        		// onCreate default to 0. addColumn skips a column that an earlier step's
	        		// onCreate already built into the table.
	        		case 8 : addColumn(db, "GROUPCHAT", "TYPE", "INT DEFAULT 1"); onCreate(db); break;
	        		// USER is rebuilt with every current column, so the later addColumn calls on
	        		// USER find them present and skip them.
	        		case 9 : db.execSQL("DROP TABLE IF EXISTS USER"); onCreate(db); break;
	        		case 10 : db.execSQL("DROP TABLE IF EXISTS MEMBERLIST"); onCreate(db); break;
	        		case 11 : db.execSQL("DROP TABLE IF EXISTS GROUPCHAT"); onCreate(db); break;
	        		// Adds columns that older tables lack, then onCreate adds any missing tables.
	        		// For example, a USER table rebuilt at step 9 already has COUNTRY and TELCO,
	        		// so both calls do nothing.
	        		case 12 : addColumn(db, "MYGROUPS", "LATESTCHATTIME", "INT DEFAULT 0"); addColumn(db, "USER", "COUNTRY", "TEXT DEFAULT 0"); addColumn(db, "USER", "TELCO", "TEXT DEFAULT 0"); onCreate(db); break;
	        		case 13 : addColumn(db, "CONTACT", "PHOTO", "TEXT DEFAULT 0"); onCreate(db); break;
	        		case 14 : addColumn(db, "GROUPCHAT", "CHATUPHOTO", "TEXT DEFAULT 0"); onCreate(db); break;
	        	}
	        }
	    }
}
