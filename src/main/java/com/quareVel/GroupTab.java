/*
 * Hosts a group's screen as four action-bar tabs (chat, settings, members, schedule) and reports
 * the user online or offline for group chat as the screen resumes and pauses. onCreate reads the
 * group from the launching intent and adds the tabs; GroupTabListener swaps in a lazily built
 * fragment for each tab and rebuilds the menu, which onCreateOptionsMenu shapes by tab position.
 * onResume starts GoOnlineTask and registers a receiver that routes incoming messages and stickers
 * to the chat fragment. onPause and onStop read flags on the shared getInstance object to decide
 * whether to start GoOfflineTask, and onPause unregisters the receiver.
 */
package com.quareVel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quareVel.system.DatabaseManagement;
import com.quareVel.system.HttpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupTab extends SherlockFragmentActivity {

  public ActionBar actionBar;
  ActionBar.Tab groupChat;
  ActionBar.Tab setting;
  ActionBar.Tab groupMember;
  ActionBar.Tab schedule;

  /**
   * Each fragment is created the first time its tab is selected and then reused, so these stay
   * null until then.
   */
  private GroupChatFragment groupChatFragment;
  private SettingFragment settingFragment;
  private GroupMembersFragment groupMembersFragment;
  private ScheduleMessageFragment scheduleMessageFragment;

  private String userId;
  private String groupId;
  public String groupName;
  private String cache_string;
  public String groupOwnerUid;
  /**
   * Read by onPause and onStop: the value "groupchatfragment", which onResume sets, makes them
   * always go offline.
   */
  public String whichPage = "empty";
  public int backButtonClicked = 0;
  public int isExist = 1;

  /**
   * Item ids passed to menu.add and then looked up with findItem to keep the created item.
   */
  private static final int SCHEDULE_SEARCH = 1;
  private static final int SCHEDULE_ADD = 2;
  private static final int MEMBER_SEARCH = 3;
  private static final int MEMBER_ADD = 4;
  private static final int SYNC_CHAT = 5;

  public MenuItem scheduleSearchMenuItem;
  public MenuItem scheduleAddMenuItem;
  public MenuItem memberSearchMenuItem;
  public MenuItem memberAddMenuItem;
  public MenuItem syncChatMenuItem;
  
  /**
   * Actions the receiver registered in onResume listens for; a message intent carries its group id
   * as an extra and a sticker intent carries a "sticker" extra.
   */
  public static final String MESSAGE_RECEIVED_ACTION = "com.frenclub.GroupTab.MESSAGE_RECEIVED_ACTION";
  public static final String STICKER_RECEIVED_ACTION = "com.frenclub.GroupTab.STICKER_RECEIVED_ACTION";

  private BroadcastReceiver receiver;

  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The menu depends on the selected tab, so onTabSelected calls invalidateOptionsMenu to
    // rebuild it; positions follow the addTab order in onCreate.
    int tabIndex = actionBar.getSelectedTab().getPosition();

    switch (tabIndex) {
      case 0:
        break;
      // Member tab: a search item shown always, plus the items of my_groups_menu.
      case 2:
        menu.add(Menu.NONE, MEMBER_SEARCH, Menu.NONE, R.string.SearchText)
            .setIcon(R.drawable.ic_search)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        memberSearchMenuItem = menu.findItem(MEMBER_SEARCH);
        getSupportMenuInflater().inflate(R.menu.my_groups_menu, menu);
        break;
      case 3:
        menu.add(Menu.NONE, SCHEDULE_SEARCH, Menu.NONE, R.string.SearchText)
            .setIcon(R.drawable.ic_search)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        scheduleSearchMenuItem = menu.findItem(SCHEDULE_SEARCH);
        break;
    }
    return true;
  }

  /**
   * Returns true for handled items and defers to the superclass for all others.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = true;

    switch (item.getItemId()) {
      case android.R.id.home:
        try {
          
          // The message box exists only while the chat fragment's layout is shown; otherwise the
          // draft sent back is the empty string.
          String i_cache_text = "";
          EditText txt_newMessage = (EditText) findViewById(R.id.txt_msg);
          if(txt_newMessage!=null){
            i_cache_text = txt_newMessage.getText().toString();
          }
          
          // The result intent returns the unsent draft and the group id to the caller before this
          // screen closes; any exception here is swallowed, leaving the screen open.
          Intent i = new Intent(this, MyGroups.class);
          i.putExtra("cache_text", i_cache_text);
          i.putExtra("group_id", groupId);
          setResult(Activity.RESULT_OK, i);

          finish();
        } catch (Exception e) {
        }
        
        break;


      // Uses groupMembersFragment, which is non-null only once the member tab has been selected.
      case R.id.m_sync:
        groupMembersFragment.loading_layout.setVisibility(View.VISIBLE);
        groupMembersFragment.onRefresh();
        break;
      default:
        ret = super.onOptionsItemSelected(item);
        break;
    }
    return ret;
  }


  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    setContentView(R.layout.activity_tab_layout);

    // Launching intent must carry extras; userId, groupId, groupName and groupOwnerUid are read
    // from them below.
    setTheme(R.style.Theme_Main);

    // Setup the action bar.
    actionBar = getSupportActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

    actionBar.setDisplayHomeAsUpEnabled(true);

    actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
    actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));


    // The stacked background, the strip holding the tabs, is set only on Honeycomb and later.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
      actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
    }

    Intent i = getIntent();
    userId = i.getExtras().getString("userId");
    groupId = i.getExtras().getString("groupId");
    groupName = i.getExtras().getString("groupName");
    groupOwnerUid = i.getExtras().getString("groupOwnerUid");
    // The bar title joins a fixed resource text with the group name in brackets; onTabSelected
    // resets it for each tab.
    actionBar.setTitle(getResources().getString(R.string.groupchatBarTitle) + " (" + groupName + ")");

    // Create Actionbar Tabs
    groupChat = actionBar.newTab();

    setting = actionBar.newTab();

    groupMember = actionBar.newTab();

    schedule = actionBar.newTab();

    groupChat.setIcon(R.drawable.ic_tab_chat);
    groupChat.setTabListener(new GroupTabListener());

    setting.setIcon(R.drawable.ic_tab_setting);
    setting.setTabListener(new GroupTabListener());

    groupMember.setIcon(R.drawable.ic_tab_group_member);
    groupMember.setTabListener(new GroupTabListener());

    // The schedule tab shows text, not an icon, so onTabSelected never swaps its icon.
    schedule.setText(R.string.scheduleBarTitle);
    schedule.setTabListener(new GroupTabListener());

    // Adding order fixes tab positions 0 to 3, which onCreateOptionsMenu and GroupTabListener
    // switch on.
    actionBar.addTab(groupChat);
    actionBar.addTab(setting);
    actionBar.addTab(groupMember);
    actionBar.addTab(schedule);
  }


  @Override
  public void onStop() {
    // The flags come from the object held by getInstance, not from this activity's own fields.
    GroupTab t = GroupTab.getInstance();
    Log.d("onStop", "t.getBackButtonClicked()=" + t.getBackButtonClicked());
    // With no back click recorded, or while whichPage is the chat page, the user is reported
    // offline; otherwise no request is sent and the flag goes back to 0, so for example
    // backButtonClicked 1 with whichPage "empty" sends nothing once and then resets.
    if (t.getBackButtonClicked() == 0) {
      (new GoOfflineTask()).execute();
      Log.d("onStop", "GrouptabStop is called1");
    } else if (t.getWhichPage().equals("groupchatfragment")) {
      (new GoOfflineTask()).execute();
      Log.d("onStop", "GrouptabStop is called2");
    } else {
      t.setBackButtonClicked(0);
      Log.d("onStop", "GrouptabStop is not called");
    }
    super.onStop();
  }
  
  
  /**
   * Posts setting "0" for onOffDefaultGroups to mark the user offline; nothing waits for or reads
   * the outcome.
   */
  class GoOfflineTask extends AsyncTask<Void, Void, Void> {

    Boolean leaveGroupOK = false;
    Boolean statusChangedOK = false;
    ProgressDialog pDialog;
    String receiveSMS;

    protected Void doInBackground(Void... Unused) {
      List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);

      nameValuePair.add(new BasicNameValuePair("userId", userId));
      nameValuePair.add(new BasicNameValuePair("setting", "0"));

      nameValuePair.add(new BasicNameValuePair("action", "onOffDefaultGroups"));
      nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));

      HttpHandler handler = new HttpHandler();
      String response = null;
      try {
        // Network failures only print their stack trace and leave response null.
        response = handler.getPostResponse(getString(R.string.api_url), nameValuePair);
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

      // statusChangedOK ends true only when the reply's statusCode is exactly "1"; an unreadable
      // reply prints its stack trace and a NullPointerException sets it false.
      try {
        JSONObject jsonObject = new JSONObject(response);

        if (!jsonObject.getString("statusCode").equals("1")) {
          statusChangedOK = false;
        } else {
          if (jsonObject.getString("statusCode").equals("1")) {
            statusChangedOK = true;
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (NullPointerException e) {
        statusChangedOK = false;
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);

    }
  }

  
  @Override
  protected void onResume() {
    super.onResume();
    // Each resume clears the chat message position and sets whichPage to the chat page, so a later
    // onPause or onStop always goes offline unless the page changes in between.
    GroupChatFragment.getInstance().setMsgPosition("","");
    GroupTab.getInstance().setWhichPage("groupchatfragment");
    Log.d("TY20141020", "resume grouptab");
    (new GoOnlineTask()).execute();

    try {
      // onPause nulls receiver after unregistering, so a fresh receiver is built on every resume.
      if (receiver == null) {
        receiver = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            try {
              // A message for the group on screen resets that group's unread count in the
              // database; the chat list is refreshed for a message from any group.
              if (intent.getAction().equals(MESSAGE_RECEIVED_ACTION)) {
                final String gID = intent.getExtras().getString("com.frenclub.MyGroups.MESSAGE_GROUP_ID");
                DatabaseManagement dbEntry = new DatabaseManagement(GroupTab.this);
                dbEntry.open();
                if (groupId.equals(gID)) // if user is now on this group page(group tab)
                  dbEntry.resetUnreadMsg(gID);
                groupChatFragment.refreshChatMessage();
              } else if (intent.getAction().equals(STICKER_RECEIVED_ACTION)) {
                String sticker = intent.getExtras().getString("sticker");
                groupChatFragment.sendSticker(sticker);
              } 
            } catch (Exception Ex) {
              Ex.printStackTrace();
            }
          }
        };
      }
      // The one receiver is registered under each action so it gets both message and sticker
      // intents; registration errors are swallowed.
      registerReceiver(receiver, new IntentFilter(MESSAGE_RECEIVED_ACTION));
      registerReceiver(receiver, new IntentFilter(STICKER_RECEIVED_ACTION));
    } catch (Exception e) {
    }

    Intent i = getIntent();

    // Extras are read again on every resume; cache_text, when present, puts a saved draft back
    // into the message box if that view exists.
    userId = i.getExtras().getString("userId");
    groupId = i.getExtras().getString("groupId");
    groupName = i.getExtras().getString("groupName");
    String cache_text = i.getExtras().getString("cache_text");
    if(cache_text != null){
      EditText txt_newMessage = (EditText) findViewById(R.id.txt_msg);
      if(txt_newMessage!=null){
        txt_newMessage.setText(cache_text);
      }
    }
  }


  /**
   * Same online/offline decision as onStop, made first because onPause runs before onStop, so an
   * offline request can be sent from both.
   */
  public void onPause() {
    GroupTab t = GroupTab.getInstance();
    Log.d("onPause", "t.getBackButtonClicked()=" + t.getBackButtonClicked());
    if (t.getBackButtonClicked() == 0) {
      (new GoOfflineTask()).execute();
      Log.d("onPause", "GrouptabStop is called1");
    } else if (t.getWhichPage().equals("groupchatfragment")) {
      (new GoOfflineTask()).execute();
      Log.d("onPause", "GrouptabStop is called2");
    } else {
      t.setBackButtonClicked(0);
      Log.d("onPause", "GrouptabStop is not called");
    }
    super.onPause();
    // Unregistered here to match the registration in onResume.
    if (receiver != null) {
      unregisterReceiver(receiver);
      receiver = null;
    }
  }


  /**
   * Posts setting "1" for onOffDefaultGroups to mark the user online; the status is parsed as in
   * GoOfflineTask and not read afterwards.
   */
  class GoOnlineTask extends AsyncTask<Void, Void, Void> {

    ProgressDialog pDialog;
    Boolean statusChangedOK = false;

    protected Void doInBackground(Void... Unused) {
      List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);

      nameValuePair.add(new BasicNameValuePair("userId", userId));
      nameValuePair.add(new BasicNameValuePair("setting", "1"));

      nameValuePair.add(new BasicNameValuePair("action", "onOffDefaultGroups"));
      nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));

      HttpHandler handler = new HttpHandler();
      String response = null;
      try {
        response = handler.getPostResponse(getString(R.string.api_url), nameValuePair);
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
        } else {
          if (jsonObject.getString("statusCode").equals("1")) {
            statusChangedOK = true;
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (NullPointerException e) {
        statusChangedOK = false;
      }
      return null;
    }

  }


  public void setBackButtonClicked(int clicked) {
    this.backButtonClicked = clicked;
  }

  public void setIsExist(int isExist) {
    this.isExist = isExist;
  }

  public void setWhichPage(String whichPage) {
    this.whichPage = whichPage;
  }

  public int getBackButtonClicked() {
    return this.backButtonClicked;
  }

  public int getIsExist() {
    return this.isExist;
  }

  public String getWhichPage() {
    return this.whichPage;
  }


  private static GroupTab instance;

  /**
   * Lazily builds one GroupTab in the static field and hands that same object to every caller; the
   * lifecycle methods keep their page and back-button flags on it.
   */
  public static synchronized GroupTab getInstance() {
    if (instance == null) {
      instance = new GroupTab();
    }
    return instance;
  }




  /**
   * invalidateOptionsMenu is a platform method added in Honeycomb, hence the annotation.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private class GroupTabListener implements ActionBar.TabListener {


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onTabSelected(final ActionBar.Tab tab, FragmentTransaction ft) {
      try {
        // Rebuilds the options menu so onCreateOptionsMenu sees the newly selected tab; failures
        // only print a stack trace.
        invalidateOptionsMenu();

      } catch (Exception Ex) {
        Ex.printStackTrace();
      }


      try {
        // Each case sets the title, marks its own icon active and the others inactive, then places
        // the tab's fragment into the content view through the transaction passed in.
        switch (tab.getPosition()) {
          case 0:
            try {
              actionBar.setTitle(getResources().getString(R.string.groupchatBarTitle) + " (" + groupName + ")");
              groupChat.setIcon(R.drawable.ic_tab_chat_active);
              setting.setIcon(R.drawable.ic_tab_setting);
              groupMember.setIcon(R.drawable.ic_tab_group_member);

            } catch (Exception Ex) {
            }
            // Reusing the stored fragment keeps its state between tab switches.
            if (groupChatFragment == null) {
              groupChatFragment = new GroupChatFragment();
            }
            ft.replace(android.R.id.content, groupChatFragment);
            break;

          case 1:
            actionBar.setTitle(getResources().getString(R.string.groupsettingBarTitle));
            groupChat.setIcon(R.drawable.ic_tab_chat);
            setting.setIcon(R.drawable.ic_tab_setting_active);
            groupMember.setIcon(R.drawable.ic_tab_group_member);
            if (settingFragment == null) {
              settingFragment = new SettingFragment();
            }
            ft.replace(android.R.id.content, settingFragment);
            break;

          case 2:
            actionBar.setTitle(getResources().getString(R.string.memberBarTitle) + "(" + groupName + ")");
            groupChat.setIcon(R.drawable.ic_tab_chat);
            setting.setIcon(R.drawable.ic_tab_setting);
            groupMember.setIcon(R.drawable.ic_tab_group_member_active);
            if (groupMembersFragment == null) {
              groupMembersFragment = new GroupMembersFragment();
            }
            ft.replace(android.R.id.content, groupMembersFragment);
            break;

          case 3:
            actionBar.setTitle(getResources().getString(R.string.scheduleBarTitle) + "(" + groupName + ")");
            groupChat.setIcon(R.drawable.ic_tab_chat);
            setting.setIcon(R.drawable.ic_tab_setting);
            groupMember.setIcon(R.drawable.ic_tab_group_member);
            if (scheduleMessageFragment == null) {
              scheduleMessageFragment = new ScheduleMessageFragment();
            }
            ft.replace(android.R.id.content, scheduleMessageFragment);
            break;
        }
      } catch (Exception Ex) {
        Ex.printStackTrace();
      }
    }


    /**
     * Nothing happens on unselect, as each replace in onTabSelected swaps out the previous
     * fragment.
     */
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }


    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }
  }


}
