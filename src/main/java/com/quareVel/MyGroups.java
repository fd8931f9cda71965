/*
 * Shows the user's groups as a searchable list and keeps it in step with a remote API. The list is
 * always drawn from the local MyGroups table by fillListView; MyTask runs GetGroups on a worker
 * thread to rewrite that table from the server, then reloads the list on the UI thread.
 * Broadcasts, taps on notifications and the sync menu item all lead into syncAction or
 * fillListView. Tapping a row opens GroupTab for a result, and the text it returns is kept per
 * group in cache_text and handed back on the next visit.
 */
package com.quareVel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.quareVel.system.DatabaseManagement;
import com.quareVel.system.HttpHandler;
import com.quareVel.system.Utilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields declared here are shared by the UI thread, the AsyncTask workers and the adapter, with no
 * locking around them.
 */
public class MyGroups extends SherlockActivity implements View.OnClickListener {
	private ActionBar actionBar;
	EditText txt_newMessage;
	ListView lst_MyGroups;
	Button btn_search;
	public static final String MESSAGE_GROUP_ID = "com.frenclub.MyGroups.MESSAGE_GROUP_ID";
	/**
	 * Action of the broadcasts that the receiver registered in onResume listens for.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.frenclub.MyGroups.MESSAGE_RECEIVED_ACTION";
	ProgressBar sync_loader;
	String UserID, groupName, groupType, chatroomid; 
	/**
	 * Parallel lists rebuilt together by fillListView in cursor order, so index i in each refers
	 * to the same table row.
	 */
	List <String> Groups, GroupsID, GroupsCount, GroupsUnread, GroupsLatestChatTime;
	List <Group> GroupsList;
	CustomMyGroupsAdapter adapter;
	/**
	 * Rows the list is showing right now. The adapter constructor sets it and the filter replaces
	 * it, so the item click handler's position indexes into the filtered rows rather than the full
	 * list.
	 */
	private List<Group> data;
	String unreadMsgCount;
	TextView title_mygroup;
	private BroadcastReceiver receiver;
	/**
	 * Per-group text keyed by group id. It goes to GroupTab as an extra and is replaced when
	 * GroupTab returns RESULT_OK.
	 */
	public final Map<String, String> cache_text = new LinkedHashMap<String, String>();

	/**
	 * Storing the new intent lets onResume, which runs after this, read the extras of a
	 * notification that reopened a running activity.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);		
		this.setIntent(intent);
	}

	@Override

	protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
		// Only results for the GroupTab request with RESULT_OK are taken in. Removing before
		// putting moves the group to the end of the LinkedHashMap order, because a plain put on an
		// existing key keeps its old position.
		if (requestCode == GROUPTAB_REQUESTCODE){
			if (resultCode == RESULT_OK){
				String i_groupID = data.getStringExtra("group_id");
				String i_cache_text = data.getStringExtra("cache_text");
				cache_text.remove(i_groupID);
				cache_text.put(i_groupID, i_cache_text);
			}
		}
	}

	String groupId;
	int getGroupChatStatus;
	/**
	 * Set by MyTask's worker when GetGroups succeeds, then read and cleared in its onPostExecute.
	 * onResume also clears it.
	 */
	boolean OK = false;
	/**
	 * Makes the first onResume of this instance start a network sync. Later resumes only reload
	 * from the database.
	 */
	boolean once = true;
	private boolean getScheduleMessageOK = false;
	/**
	 * Status code from the last GetGroups call: 1 means the list was parsed, 2 and 3 mirror the
	 * server's status codes. Any other code leaves the previous value in place.
	 */
	int groupsStatus;
	private static final int GROUPTAB_REQUESTCODE = 100;
	Boolean getGroupChatConfigurationOK = false;
	String newMessage;
	Boolean sendGroupChat = false;

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// The SearchView's text field is looked up by its ActionBarSherlock id so its text and
		// hint can be made white. Both listeners return true to mark the event handled, and they
		// skip filtering while adapter is still null, which it is until fillListView has found at
		// least one row.
		SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint(getResources().getString(R.string.SearchText) + "...");

		AutoCompleteTextView searchText = (AutoCompleteTextView) searchView.findViewById(R.id.abs__search_src_text);
		searchText.setHintTextColor(this.getResources().getColor(R.color.white));
		searchText.setTextColor(this.getResources().getColor(R.color.white));

		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {
				try {
					if (adapter != null) {
						adapter.getFilter().filter(newText);
					}
				} catch (Exception Ex) {
					Ex.printStackTrace();
				}
				return true;
			}
			
			public boolean onQueryTextSubmit(String query) {
				try {
					if (adapter != null) {
						adapter.getFilter().filter(query);
					}
					hideKeyboard(searchView);
				} catch (Exception Ex) {
					Ex.printStackTrace();
				}
				return true;
			}
		};
		searchView.setOnQueryTextListener(queryTextListener);

		// COLLAPSE_ACTION_VIEW shows a search icon that expands into the SearchView when tapped.
		menu.add("Search")
		.setIcon(R.drawable.ic_search)
		.setActionView(searchView)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		// The inflated menu supplies the m_sync item handled in onOptionsItemSelected.
		getSupportMenuInflater().inflate(R.menu.my_groups_menu, menu);
		return super.onCreateOptionsMenu(menu);		

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_mygroups);

		actionBar = getSupportActionBar();
		actionBar.setTitle("My Groups");
		actionBar.setBackgroundDrawable(new ColorDrawable(0xFFCE2027));
		actionBar.setHomeButtonEnabled(false);
		actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		
		lst_MyGroups=(ListView)findViewById(R.id.lst_MyGroups);
		// Any failure in the lookup is swallowed, so UserID stays null and later requests are sent
		// with that value.
		try{
			DatabaseManagement dbEntry = new DatabaseManagement(this);
			dbEntry.open();
			UserID = dbEntry.GetUserID();
		}catch(Exception e){
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		boolean ReturnValue = false;
		switch (item.getItemId()) {
		// The sync item starts the same network refresh that broadcasts and notifications use.
		case R.id.m_sync:
			syncAction();
			ReturnValue = true;
			break;
		default:
			ReturnValue = super.onOptionsItemSelected(item);
		}
		return ReturnValue;
	}
	
	public void showKeyboard(View view) {
		InputMethodManager mgr = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {}
	
	/**
	 * Pairs with the registration in onResume, so each resume registers a new receiver. Setting it
	 * to null keeps a second onPause from unregistering it twice.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	/**
	 * Only starts a sync when Utilities reports a connection. Otherwise a non-cancelable dialog
	 * offers OK, which just closes it, or Setting, which opens the wireless settings. Every call
	 * creates a new MyTask, so repeated triggers can run more than one sync at once.
	 */
	public void syncAction(){
		boolean internetAvailable = Utilities.getInternetAvailability(MyGroups.this);
		if(internetAvailable==false)
		{
			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(MyGroups.this);
			myAlertDialog.setCancelable(false);
			myAlertDialog.setTitle("Internet not available!");
			myAlertDialog.setMessage("Please connect to the Internet before syncing.");

			myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			
			myAlertDialog.setNegativeButton("Setting", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
					return;
				}
			});				
			myAlertDialog.show();
		}
		else
		{
			new MyTask().execute();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		OK = false;
		
		// The "type" extra decides the work: 2 runs a full network sync and any other number only
		// reloads from the database. Missing extras or a non-numeric type throw, and the exception
		// is swallowed.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					Bundle bundle = intent.getExtras();
					bundle.getString(MESSAGE_GROUP_ID);
					
					int j_messageType = Integer.parseInt(bundle.getString("type"));
					if(j_messageType == 2) {
						syncAction();
						
					} else {
						fillListView();
					}
				} catch (Exception Ex) {
				}
			}
		};

		this.registerReceiver(receiver, new IntentFilter(MESSAGE_RECEIVED_ACTION));
		
		//User tap from notification bar
		Bundle bundle;
		// Extras arrive when a notification opened the activity. A message_type of 2 syncs.
		// Otherwise a non-empty groupName jumps straight into that group's GroupTab, and an empty
		// name falls back to a sync.
		try {
			bundle = getIntent().getExtras();
			if(bundle!=null) {
				int j_messageType = Integer.parseInt(bundle.getString("message_type"));
				if(j_messageType == 2) {
					syncAction();
				} else {				
					String intent_groupID = bundle.getString("groupId");
					String intent_groupName = bundle.getString("groupName");
					bundle.getString("unreadMsgCount");

					if (!intent_groupName.equals("")){
						Intent i_prvGroup = new Intent(this, GroupTab.class);
						i_prvGroup.putExtra("userId", UserID);
						i_prvGroup.putExtra("groupId", intent_groupID);
						i_prvGroup.putExtra("groupName", intent_groupName);
						startActivity(i_prvGroup);
					} else {
						syncAction();
					}
				}
				//reset to an empty intent so these extras are not handled again
				Intent intent2 = new Intent();
				this.setIntent(intent2);             
			}
		} catch(Exception Ex) {
			Ex.printStackTrace();
		}
	
		try {
			// Rows already stored are shown at once, before any network result. The first resume
			// then sets a temporary title, which MyTask.onPreExecute replaces, and starts a sync.
			fillListView();
			
			if (once) {				
				actionBar.setTitle("Refresh...");
				syncAction();
				once = false;
			}			
			// The background turns white only when there is more than one row. With fewer rows the
			// layout keeps whatever background it had, for example the nogroups drawable MyTask
			// sets for status 3.
			if(lst_MyGroups.getCount()>1) {
					RelativeLayout rl_top_group = (RelativeLayout) findViewById(R.id.view_mygroups);
					rl_top_group.setBackgroundResource(android.R.color.white);				
			}
				
			// Started for a result so that onActivityResult gets the group's updated cache_text.
			// The extras are read from data, so the tapped position matches the filtered rows.
			lst_MyGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, View view,final int position,long id) {					
					Intent i_prvTab = new Intent(MyGroups.this, GroupTab.class);
					i_prvTab.putExtra("userId", UserID);
					i_prvTab.putExtra("groupId", data.get(position).getGroupID());
					i_prvTab.putExtra("groupName", data.get(position).getGroupName());
					i_prvTab.putExtra("cache_text", cache_text.get(data.get(position).getGroupID()));
					startActivityForResult(i_prvTab, GROUPTAB_REQUESTCODE);
				}
			});
			
		} catch(Exception Ex) {
			Ex.printStackTrace();
		}
	}
	
	/**
	 * Called from MyTask's worker thread. It posts userId, action and accessKey to api_url and
	 * branches on statusCode. When the request throws, response stays null and parsing it fails,
	 * so the method returns false. A code of "3" returns true with groupsStatus 3, "2" returns
	 * false, and "1" parses groupList into GroupsList and writes it through to the local tables.
	 */
	private boolean GetGroups(String UserId) {
		Boolean ReturnValue = false;
		String response = null;

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
		nameValuePair.add(new BasicNameValuePair("userId", UserId));
		nameValuePair.add(new BasicNameValuePair("action", "getGroupList"));
		nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
		try {
			response = new HttpHandler().getPostResponse(getString(R.string.api_url), nameValuePair);
			Log.d("GetGroups Response1:", response);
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
			if(jsonObject.getString("statusCode").equals("3")) {
				ReturnValue = true;
				groupsStatus = 3;
			} else if(jsonObject.getString("statusCode").equals("2")) {
				ReturnValue = false;
				groupsStatus = 2;
			} else if (jsonObject.getString("statusCode").equals("1")) {
				String GroupName, GroupID, GroupType, GroupCount, ownerID;
				JSONArray GroupList = jsonObject.getJSONArray("groupList");
				GroupsList = new ArrayList<Group>();
				ownerID = "0";
				Group CurrentGroup;

				DatabaseManagement dbEntry = new DatabaseManagement(MyGroups.this);
				dbEntry.open();
				String[] groupIds = new String[GroupList.length()];
				
				for (int i = 0; i < GroupList.length(); i++) {
					GroupName = GroupList.getJSONObject(i).getString("groupName");
					GroupID = GroupList.getJSONObject(i).getString("groupId");
					GroupType = GroupList.getJSONObject(i).getString("groupType");
					GroupCount = GroupList.getJSONObject(i).getString("groupSize");
					String unread =  GroupList.getJSONObject(i).getString("totalUnread");
					unread="0";
					String onoff = GroupList.getJSONObject(i).getString("onOff");
					String groupChatRoomID =  GroupList.getJSONObject(i).getString("chatroomId");
					String sms =  GroupList.getJSONObject(i).getString("sms");
					String image =  GroupList.getJSONObject(i).getString("image");
					String latestChatTime =  GroupList.getJSONObject(i).getString("latestChatTime");
					// The Group is made with every constructor argument null and then filled
					// through setters. The owner id is always "0" here.
					CurrentGroup = new Group(null, null, null, null, null, null, null, null, null, null);
					
					groupIds[i] = GroupID;
					CurrentGroup.setGroupID(GroupID);
					CurrentGroup.setGroupType(GroupType);
					CurrentGroup.setGroupName(GroupName);
					CurrentGroup.setMemberCount(GroupCount);
					CurrentGroup.setUnreadMessages(unread);
					CurrentGroup.setGroupChatRoomID(groupChatRoomID);
					CurrentGroup.setSms(sms);
					CurrentGroup.setImage(image);
					CurrentGroup.setOwnerID(ownerID);
					CurrentGroup.setLatestChatTime(latestChatTime);
					GroupsList.add(CurrentGroup);
				
					// Scans the whole MyGroups table for each server group, comparing ids as
					// integers. A non-numeric id throws, the generic catch returns false, and rows
					// written for earlier groups stay in the database.
					boolean already_has = false;
					Cursor cursor = dbEntry.getAllFromMyGroups();
					cursor.moveToFirst();	
					while (!(cursor.isAfterLast())) {
						int groupId_db = cursor.getInt(cursor.getColumnIndex("GROUPID"));						
						int grp_id = Integer.valueOf(GroupID);
						if ( grp_id  == groupId_db ) 
							already_has = true;
						cursor.moveToNext();
					}
					cursor.close();
				
					// New groups are inserted with an unread count of 1 and get a settings row.
					// Existing groups are updated from the server fields, without changing the
					// stored unread count.
					if (already_has != true) {
						
						String	GroupUnreadCount = "1";
						Log.d("TY20141030 GroupId:",GroupID);
						Log.d("TY20141030 GroupType:",GroupType);
						dbEntry.insertIntoMyGroups(Integer.valueOf(GroupID), GroupName, Integer.valueOf(GroupCount), Integer.valueOf(GroupType), Integer.valueOf(GroupUnreadCount), Integer.valueOf(onoff), Integer.valueOf(groupChatRoomID), Integer.valueOf(sms),image, Integer.valueOf(ownerID), Integer.valueOf(latestChatTime));
						dbEntry.insertIntoGroupSetting(GroupID, onoff, sms);
					} else {
						dbEntry.updateMyGroups(GroupID, GroupName, GroupCount, Integer.valueOf(onoff), Integer.valueOf(groupChatRoomID), Integer.valueOf(sms),image,Integer.valueOf(ownerID), Integer.valueOf(latestChatTime));
						dbEntry.updateGroupSetting(GroupID, onoff, sms);
					}
				
				}

				//Remove groups that user is not in no more
				dbEntry.deleteNotInGroup(implode(",", groupIds));

				ReturnValue = true;
				groupsStatus = 1;
			} else {
				ReturnValue = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(NullPointerException e) {
			ReturnValue = false;
		} catch(Exception e) {
			ReturnValue = false;
		}
		return ReturnValue;
	}
	
	/**
	 * Joins the values with separator, skipping values before the last one that are empty or only
	 * spaces. The last value is always appended. For example, implode(",", "1", " ", "3") gives
	 * "1,3", and implode(",", "1", "") gives "1,". A call with no values throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String implode(String separator, String... data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length - 1; i++) {
			if (!data[i].matches(" *"))  {//empty string are ""; " "; "  "; and so on
				sb.append(data[i]);
				sb.append(separator);
			}
		}
		sb.append(data[data.length - 1]);
		return sb.toString();
	}
	
	/**
	 * Runs on the UI thread from onResume, the receiver and both tasks' onPostExecute. It rebuilds
	 * every list from the MyGroups table. When the table is empty no new adapter is set, so the
	 * ListView keeps showing its previous adapter's rows.
	 */
	private void fillListView() {		
		try {
			Groups = new ArrayList<String>();
			GroupsID = new ArrayList<String>();
			GroupsCount = new ArrayList<String>();
			GroupsUnread = new ArrayList<String>();
			GroupsLatestChatTime = new ArrayList<String>();
			GroupsList = new ArrayList<Group>();
			
			String group_name, group_id, group_count,group_unread, group_latestChatTime;
			Group CurrentGroup;
			
			DatabaseManagement dbEntry = new DatabaseManagement(this);
			dbEntry.open();
			Cursor cursor = dbEntry.getAllFromMyGroups();
			if(cursor.getCount()>0) {
				cursor.moveToFirst();
				while (!(cursor.isAfterLast())) {
					group_name = cursor.getString(cursor.getColumnIndex("GROUPNAME"));
					Groups.add(group_name);
					group_id = cursor.getString(cursor.getColumnIndex("GROUPID"));
					GroupsID.add(group_id);
					group_count = cursor.getString(cursor.getColumnIndex("GROUPCOUNT"));
					GroupsCount.add(group_count);
					group_unread = cursor.getString(cursor.getColumnIndex("UNREAD"));
					GroupsUnread.add(group_unread);
					group_latestChatTime = cursor.getString(cursor.getColumnIndex("LATESTCHATTIME"));
					GroupsLatestChatTime.add(group_latestChatTime);
					CurrentGroup = new Group(null, null, null, null, null, null, null, null, null, null);
					CurrentGroup.setGroupID(group_id);
					CurrentGroup.setGroupName(group_name);
					CurrentGroup.setMemberCount(group_count);
					CurrentGroup.setUnreadMessages(group_unread);
					CurrentGroup.setLatestChatTime(group_latestChatTime);
					GroupsList.add(CurrentGroup);
					cursor.moveToNext();
				}

				try {
					// The adapter constructor overwrites data with the full list, so any search
					// filter in effect is dropped when the list reloads.
					adapter = new CustomMyGroupsAdapter(this, GroupsList);
					lst_MyGroups.setAdapter(adapter);
				} catch(NullPointerException Ex) {
					Ex.printStackTrace();
				}
			} 
			cursor.close();
		} catch(Exception Ex) {
			Ex.printStackTrace();
		}
	}

	/**
	 * Downloads scheduled messages and stores those not already in the local table. A message
	 * counts as known when its scheduleId already appears among that group's stored rows. Only a
	 * successful response triggers a list reload on the UI thread.
	 */
	class GetScheduleMessageTask extends AsyncTask<Void, Void, Void>  {
		ProgressDialog pDialog;
		
		@Override
		protected void onPreExecute() {
			actionBar.setTitle(R.string.ptr_refreshing);
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String response = null;			
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
			nameValuePair.add(new BasicNameValuePair("userId", UserID));
			nameValuePair.add(new BasicNameValuePair("action", "getScheduleMessage"));
			nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
			try {
				response = new HttpHandler().getPostResponse(getString(R.string.api_url), nameValuePair);
				Log.d("####getScheduleMessage Response####", response);
			}
			catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {				
				e.printStackTrace();
			}
			
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (!jsonObject.getString("statusCode").equals("1")) {
					getScheduleMessageOK = false;
				} else if(jsonObject.getString("statusCode").equals("1")) {				
					getScheduleMessageOK = true;
					DatabaseManagement dbEntry = new DatabaseManagement(MyGroups.this);
					dbEntry.open();
					JSONArray jsArr = jsonObject.getJSONArray("scheduleList");
					boolean already_has = false;
					for(int i = 0; i < jsArr.length(); i++) {							
						String nu_groupId = jsArr.getJSONObject(i).getString("groupId");
						String scheduleId = jsArr.getJSONObject(i).getString("scheduleId");
						String messageTitle =  jsArr.getJSONObject(i).getString("title");
						String userMessage = jsArr.getJSONObject(i).getString("message");
						String startTime =  jsArr.getJSONObject(i).getString("time");
						String occurrence = "none";
						
						Cursor cursor = dbEntry.getAllFromScheduleMessageByGroupID(Integer.valueOf(nu_groupId));
						cursor.moveToFirst();
						// Reset for each message so that a match found for one schedule does not
						// carry over to the next.
						already_has = false;
						while (!cursor.isAfterLast()) {							
							String scheduleId_db = cursor.getString(cursor.getColumnIndex("SCHEDULEID"));
							if (scheduleId.equals(scheduleId_db))
								already_has = true;
							cursor.moveToNext();
						}
						cursor.close();
						
						// A title of "0" is stored as an empty title. The occurrence is always
						// stored as "none".
						if (messageTitle.equals("0"))
							messageTitle = "";
							
						if (!already_has) {
							dbEntry.insertIntoScheduleMessage(nu_groupId, scheduleId, messageTitle, userMessage, startTime, occurrence);
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();				
			} catch(NullPointerException e) {
				getScheduleMessageOK = false;
			} catch(Exception e) {
				e.printStackTrace();
				getScheduleMessageOK = false;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}	
			// The flag is cleared before reloading, so the next run starts from false.
			if (getScheduleMessageOK) {
				getScheduleMessageOK = false;
				fillListView();
			}
			
			actionBar.setTitle("My Groups");
			super.onPostExecute(result);
		}
	}
	
	/**
	 * The worker runs GetGroups and then walks the MyGroups table. groupId and groupType end up
	 * holding the values of the last row, or keep their old values if the table is empty.
	 * onPostExecute then picks the UI outcome from OK and groupsStatus.
	 */
	class MyTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			actionBar.setTitle(R.string.ptr_refreshing);
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				if (GetGroups(UserID) == true) {
					OK = true;
				}
				DatabaseManagement dbEntry = new DatabaseManagement(MyGroups.this);
				dbEntry.open();
				Cursor cursor = dbEntry.getAllFromMyGroups();
				if(cursor.getCount()>0) {
					cursor.moveToFirst();
					while (!(cursor.isAfterLast())) {
						groupId = cursor.getString(cursor.getColumnIndex("GROUPID"));
						groupType = cursor.getString(cursor.getColumnIndex("GROUPTYPE"));						
						cursor.moveToNext();
					}
				}
				cursor.close();
			} catch(Exception Ex) {
				Ex.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
		    // A statusCode of "1" reloads the list on a white background, and "3" shows the
		    // nogroups background and a toast. Anything else, such as "2" where GetGroups returns
		    // false, shows the retry toast. OK is cleared only in the first two branches.
		    if (OK == true && groupsStatus == 1) {
				fillListView();
				OK = false;
				RelativeLayout rl_top_group = (RelativeLayout) findViewById(R.id.view_mygroups);
				rl_top_group.setBackgroundResource(android.R.color.white);			
			} else if (OK == true && groupsStatus == 3)  {		    
				RelativeLayout rl_top_group = (RelativeLayout) findViewById(R.id.view_mygroups);
				rl_top_group.setBackgroundResource(R.drawable.nogroups);
				OK = false;
				Toast.makeText(MyGroups.this, "You haven't made any group so far.", Toast.LENGTH_LONG).show();
				
			} else {
				Toast.makeText(MyGroups.this, "Could not sync at the moment, please try again.", Toast.LENGTH_LONG).show();
			}
		    actionBar.setTitle("My Groups");
			super.onPostExecute(result);
		}
	}
	
	/**
	 * data is the activity field holding the rows being shown, while arrayList keeps the full list
	 * passed to the constructor and is the source for every filter pass. getItem returns the
	 * position, not the Group.
	 */
	public class CustomMyGroupsAdapter extends BaseAdapter implements Filterable  {
		private Activity activity;
		private LayoutInflater inflater=null;
		List<Group> arrayList;
		public CustomMyGroupsAdapter(Activity context, List<Group> groups) {
			activity = context;
			data=groups;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arrayList = new ArrayList<Group>();
			arrayList = data;
		}
		
		public int getCount() {
			return data.size();
		}
		
		public Object getItem(int position) {
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is offered and inflates a row only otherwise. The unread
		 * label is hidden when the count is "0", and the row layout is enabled only in that case.
		 * unreadMsgCount ends up holding the count of whichever row was bound last.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			Group group;
			if(convertView==null)
				vi = inflater.inflate(R.layout.mygroups_entry_layout, null);
			
			RelativeLayout mygroups_entry_relative_layout  = (RelativeLayout) vi.findViewById(R.id.mygroups_entry_relative_layout);
			TextView unread = (TextView)vi.findViewById(R.id.lbl_totalUnread);
			group = data.get(position);
			unread.setText(group.getUnreadMessages());
			unreadMsgCount = group.getUnreadMessages();
			unread.setVisibility((group.getUnreadMessages().equals("0") ? View.INVISIBLE : View.VISIBLE));
			if(group.getUnreadMessages().equals("0"))
			{
				mygroups_entry_relative_layout.setEnabled(true);
			}
			else
			{
				mygroups_entry_relative_layout.setEnabled(false);
			}

			return vi;
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				protected void publishResults(CharSequence constraint, FilterResults results) {
					data = (List<Group>) results.values;
					notifyDataSetChanged();
				}

				protected FilterResults performFiltering(CharSequence prefix) {
					FilterResults results = new FilterResults();
					List<Group> filteredGroups = new ArrayList<Group>();
					Group group;
					int indexLoop;
					if (prefix != null && prefix.toString().length() > 0) {
						for(indexLoop = 0; indexLoop < arrayList.size(); indexLoop++) {
							group = arrayList.get(indexLoop);
							if(group.getGroupName().toLowerCase(Locale.getDefault()).contains(prefix.toString().toLowerCase(Locale.getDefault()))) {
								filteredGroups.add(group);
							}
						}
						results.values = filteredGroups;
						results.count = filteredGroups.size();
					} else {
						synchronized(arrayList) {
							results.values = arrayList;
							results.count = arrayList.size();
						}
					}
					return results;
				}
			};
		}
	}
}
