/*
 * Shows one group's chat from the local database and sends new messages. onActivityCreated reads
 * userId and groupId from the host's intent and binds the list to messages. onResume, chat pushes
 * and finished sends all go through loadMessages, which refills that list from the database and
 * scrolls it. A send first writes a local row marked sending and redraws; an AsyncTask then posts
 * it and rewrites the row as sent or failed before redrawing again. The static instance lets other
 * screens reach the open chat, and msgID and msgTime choose where the list opens.
 */
package com.quareVel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.androidquery.AQuery;
import com.quareVel.system.DatabaseManagement;
import com.quareVel.system.HttpHandler;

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

public class GroupChatFragment extends SherlockFragment implements View.OnClickListener {
	private ActionBar actionBar;
	private ListView lst_chat;
	private EditText txt_msg;
	private Button btn_send;
	private ChatAdapter chatAdapter;
	/**
	 * The adapter is built on this same list object, so it must be cleared and refilled in place,
	 * never replaced.
	 */
	private ArrayList<GroupChatMessage> messages = new ArrayList<GroupChatMessage>();
	// Kept so a send that finishes after the tab is left can still write its result.
	private Context appContext;
	/**
	 * Both come from the host intent's extras; groupId must parse as an int, since loading and
	 * sending call Integer.parseInt on it.
	 */
	String userId, groupId;
	private String msgID = "";
	private String msgTime = "";

	private static final String TAG = "GroupChatFragment";
	private static final int CHAT_LIMIT = 100;

	/**
	 * Every constructor call overwrites this, so it points at the newest fragment whether or not
	 * that one is attached.
	 */
	private static GroupChatFragment instance;

	/** The newest fragment is the one GroupTab shows, so getInstance reaches the open chat. */
	public GroupChatFragment() {
		instance = this;
	}

	/**
	 * When none has been built yet, this makes a fragment that no screen shows; refreshChatMessage
	 * on it does nothing because isAdded is false.
	 */
	public static synchronized GroupChatFragment getInstance() {
		if (instance == null) {
			instance = new GroupChatFragment();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.group_chat_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = getActivity().getApplicationContext();
		actionBar = getSherlockActivity().getSupportActionBar();

		Intent intent = getActivity().getIntent();
		userId = intent.getExtras().getString("userId");
		groupId = intent.getExtras().getString("groupId");

		// Views are found through the activity, which works because by onActivityCreated this
		// fragment's layout is already in the activity's view tree.
		lst_chat = (ListView) getActivity().findViewById(R.id.lst_chat);
		txt_msg = (EditText) getActivity().findViewById(R.id.txt_msg);
		btn_send = (Button) getActivity().findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);

		chatAdapter = new ChatAdapter(getActivity(), messages);
		lst_chat.setAdapter(chatAdapter);
	}

	/**
	 * The other tabs leave only their custom bar on, so this brings back the title and the up
	 * arrow that GroupTab handles. Wallpaper and messages are read again each time the tab shows.
	 */
	@Override
	public void onResume() {
		super.onResume();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE
				| ActionBar.DISPLAY_SHOW_HOME);

		SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// The stored value picks the drawable by name: the default "1" gives chatwallpaper1 and
		// "2" gives chatwallpaper2. A value with no such drawable makes getIdentifier return 0,
		// and setBackgroundResource(0) removes the background.
		String chatwallpaper = pref.getString("chatwallpaper", "1");
		getView().setBackgroundResource(getResources().getIdentifier("chatwallpaper" + chatwallpaper,
				"drawable", getActivity().getPackageName()));

		DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
		dbEntry.open();
		// Showing the chat counts as reading it, so the unread count is cleared before the list
		// loads.
		dbEntry.resetUnreadMsg(groupId);

		loadMessages();
	}

	/** Chat id and time of the message the list opens at; empty strings open at the newest. */
	public void setMsgPosition(String msgID, String msgTime) {
		this.msgID = msgID;
		this.msgTime = msgTime;
	}

	/** GroupTab calls this on every chat push, for any group; only this group is reloaded. */
	public void refreshChatMessage() {
		// Without a host activity, getActivity in loadMessages would be null. Skipping the reload
		// loses nothing, because the row is already in the database and onResume loads it later.
		if (isAdded()) {
			loadMessages();
		}
	}

	public void sendSticker(String sticker) {
		sendMessage(sticker, 3, "sent a sticker");
	}

	@Override
	public void onClick(View v) {
		// Whitespace-only input is ignored. Otherwise the box is cleared and the untrimmed text
		// goes out as type 1, and the same text becomes the group snippet.
		String message = txt_msg.getText().toString();
		if (message.trim().length() > 0) {
			txt_msg.setText("");
			sendMessage(message, 1, message);
		}
	}

	private void loadMessages() {
		messages.clear();
		DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
		dbEntry.open();
		// Oldest first, so the newest message is at the bottom; deleted ones (ISSENT 9) are left out.
		Cursor cursor = dbEntry.getFromGroupChatByNumber(Integer.parseInt(groupId), CHAT_LIMIT);
		// An empty cursor is already after the last row once moveToFirst fails, so the list stays
		// empty.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			messages.add(new GroupChatMessage(cursor.getString(cursor.getColumnIndex("GROUPID")),
					cursor.getString(cursor.getColumnIndex("CHATNAME")),
					cursor.getString(cursor.getColumnIndex("CHATTIME")),
					cursor.getString(cursor.getColumnIndex("CHATMESSAGE")),
					cursor.getInt(cursor.getColumnIndex("ISSENDER")),
					cursor.getInt(cursor.getColumnIndex("ISSENT")), false,
					cursor.getString(cursor.getColumnIndex("CHATMSGID")),
					cursor.getInt(cursor.getColumnIndex("TYPE")),
					cursor.getInt(cursor.getColumnIndex("TID")),
					cursor.getString(cursor.getColumnIndex("CHATUID")),
					cursor.getString(cursor.getColumnIndex("CHATUPHOTO"))));
		}
		cursor.close();
		chatAdapter.notifyDataSetChanged();

		// With no requested message, the list ends on the newest entry, which is the last one.
		int position = messages.size() - 1;
		if (msgID.length() > 0 || msgTime.length() > 0) {
			for (int i = 0; i < messages.size(); i++) {
				// Either the id or the time may match, and the first hit in oldest-first order
				// wins; for example, msgTime "1400000000" stops at the oldest message with that
				// time. The two fields are never cleared here, so every later reload jumps back to
				// the same message.
				if (msgID.equals(messages.get(i).getChatID()) || msgTime.equals(messages.get(i).getChatTime())) {
					position = i;
					break;
				}
			}
		}
		lst_chat.setSelection(position);
	}

	/** Stores the message as sending (ISSENT 0) under a new TID, then posts it. */
	private void sendMessage(String message, int type, String snippet) {
		DatabaseManagement dbEntry = new DatabaseManagement(appContext);
		dbEntry.open();

		String name = "You";
		// transID is stored twice, as chat id and as TID, so the row keeps its local id until the
		// server's chat id replaces it.
		String transID = dbEntry.getNextTIDFromGroupChat(Integer.parseInt(groupId));
		// The time is epoch seconds as text, matching the times the adapter multiplies by 1000;
		// 1400000000123 ms becomes "1400000000".
		String chatTime = String.valueOf((int) (System.currentTimeMillis() / 1000));

		dbEntry.insertIntoGroupChat(groupId, userId, transID, name, chatTime, message, 1, 0, type, transID, "0");
		dbEntry.updateMyGroupsLatestChatTime(groupId, Integer.parseInt(chatTime));
		dbEntry.updateGroupSnippet(groupId, snippet, name);

		// Redrawing before the post puts the message on screen as "Sending..." at once.
		refreshChatMessage();
		// The chat room id is read on the UI thread before the task starts; transID reaches the
		// task as its only parameter.
		new SendGroupChat(getChatRoomID(), message).execute(transID);
	}

	/** Returns "0" when the group has no row. */
	private String getChatRoomID() {
		String send_ChatRoomID = "0";
		DatabaseManagement dbEntry = new DatabaseManagement(appContext);
		dbEntry.open();
		Cursor groupCursor = dbEntry.getMyGroups(groupId);
		for (groupCursor.moveToFirst(); !groupCursor.isAfterLast(); groupCursor.moveToNext()) {
			// If several rows come back, the last one's room id is used.
			send_ChatRoomID = groupCursor.getString(groupCursor.getColumnIndex("GROUPCHATROOMID"));
		}
		groupCursor.close();
		return send_ChatRoomID;
	}

	class SendGroupChat extends AsyncTask<String, Void, Void> {
		String send_ChatRoomID;
		String message;
		String transID;
		String chatmsgid;
		String chatmsgtime;
		/**
		 * This is set in doInBackground and read in onPostExecute. It stays false on any network
		 * error, a non-JSON reply or a status other than "1", and the row is then marked failed.
		 */
		boolean sendGroupChat = false;

		public SendGroupChat(String send_ChatRoomID, String message) {
			this.send_ChatRoomID = send_ChatRoomID;
			this.message = message;
		}

		@Override
		protected Void doInBackground(String... params) {
			transID = params[0];
			String response = null;
			try {
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(5);
				nameValuePair.add(new BasicNameValuePair("userId", userId));
				nameValuePair.add(new BasicNameValuePair("chatroomid", send_ChatRoomID));
				nameValuePair.add(new BasicNameValuePair("message", message));
				nameValuePair.add(new BasicNameValuePair("action", "groupChat"));
				nameValuePair.add(new BasicNameValuePair("accessKey", appContext.getString(R.string.accesskey)));

				response = new HttpHandler().getPostResponse(appContext.getString(R.string.api_url), nameValuePair);
				Log.d(TAG, "groupChat response: " + response);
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

			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getString("statusCode").equals("1")) {
					chatmsgid = jsonObject.getString("chatmsgid");
					chatmsgtime = jsonObject.getString("chattime");
					sendGroupChat = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				// no response was received from the server
				sendGroupChat = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			DatabaseManagement dbEntry = new DatabaseManagement(appContext);
			dbEntry.open();
			if (sendGroupChat) {
				// The server's chat id and ISSENT 99 go in first, then the server's chat time
				// replaces the local one.
				dbEntry.updateChatIDGroupChat(groupId, chatmsgid, transID, 99, userId);
				dbEntry.updateChatTimeGroupChat(groupId, transID, chatmsgtime, userId);
			} else {
				// failed: ISSENT 2, CHATMSGID stays the TID it was stored with
				dbEntry.updateChatIDGroupChat(groupId, transID, transID, 2, userId);
			}
			// The row is written even if the user has left the tab, since only appContext is used;
			// the redraw then happens only if the fragment is still added.
			refreshChatMessage();
		}
	}

	/**
	 * Rows are recycled through convertView, so getView resets alignment, colour, image visibility
	 * and status on every call instead of relying on the inflated defaults.
	 */
	class ChatAdapter extends ArrayAdapter<GroupChatMessage> {
		private LayoutInflater inflater;

		public ChatAdapter(Context context, List<GroupChatMessage> list) {
			super(context, R.layout.group_chat_row, list);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (vi == null) {
				vi = inflater.inflate(R.layout.group_chat_row, parent, false);
			}
			GroupChatMessage msg = getItem(position);
			boolean own = msg.getIsSender() == 1;

			// own messages sit on the right on a green bubble, others on the left on white
			((LinearLayout) vi).setGravity(own ? Gravity.RIGHT : Gravity.LEFT);
			vi.findViewById(R.id.chat_bubble).setBackgroundColor(Color.parseColor(own ? "#dcf8c6" : "#ffffff"));

			TextView txt_chat_message = (TextView) vi.findViewById(R.id.txt_chat_message);
			ImageView img_chat_image = (ImageView) vi.findViewById(R.id.img_chat_image);
			TextView txt_chat_status = (TextView) vi.findViewById(R.id.txt_chat_status);
			((TextView) vi.findViewById(R.id.txt_chat_name)).setText(msg.getChatName());

			String time = "";
			try {
				// Chat times are epoch seconds; a value that is not a number leaves the time blank
				// instead of failing the row. The format uses the device's default time zone.
				time = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(Long.parseLong(msg.getChatTime()) * 1000));
			} catch (NumberFormatException e) {
			}
			((TextView) vi.findViewById(R.id.txt_chat_time)).setText(time);

			img_chat_image.setVisibility(View.GONE);
			// Type 3 is a sticker and 4 a location held as JSON with name and street; for example,
			// {"name":"Stadium","street":"Main Road"} gives "[Location] Stadium, Main Road". Type
			// 5 is an image URL, and anything else is plain text.
			switch (msg.getChatType()) {
				case 3:
					txt_chat_message.setText("[Sticker] " + msg.getChatMessage());
					break;
				case 4:
					try {
						JSONObject place = new JSONObject(msg.getChatMessage());
						txt_chat_message.setText("[Location] " + place.getString("name") + ", " + place.getString("street"));
					} catch (JSONException e) {
						txt_chat_message.setText("[Location]");
					}
					break;
				case 5:
					txt_chat_message.setText("[Image]");
					// Only a valid URL is loaded, through AQuery with memory and file caching on;
					// otherwise only the label shows.
					if (URLUtil.isValidUrl(msg.getChatMessage())) {
						img_chat_image.setVisibility(View.VISIBLE);
						new AQuery(vi).id(img_chat_image).image(msg.getChatMessage(), true, true);
					}
					break;
				default:
					txt_chat_message.setText(msg.getChatMessage());
					break;
			}

			// ISSENT: 0 sending, 2 failed, 99 (own send confirmed) or 1 (push) sent
			if (own) {
				txt_chat_status.setVisibility(View.VISIBLE);
				// Any value other than 0 or 2 counts as sent.
				if (msg.getIsSent() == 0) {
					txt_chat_status.setText("Sending...");
				} else if (msg.getIsSent() == 2) {
					txt_chat_status.setText("Failed");
				} else {
					txt_chat_status.setText("Sent");
				}
			} else {
				txt_chat_status.setVisibility(View.GONE);
			}
			return vi;
		}
	}
}
