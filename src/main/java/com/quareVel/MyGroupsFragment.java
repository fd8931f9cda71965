/*
 * Keeps a local database table of the user's groups in step with a remote API and shows it as a
 * searchable list whose last row is an ad. On resume the fragment registers a broadcast receiver,
 * acts on notification extras, fills the list from the database and, on the first resume only,
 * starts a sync. A sync runs MyTask: GetGroups decides off the UI thread whether to fetch the
 * group list, then merges it into the database, and onPostExecute refills the list and picks a
 * message. The adapter and its filter share the fragment's data field, so a filtered list changes
 * what a row click opens. Text handed back by GroupTab is kept per group in cache_text and passed
 * back the next time that group is opened.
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
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.arenasportsclub.RoundImage;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quareVel.system.DatabaseManagement;
import com.quareVel.system.DateTimeUtils;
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

public class MyGroupsFragment extends SherlockFragment implements View.OnClickListener {

  private ActionBar actionBar;
  ProgressBar sync_loader;
  /**
   * Set by MyTask.doInBackground when GetGroups returns true; onPostExecute reads it and resets it
   * to false. GetGroups declares its own local OK, so it never writes this field directly.
   */
  boolean OK = false;
  /**
   * Makes the automatic sync in onResume happen on the first resume of this fragment instance
   * only.
   */
  boolean once = true;
  private boolean getScheduleMessageOK = false;
  ListView lst_MyGroups;
  EditText txt_newMessage;
  Button btn_search;
  TextView title_mygroup;
  CustomMyGroupsAdapter adapter;
  /**
   * Action the receiver in onResume listens for. A "type" extra of 2 starts a full sync; any other
   * number just reloads the list from the database.
   */
  public static final String MESSAGE_RECEIVED_ACTION =
      "com.frenclub.MyGroups.MESSAGE_RECEIVED_ACTION";
  public static final String MESSAGE_GROUP_ID =
      "com.frenclub.MyGroups.MESSAGE_GROUP_ID";

  /**
   * Holds the statusCode of the last getGroupList response (1, 2 or 3). It is also set to 1 when
   * no fetch was needed, and onPostExecute branches on it.
   */
  int groupsStatus;
  private String groupsStatusText;

  String newMessage;
  List<String> GroupsLatestChatTime;
  List<String> Groups;
  List<String> GroupsCount;
  List<String> GroupsUnread;
  List<String> GroupsID;
  List<String> GroupsOwnerUid;

  Boolean getGroupChatConfigurationOK = false;
  Boolean sendGroupChat = false;
  String groupId, groupType;
  String groupName;
  String chatroomid;
  int getGroupChatStatus;
  String UserID;

  /**
   * Reassigned by GetGroups with the server's entries and by fillListView with the database rows
   * plus the ad row. The adapter is only ever built from the fillListView version.
   */
  List<Group> GroupsList;
  private BroadcastReceiver receiver;

  private Context mContext;

  /**
   * Links the startActivityForResult call in the row click handler to the check in
   * onActivityResult.
   */
  private static final int GROUPTAB_REQUESTCODE = 100;

  /**
   * The rows the adapter draws and the click handler indexes. The adapter constructor sets it and
   * the filter's publishResults replaces it, so a position always refers to the list as it is
   * currently filtered.
   */
  private List<Group> data;


  /**
   * Maps a group id to the text GroupTab returned for it, and is handed back as the "cache_text"
   * extra when that group is opened again.
   */
  public final Map<String, String> cache_text = new LinkedHashMap<String, String>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.activity_mygroups, container,
        false);
  }

  /**
   * Applies the theme, finds the list, reads the user id from the database and puts a search box
   * into MainTab's search menu item. If the user id cannot be read, the failure is swallowed and
   * UserID stays null, which then goes into every request and extra.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getSherlockActivity().setTheme(R.style.Theme_Main);
    actionBar = getSherlockActivity().getSupportActionBar();


    lst_MyGroups = (ListView) getSherlockActivity().findViewById(
        R.id.lst_MyGroups);

    try {
      DatabaseManagement dbEntry = new DatabaseManagement(getSherlockActivity());
      dbEntry.open();
      UserID = dbEntry.GetUserID();

    } catch (Exception Ex) {

    }

    // The hosting activity must be a MainTab. This cast sits outside both try blocks, so any other
    // host throws here.
    MainTab mainTab = (MainTab) getSherlockActivity();
    if (mainTab != null) {
      try {

        SearchView searchView =
            new SearchView(getSherlockActivity().getSupportActionBar()
                .getThemedContext());
        searchView.setQueryHint(getResources().getString(R.string.SearchText)
            + "...");

        AutoCompleteTextView searchText =
            (AutoCompleteTextView) searchView
                .findViewById(R.id.abs__search_src_text);
        searchText.setHintTextColor(getResources().getColor(R.color.dimGrey));
        searchText.setTextColor(getResources().getColor(R.color.black));



        // Both callbacks send the query text to the adapter's filter and return true to mark the
        // query as handled. The adapter is null until fillListView has seen at least one database
        // row, so the null check keeps typing from failing before then.
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

          @Override
          public boolean onQueryTextChange(String newText) {
            try {
              if (adapter != null)
                adapter.getFilter().filter(newText);

            } catch (Exception Ex) {
              Ex.printStackTrace();
            }
            return true;
          }

          @Override
          public boolean onQueryTextSubmit(String query) {
            try {
              if (adapter != null)
                adapter.getFilter().filter(query);

              hideKeyboard(getView());
            } catch (Exception Ex) {
              Ex.printStackTrace();
            }
            return true;
          }
        };

        searchView.setOnQueryTextListener(queryTextListener);
        // If searchMyGroupsMenuItem is still null, the exception is swallowed by the surrounding
        // catch and no search box appears.
        mainTab.searchMyGroupsMenuItem.setActionView(searchView);
      } catch (Exception Ex) {

      }


    }


  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      case R.id.m_sync:

        syncAction();
        handled = true;
        break;

      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }

  /**
   * Forces the soft keyboard open through the view's InputMethodManager. With HIDE_IMPLICIT_ONLY,
   * a keyboard opened implicitly is closed by the same toggle.
   */
  public void showKeyboard(View view) {
    InputMethodManager imm =
        (InputMethodManager) view.getContext().getSystemService(
            Context.INPUT_METHOD_SERVICE);
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
        InputMethodManager.HIDE_IMPLICIT_ONLY);
  }

  /**
   * Closes the keyboard attached to the view's window. onQueryTextSubmit passes the fragment's
   * root view.
   */
  public void hideKeyboard(View view) {
    InputMethodManager imm =
        (InputMethodManager) view.getContext().getSystemService(
            Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  @Override
  public void onClick(View v) {
  }


  /**
   * Unregisters the receiver created in onResume and clears it, so each resume and pause pair
   * registers and removes exactly one receiver.
   */
  @Override
  public void onPause() {
    super.onPause();

    if (receiver != null) {
      getSherlockActivity().unregisterReceiver(receiver);
      receiver = null;
    }
  }

  // SYNC Function in here!
  public void syncAction() {

    // With no connection, the dialog's OK button does nothing and its Setting button opens the
    // system wireless settings. A sync only starts when a connection is reported.
    if (Utilities.getInternetAvailability(getSherlockActivity()) == false) { // Is internet connected?


      AlertDialog.Builder myAlertDialog =
          new AlertDialog.Builder(getSherlockActivity());
      myAlertDialog.setCancelable(false);
      myAlertDialog.setTitle("Internet not available!");
      myAlertDialog
          .setMessage("Please connect to the Internet before syncing.");
      myAlertDialog.setPositiveButton("OK",
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {}
          });
      myAlertDialog.setNegativeButton("Setting",
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
              Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
              startActivity(intent);
            }
          });
      myAlertDialog.show();
    } else {
      new MyTask().execute();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    GroupTab.getInstance().setBackButtonClicked(1);

    // Posts onOffDefaultGroups with setting 1 in the background on every resume. The result is
    // kept only inside the task.
    new GoOnlineTask().execute();
    OK = false;
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        try {
          Bundle bundle = intent.getExtras();

          bundle.getString(MESSAGE_GROUP_ID);
          // A missing or non-numeric "type" extra throws. The exception is caught below and the
          // broadcast is ignored.
          int message_type = Integer.parseInt(bundle.getString("type"));

          if (message_type == 2) {
            syncAction();
          } else {
            fillListView();
          }


        } catch (Exception e) {

        }
      }
    };

    getSherlockActivity().registerReceiver(receiver,
        new IntentFilter(MESSAGE_RECEIVED_ACTION));

    try {
      // Extras come from a notification tap. A message_type of 2, or an empty groupName, means a
      // plain sync. A non-empty groupName opens GroupTab for that group straight away. A missing
      // message_type or groupName throws and is only printed.
      Bundle bundle = getSherlockActivity().getIntent().getExtras();
      if (bundle != null) {

        if (Integer.parseInt(bundle.getString("message_type")) == 2) {
          // message_type = 2 => clicking notification has NO groupId, simply
          // sync

          syncAction();
        } else {
          String intent_groupID = bundle.getString("groupId");
          String intent_groupName = bundle.getString("groupName");
          String intent_groupType = bundle.getString("groupType");
          if (!intent_groupName.equals("")) {

            Intent i = new Intent(getSherlockActivity(), GroupTab.class);
            i.putExtra("userId", UserID);
            i.putExtra("groupId", intent_groupID);
            i.putExtra("groupType", intent_groupType);
            i.putExtra("groupName", intent_groupName);

            startActivity(i);

          } else {
            // empty groupName => clicking notification has NO groupId, simply
            // sync

            syncAction();
          }

        }

        Intent intent = new Intent();// reset intent extra so that click
        // notification again will not result in repeating
        // starting activity
        getSherlockActivity().setIntent(intent);
      }
    } catch (Exception Ex) {
      Ex.printStackTrace();
    }

    try {


      // Shows the cached database rows at once. The first resume also starts a sync, which refills
      // the list when it finishes.
      fillListView();
      if (once) {
        actionBar.setTitle("Refresh...");
        syncAction();
        once = false;
      }
    } catch (Exception Ex) {
      Ex.printStackTrace();
    }



    try {

      if (lst_MyGroups == null)
        lst_MyGroups =
            (ListView) getSherlockActivity().findViewById(R.id.lst_MyGroups);

      // The list holds more than one row only when fillListView found at least one group and added
      // the ad row after it. For example, one group gives a count of 2, and then the no-group
      // picture is hidden.
      if (lst_MyGroups != null && lst_MyGroups.getCount() > 1) {
        RelativeLayout mygroups =
            (RelativeLayout) getSherlockActivity().findViewById(
                R.id.view_mygroups);

        mygroups.findViewById(R.id.imageNoGroup).setVisibility(View.GONE);
        mygroups.setBackgroundResource(android.R.color.white);
      }


      lst_MyGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
          Intent i = new Intent(getSherlockActivity(), GroupTab.class);
          i.putExtra("userId", UserID);
          // Rows are read from the current data, so after filtering, position 0 is the first
          // match. The ad row has an empty id, so clicking it only logs and opens nothing.
          i.putExtra("groupId", data.get(position).getGroupID());
          i.putExtra("groupType", data.get(position).getGroupType());
          i.putExtra("groupOwnerUid", data.get(position).getOwnerID());
          i.putExtra("groupName", data.get(position).getGroupName());
          i.putExtra("cache_text",
              cache_text.get(data.get(position).getGroupID()));
          i.putExtra("unreadMsgCount", data.get(position).getUnreadMessages());

          Log.d("TY20140924-2",
              "unreadMsgCount=" + data.get(position).getUnreadMessages());

          if (data.get(position).getGroupID() != null
              && !data.get(position).getGroupID().equals("")) {
            Log.d("TY20150505",
                "groupId-1=" + data.get(position).getGroupID());

            // Started for a result so that GroupTab can return updated cache_text through
            // onActivityResult.
            startActivityForResult(i, GROUPTAB_REQUESTCODE);
          } else {
            Log.d("TY20150505",
                "groupId-2=" + data.get(position).getGroupID());
          }
        }
      });

    } catch (Exception Ex) {
      Ex.printStackTrace();
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The Intent parameter here hides the data field. Removing the key before putting it moves the
    // group to the end of the LinkedHashMap's insertion order, not just its value.
    if (requestCode == GROUPTAB_REQUESTCODE && resultCode == Activity.RESULT_OK) {

      String i_groupID = data.getStringExtra("group_id");
      String i_cache_text = data.getStringExtra("cache_text");
      cache_text.remove(i_groupID);
      cache_text.put(i_groupID, i_cache_text);

    }
  }

  /**
   * Runs on MyTask's background thread. It fetches the group list only when the last
   * pending-update row for 50001 has a nonzero UPDATE_NOTIFICATION, or when the local groups table
   * is empty. Otherwise it reports success with status 1 so that the caller reloads from the
   * database. On status 1 from the server it inserts or updates each group and deletes local
   * groups that are no longer listed.
   */
  private boolean GetGroups(String UserId) {
    int Update = 0;
    int secretCode = 0;
    boolean OK = false;
    DatabaseManagement dbEntry = new DatabaseManagement(getSherlockActivity());


    dbEntry.open();
    Cursor updatesPending = dbEntry.getUpdatesPending(50001);
    Cursor mygroups = dbEntry.getAllFromMyGroups();

    updatesPending.moveToFirst();
    mygroups.moveToFirst();

    // Each row overwrites secretCode, so only the value in the last row decides whether a fetch
    // happens.
    while (!updatesPending.isAfterLast()) {

      secretCode =
          updatesPending.getInt(updatesPending.getColumnIndex(("UPDATE_NOTIFICATION")));
      Log.d("TY20150108", "secretCode from db = " + secretCode);
      updatesPending.moveToNext();
    }

    updatesPending.close();

    Log.d("TY20150305", "cursor1 = " + updatesPending);

    if (secretCode != 0) {
      Log.d("TY20150305",
          "getUpdatesPending record fond, Update = 1, secretCode from db = "
              + secretCode);
      Update = 1; // get updated groups

    } else {
      if (mygroups.getCount() == 0) {
        Log.d("TY20150305", "MyGroups is empty");
        Update = 1; // get updated groups
      }

    }
    mygroups.close();
    if (Update == 1) {
      Log.d("TY20150108", "Update = 1");
      List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
      nameValuePair.add(new BasicNameValuePair("userId", UserId));
      nameValuePair.add(new BasicNameValuePair("action", "getGroupList"));
      nameValuePair.add(new BasicNameValuePair("accessKey",
          getString(R.string.accesskey)));

      // Stays null if the request throws. Parsing then fails into one of the catch blocks below,
      // and false is returned.
      String response = null;

      try {

        response =
            new HttpHandler().getPostResponse(
                getString(R.string.api_url), nameValuePair);
        Log.d("GetGroups Response2:", response);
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

        groupsStatusText = jsonObject.getString("statusText");
        // Status 3 clears the pending flag and returns true with groupsStatus 3, which makes
        // onPostExecute show the no-group picture. Status 2 returns false, so the generic "could
        // not sync" toast appears.
        if (jsonObject.getString("statusCode").equals("3")) {
          dbEntry.deleteUpdatesPending(50001);
          OK = true;
          groupsStatus = 3;
        } else if (jsonObject.getString("statusCode").equals("2")) {
          OK = false;
          groupsStatus = 2;
        } else if (jsonObject.getString("statusCode").equals("1")) {

          JSONArray GroupList = jsonObject.getJSONArray("groupList");

          GroupsList = new ArrayList<Group>();

          // Collects every returned id so that local groups missing from the response can be
          // deleted after the loop.
          String[] groupIds = new String[GroupList.length()];

          for (int i = 0; i < GroupList.length(); i++) {
            String GroupName = GroupList.getJSONObject(i).getString("groupName");
            String GroupID = GroupList.getJSONObject(i).getString("groupId");
            String GroupType =
                GroupList.getJSONObject(i).getString("groupType");
            String GroupCount =
                GroupList.getJSONObject(i).getString("groupSize");
            String GroupUnread =
                GroupList.getJSONObject(i).getString("totalUnread");
            GroupUnread = "0";
            String GroupONOFF = GroupList.getJSONObject(i).getString("onOff");
            String groupChatRoomID =
                GroupList.getJSONObject(i).getString("chatroomId");
            String GroupSMS = GroupList.getJSONObject(i).getString("sms");
            String GroupImage = "0";
            try {
              // The "image" key may be absent. In that case "0" is kept, which getView treats as
              // "use the default picture".
              GroupImage = GroupList.getJSONObject(i).getString("image");
            } catch (Exception ex) {

            }
            String GroupOwnerUid =
                GroupList.getJSONObject(i).getString("ownerUid");
            String GroupLatestChatTime =
                GroupList.getJSONObject(i).getString("latestChatTime");

            Group CurrentGroup =
                new Group(null, null, null, null, null, null, null, null, null,
                    null);

            groupIds[i] = GroupID;
            CurrentGroup.setGroupID(GroupID);
            CurrentGroup.setGroupType(GroupType);
            CurrentGroup.setGroupName(GroupName);
            CurrentGroup.setMemberCount(GroupCount);
            CurrentGroup.setUnreadMessages(GroupUnread);
            CurrentGroup.setGroupChatRoomID(groupChatRoomID);
            CurrentGroup.setSms(GroupSMS);
            CurrentGroup.setImage(GroupImage);
            CurrentGroup.setOwnerID(GroupOwnerUid);
            CurrentGroup.setLatestChatTime(GroupLatestChatTime);


            GroupsList.add(CurrentGroup);
            // Existence is decided by scanning every local row and comparing ids as integers, so
            // "07" and 7 count as the same group. A non-numeric id throws NumberFormatException,
            // which reaches the generic catch and makes the whole call return false.
            Cursor cursor = dbEntry.getAllFromMyGroups();
            cursor.moveToFirst();

            boolean already_has = false;
            while (!cursor.isAfterLast()) {

              int groupId_db =
                  cursor.getInt(cursor.getColumnIndex(("GROUPID")));
              if (Integer.valueOf(GroupID).intValue() == groupId_db) {
                already_has = true;
              }
              cursor.moveToNext();
            }

            cursor.close();

            if (!already_has) {
              try {
                String _unRead = "0";
                // New groups are stored with an unread count of 0. If an insert fails, the
                // exception is swallowed and the sync goes on with the next group.
                dbEntry.insertIntoMyGroups(Integer.valueOf(GroupID), GroupName,
                    Integer.valueOf(GroupCount), Integer.valueOf(GroupType),
                    Integer.valueOf(_unRead), Integer.valueOf(GroupONOFF),
                    Integer.valueOf(groupChatRoomID),
                    Integer.valueOf(GroupSMS), GroupImage,
                    Integer.valueOf(GroupOwnerUid),
                    Integer.valueOf(GroupLatestChatTime));
                dbEntry.insertIntoGroupSetting(GroupID, GroupONOFF, GroupSMS);
              } catch (Exception ex) {

              }
            } else {
              // Existing rows are updated in place. No unread value is passed, so their stored
              // unread count is left alone.
              dbEntry.updateMyGroups(GroupID, GroupName, GroupCount,
                  Integer.valueOf(GroupONOFF),
                  Integer.valueOf(groupChatRoomID), Integer.valueOf(GroupSMS),
                  GroupImage, Integer.valueOf(GroupOwnerUid),
                  Integer.valueOf(GroupLatestChatTime));
              dbEntry.updateGroupSetting(GroupID, GroupONOFF, GroupSMS);
            }
          }

          // Joins the ids with commas. For example, ids 4, 9 and 12 give "4,9,12", and the
          // database keeps only those groups.
          dbEntry.deleteNotInGroup(implode(",", groupIds));
          dbEntry.deleteUpdatesPending(50001);
          Log.d("TY20150108", "deleteUpdatesPending");

          OK = true;
          groupsStatus = 1;
        }


      } catch (JSONException e) {
        e.printStackTrace();
        OK = false;
      } catch (NullPointerException ex) {

      } catch (Exception ex) {
        OK = false;
      }
    } else {
      Log.d("TY20150108", "Update = 0");
      // No fetch was needed, so the caller treats this like a successful status 1 and refills the
      // list from the database.
      OK = true;
      groupsStatus = 1;
    }

    return OK;
  }

  /**
   * Joins data with separator, skipping earlier entries that are empty or only spaces. The last
   * entry is always appended without a separator. For example, (",", "4", " ", "9") appends "4,",
   * skips " ", then appends "9", giving "4,9".
   */
  public static String implode(String separator, String... data) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < data.length - 1; i++) {
      // data.length - 1 => to not add separator at the end
      if (!data[i].matches(" *")) {// empty string are ""; " "; "  "; and so
        // on
        sb.append(data[i]);
        sb.append(separator);
      }
    }
    sb.append(data[data.length - 1]);
    return sb.toString();
  }

  /**
   * Rebuilds every list from the groups table and creates a new adapter over Group objects with
   * the ad row appended. When the table is empty, no adapter is set, so the list keeps whatever
   * adapter it had before.
   */
  public void fillListView() {

    try {


      Groups = new ArrayList<String>();
      GroupsID = new ArrayList<String>();
      GroupsCount = new ArrayList<String>();
      GroupsUnread = new ArrayList<String>();
      GroupsLatestChatTime = new ArrayList<String>();
      GroupsList = new ArrayList<Group>();
      GroupsOwnerUid = new ArrayList<String>();

      DatabaseManagement dbEntry = new DatabaseManagement(getSherlockActivity());
      dbEntry.open();
      Cursor cursor = dbEntry.getAllFromMyGroups();

      if (cursor.getCount() > 0) {
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
          String group_name =
              cursor.getString(cursor.getColumnIndex(("GROUPNAME")));
          Groups.add(group_name);
          String group_id =
              cursor.getString(cursor.getColumnIndex(("GROUPID")));
          GroupsID.add(group_id);
          String group_count =
              cursor.getString(cursor.getColumnIndex(("GROUPCOUNT")));
          GroupsCount.add(group_count);
          String group_unread =
              cursor.getString(cursor.getColumnIndex(("UNREAD")));
          String group_snippet =
              cursor.getString(cursor.getColumnIndex(("SNIPPET")));
          String group_snippet_sender =
              cursor.getString(cursor.getColumnIndex(("SNIPPETSENDER")));
          GroupsUnread.add(group_unread);
          String group_latestchattime =
              cursor.getString(cursor.getColumnIndex(("LATESTCHATTIME")));
          GroupsLatestChatTime.add(group_latestchattime);
          String group_owneruid =
              cursor.getString(cursor.getColumnIndex(("OWNERUID")));
          GroupsOwnerUid.add(group_owneruid);
          String sms = cursor.getString(cursor.getColumnIndex(("SMS")));
          String image = cursor.getString(cursor.getColumnIndex(("GROUPIMAGE")));


          // Add current Group then put for displaying
          Group CurrentGroup = new Group("", "", "", "", "", "", "", "", "", "");

          CurrentGroup.setGroupID(group_id);
          CurrentGroup.setGroupName(group_name);
          CurrentGroup.setMemberCount(group_count);
          CurrentGroup.setUnreadMessages(group_unread);
          CurrentGroup.setLatestChatTime(group_latestchattime);
          CurrentGroup.setSms(sms);
          CurrentGroup.setImage(image);
          CurrentGroup.setOwnerID(group_owneruid);


          // Null snippet columns become empty strings. getView shows a snippet only when the
          // sender is non-empty.
          if (group_snippet == null) {
            CurrentGroup.setSnippet("");
          } else {
            CurrentGroup.setSnippet(group_snippet);
          }
          if (group_snippet_sender == null) {
            CurrentGroup.setSnippetSender("");
          } else {
            CurrentGroup.setSnippetSender(group_snippet_sender);
          }



          GroupsList.add(CurrentGroup);
          cursor.moveToNext();
        }

        // Empty last entry is shown as the ad row
        GroupsList.add(new Group("", "", "", "", "", "", "", "", "", ""));
        try {
          // A new adapter replaces data and its filter's base list, so any filter typed earlier no
          // longer applies to the list shown.
          adapter = new CustomMyGroupsAdapter(getSherlockActivity(), GroupsList);
          lst_MyGroups.setAdapter(adapter);
        } catch (NullPointerException Ex) {
          Ex.printStackTrace();
        }
      }
      cursor.close();



    } catch (Exception Ex) {
      Ex.printStackTrace();
    }
  }


  // BACKGROUND TASK
  class MyTask extends AsyncTask<Void, Void, Void> {
    ProgressDialog pDialog;

    @Override
    protected void onPreExecute() {
      actionBar.setTitle(R.string.ptr_refreshing);
      super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... params) {
      try {

        // Do sync
        if (GetGroups(UserID) == true) {
          // OK is only ever raised here. A false result leaves it as it was, and onPostExecute
          // resets it after use.
          OK = true;
        }
        DatabaseManagement dbEntry =
            new DatabaseManagement(getSherlockActivity());

        dbEntry.open();
        Cursor cursor = dbEntry.getAllFromMyGroups();
        if (cursor.getCount() > 0) {
          cursor.moveToFirst();
          // Walks every row, so groupId and groupType end up holding the values from the last row
          // of the table.
          while (!cursor.isAfterLast()) {
            groupId =
                cursor.getString(cursor.getColumnIndex(("GROUPID")));
            groupType =
                cursor.getString(cursor.getColumnIndex(("GROUPTYPE")));

            cursor.moveToNext();
          }
        }
        cursor.close();
      } catch (Exception Ex) {
        Ex.printStackTrace();
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      try {

        // Case status 1: refill the list and hide the no-group picture. Any other status with OK:
        // hide the picture and toast the server's statusText. Status 3: show the picture and say
        // there are no groups. OK false, for example after status 2 or a parse failure, gives the
        // retry toast.
        if (OK == true && groupsStatus == 1) {
          Log.d("TY20150109", "OK+groupsStatus = 1");
          fillListView();
          OK = false;
          RelativeLayout mygroups =
              (RelativeLayout) getSherlockActivity().findViewById(
                  R.id.view_mygroups);
          mygroups.findViewById(R.id.imageNoGroup).setVisibility(View.GONE);
        }
        else if ((OK == true) && (groupsStatus != 1) && (groupsStatus != 3)) {
          RelativeLayout mygroups =
              (RelativeLayout) getSherlockActivity().findViewById(
                  R.id.view_mygroups);
          mygroups.findViewById(R.id.imageNoGroup).setVisibility(View.GONE);
          OK = false;
          Toast.makeText(getSherlockActivity(), groupsStatusText,
              Toast.LENGTH_LONG).show();
        }
        else if ((OK == true) && (groupsStatus == 3)) {
          RelativeLayout mygroups =
              (RelativeLayout) getSherlockActivity().findViewById(
                  R.id.view_mygroups);
          mygroups.findViewById(R.id.imageNoGroup).setVisibility(View.VISIBLE);
          OK = false;
          Toast.makeText(getSherlockActivity(),
              "You haven't made any group so far.", Toast.LENGTH_LONG).show();
        } else {
          Toast.makeText(getSherlockActivity(),
              "Could not sync at the moment, please try again.",
              Toast.LENGTH_LONG).show();
        }

        // The title goes back to "My Groups" whichever branch ran, replacing the refreshing title
        // set in onPreExecute.
        actionBar.setTitle("My Groups");
      } catch (Exception Ex) {
        Ex.printStackTrace();
      }
      super.onPostExecute(result);

    }
  }

  // END BACKGROUND TASK

  // GoOnlineTask BACKGROUND TASK
  class GoOnlineTask extends AsyncTask<Void, Void, Void> {
    ProgressDialog pDialog;
    Boolean statusChangedOK = false;

    @Override
    protected Void doInBackground(Void... params) {
      List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
      nameValuePair.add(new BasicNameValuePair("userId", UserID));
      nameValuePair.add(new BasicNameValuePair("setting", "1"));
      nameValuePair.add(new BasicNameValuePair("action", "onOffDefaultGroups"));
      nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));

      String response = null;

      try {
        response =
            new HttpHandler().getPostResponse(
                getString(R.string.api_url),
                nameValuePair);

        Log.d("####onOffDefaultGroups Response####", response);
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

        if (!jsonObject.getString("statusCode").equals("1")) {
          statusChangedOK = false;
        } else if (jsonObject.getString("statusCode").equals("1")) {
          statusChangedOK = true;
        }

      } catch (JSONException e) {
        e.printStackTrace();
      } catch (NullPointerException ex) {
        // A null response leaves statusChangedOK false.
        statusChangedOK = false;
      }


      return null;
    }
  }

  // END BACKGROUND TASK


  class GetScheduleMessageTask extends AsyncTask<Void, Void, Void> {
    ProgressDialog pDialog;

    @Override
    protected void onPreExecute() {
      actionBar.setTitle(R.string.ptr_refreshing);
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
      List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
      nameValuePair.add(new BasicNameValuePair("userId", UserID));
      nameValuePair.add(new BasicNameValuePair("action", "getScheduleMessage"));
      nameValuePair.add(new BasicNameValuePair("accessKey",
          getString(R.string.accesskey)));

      String response = null;

      try {
        response =
            new HttpHandler().getPostResponse(
                getString(R.string.api_url), nameValuePair);

        Log.d("####getScheduleMessage Response####", response);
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
      } catch (Exception ex) {
        ex.printStackTrace();
      }


      try {
        JSONObject jsonObject = new JSONObject(response);

        if (!jsonObject.getString("statusCode").equals("1")) {
          getScheduleMessageOK = false;
        } else if (jsonObject.getString("statusCode").equals("1")) {
          getScheduleMessageOK = true;
          DatabaseManagement dbEntry =
              new DatabaseManagement(getSherlockActivity());
          dbEntry.open();
          JSONArray jsArr = jsonObject.getJSONArray("scheduleList");

          for (int i = 0; i < jsArr.length(); i++) {

            String nu_groupId =
                jsArr.getJSONObject(i).getString("groupId");
            String scheduleId =
                jsArr.getJSONObject(i).getString("scheduleId");
            String messageTitle =
                jsArr.getJSONObject(i).getString("title");
            String userMessage =
                jsArr.getJSONObject(i).getString("message");
            String startTime = jsArr.getJSONObject(i).getString("time");
            // Every stored schedule gets the occurrence "none".
            String occurrence = "none";


            // Duplicates are checked per group by comparing scheduleId strings against rows
            // already stored, so a repeated fetch does not insert the same schedule twice.
            Cursor cursor =
                dbEntry.getAllFromScheduleMessageByGroupID(Integer
                    .valueOf(nu_groupId));
            cursor.moveToFirst();
            boolean already_has = false;
            while (!cursor.isAfterLast()) {
              String scheduleId_db =
                  cursor.getString(cursor.getColumnIndex(("SCHEDULEID")));
              if (scheduleId.equals(scheduleId_db)) {
                already_has = true;
              }
              cursor.moveToNext();
            }
            cursor.close();

            // A title of "0" is stored as an empty title.
            if (messageTitle.equals("0"))
              messageTitle = "";

            if (!already_has)
              dbEntry.insertIntoScheduleMessage(nu_groupId, scheduleId,
                  messageTitle, userMessage, startTime, occurrence);
          }


        }



      } catch (JSONException e) {
        e.printStackTrace();
      } catch (NullPointerException ex) {
        getScheduleMessageOK = false;
      } catch (Exception ex) {
        ex.printStackTrace();
        getScheduleMessageOK = false;
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {

      if ((pDialog != null) && pDialog.isShowing()) {
        pDialog.dismiss();
      }

      if (getScheduleMessageOK) {
        // The flag is cleared before the refill so the next run starts from false.
        getScheduleMessageOK = false;
        fillListView();
      }

      actionBar.setTitle("My Groups");
      super.onPostExecute(result);

    }
  }

  /**
   * List adapter whose rows come from the fragment's data field. arrayList keeps the unfiltered
   * list that the filter searches, while data holds what is currently shown. The last row of data
   * is always drawn as an ad.
   */
  public class CustomMyGroupsAdapter extends BaseAdapter implements Filterable {
    private Activity activity;
    private LayoutInflater inflater = null;
    List<Group> arrayList;

    public CustomMyGroupsAdapter(Activity activity, List<Group> data) {
      this.activity = activity;
      MyGroupsFragment.this.data = data;
      inflater =
          (LayoutInflater) activity
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // arrayList is set to the same list object that was passed in, so it is the unfiltered base
      // and the new empty list is discarded.
      arrayList = new ArrayList<Group>();
      arrayList = MyGroupsFragment.this.data;
      // This base context is used later to format snippet times and to look up drawables by name.
      mContext = activity.getBaseContext();
    }

    @Override
    public int getCount() {
      return data.size();
    }

    @Override
    public Object getItem(int position) {
      // Returns the position itself rather than a Group. Code that needs the row reads data
      // directly.
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = null;

      try {
        LayoutInflater vi =
            (LayoutInflater) getSherlockActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        view = vi.inflate(R.layout.mygroups_entry_layout, null);

        RelativeLayout mygroups_entry_relative_layout =
            (RelativeLayout) view
                .findViewById(R.id.mygroups_entry_relative_layout);
        TextView name = (TextView) view.findViewById(R.id.txt_group_name);
        TextView unread = (TextView) view.findViewById(R.id.lbl_totalUnread);
        TextView txt_snippet_name =
            (TextView) view.findViewById(R.id.txt_snippet_name);
        TextView txt_snippet = (TextView) view.findViewById(R.id.txt_snippet);
        TextView txt_snippet_time =
            (TextView) view.findViewById(R.id.txt_snippet_time);

        Group group = data.get(position);

        // Setting all values in listview
        name.setText(group.getGroupName());

        unread.setText(group.getUnreadMessages());

        // The last row shows the ad layout
        if (position == data.size() - 1) {
          Log.d("TY20150427", "data size = " + data.size());
          view = inflater.inflate(R.layout.large_fragment_ad, null);
          AdView mAdView = (AdView) view.getRootView().findViewById(R.id.adView);
          
          AdRequest adRequest = new AdRequest.Builder().build();
          mAdView.loadAd(adRequest);
          return view;
        } else {

          try {
            // A snippet is shown only when a sender is known. Any exception here clears all three
            // snippet fields instead of leaving text from the layout.
            if (group.getSnippetSender().length() > 0) {
              txt_snippet_name.setText(group.getSnippetSender() + " :");
              txt_snippet.setText(Html.fromHtml(group.getSnippet()));
              try {
                txt_snippet_time.setText(
                    DateTimeUtils.getInstance(mContext)
                        .getTimeDiffString(Long.parseLong(group.getLatestChatTime()) * 1000)
                );
              } catch (ParseException e) {}
            }
          } catch (Exception ex) {
            txt_snippet_name.setText("");
            txt_snippet.setText(Html.fromHtml(""));
            txt_snippet_time.setText("");
          }

          // An unread count of "0" hides the badge. Any other count shows it and disables the row
          // layout. Counts above 99, such as 150, widen the badge to 100 pixels.
          if (group.getUnreadMessages().equals("0")) {
            unread.setVisibility(View.INVISIBLE);
            mygroups_entry_relative_layout.setEnabled(true);
          } else {
            unread.setVisibility(View.VISIBLE);
            mygroups_entry_relative_layout.setEnabled(false);
            int unreadCount = Integer.parseInt(group.getUnreadMessages());
            // ---when unread number is >99, let the layout stretch more width---
            if (unreadCount > 99) {
              ViewGroup.LayoutParams params = unread.getLayoutParams();
              // Changes the width to the specified *pixels*
              params.width = 100;
              unread.setLayoutParams(params);
            }
          }

          try {

            ImageButton list_imagegroup =
                (ImageButton) view.findViewById(R.id.list_imagegroup);
            // Picks one of six default pictures by row. For example, position 7 gives 7 % 6 + 1 =
            // 2, so group_default2.
            int groupdrawable =
                getResources()
                    .getIdentifier(
                        "group_default" + (position % 6 + 1), "drawable",
                        mContext.getPackageName());

            AQuery aq = new AQuery(view);



            if (group.getImage() == null) {

              list_imagegroup.setBackgroundResource(groupdrawable);

            } else {


              // A null, empty or "0" image keeps the default picture as the background. Anything
              // else is loaded as a URL with file caching only. The default is shown until the
              // callback replaces it with a RoundImage of the downloaded bitmap.
              if (group.getImage().equals("") || group.getImage().equals("0")
                  || group.getImage() == null) {

                list_imagegroup.setBackgroundResource(groupdrawable);

              } else {

                boolean memCache = false;
                boolean fileCache = true;

                view.findViewById(R.id.imageCover).setVisibility(View.VISIBLE);

                ImageOptions op = new ImageOptions();
                op.round = 15;

                list_imagegroup.setImageResource(groupdrawable);
                Log.d("TY20160114",
                    "group.getImage().toString()=" + group.getImage());
                aq.id(R.id.list_imagegroup).image(
                    group.getImage(), memCache, fileCache, 0, 0,
                    new BitmapAjaxCallback() {
                      @Override
                      public void callback(String url, ImageView iv, Bitmap bm,
                          AjaxStatus status) {
                        RoundImage roundedImage = new RoundImage(bm);
                        iv.setImageDrawable(roundedImage);
                      }
                    });
              }
            }

            // when clicked, change color for profile image cover (blue)
            ListView group_picker =
                (ListView) view.findViewById(R.id.lv_group_picker);
            // Swaps the cover picture to blue on press and back on release or cancel. Returning
            // false lets the touch go on to the list. If the layout has no lv_group_picker, the
            // exception is caught and the row is still returned.
            group_picker.setOnTouchListener(new View.OnTouchListener() {
              public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                  ((ImageView) v.findViewById(R.id.imageCover))
                      .setImageResource(R.drawable.default_groupprofile_blue);

                  Toast.makeText(getActivity(), "xxx hellow1", Toast.LENGTH_LONG)
                      .show();

                } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {

                  ((ImageView) v.findViewById(R.id.imageCover))
                      .setImageResource(R.drawable.default_groupprofile);

                  Toast.makeText(getActivity(), "xxx hellow", Toast.LENGTH_LONG)
                      .show();
                }

                return false;
              }
            });


          } catch (Exception Ex) {
            Ex.printStackTrace();
          }
        }
      } catch (Exception Ex) {
        Ex.printStackTrace();
        view = convertView;
      }

      return view;
    }

    @Override
    public Filter getFilter() {

      return new Filter() {

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
            FilterResults results) {
          // Replaces the fragment's data, which getCount, getView and the row click handler all
          // read.
          data = (List<Group>) results.values;
          notifyDataSetChanged();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
          FilterResults results = new FilterResults();

          List<Group> FilteredArrList = new ArrayList<Group>();
          Group group;

          // An empty or null query returns the full base list. Otherwise each group is kept if its
          // name contains the query, ignoring case, or if its chat history in the database
          // contains the query.
          if (constraint != null && constraint.toString().length() > 0) {
            for (int i = 0; i < arrayList.size(); i++) {

              group = arrayList.get(i);

              // the ad row (empty id) stays as the last row
              if (group.getGroupID().equals("") || group.getGroupName().toLowerCase(Locale.getDefault())
                  .contains(constraint.toString().toLowerCase(Locale.getDefault()))) {

                FilteredArrList.add(group);

              } else {

                // Otherwise match against the group's latest chat messages
                DatabaseManagement dbEntry =
                    new DatabaseManagement(getSherlockActivity());
                dbEntry.open();
                Cursor cursor =
                    dbEntry.getLatestChatContains(
                        Integer.valueOf(group.getGroupID()),
                        constraint.toString());
                if (cursor.getCount() > 0) {
                  cursor.moveToFirst();
                  while (!cursor.isAfterLast()) {

                    String snippet =
                        cursor.getString(cursor.getColumnIndex(("CHATMESSAGE")));
                    String chatName =
                        cursor.getString(cursor.getColumnIndex(("CHATNAME")));
                    int isSender =
                        cursor.getInt(cursor.getColumnIndex(("ISSENDER")));

                    // Only the first matching chat row is used. It changes the Group object
                    // itself, which is shared with arrayList, so this snippet stays on the row
                    // after the query is cleared. A sender flag of 1 is shown as "You".
                    group.setSnippet(snippet);
                    if (isSender == 1) {
                      group.setSnippetSender("You");
                    } else {
                      group.setSnippetSender(chatName);
                    }

                    FilteredArrList.add(group);
                    break;

                  }
                }
                cursor.close();
              }
            }
            // set the Filtered result to return
            results.values = FilteredArrList;
            results.count = FilteredArrList.size();
          } else {
            // Returns the base list itself, not a copy, so publishResults makes data the same
            // object as arrayList again.
            synchronized (arrayList) {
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
