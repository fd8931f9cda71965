/*
 * Stores and reads this Android app's local SQLite data: the user record, joined groups and their
 * members, group chat messages, schedules, contacts, news feeds, match predictions, points and
 * winners. Every instance shares one static DatabaseHelper; open() takes a writable SQLiteDatabase
 * from it into the db field, so open() must run before any other method, and close() closes that
 * shared helper for all instances. Tables such as NEWSFEEDV2, PREDICTION_HISTORY, CLIQUE_POINTS,
 * MATCHES and TOPWINNERS are created on demand with CREATE TABLE IF NOT EXISTS inside the methods
 * that use them. Methods that return a Cursor hand it to the caller, who must close it.
 */
package com.quareVel.system;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManagement {

	/**
	 * Shared by every instance because it is static; created once by getInstance and then reused,
	 * so close() on any instance acts on the helper all instances use.
	 */
	private static DatabaseHelper dbHelper;
	private final Context ourContext;
	/**
	 * Stays null until open() succeeds; every query and update below dereferences it, so calling
	 * them first throws NullPointerException.
	 */
	private SQLiteDatabase db;

	public DatabaseManagement(Context context) {
		ourContext = context;

	}

	/**
	 * The first call builds the helper from the application context rather than the given context;
	 * later calls return that same helper and ignore ctx.
	 */
	public static DatabaseHelper getInstance(Context ctx) {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(ctx.getApplicationContext());
		}
		return dbHelper;
	}

	/**
	 * Takes the shared helper and its writable database; if that throws, the catch block calls
	 * getWritableDatabase once more, and an exception there propagates to the caller. Returns this
	 * so construction and opening can be chained.
	 */
	public DatabaseManagement open() {
		try {
			dbHelper = getInstance(ourContext);
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			if (dbHelper == null)
				dbHelper = getInstance(ourContext);

			db = dbHelper.getWritableDatabase();
		}
		return this;
	}

	public void close() {
		// Only the helper is closed; the db field still holds its old reference, so open() must be
		// called again before further use.
		dbHelper.close();
	}
	
	/**
	 * Reads USERID from every USER row. The empty selection, grouping and ordering strings add no
	 * clause, and the loop overwrites the result on each row, so the value from the last row the
	 * cursor returns wins; an empty table gives "".
	 */
	public String GetUserID() {
		
		String UserID = "";
		
		Cursor cursor = db.query("USER",
				new String[] { "USERID" }, "", null, "", "", "");
		
		
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

		
				UserID = cursor.getString(cursor.getColumnIndex("USERID"));
				
			}
			cursor.close();
		
			Log.d("UserID Inside",UserID);
		return UserID;
	}
	/**
	 * Same last-row rule as GetUserID, for MSISDN; "" when USER has no rows.
	 */
	public String getUserMSISDN(){
		String msisdn="";
		Cursor cursor = db.query("USER",
				new String[] { "MSISDN" }, "", null, "", "", "");
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

			msisdn = cursor.getString(cursor.getColumnIndex("MSISDN"));

		}
		cursor.close();
    return msisdn;		
		
	}
	/**
	 * Same last-row rule as GetUserID, for USERNAME; "" when USER has no rows.
	 */
	public String getUserName(){
		String userName="";
		Cursor cursor = db.query("USER",
				new String[] { "USERNAME" }, "", null, "", "", "");
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

			userName = cursor.getString(cursor.getColumnIndex("USERNAME"));

		}
		cursor.close();
    return userName;		
		
	}
	/**
	 * Same last-row rule as GetUserID, for REGID; "" when USER has no rows.
	 */
	public String getRegID(){
		String regID="";
		Cursor cursor = db.query("USER",
				new String[] { "REGID" }, "", null, "", "", "");
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

			regID = cursor.getString(cursor.getColumnIndex("REGID"));

		}
		cursor.close();
    return regID;		
		
	}	

	/**
	 * Inserts a user row with "0" in every listed column. USERID "0" is the key that updateUserID,
	 * setNumberOfAttempts and reRegister match on, so this must run before them. Each call inserts
	 * another row; the getters then read whichever row comes last.
	 */
	public void initializeUser() {
		ContentValues cv = new ContentValues();
		cv.put("USERID", "0");
		cv.put("CONFIRMATIONCODE", "0");
		cv.put("MSISDN", "0");
		cv.put("NUMBEROFATTEMPTS", "0");
		cv.put("LASTREQUESTCODETIME", "0");
		cv.put("COUNTRY", "0");
		cv.put("TELCO", "0");

		db.insert("USER", null, cv);
	}
	public void setRegID(String userId,String regID) {
		ContentValues cv = new ContentValues();
		cv.put("REGID", regID);
	

		// A userId that matches no row changes nothing and raises no error.
		db.update("USER", cv, "USERID=?", new String[] { userId });
	}	
	public void updateUserConfirmationCode(String userId,String confirmationCode,String msisdn,String lastRequestCodeTime,String country,String telco) {
		ContentValues cv = new ContentValues();
		cv.put("CONFIRMATIONCODE", confirmationCode);
		cv.put("MSISDN", msisdn);
		cv.put("LASTREQUESTCODETIME", lastRequestCodeTime);
		cv.put("COUNTRY", country);
		cv.put("TELCO", telco);

		db.update("USER", cv, "USERID=?", new String[] { userId });
	}
	
	/**
	 * Rewrites USERID on rows whose USERID is still "0". Once this has run, setNumberOfAttempts
	 * and reRegister, which also match "0", no longer reach that row.
	 */
	public void updateUserID(String userId) {
			ContentValues cv = new ContentValues();
			cv.put("USERID", userId);
		

			db.update("USER", cv, "USERID=?", new String[] { "0" });
	}
	
	public void updateUserName(String userId,String userName) {
			ContentValues cv = new ContentValues();
			cv.put("USERNAME", userName);
		

			db.update("USER", cv, "USERID=?", new String[] { userId });
	}	
	public void updateUserEmail(String userId,String userEmail) {
			ContentValues cv = new ContentValues();
			cv.put("EMAIL", userEmail);
		

			db.update("USER", cv, "USERID=?", new String[] { userId });
	}	
	public void updateUserBirthday(String userId,String userBirthday) {
			ContentValues cv = new ContentValues();
			cv.put("BIRTHDAY", userBirthday);
		

			db.update("USER", cv, "USERID=?", new String[] { userId });
	}
	
	
	public void updateUserPhoto(String userId,String userPhoto) {
			ContentValues cv = new ContentValues();
			cv.put("USERIMAGE", userPhoto);
		

			db.update("USER", cv, "USERID=?", new String[] { userId });
	}	
	
	
	/**
	 * Same last-row read as GetUserID, but the default is "0", so an empty table still yields a
	 * number.
	 */
	public String getNumberOfAttempts() {
		 String numberOfAttempts="0";
			Cursor cursor = db.query("USER",
					new String[] { "NUMBEROFATTEMPTS" }, "", null, "", "", "");
			
			
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				
					numberOfAttempts = cursor.getString(cursor.getColumnIndex("NUMBEROFATTEMPTS"));
				}
				cursor.close();
				Log.d("numberOfAttempts Get",numberOfAttempts);
			
		return numberOfAttempts;
	}
	/**
	 * Read, increment, write: a stored "2" becomes "3". Integer.valueOf throws
	 * NumberFormatException if the stored value is not an integer string. The write only reaches
	 * the row whose USERID is still "0".
	 */
	public void setNumberOfAttempts() {

		ContentValues cv = new ContentValues();
		 String numberOfAttempts = getNumberOfAttempts();
			numberOfAttempts=String.valueOf((Integer.valueOf(numberOfAttempts)+1));
			Log.d("numberOfAttempts Set",numberOfAttempts);

		cv.put("NUMBEROFATTEMPTS", numberOfAttempts);
		
		db.update("USER", cv, "USERID=?", new String[] {"0"});
		}
	
	

	/**
	 * Clears MSISDN back to "0" on the row whose USERID is still "0"; other columns are left as
	 * they were.
	 */
	public void reRegister() {

		ContentValues cv = new ContentValues();
		cv.put("MSISDN", "0");
		
		db.update("USER", cv, "USERID=?", new String[] {"0"});
		}
	
    /**
     * The cursor is moved to its first row before it is returned. On an empty table moveToFirst
     * returns false, so the caller must check the position before reading. The caller closes the
     * cursor.
     */
    public Cursor getUser()
    {
    	Cursor cursor= db.rawQuery("SELECT * FROM USER",null);
    	if (cursor != null) {
            cursor.moveToFirst();
        }           
        return cursor; 

    }
    
	/**
	 * No check for an existing GROUPID. Inserting the same id twice leaves two rows, and every
	 * GROUPID-keyed update and delete below then acts on both.
	 */
	public void insertIntoMyGroups(int groupId, String groupName, int groupCount, int groupType,int unread,int onoff,int groupChatRoomID,int SMS, String groupImage, int ownerID, int latestChatTime) {
		
		ContentValues cv = new ContentValues();
		cv.put("GROUPID", groupId);
		cv.put("GROUPNAME", groupName);
		cv.put("GROUPCOUNT", groupCount);
		cv.put("GROUPTYPE", groupType);
		cv.put("UNREAD", unread);
		cv.put("ONOFF", onoff);
		cv.put("GROUPCHATROOMID", groupChatRoomID);
		cv.put("SMS", SMS);
		cv.put("GROUPIMAGE", groupImage);
		cv.put("OWNERUID", ownerID);
		cv.put("LATESTCHATTIME", latestChatTime);
		db.insert("MYGROUPS", null, cv);
	}
	
	/**
	 * Leaves UNREAD and GROUPTYPE unchanged, so a refresh of group details keeps the unread count.
	 * Rows are matched by GROUPID only.
	 */
	public void updateMyGroups(String groupId, String groupName, String groupCount,int onoff,int groupChatRoomID,int SMS, String groupImage, int ownerID,int latestChatTime) {
		
		ContentValues cv = new ContentValues();
		cv.put("GROUPNAME", groupName);
		cv.put("GROUPCOUNT", groupCount);
		cv.put("ONOFF", onoff);
		cv.put("GROUPCHATROOMID", groupChatRoomID);
		cv.put("SMS", SMS);
		cv.put("GROUPIMAGE", groupImage);
		cv.put("OWNERUID", ownerID);
		cv.put("SMS", SMS);
		cv.put("GROUPIMAGE", groupImage);
		cv.put("OWNERUID", ownerID);
		cv.put("LATESTCHATTIME", latestChatTime);

		db.update("MYGROUPS", cv, "GROUPID=?", new String[] { groupId });
	}
	public void updateMyGroupsLatestChatTime(String groupId,int latestChatTime) {
		
		ContentValues cv = new ContentValues();
		
		cv.put("LATESTCHATTIME", latestChatTime);

		db.update("MYGROUPS", cv, "GROUPID=?", new String[] { groupId });
	}	
	
	public void updateMyGroupsName(String groupId,String groupName) {
		
		ContentValues cv = new ContentValues();
		
		cv.put("GROUPNAME", groupName);

		db.update("MYGROUPS", cv, "GROUPID=?", new String[] { groupId });
	}
	public void updateMyGroupsPhoto(String groupId,String groupPhoto) {
		
		ContentValues cv = new ContentValues();
		
		cv.put("GROUPIMAGE", groupPhoto);

		db.update("MYGROUPS", cv, "GROUPID=?", new String[] { groupId });
	}	
	
    /**
     * Sets UNREAD to zero for the group; pairs with incUnreadMsg and increaseUnReadByGrouID, which
     * raise it.
     */
    public void resetUnreadMsg(String groupId)
    {
		ContentValues cv = new ContentValues();
		cv.put("UNREAD", "0");

		db.update("MYGROUPS", cv, "GROUPID=?", new String[] { groupId });

    }	
	
    public void updateChatRoomID(String groupId,int chatroomid)
    {
		ContentValues cv = new ContentValues();
		cv.put("GROUPCHATROOMID", chatroomid);

		db.update("MYGROUPS", cv, "GROUPID=?", new String[] { groupId });

    }
    /**
     * Replaces the count outright, unlike the two increment methods below.
     */
    public void updateUnreadMsg(String groupId, int unread) {
		ContentValues cv = new ContentValues();
		cv.put("UNREAD", unread);

		db.update("MYGROUPS", cv, "GROUPID=?", new String[] { groupId });

    }
    /**
     * Read, add one, write back: a stored 4 becomes "5". With no matching group, unread stays "0"
     * and the update touches no row. A stored value that is not an integer string makes
     * Integer.valueOf throw.
     */
    public void incUnreadMsg(String groupId) {
    	String unread="0";
		Cursor cursor = db.query("MYGROUPS",
				new String[] {"UNREAD" }, "GROUPID=?", new String[] { String.valueOf(groupId) }, "", "", "");
		
		
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			
				unread = cursor.getString(cursor.getColumnIndex("UNREAD"));
				
			}
			cursor.close();
		String newUnread=String.valueOf((Integer.valueOf(unread)+1));
		ContentValues cv = new ContentValues();
		cv.put("UNREAD", newUnread);

		db.update("MYGROUPS", cv, "GROUPID=?", new String[] { groupId });

    }	
    /**
     * True when at least one row has this GROUPID and ONOFF equal to 1; the loop only sets the
     * flag, so the row count beyond one does not matter.
     */
    public boolean isOnlineGroup(String groupId) {

    	boolean isOnlineGroup=false;
    	Cursor cursor= db.rawQuery("SELECT * FROM MYGROUPS WHERE GROUPID=? AND ONOFF=1",new String[]{groupId});
    	
    	
    	for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				isOnlineGroup = true;

		}
		cursor.close();
    	
    	return isOnlineGroup;
    }
    /**
     * True when any MYGROUPS row has this GROUPID, whatever its ONOFF value.
     */
    public boolean isInGroup(String groupId) {

    	boolean isInGroup=false;
    	Cursor cursor= db.rawQuery("SELECT * FROM MYGROUPS WHERE GROUPID=?",new String[]{groupId});
    	
    	
    	for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				isInGroup = true;

		}
		cursor.close();
    	
    	return isInGroup;
    }    
    /**
     * Does the increment inside one SQL statement, so nothing is read into Java first; a missing
     * group updates zero rows.
     */
    public void increaseUnReadByGrouID(String groupId) {
    	
    	String query ="update MYGROUPS set UNREAD = UNREAD+1 where GROUPID = ?";
    	db.execSQL(query, new Object[] { groupId });
    	
    }
    
    public void deleteGroup(String groupId)
    {
    	db.delete("MYGROUPS", "GROUPID=?", new String[] { groupId });
    	
    }
    
    /**
     * Deletes every group whose id is not in the comma-separated list. Entries are trimmed, blanks
     * are dropped, and each id gets its own "?" placeholder: "3, 7,,9" gives ids [3, 7, 9] and
     * "not in (?,?,?)". If no ids remain, the list is empty, and SQLite treats NOT IN () as true
     * for every row, so all groups are deleted.
     */
    public void deleteNotInGroup(String groupIdList) {
    	
    	List<String> ids = new ArrayList<String>();
    	for (String id : groupIdList.split(",")) {
    		String trimmed = id.trim();
    		if (trimmed.length() > 0) {
    			ids.add(trimmed);
    		}
    	}
    	StringBuilder placeholders = new StringBuilder();
    	for (int i = 0; i < ids.size(); i++) {
    		if (i > 0) {
    			placeholders.append(",");
    		}
    		placeholders.append("?");
    	}
    	String query ="delete from MYGROUPS where GROUPID not in ("+placeholders+")";
    	db.execSQL(query, ids.toArray());
    	
    }
    /**
     * Removes the row itself, while isDeleteMessage looks for rows still present with ISSENT 9.
     */
    public void deleteMessage(String groupId, String chatMessageID)
    {
    	db.delete("GROUPCHAT", "GROUPID=? AND CHATMSGID=?", new String[] { groupId,chatMessageID });
    	
    }
    /**
     * True when the message exists in the group with ISSENT 9. The 9-argument updateGroupChat uses
     * this to decide whether to overwrite ISSENT.
     */
    public boolean isDeleteMessage(String groupId, String chatMessageID) {

    	boolean isDeleteMessage=false;
    	Cursor cursor= db.rawQuery("SELECT * FROM GROUPCHAT WHERE GROUPID=? AND CHATMSGID=? AND ISSENT=9",
    			new String[]{groupId,chatMessageID});
    	for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
    		isDeleteMessage = true;
    		
		}
		cursor.close();
    	
    	return isDeleteMessage;
    }
    
    public void deleteAllFromMyGroups()
    {
    	db.delete("MYGROUPS", null,null);
    }
    
    /**
     * Groups with higher UNREAD come first; ties go to the latest LATESTCHATTIME, then to
     * GROUPNAME ignoring case. For example, a group with 3 unread lists above one with 0 unread
     * even if the second had a newer chat. The cursor is returned unpositioned.
     */
    public Cursor getAllFromMyGroups() {
        Cursor cursor= db.rawQuery("SELECT * FROM MYGROUPS ORDER BY UNREAD DESC, LATESTCHATTIME DESC, GROUPNAME COLLATE NOCASE ASC"
        				,null);
        return cursor; 

	}
    /**
     * Same as getAllFromMyGroups without the unread sort, so ordering is by recency and then name.
     */
    public Cursor getAllFromMyGroupsASC() {
        Cursor cursor= db.rawQuery("SELECT * FROM MYGROUPS ORDER BY LATESTCHATTIME DESC, GROUPNAME COLLATE NOCASE ASC"
        				,null);
        return cursor; 

	}  	
    
    /**
     * Like getAllFromMyGroupsASC but only groups with ONOFF equal to 1, the flag updateGroupOnOff
     * writes.
     */
    public Cursor getAllOnlineFromMyGroupsASC() {
        Cursor cursor= db.rawQuery("SELECT * FROM MYGROUPS WHERE ONOFF=1 ORDER BY LATESTCHATTIME DESC, GROUPNAME COLLATE NOCASE ASC"
        				,null);
        return cursor; 

	}      
    
	/**
	 * Returns all rows for the GROUPID; more than one appears if insertIntoMyGroups was called
	 * twice for the same id.
	 */
	public Cursor getMyGroups(String groupId) {
		Cursor cursor= db.rawQuery("SELECT * FROM MYGROUPS WHERE GROUPID=?" ,new String[]{groupId});
	
	return cursor;

}

	/**
	 * No duplicate check; updateMemberList can be used first to see whether the member already
	 * exists.
	 */
	public void insertIntoMemberList(String groupId, String memberName,String memberMSISDN, String memberStatus, String memberPhoto, String memberUserId ) {

		ContentValues cv = new ContentValues();
		cv.put("GROUPID", groupId);
		cv.put("USERID", memberUserId);
		cv.put("USERIMAGE", memberPhoto);
		cv.put("NAME", memberName);
		cv.put("MSISDN", memberMSISDN);
		cv.put("STATUS", memberStatus);

		db.insert("MEMBERLIST", null, cv);
		
	}
		
		/**
		 * Returns the number of rows changed. A row must match group, user id and MSISDN together,
		 * so 0 means no member matched all three; NAME, USERIMAGE and STATUS are the only columns
		 * written.
		 */
		public long updateMemberList(String groupId,String memberName,String memberMSISDN, String memberStatus, String memberPhoto, String memberUserId ) {

			ContentValues cv = new ContentValues();
			cv.put("USERIMAGE", memberPhoto);
			cv.put("NAME", memberName);
			cv.put("STATUS", memberStatus);

			return db.update("MEMBERLIST", cv, "GROUPID=? AND USERID=? AND MSISDN=?", new String[] { groupId, memberUserId,memberMSISDN });
			
		}	
    
    
    /**
     * The int id is placed directly into the SQL text; every member of the group is returned in
     * table order.
     */
    public Cursor getAllFromMemberList(int groupId) {
       Cursor cursor= db.rawQuery("SELECT * FROM MEMBERLIST WHERE GROUPID = "+groupId ,null);
	
	return cursor;

}
    
    /**
     * Counts by loading every member row of the group and reading getCount, then closes the
     * cursor.
     */
    public int getMemberCount(int groupId) {
    	
        Cursor cursor= db.rawQuery("SELECT * FROM MEMBERLIST WHERE GROUPID = "+groupId ,null);
        int count = cursor.getCount();
        cursor.close();
        return count;
     }    
    
    /**
     * Pages through a group's members: limit 20 with offset 40 returns the 41st to 60th rows.
     * There is no ORDER BY, so pages follow the table's own row order.
     */
    public Cursor getAllFromMemberListDynamicly(int groupId,int limit,int offset) {
        Cursor cursor= db.rawQuery("SELECT * FROM MEMBERLIST WHERE GROUPID = "+groupId+" LIMIT "+limit+" OFFSET "+offset ,null);
 	
 	return cursor;

 }    
    
	
	
    /**
     * LIKE with % on both sides matches MSISDN as a substring: "12345" also deletes a member
     * stored as "6012345". A % or _ inside msisdn also acts as a LIKE wildcard.
     */
    public void deleteMemberByMobileno(String groupId, String msisdn)
    {
    	db.delete("MEMBERLIST", "GROUPID=? AND MSISDN like ?", new String[] { groupId,"%"+msisdn+"%" });
    	
    }
	
    public void deleteMemberList(String groupId)
    {
    	db.delete("MEMBERLIST", "GROUPID=?", new String[] { groupId });
    	
    }
	/**
	 * Each call inserts a new GROUPSETTING row with no duplicate check; the update methods then
	 * change every row with that GROUPID.
	 */
	public void insertIntoGroupSetting(String groupId, String status,String receiveSMS) {
		
		ContentValues cv = new ContentValues();
		cv.put("GROUPID", groupId);
		cv.put("STATUS", status );
		cv.put("SMSRECEIVE", receiveSMS);
		
		db.insert("GROUPSETTING", null, cv);
	}
	
	public void updateGroupSetting(String groupId, String status,String receiveSMS) {
		
		ContentValues cv = new ContentValues();
		cv.put("STATUS", status);
		cv.put("SMSRECEIVE", receiveSMS);
		
		db.update("GROUPSETTING", cv, "GROUPID=?", new String[] { groupId });
	}
	
	/**
	 * Writes only STATUS, leaving SMSRECEIVE as it was; updateGroupSettingStatus performs the same
	 * write.
	 */
	public void updateGroupStatusSetting(String groupId, String status) {
		
		ContentValues cv = new ContentValues();
		cv.put("STATUS", status);
		
		db.update("GROUPSETTING", cv, "GROUPID=?", new String[] { groupId });
	}	
	
    /**
     * Writes ONOFF on MYGROUPS, not GROUPSETTING; isOnlineGroup and getAllOnlineFromMyGroupsASC
     * treat the value 1 as on.
     */
    public void updateGroupOnOff(String groupId, String status)
    {
		ContentValues cv = new ContentValues();
		cv.put("ONOFF", status);
		
		db.update("MYGROUPS", cv, "GROUPID=?", new String[] {groupId });
    }	
    
    /**
     * Writes the SMS column of MYGROUPS for the group.
     */
    public void updateGroupSMS(String groupId, String status)
    {
		ContentValues cv = new ContentValues();
		cv.put("SMS", status);

		db.update("MYGROUPS", cv, "GROUPID=?", new String[] {groupId });
    }	    
	
	
	public void updateGroupSettingStatus(String groupId, String status) {
		
		ContentValues cv = new ContentValues();
		cv.put("STATUS", status);
		
		db.update("GROUPSETTING", cv, "GROUPID=?", new String[] { groupId });
	}	
	
	/**
	 * The int id is written straight into the SQL; the cursor is returned unpositioned.
	 */
	public Cursor getGroupSetting(int groupId) {
		Cursor cursor= db.rawQuery("SELECT * FROM GROUPSETTING WHERE GROUPID = "+groupId ,null);

		return cursor;

	}	
	
    /**
     * Only messages still at ISSENT 0 whose CHATTIME compares below date are changed to 2; with
     * date "1000", a row at CHATTIME 900 and ISSENT 0 becomes 2, while rows already at 1 or 9 stay
     * as they are.
     */
    public void resetSendingMsg(String groupId, String date)
    {
		ContentValues cv = new ContentValues();
		cv.put("ISSENT", "2");

		
		db.update("GROUPCHAT", cv, "GROUPID=? and CHATTIME<? and ISSENT=0",new String[] { groupId,date });
    }		
	
	/**
	 * Stores the TID that getNextTIDFromGroupChat reads the maximum of, and that the TID-based
	 * updates below use to find this row again.
	 */
	public void insertIntoGroupChat(String groupId, String chatUID, String chatmsgid,String chatName, String chatTime, String chatMessage, int isSender, int isSent,int type,String tid,
			String userphoto) {
		
		ContentValues cv = new ContentValues();
		Log.d("insert group chat", "insert tid="+tid+"&chatmsgid="+chatmsgid);
		cv.put("GROUPID", groupId);
		cv.put("CHATUID", chatUID);
		cv.put("CHATMSGID", chatmsgid);
		cv.put("CHATNAME", chatName);
		cv.put("CHATTIME", chatTime);
		cv.put("CHATMESSAGE", chatMessage);
		cv.put("ISSENDER", isSender);
		cv.put("ISSENT", isSent);
		cv.put("TYPE", type);
		cv.put("TID", tid);
		cv.put("CHATUPHOTO", userphoto);
		
		db.insert("GROUPCHAT", null, cv);
	}
	
	
	/**
	 * Matches on group, sender and message id together and always writes ISSENT, even on a row
	 * marked 9; the 9-argument overload below keeps that mark.
	 */
	public void updateGroupChat(String groupId, String chatUID, String chatmsgid,String chatName, String chatTime, int isSent) {
		
		ContentValues cv = new ContentValues();
		cv.put("CHATNAME", chatName);
		cv.put("CHATTIME", chatTime);
		cv.put("ISSENT", isSent);
		
		db.update("GROUPCHAT", cv, "GROUPID=? AND CHATUID=? AND CHATMSGID=?", new String[] { groupId,chatUID,chatmsgid });
	}
	
	/**
	 * Stores the snippet text and its sender on the group row.
	 */
	public void updateGroupSnippet(String groupId, String snippet,String snippetSender) {
		
		ContentValues cv = new ContentValues();
		cv.put("SNIPPET", snippet);
		cv.put("SNIPPETSENDER", snippetSender);
		db.update("MYGROUPS", cv, "GROUPID=?", new String[] { groupId });
	}
	
	/**
	 * Returns OWNERUID of the last matching row, or 0 when the group is not stored.
	 */
	public int getGroupOwnerID(String groupId) {
		
		int owner_id=0;
		
		Cursor cursor= db.rawQuery("SELECT * FROM MYGROUPS WHERE GROUPID=?",new String[]{groupId});
		
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

			owner_id = cursor.getInt(cursor.getColumnIndex("OWNERUID"));

	}
	cursor.close();
		return owner_id;
	}

	/**
	 * Matches only on group and message id, and may overwrite CHATUID with the given sender. The
	 * isDeleteMessage check is a separate query that runs before this update.
	 */
	public void updateGroupChat(String groupId, String chatUID, String chatmsgid,String chatName, String chatTime, int isSent,int type,
			String tid,String userphoto) {
		
		ContentValues cv = new ContentValues();
		cv.put("CHATNAME", chatName);
		cv.put("CHATUID", chatUID);
		cv.put("CHATTIME", chatTime);
		cv.put("TYPE", type);
		cv.put("TID", tid);
		cv.put("CHATUPHOTO", userphoto);
		// a deleted message (ISSENT=9) keeps its status
		if (!isDeleteMessage(groupId,chatmsgid))
		{
			cv.put("ISSENT", isSent);
		}
		db.update("GROUPCHAT", cv, "GROUPID=? AND CHATMSGID=?", new String[] { groupId,chatmsgid });
	}
	
	/**
	 * Finds the message by group, TID and sender, and can also change its CHATMSGID. The deletion
	 * check looks up that same row, whatever CHATMSGID it had before.
	 */
	public void updateGroupChatByTID(String groupId, String chatUID, String chatmsgid,String chatName, String chatTime, int isSent,int type, String tid,
			String userphoto) {
		
		ContentValues cv = new ContentValues();
		cv.put("CHATNAME", chatName);
		cv.put("CHATUID", chatUID);
		cv.put("CHATTIME", chatTime);
		cv.put("TYPE", type);
		cv.put("CHATMSGID", chatmsgid);
		cv.put("TID", tid);
		cv.put("CHATUPHOTO", userphoto);
		
		// a deleted message (ISSENT=9) keeps its status
		Cursor deleted = db.rawQuery("SELECT * FROM GROUPCHAT WHERE GROUPID=? AND TID=? AND CHATUID = ? AND ISSENT=9",
				new String[] { groupId,tid,chatUID });
		if (deleted.getCount() == 0)
		{
			cv.put("ISSENT", isSent);
		}
		deleted.close();
		db.update("GROUPCHAT", cv, "GROUPID=? AND TID=? AND CHATUID = ?", new String[] { groupId,tid,chatUID });
	}
	
	/**
	 * Finds the row by group, TID and sender, and replaces its CHATMSGID and ISSENT. Unlike
	 * updateGroupChatByTID, ISSENT is written even if the row is marked 9.
	 */
	public void updateChatIDGroupChat(String groupId, String chatmsgid,String transID, int isSent,String userId) {
		
		ContentValues cv = new ContentValues();
		cv.put("CHATMSGID", chatmsgid);
		cv.put("ISSENT", isSent);
		
		db.update("GROUPCHAT", cv,"GROUPID=? AND TID=? AND CHATUID = ?", new String[] { groupId,transID,userId });
	}
	
	/**
	 * Uses the same group, TID and sender key as updateChatIDGroupChat, but changes only CHATTIME.
	 */
	public void updateChatTimeGroupChat(String groupId,String transID,String chatmsgtime, String userId) {
		
		ContentValues cv = new ContentValues();
		cv.put("CHATTIME", chatmsgtime);
		
		db.update("GROUPCHAT", cv,"GROUPID=? AND TID=? AND CHATUID = ?", new String[] { groupId,transID,userId });
	}
	
	/**
	 * Like updateChatIDGroupChat, and also replaces CHATMESSAGE.
	 */
	public void updateChatIDGroupChatPhoto(String groupId, String chatmsgid,String transID, int isSent,String chatMessage,String userId) {
		
		ContentValues cv = new ContentValues();
		cv.put("CHATMSGID", chatmsgid);
		cv.put("CHATMESSAGE", chatMessage);
		cv.put("ISSENT", isSent);
		
		db.update("GROUPCHAT", cv, "GROUPID=? AND TID=? AND CHATUID = ?", new String[] { groupId,transID,userId });
	}	
	
	
	/**
	 * Keys on group and message id; every row sharing that pair gets the new ISSENT.
	 */
	public void setIsSent(String groupId, String chatMessageID, int isSent) {
		
		ContentValues cv = new ContentValues();
		cv.put("ISSENT", isSent);
		
		db.update("GROUPCHAT", cv, "GROUPID=? AND CHATMSGID=?", new String[] { groupId,chatMessageID });
	}
	
	/**
	 * Returns at most one row: the newest by CHATTIME among the group's messages with ISSENT 1
	 * whose CHATMSGID equals their TID.
	 */
	public Cursor getLastTimeFromGroupChat(int groupId) {
		
		Cursor cursor= db.rawQuery("SELECT *  FROM GROUPCHAT WHERE GROUPID = "+groupId+" AND CHATMSGID=TID AND ISSENT=1 ORDER BY CHATTIME DESC LIMIT 1" ,null);
		return cursor;

}
	/**
	 * Returns one more than the highest TID in the group: TIDs 3, 7 and 12 give "13". With no
	 * messages the loop never runs and the result is "1". The loop body runs at most once because
	 * of LIMIT 1.
	 */
	public String getNextTIDFromGroupChat(int groupId) {
		
		Cursor cursor= db.rawQuery("SELECT *  FROM GROUPCHAT WHERE GROUPID = "+groupId+" ORDER BY TID DESC LIMIT 1" ,null);
		String tid="0";
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			
		
		Log.d("get latest id", ""+"latest tid before insert="+Integer.toString((cursor.getInt(cursor.getColumnIndex("TID")))));
		tid=Integer.toString((cursor.getInt(cursor.getColumnIndex("TID"))));
			}
		
		
		tid=String.valueOf(Integer.valueOf(tid)+1);
		Log.d("get latest id", ""+"latest tid="+tid);
		cursor.close();
		return tid;

}	
	/**
	 * Newest message of the group by CHATTIME, whatever its ISSENT value; at most one row.
	 */
	public Cursor getAllLastTimeFromGroupChat(int groupId) {
		
		Cursor cursor= db.rawQuery("SELECT *  FROM GROUPCHAT WHERE GROUPID = "+groupId+" ORDER BY CHATTIME DESC LIMIT 1" ,null);
		
	return cursor;		

}
	
	
		/**
		 * Every message of the group in table order, deleted ones included.
		 */
		public Cursor getAllFromGroupChat(int groupId) {
            Cursor cursor= db.rawQuery("SELECT * FROM GROUPCHAT WHERE GROUPID = "+groupId ,null);
		
		return cursor;

	}	
		
		/**
		 * Counts rows with this TID and sender whose CHATMSGID is 0, across all groups.
		 */
		public int inGroupChatByTID(String tid,String userId){
    String query="SELECT * FROM GROUPCHAT WHERE TID=? AND CHATUID=? AND CHATMSGID=0";
    Cursor cursor= db.rawQuery(query ,new String[]{ String.valueOf(tid), String.valueOf(userId) });	
    return cursor.getCount();
}

/**
 * True when any group holds a message with this id; the group is not checked.
 */
public boolean inGroupChat(String chatMsgID) {

	boolean inGroupChat=false;
	Cursor cursor= db.rawQuery("SELECT * FROM GROUPCHAT WHERE (CHATMSGID=?)",new String[]{chatMsgID});
	
	
	for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			inGroupChat = true;

	}
	cursor.close();
	
	return inGroupChat;
}

	/**
	 * Returns the last ten messages by CHATTIME, oldest first. "LIMIT a,b" means skip a and take
	 * b, and a is the group's row count minus 10: 25 rows give LIMIT 15,10, rows 16 to 25. With
	 * fewer than ten rows the offset is negative, which SQLite treats as zero, so all rows are
	 * returned.
	 */
	public Cursor getLatestFromGroupChat(int groupId) {

		Cursor cursor = db
				.rawQuery(
						"SELECT * FROM GROUPCHAT WHERE GROUPID = "
								+ groupId
								+ " ORDER BY CHATTIME LIMIT ((Select count([GROUPID]) from [GROUPCHAT] WHERE GROUPID = "
								+ groupId + ")-10),10", null);

		return cursor;

	};
	
	/**
	 * Newest TYPE 1 message in the group whose text contains the given string; the % around text
	 * gives a substring match, and at most one row comes back.
	 */
	public Cursor getLatestChatContains(int groupId, String text) {

		Cursor cursor = db.rawQuery("SELECT * FROM GROUPCHAT WHERE GROUPID = ? AND CHATMESSAGE like ? AND TYPE =1 ORDER BY  CHATTIME DESC LIMIT 1", new String[] {String.valueOf(groupId), "%"+text+"%" });
		return cursor;

	};
	
	/**
	 * Like getLatestFromGroupChat but skips ISSENT 9 rows in both the count and the result, breaks
	 * CHATTIME ties by TID, and takes a chosen size: 50 messages with limit 20 give LIMIT 30,20,
	 * rows 31 to 50. Fewer rows than limit give a negative offset, read as zero.
	 */
	public Cursor getFromGroupChatByNumber(int groupId, int limit) {

		Cursor cursor = db
				.rawQuery(
						"SELECT * FROM GROUPCHAT WHERE GROUPID = "
								+ groupId
								+ " AND ISSENT != 9 ORDER BY CHATTIME ASC, TID ASC LIMIT ((Select count([GROUPID]) from [GROUPCHAT] WHERE GROUPID = "
								+ groupId + " AND ISSENT != 9 )-"+limit+"),"+limit, null);

		return cursor;

	};

	/**
	 * Counts every message of the group, deleted ones included, by loading them and reading
	 * getCount.
	 */
	public int getGroupChatCount(String groupId) {
		Cursor cursor = db.rawQuery("SELECT * FROM GROUPCHAT WHERE GROUPID = ?", new String[] { String.valueOf(groupId) });
		int count= cursor.getCount();
		
		return count;

}
	
	/**
	 * Messages with CHATTIME strictly greater than latestChatTime, newest first; a message exactly
	 * at that time is excluded.
	 */
	public Cursor getGroupLatestChat(int groupId,int latestChatTime) {

		Cursor cursor = db.rawQuery("SELECT * FROM GROUPCHAT WHERE GROUPID = "+groupId+" AND CHATTIME > "+latestChatTime+" ORDER BY CHATTIME DESC", null);

		return cursor;

	};	

	/**
	 * All schedules of one group, returned unpositioned.
	 */
	public Cursor getAllFromScheduleMessageByGroupID(int groupId) {

		Cursor cursor = db.rawQuery(
				"SELECT * FROM SCHEDULEMESSAGE WHERE GROUPID = " + groupId,
				null);

		return cursor;

	};

	/**
	 * Looks up by schedule id alone, whichever group it belongs to.
	 */
	public Cursor getAllFromScheduleMessageByScheduleID(int scheduleId) {

		Cursor cursor = db.rawQuery(
				"SELECT * FROM SCHEDULEMESSAGE WHERE SCHEDULEID = "
						+ scheduleId, null);

		return cursor;

	};

	/**
	 * No duplicate check on GROUPID and SCHEDULEID.
	 */
	public void insertIntoScheduleMessage(String groupId, String scheduleID,
			String title, String message, String time, String occurrence) {

		ContentValues cv = new ContentValues();
		cv.put("GROUPID", groupId);
		cv.put("SCHEDULEID", scheduleID);
		cv.put("TITLE", title);
		cv.put("MESSAGE", message);
		cv.put("TIME", time);
		cv.put("OCCURRENCE", occurrence);

		db.insert("SCHEDULEMESSAGE", null, cv);
	}

	/**
	 * Matches on group and schedule id together; a schedule id under another group is left alone.
	 */
	public void updateScheduleMessage(String groupId, String scheduleID,
			String title, String message, String time, String occurrence) {

		ContentValues cv = new ContentValues();

		cv.put("TITLE", title);
		cv.put("MESSAGE", message);
		cv.put("TIME", time);
		cv.put("OCCURRENCE", occurrence);

		db.update("SCHEDULEMESSAGE", cv, "GROUPID=? AND SCHEDULEID=?",
				new String[] { groupId, scheduleID });
	}

	/**
	 * Deletes by schedule id alone, across all groups.
	 */
	public void deleteScheduleMessage(String scheduleID)

	{

		db.delete("SCHEDULEMESSAGE", "SCHEDULEID=?", new String[] { scheduleID });

	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails.
	 */
	public long insertIntoContact(String contactID, String name, String phone) {

		ContentValues cv = new ContentValues();
		cv.put("CONTACTID", contactID);
		cv.put("NAME", name);
		cv.put("PHONE", phone);

		return db.insert("CONTACT", null, cv);
	}

	/**
	 * Returns the number of rows changed; 0 means the contact id is not stored.
	 */
	public int updateContact(String contactID, String name, String phone) {

		ContentValues cv = new ContentValues();

		cv.put("NAME", name);
		cv.put("PHONE", phone);

		return db.update("CONTACT", cv, "CONTACTID=?",
				new String[] { contactID });
	}

	/**
	 * Matches PHONE by exact string equality, so a number stored in a different format matches no
	 * row and 0 is returned.
	 */
	public int updateContactKliks(String phone,String isKliks,String photo) {

		ContentValues cv = new ContentValues();
		
		cv.put("ISKLIKS", isKliks);
		cv.put("PHOTO", photo);

		return db.update("CONTACT", cv, "PHONE=?",new String[]{phone});
	
	}
	
	
	public Cursor getAllFromContact() {

		Cursor cursor = db.rawQuery("SELECT * FROM CONTACT", null);

		return cursor;

	}
	
	/**
	 * The text is appended right after WHERE with no space, so the argument must begin with one: "
	 * NAME='x'" forms "WHERE NAME='x'".
	 */
	public Cursor getAllFromContact(String where) {

		Cursor cursor = db.rawQuery("SELECT * FROM CONTACT WHERE"+where, null);

		return cursor;

	}
	
	/**
	 * Rows with a higher ISKLIKS come first, each group then sorted by NAME.
	 */
	public Cursor getSortedAllFromContact(){
		
		Cursor cursor = db.rawQuery("SELECT * FROM CONTACT ORDER BY ISKLIKS DESC, NAME ", null);
		return cursor;
	}
	
	/**
	 * Every row of NEWSFEED in table order.
	 */
	public Cursor getAllFromNewsFeed(){
		
		Cursor cursor = db.rawQuery("SELECT * FROM NEWSFEED", null);
		return cursor;
	}
	/**
	 * Creating the table first means a read before any insert returns an empty cursor instead of
	 * failing. At most 30 rows, newest POSTDATE first; "LIMIT 0, 30" is offset 0, count 30.
	 */
	public Cursor getAllFromNewsFeedv2(){
		
		
		db.execSQL("CREATE TABLE IF NOT EXISTS NEWSFEEDV2(FEEDID INT, TITLE TEXT, IMAGE TEXT, URL TEXT, TYPE TEXT, POSTDATE TEXT)");
		
		Cursor cursor = db.rawQuery("SELECT * FROM NEWSFEEDV2 ORDER BY POSTDATE DESC LIMIT 0, 30", null);
		return cursor;
	}
	
	/**
	 * Keys on TYPECONTENT; returns rows changed, 0 when that content is not stored.
	 */
	public int updateNewsFeed(String title,String image,String type,String type_content){
		
		ContentValues cv = new ContentValues();
		cv.put("TITLE", title);
		cv.put("IMAGE", image);
		cv.put("TYPE", type);
		
		
		return db.update("NEWSFEED", cv, "TYPECONTENT=?", new String[] {type_content } );
	}

	/**
	 * TYPECONTENT is the key updateNewsFeed later matches on.
	 */
	public long insertIntoNewsFeed(String title,String image,String type,String type_content){
		

		ContentValues cv = new ContentValues();
		cv.put("TITLE", title);
		cv.put("IMAGE", image);
		cv.put("TYPE", type);
		cv.put("TYPECONTENT", type_content);
		return db.insert("NEWSFEED", null, cv);
	}
	
	
	/**
	 * Keys on FEEDID; returns rows changed, so 0 means the feed id is not stored.
	 */
	public int updateNewsFeedv2(String id, String title, String image, String url, String type, String post_date){
		
		ContentValues cv = new ContentValues();
		cv.put("TITLE", title);
		cv.put("IMAGE", image);
		cv.put("URL", url);
		cv.put("TYPE", type);
		cv.put("POSTDATE", post_date);
		
		return db.update("NEWSFEEDV2", cv, "FEEDID=?", new String[] {id } );
	}
	
	public void deleteNewsFeedv2(){
		// Keeps rows whose TITLE is among the 30 newest by POSTDATE and deletes the rest. The test
		// is by title, so an older row sharing a title with one of those 30 is kept too.
		String query = "DELETE FROM NEWSFEEDV2 WHERE TITLE not in (SELECT A.TITLE FROM (SELECT TITLE FROM NEWSFEEDV2 ORDER BY POSTDATE DESC LIMIT 0,30) AS A)";
		
		db.execSQL(query);
	}
		
	public long insertIntoNewsFeedv2(String id, String title, String image, String url, String type, String post_date){

		// Created here as well, so inserting works on a database where NEWSFEEDV2 never existed.
		// No unique key is declared, so repeated FEEDIDs become separate rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS NEWSFEEDV2(FEEDID INT, TITLE TEXT, IMAGE TEXT, URL TEXT, TYPE TEXT, POSTDATE TEXT)");

		ContentValues cv = new ContentValues();
		cv.put("FEEDID", id);
		cv.put("TITLE", title);
		cv.put("IMAGE", image);
		cv.put("URL", url);
		cv.put("TYPE", type);
		cv.put("POSTDATE", post_date);
		return db.insert("NEWSFEEDV2", null, cv);
	}
	
	/**
	 * Keys on FEEDID; returns rows changed, 0 when the feed is not stored.
	 */
	public int updateFeed(String feed_id, String feeder_id, String name, String alias,String pict,String feed, String create_date, String category){
		
		ContentValues cv = new ContentValues();
		cv.put("FEEDERID", feeder_id);
		cv.put("TNAME", name);
		cv.put("TALIAS", alias);
		cv.put("PICT", pict);
		cv.put("FEEDTEXT", feed);
		cv.put("TCREATEDATE", create_date);
		cv.put("TCATEGORY", category);
		
		return db.update("TFEED", cv, "FEEDID=?", new String[] {feed_id } );
	}
	/**
	 * Returns the new row id, or -1 if the insert fails.
	 */
	public long insertIntoFeed(String feed_id, String feeder_id, String name, String alias,String pict,String feed, String create_date, String category){
		

		ContentValues cv = new ContentValues();
		cv.put("FEEDID", feed_id);
		cv.put("FEEDERID", feeder_id);
		cv.put("TNAME", name);
		cv.put("TALIAS", alias);
		cv.put("PICT", pict);
		cv.put("FEEDTEXT", feed);
		cv.put("TCREATEDATE", create_date);
		cv.put("TCATEGORY", category);
		
		return db.insert("TFEED", null, cv);
	}
	
    /**
     * The first page of a category: the 15 newest by TCREATEDATE.
     */
    public Cursor getAllFromFeed(String category)
    {
    	Cursor cursor= db.rawQuery("SELECT * FROM TFEED WHERE TCATEGORY = ? ORDER BY TCREATEDATE DESC LIMIT 15" ,new String[] { String.valueOf(category) });
    	
        return cursor; 

    }
    /**
     * Later pages: only feeds with FEEDID below last_feedid, so passing the smallest id already
     * shown gives the next 15.
     */
    public Cursor getAllFromFeed(String category,String last_feedid)
    {
    	Cursor cursor= db.rawQuery("SELECT * FROM TFEED WHERE TCATEGORY = ? and feedid<? ORDER BY TCREATEDATE DESC LIMIT 15" ,new String[] { String.valueOf(category), last_feedid });
    	
        return cursor; 

    }
    /**
     * Same paging with the page size supplied as a bound string argument to LIMIT.
     */
    public Cursor getAllFromFeed(String category,String last_feedid,String limit)
    {
    	Cursor cursor= db.rawQuery("SELECT * FROM TFEED WHERE TCATEGORY = ? and feedid<? ORDER BY TCREATEDATE DESC LIMIT ?" ,new String[] { String.valueOf(category), last_feedid, limit });
    	
        return cursor; 

    }    
    
    /**
     * Highest FEEDID in the category, found by sorting FEEDID descending and reading the first
     * row. Returns 0 when the category is empty or when any exception is thrown, which is printed
     * and not rethrown.
     */
    public  int getLastFeedFromFeed(String category){
    	
    	int last_feed_id=0;
    	try
		{
		Cursor cursor = db.query("TFEED", new String[] { "*" },
				" TCATEGORY = ?", new String[] { String.valueOf(category) }, "", "",
				"FEEDID DESC");
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			last_feed_id = cursor.getInt(cursor.getColumnIndex("FEEDID"));
			}	
		}
		catch(Exception Ex)
		{
		Ex.printStackTrace();
		}  
		return last_feed_id;
    }
	
	/**
	 * Starts a transaction on the shared database; every call must be paired with endTransaction
	 * on the same thread.
	 */
	public void beginTransaction() {
		db.beginTransaction();
	}

	/**
	 * Always marks the transaction successful before ending it, so all work since beginTransaction
	 * commits; no path here rolls it back.
	 */
	public void endTransaction() {
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * All rows of UPDATES_REFERENCE in table order.
	 */
	public Cursor getAllUpdatesReferences()
    {
    	Cursor cursor= db.rawQuery("SELECT * FROM UPDATES_REFERENCE",null);
	return cursor; 

    }

	/**
	 * The int is stored under SECRET_CODE here, while UPDATES_PENDING stores its int under
	 * UPDATE_NOTIFICATION.
	 */
	public void insertIntoUpdatesReferences(int secretCode, String updatesRef) {
		
		ContentValues cv = new ContentValues();
		cv.put("SECRET_CODE", secretCode);
		cv.put("UPDATE_NOTIFICATION", updatesRef);
		
		db.insert("UPDATES_REFERENCE", null, cv);
	}
	
	/**
	 * Selects pending updates whose UPDATE_NOTIFICATION equals the int, the column
	 * insertIntoUpdatesPending fills.
	 */
	public Cursor getUpdatesPending(int sceretCode) {

    	Cursor cursor = db.rawQuery("SELECT * FROM UPDATES_PENDING WHERE UPDATE_NOTIFICATION = "+ sceretCode, null);
    	return cursor;
	};
	
	public void insertIntoUpdatesPending(int secretCode, String updatesParam) {
		
		ContentValues cv = new ContentValues();
		cv.put("UPDATE_NOTIFICATION", secretCode);
		cv.put("UPDATE_PARAMETERS", updatesParam);
		
		db.insert("UPDATES_PENDING", null, cv);
		
	}
	
	/**
	 * Removes every pending row for the code, the same rows getUpdatesPending returns.
	 */
	public void deleteUpdatesPending(int secretCode)
    {
		String query = "DELETE FROM UPDATES_PENDING WHERE UPDATE_NOTIFICATION = "+secretCode;
		db.execSQL(query);
    }	
	
	/**
	 * No duplicate check on MATCHID; selectPredictionRecord returns every row for that match.
	 */
	public void insertIntoPredictionList(int matchID,String matchTitle, String predictScore, String predictDatatime) {
		
		ContentValues cv = new ContentValues();
		cv.put("MATCHID", matchID);
		cv.put("MATCH_TITLE", matchTitle);
		cv.put("PREDICT_SCORE", predictScore);
		cv.put("PREDICT_DATETIME", predictDatatime);
		
		db.insert("PREDICTION_LIST", null, cv);
	}
	
	/**
	 * The int match id is placed straight into the SQL; the cursor is returned unpositioned.
	 */
	public Cursor selectPredictionRecord(int matchID) {

    	Cursor cursor = db.rawQuery("SELECT * FROM PREDICTION_LIST WHERE MATCHID = "+matchID, null);
    	return cursor;
	};
	
	public Cursor getAllPredictionHistory()
    {
    	Cursor cursor= db.rawQuery("SELECT * FROM PREDICTION_HISTORY",null);
	return cursor; 

    }
	
	/**
	 * Creates PREDICTION_HISTORY if missing, then inserts one row; no check for an existing
	 * MATCHID.
	 */
	public void insertIntoPredictionHistory(int matchID,String matchTitle, String teamA, String teamColorA, String teamB, String teamColorB, String predictScore, String predictStatus, String predictDatetime, String finalScore) {
		
		db.execSQL("CREATE TABLE IF NOT EXISTS PREDICTION_HISTORY(MATCHID INT, MATCH_TITLE TEXT, TEAM_A TEXT, TEAM_B TEXT, TEAM_COLOR_A TEXT, TEAM_COLOR_B TEXT,"
				+" PREDICT_SCORE TEXT, PREDICT_STATUS TEXT, PREDICT_DATETIME TEXT, FINAL_SCORE TEXT)");
		
		ContentValues cv = new ContentValues();
		cv.put("MATCHID", matchID);
		cv.put("MATCH_TITLE", matchTitle);
		cv.put("TEAM_A", teamA);
		cv.put("TEAM_COLOR_A", teamColorA);
		cv.put("TEAM_B",teamB);
		cv.put("TEAM_COLOR_B",teamColorB);
		cv.put("PREDICT_SCORE", predictScore);
		cv.put("PREDICT_STATUS", predictStatus);
		cv.put("PREDICT_DATETIME", predictDatetime);
		cv.put("FINAL_SCORE",finalScore);
		
		db.insert("PREDICTION_HISTORY", null, cv);
	}
	
	/**
	 * Keys on MATCHID passed as a string; returns nothing, so a missing match is silent.
	 */
	public void updatePredictionHistory(String matchID,String matchTitle, String teamA,String teamB, String predictScore, String predictStatus, String predictDatetime, String teamColorA,
			String teamColorB,String finalScore) {
		
		
		ContentValues cv = new ContentValues();
		cv.put("MATCH_TITLE", matchTitle);
		cv.put("TEAM_A", teamA);
		cv.put("TEAM_COLOR_A",teamColorA);
		cv.put("TEAM_B",teamB);
		cv.put("TEAM_COLOR_B",teamColorB);
		cv.put("PREDICT_SCORE", predictScore);
		cv.put("PREDICT_STATUS", predictStatus);
		cv.put("PREDICT_DATETIME", predictDatetime);
		cv.put("FINAL_SCORE",finalScore);
		
		db.update("PREDICTION_HISTORY", cv, "MATCHID=?", new String[] { matchID });
	}
	
	/**
	 * The table is created first so the delete cannot fail on a database where it was never made.
	 */
	public void deleteAllFromPredictionHistory()
    {
		db.execSQL("CREATE TABLE IF NOT EXISTS PREDICTION_HISTORY(MATCHID INT, MATCH_TITLE TEXT, TEAM_A TEXT, TEAM_B TEXT, TEAM_COLOR_A TEXT, TEAM_COLOR_B TEXT,"
				+" PREDICT_SCORE TEXT, PREDICT_STATUS TEXT, PREDICT_DATETIME TEXT, FINAL_SCORE TEXT)");
		db.delete("PREDICTION_HISTORY", null,null);
    }
	
    /**
     * Creates CLIQUE_POINTS if missing, then returns POINTS of the last row read as text, or ""
     * when there are no rows.
     */
    public String getCliquePoints()
    {
       String CliquePoints="";
		db.execSQL("CREATE TABLE IF NOT EXISTS CLIQUE_POINTS(POINTS INT, LATESTDAILYREWARDED INT)");

        Cursor cursor= db.query("CLIQUE_POINTS",new String[] { "POINTS" }, "", null, "", "", "");
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
        	CliquePoints = cursor.getString(cursor.getColumnIndex("POINTS"));
		}
		cursor.close();
		
		Log.d("Points Inside = ",CliquePoints);
		
		return CliquePoints;
    }
    
	/**
	 * Each call adds a new row with LATESTDAILYREWARDED at 0. The table must already exist, for
	 * example after getCliquePoints has run.
	 */
	public void insertIntoCliquePoints(int CliquePoints)
	{
		ContentValues cv = new ContentValues();
		cv.put("POINTS",CliquePoints);
		cv.put("LATESTDAILYREWARDED",0);
		
		db.insert("CLIQUE_POINTS", null, cv);
	
	}
	
    /**
     * The new total is CurrentCliquePoints plus AddOn, and the row is found by its stored POINTS
     * equal to CurrentCliquePoints: stored 120, current 120, AddOn 30 gives 150, while passing 100
     * updates nothing. LatestDailyRewarded 0 leaves that column unchanged.
     */
    public void updateCliquePoints(int CurrentCliquePoints, int AddOn, int LatestDailyRewarded)
    {
		ContentValues cv = new ContentValues();
		int CliquePoints = CurrentCliquePoints+AddOn;
		
		Log.d("TY20150904", "CliquePoints update = "+CliquePoints);
		cv.put("POINTS", CliquePoints);
		if (LatestDailyRewarded!=0)
			cv.put("LATESTDAILYREWARDED",LatestDailyRewarded);

		db.update("CLIQUE_POINTS", cv, "POINTS=?", new String[] {String.valueOf(CurrentCliquePoints)});
    }
    
    
    /**
     * Empties CLIQUE_POINTS; getCliquePoints then returns "".
     */
    public void deleteFromCliquePoints()
    {
    	db.delete("CLIQUE_POINTS", null,null);
    }
	
    /**
     * Creates MATCHES if missing so that clearing it never fails, then deletes every row.
     */
    public void deleteAllFromMatches()
    {
    	db.execSQL("CREATE TABLE IF NOT EXISTS MATCHES(LEAGUEID INT, LEAGUE TEXT, MATCHID INT, MATCHTITLE TEXT, TEAMNAMEA TEXT, TEAMNAMEB TEXT, JERSEYTEAMA TEXT, JERSEYTEAMB TEXT, MATCHDATE TEXT, FINALSCORE TEXT)");
    	db.delete("MATCHES", null,null);
    }
    
	public void insertIntoMatches(String LeagueId, String League, int MatchId, String MatchTitle, String TeamA, String TeamB, String JerseyA, String JerseyB, String MatchDate, String FinalScore)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS MATCHES(LEAGUEID INT, LEAGUE TEXT, MATCHID INT, MATCHTITLE TEXT, TEAMNAMEA TEXT, TEAMNAMEB TEXT, JERSEYTEAMA TEXT, JERSEYTEAMB TEXT, MATCHDATE TEXT, FINALSCORE TEXT)");
		
		ContentValues cv = new ContentValues();
		// LeagueId is parsed before the insert, so a non-numeric string throws
		// NumberFormatException and no row is added.
		cv.put("LEAGUEID", Integer.parseInt(LeagueId));
		cv.put("LEAGUE", League);
		cv.put("MATCHID", MatchId);
		cv.put("MATCHTITLE", MatchTitle);
		cv.put("TEAMNAMEA", TeamA);
		cv.put("TEAMNAMEB", TeamB);
		cv.put("JERSEYTEAMA", JerseyA);
		cv.put("JERSEYTEAMB", JerseyB);
		cv.put("MATCHDATE", MatchDate);
		cv.put("FINALSCORE", FinalScore);
		
		
		db.insert("MATCHES", null, cv);
	}
	
	/**
	 * Creates MATCHES if missing, so a league with no data gives an empty cursor.
	 */
	public Cursor getMatches(int LeagueId)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS MATCHES(LEAGUEID INT, LEAGUE TEXT, MATCHID INT, MATCHTITLE TEXT, TEAMNAMEA TEXT, TEAMNAMEB TEXT, JERSEYTEAMA TEXT, JERSEYTEAMB TEXT, MATCHDATE TEXT, FINALSCORE TEXT)");
    	Cursor cursor= db.rawQuery("SELECT * FROM MATCHES WHERE LEAGUEID = "+LeagueId,null);
		return cursor; 
	}
	
	/**
	 * Creates TOPWINNERS if missing, then appends one row with no duplicate check.
	 */
	public void insertIntoWinnersList(int winnerId, String winnerName, String lastUpdatedDate){
		
		db.execSQL("CREATE TABLE IF NOT EXISTS TOPWINNERS(WINNERID INT,WINNERNAME TEXT, LASTUPDATEDDATE TEXT)");
		
		ContentValues cv = new ContentValues();
		cv.put("WINNERID", winnerId);
		cv.put("WINNERNAME", winnerName);
		cv.put("LASTUPDATEDDATE", lastUpdatedDate);
		
		db.insert("TOPWINNERS", null, cv);
	}
	
	/**
	 * Creates TOPWINNERS if missing, then returns all rows in table order.
	 */
	public Cursor getAllFromWinnersList(){
	
		db.execSQL("CREATE TABLE IF NOT EXISTS TOPWINNERS(WINNERID INT,WINNERNAME TEXT, LASTUPDATEDDATE TEXT)");
		Cursor cursor= db.rawQuery("SELECT * FROM TOPWINNERS",null);
		return cursor; 
	}
	
	/**
	 * Deletes every TOPWINNERS row; unlike the other table-clearing methods, it does not create
	 * the table first.
	 */
	public void deleteAllFromWinnersList()
    {
    	db.delete("TOPWINNERS", null,null);
    }
}
