/*
 * Receives push messages from the GCM library and turns them into database writes, broadcasts and
 * status-bar notifications. onCreate caches the sender id and the current user id in static
 * fields, and onRegistered stores the registration id. onMessage branches on the "type" extra. A
 * verification message stores the user id and rebroadcasts the code inside the app, and a points
 * message notifies and adds points. Every other type is stored as a group chat message, updates
 * the group's snippet and unread count, and notifies. generateNotification builds each
 * notification from the stored vibrate and sound preferences.
 */
package com.quareVel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.quareVel.system.DatabaseManagement;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService
{
	private static final String TAG = "GCMIntentService";
    /**
     * Static, so the value read in onCreate is shared by every instance. onMessage uses it to
     * recognise the sender as this device's user and to fill notification extras.
     */
    private static String UserID;
	/**
	 * Empty until onCreate reads it from the senderId string resource.
	 */
	private static String SENDER_ID="";
	private Boolean registerSuccess=false;
	
	/**
	 * Passes whatever SENDER_ID holds when the service is constructed; onCreate assigns it from
	 * resources only afterwards.
	 */
	public GCMIntentService() 
	{
		super(SENDER_ID);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		SENDER_ID =getString(R.string.senderId);
		DatabaseManagement dbEntry = new DatabaseManagement(GCMIntentService.this);
		dbEntry.open();	
		// Read once each time the service is created. A user id stored later by a verification
		// message reaches this field only when onCreate runs again.
		UserID = dbEntry.GetUserID();
	}

	/**
	 * Method called on device registration.
	 */
	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		Log.i(TAG, "Device registered");
		Log.d("onRegistered", "regId received");
		DatabaseManagement dbEntry = new DatabaseManagement(GCMIntentService.this);
		dbEntry.open();
		// Stores the registration id through setRegID, with "0" as the first argument.
		dbEntry.setRegID("0", registrationId); 
	}

	/**
	 * Method called on device unregistration.
	 * */
	@Override
	protected void onUnregistered(Context context, String regId)
	{
		Log.i(TAG, "Device unregistered");
	}
	/**
	 * Method called on Receiving a new message.
	 */	
	@Override
	protected void onMessage(Context context, Intent intent) 
	{
		try
		{
			String action = intent.getAction();
	        // Intents with any other action are ignored.
	        if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) 
	        {
				String secretCode = intent.getStringExtra("secretCode");
				String type = intent.getStringExtra("type");
				String message = "";

				Log.d("receiver", "type="+type);

                // After this default, a message without a type is handled as a type "1" text
                // message, so the null checks below always pass.
                if(type==null)
                    type="1";

	            if (type != null)
	            {
                    // Verification: stores the received user id, then broadcasts
                    // SMS_RECEIVED_ACTION carrying userId, msisdn and code for a listener in this
                    // app.
                    if(type.equals("verifysms"))
                    {
                        DatabaseManagement dbEntry = new DatabaseManagement(GCMIntentService.this);
                        dbEntry.open();
                        Intent in = new Intent();
                        in.setAction("SMS_RECEIVED_ACTION");
                        // The code, user id and number go to this app alone.
                        in.setPackage(getPackageName());
                        in.putExtra("userId",intent.getStringExtra("userId"));
                        in.putExtra("msisdn",intent.getStringExtra("msisdn"));
                        in.putExtra("code",intent.getStringExtra("code"));
                        dbEntry.open();
                        dbEntry.updateUserID(intent.getStringExtra("userId"));
                        sendBroadcast(in);
                    }
                    else
                    if(type.equals("tebakskor"))
                    {
                        message = intent.getStringExtra("message");
                        String name = intent.getStringExtra("name");
                        String title = intent.getStringExtra("title");
                        String msg_content;
                        // A missing or non-numeric pointsRewarded throws before anything is shown,
                        // and the outer catch drops the whole message. A null name or title is
                        // dropped the same way.
                        int points = Integer.parseInt(intent.getStringExtra("pointsRewarded"));

                        if(name.length() > 0)
                            msg_content = name+" : "+message;
                        else
                            msg_content = message;

                        if(title.length() == 0)
                            title = "TebakSkor";

                        // Passes an empty group id and a fixed group name, so the notification's
                        // intent carries no group.
                        generateNotification(context, title, msg_content, type, UserID, "", "TebakSkor", secretCode);

                        Intent reloadListIntent = new Intent();
						reloadListIntent.setAction("com.frenclub.MyGroups.MESSAGE_RECEIVED_ACTION");
						reloadListIntent.putExtra("type",type);
						sendBroadcast(reloadListIntent);

                        // Reuses the same intent with only the action changed, so both actions
                        // carry the same type extra.
                        reloadListIntent.setAction("com.frenclub.GroupTab.MESSAGE_RECEIVED_ACTION");
						sendBroadcast(reloadListIntent);

                        DatabaseManagement dbEntry = new DatabaseManagement(GCMIntentService.this);
                        dbEntry.open();
                        String points_db = dbEntry.getCliquePoints();
                        Log.d("GCMIntentService", "updateCliquePoints "+Integer.parseInt(points_db)+", "+points+", 0");
                        // Passes the stored points, the rewarded points and 0. A non-numeric
                        // stored value throws here, after the notification and broadcasts have
                        // already gone out.
                        dbEntry.updateCliquePoints(Integer.parseInt(points_db), points, 0);
                    }
                    else
                    {
                        String group_message;
                        String group_id = intent.getStringExtra("groupId");
                        message = intent.getStringExtra("message");
                        String name = intent.getStringExtra("name");
                        String group_name = "";
                        String group_chatmsgid = intent.getStringExtra("chatmsgid");
                        String group_chatmsgtime = intent.getStringExtra("chatmsgtime");
                        String group_userId = intent.getStringExtra("userId");
						String group_chatuserphoto = intent.getStringExtra("chatuserphoto");
                        String snippet_message;

						// Any group message that carries a secretCode first queues the fixed value
						// 50001 for the sender through insertIntoUpdatesPending.
						if(secretCode!=null)
						{
							DatabaseManagement dbEntry = new DatabaseManagement(GCMIntentService.this);
							dbEntry.open();
							dbEntry.insertIntoUpdatesPending(50001, group_userId);
							dbEntry.close();
						}

                        if(type != null) // message type
                        {
                            if(type.equals("5")) // image message
                            {
                                group_message = name + " : sent an image";
                                snippet_message = "sent an image";
                            }
                            else
                            if(type.equals("4")) // location message
                            {
                                // Location: the stored message becomes JSON-like object text,
                                // built by concatenation from the latitude, longitude, place name
                                // and street extras. The coordinates are parsed first, so a
                                // missing or non-numeric coordinate aborts the message.
                                String data = "{";
                                String latitude = intent.getStringExtra("latitude");
                                String longitude = intent.getStringExtra("longitude");
                                String street = intent.getStringExtra("street");
                                Place place = new Place();

                                place.name = message;
                                place.geometry = new Place.Geometry();
                                place.geometry.location = new Place.Location();
                                place.geometry.location.lat = Double.parseDouble(latitude);
                                place.geometry.location.lng = Double.parseDouble(longitude);

                                data = data.concat("\"latitude\":\""+latitude+"\",");
                                data = data.concat("\"longitude\":\""+longitude+"\",");
                                data = data.concat("\"name\":\""+message+"\",");
                                data = data.concat("\"street\":\""+street+"\"");
                                data = data.concat("}");

                                message = data;

                                group_message = name + " : sent a location";
                                snippet_message = "sent a location";
                            }
                            else
                            if(type.equals("3")) // sticker message
                            {
                                // Sticker: the sticker extra is stored in place of the text.
                                message = intent.getStringExtra("sticker");

                                group_message = name + " : sent a sticker";
                                snippet_message = "sent a sticker";
                            }
                            else
                            if(type.equals("2") || type.equals("1")) // text message
                            {
                                // Text types store the message unchanged and show it after the
                                // sender's name.
                                group_message = name + " : " + message;
                                snippet_message = message;
                            }
                            else
                            {
                                // Unknown type: a notification asking for an update is posted at
                                // once. The message is still stored below if its type parses as an
                                // integer.
                                snippet_message = "Version update is required";
                                group_message = "In order to see this notification content.";
								generateNotification(context, snippet_message, group_message, type, UserID, group_id, group_name, secretCode);
                            }
                        }
                        else
                        {
                            group_message = name + " : " + message;
                            snippet_message = message;
                        }

                        DatabaseManagement dbEntry = new DatabaseManagement(GCMIntentService.this);
                        dbEntry.open();

                        // Skips the insert when this chat message id is already stored, so a
                        // redelivered push adds no duplicate row. The snippet and notification
                        // steps below still run.
                        if(!dbEntry.inGroupChat(group_chatmsgid))
                        {
                            // The seventh argument is 1 when the sender is this device's user and
                            // 0 otherwise; both paths store the same fields apart from that.
                            if(UserID.equals(group_userId))
                            {
                                if(type != null)
                                    Log.d("TY20150107", "insertIntoGroupChat-1");

                                dbEntry.insertIntoGroupChat(group_id, group_userId, group_chatmsgid, name, group_chatmsgtime, message, 1, 1, Integer.parseInt(type), "0", group_chatuserphoto);

                                if(secretCode!=null)
                                {
                                    Log.d("TY20150107", "insertIntoUpdatesPending-1 = "+secretCode+", "+group_userId);
                                    dbEntry.insertIntoUpdatesPending(Integer.parseInt(secretCode), group_userId);
                                }
                            }
                            else
                            {
                                if(type != null)
                                    Log.d("TY20150107", "insertIntoGroupChat-2");

                                dbEntry.insertIntoGroupChat(group_id, group_userId, group_chatmsgid, name, group_chatmsgtime, message, 0, 1, Integer.parseInt(type), "0", group_chatuserphoto);

                                if(secretCode!=null)
                                {
                                    Log.d("TY20150107", "insertIntoUpdatesPending-2 = "+secretCode+", "+group_userId);
                                    dbEntry.insertIntoUpdatesPending(Integer.parseInt(secretCode), group_userId);
                                }
                            }

							// Parses the message time as an int. A non-numeric value, or one past
							// Integer.MAX_VALUE, throws and skips every step after it.
							dbEntry.updateMyGroupsLatestChatTime(group_id, Integer.parseInt(group_chatmsgtime));
                        }

                        // Runs for every group message, duplicates included, using the snippet
                        // chosen above for its type.
                        dbEntry.updateGroupSnippet(group_id, snippet_message, name);

                        boolean groupInMainView = dbEntry.isOnlineGroup(group_id);
                        // If several rows come back, the group name ends up as the last row's
                        // GROUPNAME; with no rows it stays empty.
                        Cursor cursor = dbEntry.getMyGroups(group_id);

                        if(cursor.getCount() > 0)
                        {
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast())
                            {
                                group_name = cursor.getString(cursor.getColumnIndex("GROUPNAME"));
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();

                        // An online group gets its unread count increased, a notification titled
                        // with the group name, and two broadcasts carrying the group id.
                        if(groupInMainView)
                        {
                            dbEntry.open();
                            dbEntry.increaseUnReadByGrouID(group_id);

                            // Filling the empty name here also stops the next block from running,
                            // so at most one of these two blocks notifies.
                            if(group_name.equals(""))
                                group_name = context.getString(R.string.app_name);

                            generateNotification(context, group_name, group_message, type, UserID, group_id, group_name, secretCode);

                            Intent in = new Intent();
                            in.setAction("com.frenclub.MyGroups.MESSAGE_RECEIVED_ACTION");
                            in.putExtra("com.frenclub.MyGroups.MESSAGE_GROUP_ID",group_id);
                            in.putExtra("type",type);
                            sendBroadcast(in);

                            in.setAction("com.frenclub.GroupTab.MESSAGE_RECEIVED_ACTION");
                            sendBroadcast(in);
                        }

                        // A group that is not online and has no stored name still notifies under
                        // the app name, but with empty user, group and name extras.
                        if(group_name.equals(""))
                        {
                            group_name = context.getString(R.string.app_name);

                            generateNotification(context, group_name, group_message, type, "", "", "", secretCode);

                            Intent in = new Intent();
                            in.setAction("com.frenclub.MyGroups.MESSAGE_RECEIVED_ACTION");
                            in.putExtra("com.frenclub.MyGroups.MESSAGE_GROUP_ID",group_id);
                            in.putExtra("type",type);
                            sendBroadcast(in);

                            in.setAction("com.frenclub.GroupTab.MESSAGE_RECEIVED_ACTION");
                            sendBroadcast(in);
                        }
                    }
	            }
	        }			
		}
		catch (Exception e)
		{
			// Any exception, such as a failed parse or a null extra, ends handling here; database
			// writes already made are kept.
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDeletedMessages(Context context, int total)
	{
		Log.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId)
	{
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId)
	{
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		// Leaves the retry decision to the GCM base class.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Create a notification to be posted in Android statusbar.
	 */

	@SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String title, String message, String message_type, String userID, String groupID, String groupName, String secretCode)
	{
		int icon	= R.drawable.ic_launcher;
		long when	= System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Uses the deprecated constructor and setLatestEventInfo, whose warnings the annotation on
		// this method silences.
		Notification notification = new Notification(icon, message, when);

		// Tapping the notification opens MainTab with the user, group, type and secretCode extras.
		// SINGLE_TOP delivers them to an existing top instance instead of creating another one.
		Intent notificationIntent = new Intent(context, MainTab.class);
		
		notificationIntent.putExtra("userId", userID);
		notificationIntent.putExtra("groupId", groupID);
		notificationIntent.putExtra("groupName", groupName);
		notificationIntent.putExtra("message_type", message_type);
		notificationIntent.putExtra("secretCode", secretCode);
		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
		// PendingIntent, and each call replaces its extras with the latest ones.
		PendingIntent intent =PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, message, intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		
		Log.d("vibrate", "vibrate ="+pref.getString("vibrate", null));
		
		// Vibrates when the "vibrate" preference is absent or equal to "1"; any other value turns
		// vibration off.
		if(pref.getString("vibrate", null)!=null)
		{
			if(pref.getString("vibrate", null).equals("1"))//checking condition for prefernce of vibrate
				notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		else
		{
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}

		Log.d("notificationSound", "notificationSound ="+pref.getString("notificationSound", null));
		// A stored sound URI is used as it is. Without one no sound is set, since defaults gain
		// only vibration.
		if(pref.getString("notificationSound", null)!=null)  //checking condition for prefernce of notificationSound
		notification.sound=Uri.parse(pref.getString("notificationSound", null));		
		// The fixed id 0 makes each new notification replace the one before it.
		notificationManager.notify(0, notification); 
	}
}
