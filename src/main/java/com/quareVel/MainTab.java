/*
 * Runs the app's main tabbed screen. Four action-bar tabs each swap a newly built fragment into
 * the content area, while the activity keeps the user's push registration, online state and
 * pending updates in step with the server. onCreate builds the tabs, reads the user id from the
 * local database, registers with GCM and starts background tasks that report a changed
 * registration id, fetch the server configuration (store link and newest version) and claim the
 * daily reward. Each resume marks the user online, registers a push receiver the first time that
 * refreshes the group list, and acts on notification extras carried by the launching intent. Pause
 * and stop mark the user offline unless the shared GroupTab page marker is one of the pages listed
 * there. Every request posts form fields, an action name and the access key to one API URL, and
 * most of them read a JSON statusCode in which "1" means success.
 */
package com.quareVel;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gcm.GCMRegistrar;
import com.quareVel.system.DatabaseManagement;
import com.quareVel.system.HttpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTab extends SherlockFragmentActivity {

    /**
     * These fragment fields hold whichever instance the tab listener built last. Each stays null
     * until its tab has been selected, and every later selection of that tab replaces it with a
     * new instance.
     */
    private MoreFragment moreFragment;
    private MyGroupsFragment myGroupsFragment;
    private NewsFeedV2Fragment newsFeedFragment;
    private LeaguesFragment leaguesFragment;

    private ActionBar actionBar;

    /**
     * Tab handles are kept as fields so every tab selection can reset all four icons and mark only
     * the chosen one active.
     */
    ActionBar.Tab tebakSkor;
    ActionBar.Tab gamePlay;
    ActionBar.Tab myGroups;
    ActionBar.Tab newsFeed;
    ActionBar.Tab profileSetting;

    /**
     * Read from the local database in onCreate and sent as userId by the device-id, online,
     * offline and push-handling code. It stays null if that database read throws.
     */
    String UserID;

    private GamePlayFragment gamePlayFragment;

    /**
     * These positions follow the order in which onCreate adds the tabs. The listener's switch and
     * onCreateOptionsMenu both depend on that order.
     */
    private static final int TEBAKSKOR_TAB_INDEX = 0;
    private static final int MYGROUPS_TAB_INDEX = 1;
    private static final int NEWS_FEED_TAB_INDEX = 2;
    private static final int PROFILE_SETTING_TAB_INDEX = 3;
    private static final int MENU_MYGROUPS_SEARCH = 1;
    /* START GCM */
    private String regId = "";
    /* END GCM */
    private String response;

    /**
     * searchMyGroupsMenuItem is looked up again each time the menu is rebuilt while the MyGroups
     * tab is selected.
     */
    public MenuItem searchMyGroupsMenuItem,createMyGroupsMenuItem;
    /**
     * Created and registered on the first onResume and kept until onDestroy unregisters it, so
     * later resumes reuse the same receiver.
     */
    private BroadcastReceiver receiver;

    /**
     * Builds the menu for the selected tab: only the MyGroups tab gets the search action plus the
     * items inflated from my_groups_menu, and the other tabs get an empty menu. Because every tab
     * selection calls invalidateOptionsMenu, this runs again on each switch.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (actionBar.getSelectedTab().getPosition() == MYGROUPS_TAB_INDEX) {
            menu.add(Menu.NONE, MENU_MYGROUPS_SEARCH, Menu.NONE, R.string.SearchText)
                    .setIcon(R.drawable.ic_search)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            searchMyGroupsMenuItem = menu.findItem(MENU_MYGROUPS_SEARCH);
            getSupportMenuInflater().inflate(R.menu.my_groups_menu, menu);
        }
        return true;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard closed when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_main_tab_layout);

        this.getIntent();

        this.setTheme(R.style.Theme_Main);

        // The action bar must be configured before the tabs are built, because the tab listener
        // and onCreateOptionsMenu both read actionBar.
        actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setTitle("Home");
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
        }else{
            actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
        }

        tebakSkor = actionBar.newTab();
        myGroups = actionBar.newTab();
        profileSetting = actionBar.newTab();
        newsFeed = actionBar.newTab();

        tebakSkor.setTabListener(new GroupTabListener());
        tebakSkor.setIcon(R.drawable.ic_tab_tebak_skor);

        myGroups.setTabListener(new GroupTabListener());
        myGroups.setIcon(R.drawable.ic_tab_group);

        newsFeed.setTabListener(new GroupTabListener());
        newsFeed.setIcon(R.drawable.ic_tab_news_feed);

        profileSetting.setTabListener(new GroupTabListener());
        profileSetting.setIcon(R.drawable.ic_tab_more);

        // Adding the tabs in this order fixes the positions matched by the *_TAB_INDEX constants.
        actionBar.addTab(tebakSkor);
        actionBar.addTab(myGroups);
        actionBar.addTab(newsFeed);
        actionBar.addTab(profileSetting);

        actionBar.setSelectedNavigationItem(TEBAKSKOR_TAB_INDEX);


        // If opening the database or reading the user id throws, the error is ignored and UserID
        // stays null.
        try{
            DatabaseManagement dbEntry = new DatabaseManagement(this);
            dbEntry.open();
            UserID = dbEntry.GetUserID();
        }
        catch (Exception e) {
        }

        // Hides the home icon and title so that only the tab strip shows.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        String SENDER_ID = getString(R.string.senderId);

        /* START GCM */
        GCMRegistrar.checkDevice(this);

            /*
             * Check the manifest permissions
             */
        GCMRegistrar.checkManifest(this);
        // An empty id means this device has no registration yet. register() then completes
        // asynchronously, so regId is still empty for the comparison below.
        regId = GCMRegistrar.getRegistrationId(this);

        if (regId.equals("")) {
            GCMRegistrar.register(this, SENDER_ID);
        } else {
            Log.v("GCMRegistrar", "Already registered");
        }
        // Compares the registration id stored locally with the current GCM id. When they differ,
        // SendDeviceID posts the current id to the server; when they match, no request is made.
        DatabaseManagement dbEntry = new DatabaseManagement(this);
        dbEntry.open();
        String deviceID = dbEntry.getRegID();
        if(!deviceID.equals(regId)) {
            Log.v("GCMRegistrar", "RegID is not same");
            new SendDeviceID().execute(regId);
        } else {
            Log.v("GCMRegistrar", "RegID is same");
        }

            /* check configuration */
        new ConfigurationTask().execute();
            /* END GCM */

            /* track daily reward coins */
        new getUserDailyReward().execute();
            /* END track daily reward coins */
    }

    @Override
    protected void onDestroy() {
        // The push receiver registered in onResume lives as long as this screen.
        if (receiver != null)
            unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Posts the offline request unless the GroupTab page marker is one of the three page names
     * tested here, which leave the user online.
     */
    @Override
    public void onStop() {

        GroupTab t = GroupTab.getInstance();
        Log.d("TY20160223", "t.getWhichPage().toString()-1 = " + t.getWhichPage());
        Log.d("TY20160223", "t.getBackButtonClicked()-1 = " + t.getBackButtonClicked());
        if (t.getWhichPage() != "groupchatfragment" && t.getWhichPage() != "newsfeedactivity" && t.getWhichPage() != "matcheslistactivity") {
            new GoOfflineTask().execute();
            Log.d("onStop", "MainTabStop is called2");
        } else {
            Log.d("onStop", "MainTabStop is not called");
        }

        super.onStop();
    }

    /**
     * Same check as onStop with "maintab" added. Example: onResume sets the marker to "maintab",
     * so a pause that follows right away posts nothing, and a later onStop, which does not test
     * "maintab", posts the offline request.
     */
    @Override
    public void onPause() {

        GroupTab t = GroupTab.getInstance();
        Log.d("TY20160223", "t.getWhichPage().toString()-2 = " + t.getWhichPage());
        Log.d("TY20160223", "t.getBackButtonClicked()-2 = " + t.getBackButtonClicked());
        if (t.getWhichPage() != "groupchatfragment" && t.getWhichPage() != "newsfeedactivity" && t.getWhichPage() != "matcheslistactivity" && t.getWhichPage() != "maintab") {
            new GoOfflineTask().execute();
            Log.d("onPause", "MainTabStop is called2");
        } else {
            Log.d("onPause", "MainTabStop is not called");
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks this screen as current in the shared GroupTab singleton; onPause and onStop read
        // this value back.
        GroupTab t = GroupTab.getInstance();
        t.setWhichPage("maintab");
        Log.d("TY20141020", "resume maintab");

        // Posts setting 1 for onOffDefaultGroups on every resume, the counterpart of the setting 0
        // post in GoOfflineTask.
        new GoOnlineTask().execute();

            /* START code for push notifications callback */
        try {
            Log.d("TY20141218", "Track Push Notification - 1");
            // The null check keeps one registration across resumes; onDestroy removes it.
            if (receiver == null) {
                Log.d("TY20141218", "Track Push Notification - 1-1");
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Log.d("TY20141218", "Track Push Notification - 1-2");
                        try {
                            Log.d("TY20141218", "Track Push Notification - 2");
                            // Push intents carry type as a string: 2 triggers a full sync, and any
                            // other number only reloads the list. A missing or non-numeric type,
                            // or a MyGroups tab never opened (fragment still null), ends in the
                            // catch below and the push is ignored.
                            Bundle bundle = intent.getExtras();
                            bundle.getString("com.frenclub.MyGroups.MESSAGE_GROUP_ID");
                            int type = Integer.parseInt(bundle.getString("type"));
                            Log.d("TY20141218", "Type = " + type);
                            if (type == 2) {
                                Log.d("TY20141218", "Track Push Notification - 3");
                                myGroupsFragment.syncAction();
                            } else {
                                Log.d("TY20141218", "Track Push Notification - 4");
                                myGroupsFragment.fillListView();
                            }
                        } catch (Exception e) {
                            //fail to receive message
                            Log.d("TY20141218", "Track Push Notification - 4-1");
                        }
                    }
                };
                try {
                    Log.d("TY20141218", "Track Push Notification - 4-2");
                    // Registered before the launch extras are read, which a launch without them fails.
                    this.registerReceiver(receiver, new IntentFilter("com.frenclub.MyGroups.MESSAGE_RECEIVED_ACTION"));
                    Bundle bundle = this.getIntent().getExtras();
                    bundle.getString("com.frenclub.MyGroups.MESSAGE_GROUP_ID");
                    int type = Integer.parseInt(bundle.getString("type"));
                    Log.d("TY20141218-2", "Type = " + type);
                    // For type 2 with a positive secretCode, the matching pending rows are only
                    // read and logged; nothing is stored at this point.
                    if (type == 2) {
                        // secretCode must parse as an int for type 2. Otherwise the catch below
                        // skips the rest of this block.
                        int intent_secretCode = Integer.parseInt(bundle.getString("secretCode"));
                        Log.d("TY20141226", "intent_secretCode = " + intent_secretCode);
                        if (intent_secretCode > 0) {
                            Log.d("TY20141226", "intent_secretCode = " + intent_secretCode);
                            String userId = "";
                            if(intent_secretCode==50001) {
                                userId = UserID;
                            }
                            DatabaseManagement dbEntry = new DatabaseManagement(this);
                            dbEntry.open();

                            Cursor c = dbEntry.getUpdatesPending(intent_secretCode);
                            Log.d("TY20141226", "1");
                            c.moveToFirst();
                            Log.d("TY20141226", "2");
                            while (!c.isAfterLast()) {
                                Log.d("TY20141226", "3");
                                int secretCode = c.getInt(c.getColumnIndex("SECRET_CODE"));

                                Log.d("TY20141226", "secretCode = " + secretCode);
                                c.moveToNext();
                            }
                            c.close();

                            Log.d("TY20141226", "?????????????");
                        }
                    }
                } catch (Exception e) {
                    Log.d("TY20141020", "fail to registeReceiver");
                }
            }
        } catch (Exception e) {

        }
        /* END code for push notifications callback */

        try {
            // Extras from a notification launch. message_type must parse as an int, or the outer
            // catch skips this whole block.
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                int type = Integer.parseInt(bundle.getString("message_type"));
                Log.d("TY20141218", "message_type = " + type);
                Log.d("TY20141218", "bundle = " + bundle);
                String intent_groupID = bundle.getString("groupId");
                String intent_groupName = bundle.getString("groupName");
                Log.d("TY20141218", "intent_groupID = " + intent_groupID);
                Log.d("TY20141218", "intent_groupName = " + intent_groupName);
                String secretCode = bundle.getString("secretCode");
                Log.d("TY20151009", "intent_secretCode-1 = "+secretCode);
                // secretCode is optional: when it is absent the code is 0 and the pending-update
                // insert is skipped.
                int intent_secretCode = secretCode != null ? Integer.parseInt(secretCode) : 0;
                if (intent_secretCode > 0) {
                    if (intent_secretCode > 0) {
                        Log.d("TY20150302", "intent_secretCode-3 coming here?");
                        String userId = "";
                        // Code 50001 is stored with the current UserID; every other positive code
                        // is stored with an empty user id.
                        if(intent_secretCode==50001) {
                            userId = UserID;
                        }
                        DatabaseManagement dbEntry = new DatabaseManagement(this);
                        dbEntry.open();
                        // Records the code as a pending update. The two cursor loops that follow
                        // only log what the table now holds.
                        dbEntry.insertIntoUpdatesPending(intent_secretCode, userId);
                        Log.d("TY20150302", "insertIntoUpdatesPending = "+intent_secretCode+", "+userId);
                        Cursor c = dbEntry.getUpdatesPending(intent_secretCode);
                        Log.d("TY20150302","1");
                        c.moveToFirst();
                        Log.d("TY20150302","2");
                        while (!c.isAfterLast()) {
                            Log.d("TY20150302","3");
                            int scode = c.getInt(c.getColumnIndex("UPDATE_NOTIFICATION"));
                            Log.d("TY20150302", "secretCode = " + scode);
                            c.moveToNext();
                        }
                        c.close();
                        Log.d("TY20150302", "?????????????");
                        Cursor c2 = dbEntry.getAllUpdatesReferences();
                        c2.moveToFirst();
                        while (!c2.isAfterLast()) {
                            int scode = c2.getInt(c2.getColumnIndex("SECRET_CODE"));
                            String notif = String.valueOf(c2.getInt(c2.getColumnIndex("UPDATE_NOTIFICATION")));
                            Log.d("TY20150302", "secretCode = " + scode);
                            Log.d("TY20150302", "notif = " + notif);
                            c2.moveToNext();
                        }
                        c2.close();
                        Log.d("TY20141226", "?????????????");
                    }
                } else {
                    Log.d("TY20151009", "intent_secretCode is empty");
                }
                // A non-empty group name opens that group's GroupTab screen directly, with the
                // MyGroups icon shown as active. An empty name syncs the group list instead.
                if(!intent_groupName.equals("")) {
                    Log.d("TY20151009", "intent_groupName not empty");
                    try {
                        actionBar.setTitle("MyGroup");
                        tebakSkor.setIcon(R.drawable.ic_tab_tebak_skor);
                        myGroups.setIcon(R.drawable.ic_tab_group_active);
                        newsFeed.setIcon(R.drawable.ic_tab_news_feed);
                        profileSetting.setIcon(R.drawable.ic_tab_more);
                    } catch (Exception e) {
                    }
                    Log.d("TY20151009", "calling myGroupsFragment if groupName not empty");
                    Log.d("TY20151009", "calling GroupTab class");
                    Intent i = new Intent(MainTab.this, GroupTab.class);
                    i.putExtra("userId", UserID);
                    i.putExtra("groupId", intent_groupID);
                    i.putExtra("groupName", intent_groupName);
                    startActivity(i);
                } else {
                    Log.d("TY20151009", "intent_groupName is empty, sync");
                    myGroupsFragment.syncAction();

                }

                // consume the launching intent so its extras are handled only once
                Intent intent = new Intent();
                this.setIntent(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the new intent so that the onResume that follows reads its extras instead of the old
     * ones.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * m_sync re-syncs the group list; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean selected;
        switch(item.getItemId()){
            case R.id.m_sync:
                myGroupsFragment.syncAction();
                selected = true;
                break;

            default:
                selected = super.onOptionsItemSelected(item);
        }
        return selected;
    }


    /**
     * Reads versionName from this app's installed package. A lookup failure becomes an unchecked
     * RuntimeException, so callers do not have to declare it.
     */
    private static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    /**
     * Posts the registration id given as the first argument under action editDeviceid, together
     * with the user id. The reply is only parsed as JSON and then discarded, and every failure is
     * printed and ignored.
     */
    class SendDeviceID extends AsyncTask<String, Void, Void> {

        private String deviceID;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            deviceID = params[0];
            String response = null;

            try {
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);

                // Added parameter
                nameValuePair.add(new BasicNameValuePair("userId", UserID));
                nameValuePair.add(new BasicNameValuePair("deviceId", deviceID));
                nameValuePair.add(new BasicNameValuePair("action", "editDeviceid"));
                nameValuePair.add(new BasicNameValuePair("accessKey",getString(R.string.accesskey)));
                response = new HttpHandler().getPostResponse(getString(R.string.api_url),nameValuePair);

                Log.d("####editDeviceid Response####",response);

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
            } catch (Exception e) {
                e.printStackTrace();
            }

            try	{
                JSONObject jsonObject = new JSONObject(response);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            catch (NullPointerException NPE) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // dismiss the dialog once done
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Fetches the server configuration off the main thread. On the main thread it then saves
     * storeLink and appLink to this activity's private preferences, and shows an update dialog
     * when the server's version is newer. The JSON it parses comes from the activity's response
     * field, which getServerConfiguration fills in doInBackground.
     */
    class ConfigurationTask extends AsyncTask<Void, Void, Void> {

        private boolean CfgOK;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // CfgOK stays false when getServerConfiguration returns false, and onPostExecute then
            // skips all parsing.
            if(getServerConfiguration()){
                CfgOK = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // dismiss the dialog once done
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            if(CfgOK){
                try {
                    // get configuration object and store strings
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject configJson = jsonObject.getJSONObject("configuration");
                    // extract elements here and store to local
                    String currentVersionName="0";
                    try {
                        // androidversion is optional, but storeLink and appLink are required: a
                        // missing one ends the callback in the JSONException catch before anything
                        // is saved.
                        currentVersionName = configJson.getString("androidversion");
                    }
                    catch (Exception EE) {
                    }
                    String storeLink = configJson.getString("storeLink");
                    String appLink = configJson.getString("appLink");

                    String appVersionName=getAppVersionName(MainTab.this);

                    SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
                    editor.putString("storeLink", storeLink);
                    editor.putString("appLink", appLink);
                    // commit writes the preferences synchronously on the main thread.
                    editor.commit();

                    boolean newerVersionFound=false;

                    // Versions compare part by part as whole numbers, so "2.10" is newer than "2.9"
                    // and "1.2.3" than "1.2"; a missing part counts as 0. A part that is not a
                    // number ends this callback in the NumberFormatException catch. A missing
                    // androidversion keeps "0" and never shows the dialog.
                    String[] serverParts = currentVersionName.split("\\."), appParts = appVersionName.split("\\.");
                    // Example: server "1.4" and app "1.4.1" match in parts 0 and 1. In part 2 the
                    // server's missing part counts as 0 against the app's 1, so newerVersionFound
                    // is false and no dialog is shown.
                    for (int part = 0; part < Math.max(serverParts.length, appParts.length); part++) {
                        int server = part < serverParts.length ? Integer.parseInt(serverParts[part]) : 0;
                        int app = part < appParts.length ? Integer.parseInt(appParts[part]) : 0;
                        if (server != app) {
                            newerVersionFound = server > app;
                            break;
                        }
                    }

                    if(newerVersionFound) {


                        // The dialog cannot be cancelled and has only an Update button, which
                        // opens storeLink through ACTION_VIEW.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainTab.this);
                        // set title
                        alertDialogBuilder.setTitle("Update Required");

                        // set dialog message
                        alertDialogBuilder
                                .setMessage("A new version (" + currentVersionName + ") of SC Chat is ready to installed. ")
                                .setCancelable(false)
                                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(storeLink));
                                        startActivity(intent);
                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show it
                        alertDialog.show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }

    }

    // Returns false only when the status code is not "1" or no response was received
    public boolean getServerConfiguration(){
        // Runs on the ConfigurationTask background thread and leaves the raw reply in the shared
        // response field for onPostExecute.
        try	{


            // The locally stored registration id is sent as deviceId.
            DatabaseManagement dbEntry = new DatabaseManagement(this);
            dbEntry.open();
            String deviceID = dbEntry.getRegID();

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);

            nameValuePair.add(new BasicNameValuePair("deviceId", deviceID));
            nameValuePair.add(new BasicNameValuePair("action", "getConfiguration"));
            nameValuePair.add(new BasicNameValuePair("accessKey",getString(R.string.accesskey)));

            try
            {
                response = new HttpHandler().getPostResponse(getString(R.string.api_url),nameValuePair);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            catch (ConnectTimeoutException e) {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = new JSONObject(response);
            if(!jsonObject.getString("statusCode").equals("1"))
            {
                return false;
            }
        }
        catch (NullPointerException NPE) {
            NPE.printStackTrace();
            return false;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    //Inner class
    private class GroupTabListener implements ActionBar.TabListener {



        /**
         * One listener instance per tab, all sharing this logic. Selecting a tab rebuilds the
         * menu, sets the title, marks only that tab's icon as active and replaces the content area
         * with a new fragment through the transaction the action bar supplies.
         */
        @Override
        @TargetApi(11)
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            try {
                // Makes onCreateOptionsMenu run again, so the MyGroups search item appears or
                // disappears with the tab.
                invalidateOptionsMenu();
            }
            catch (Exception Ex){
                Ex.printStackTrace();
            }

            try {
                switch (tab.getPosition()) {
                    case TEBAKSKOR_TAB_INDEX:

                        try {
                            actionBar.setTitle("Tebak Skor");
                            tebakSkor.setIcon(R.drawable.ic_tab_tebak_skor_active);
                            myGroups.setIcon(R.drawable.ic_tab_group);
                            newsFeed.setIcon(R.drawable.ic_tab_news_feed);
                            profileSetting.setIcon(R.drawable.ic_tab_more);
                        } catch (Exception e) {
                        }
                        Log.d("TY20151009", "call LeaguesFragment tab");
                        leaguesFragment = new LeaguesFragment();
                        // replace removes whatever fragment was shown before, so each visit to a
                        // tab starts with a fresh fragment.
                        ft.replace(android.R.id.content, leaguesFragment);

                        break;
                    case MYGROUPS_TAB_INDEX:

                        try {
                            actionBar.setTitle("MyGroup");
                            tebakSkor.setIcon(R.drawable.ic_tab_tebak_skor);
                            myGroups.setIcon(R.drawable.ic_tab_group_active);
                            newsFeed.setIcon(R.drawable.ic_tab_news_feed);
                            profileSetting.setIcon(R.drawable.ic_tab_more);
                        } catch (Exception e) {
                        }
                        Log.d("TY20151009", "call myGroupsFragment tab");
                        // This is the only place myGroupsFragment is assigned; the push receiver,
                        // onResume and the sync menu item all call into it.
                        myGroupsFragment = new MyGroupsFragment();
                        ft.replace(android.R.id.content, myGroupsFragment);

                        break;
                    case NEWS_FEED_TAB_INDEX:
                        actionBar.setTitle("News Feed");
                        tebakSkor.setIcon(R.drawable.ic_tab_tebak_skor);
                        myGroups.setIcon(R.drawable.ic_tab_group);
                        newsFeed.setIcon(R.drawable.ic_tab_news_feed_active);
                        profileSetting.setIcon(R.drawable.ic_tab_more);

                        Log.d("TY20151009", "call newsFeedFragment tab");
                        newsFeedFragment = new NewsFeedV2Fragment();
                        ft.replace(android.R.id.content, newsFeedFragment);
                        break;
                    case PROFILE_SETTING_TAB_INDEX:
                        actionBar.setTitle("Profile Setting");
                        tebakSkor.setIcon(R.drawable.ic_tab_tebak_skor);
                        myGroups.setIcon(R.drawable.ic_tab_group);
                        newsFeed.setIcon(R.drawable.ic_tab_news_feed);
                        profileSetting.setIcon(R.drawable.ic_tab_more_active);

                        Log.d("TY20151009", "call moreFragment tab");
                        moreFragment = new MoreFragment();
                        ft.replace(android.R.id.content, moreFragment);
                        break;
                }
            }
            catch (Exception Ex){
                Ex.printStackTrace();
            }
        }


        /**
         * Unselect and reselect do nothing: the next selection's replace removes the old fragment,
         * and tapping the current tab keeps it as it is.
         */
        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

        }
    }

    /**
     * Posts setting 0 under onOffDefaultGroups for UserID. statusChangedOK records whether the
     * statusCode was "1", and it stays false when no reply arrived.
     */
    class GoOfflineTask extends AsyncTask<Void, Void, Void> {

        String receiveSMS;
        ProgressDialog pDialog;
        Boolean leaveGroupOK = false;
        Boolean statusChangedOK = false;

        @Override
        protected Void doInBackground(Void... params) {
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);

                // Added parameter
            nameValuePair.add(new BasicNameValuePair("userId", UserID));
            nameValuePair.add(new BasicNameValuePair("setting", "0"));
            nameValuePair.add(new BasicNameValuePair("action", "onOffDefaultGroups"));
            nameValuePair.add(new BasicNameValuePair("accessKey",getString(R.string.accesskey)));
            String response = null;
            try
            {
                response = new HttpHandler().getPostResponse(getString(R.string.api_url),nameValuePair);

                Log.d("####onOffDefaultGroups Response####",response);
            }
            catch (ConnectTimeoutException e) {
                e.printStackTrace();
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            catch (ClientProtocolException e) {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            try
            {
                JSONObject jsonObject = new JSONObject(response);
                if(!jsonObject.getString("statusCode").equals("1"))
                {
                    statusChangedOK=false;
                }
                else if(jsonObject.getString("statusCode").equals("1"))
                {
                    statusChangedOK=true;
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NullPointerException NPE)
            {
                statusChangedOK=false;
            }
            return null;

        }
    }

    /**
     * Same request as GoOfflineTask with setting 1, posted on every resume.
     */
    class GoOnlineTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog pDialog;
        Boolean statusChangedOK = false;

        @Override
        protected Void doInBackground(Void... params) {
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);

            // Added parameter
            nameValuePair.add(new BasicNameValuePair("userId", UserID));
            nameValuePair.add(new BasicNameValuePair("setting", "1"));
            nameValuePair.add(new BasicNameValuePair("action", "onOffDefaultGroups"));
            nameValuePair.add(new BasicNameValuePair("accessKey",getString(R.string.accesskey)));
            String response = null;
            try
            {
                response = new HttpHandler().getPostResponse(getString(R.string.api_url),nameValuePair);

                Log.d("####onOffDefaultGroups Response####",response);
            }
            catch (ConnectTimeoutException e) {
                e.printStackTrace();
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            catch (ClientProtocolException e) {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            try
            {
                JSONObject jsonObject = new JSONObject(response);
                if(!jsonObject.getString("statusCode").equals("1"))
                {
                    statusChangedOK=false;
                }
                else if(jsonObject.getString("statusCode").equals("1"))
                {
                    statusChangedOK=true;
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NullPointerException NPE)
            {
                statusChangedOK=false;
            }
            return null;

        }
    }



    /**
     * Asks the server for the daily reward, using a user id read afresh from the database. Reward
     * stays 0 after a failure or a statusCode other than "1", and onPostExecute acts only on a
     * positive amount.
     */
    class getUserDailyReward extends AsyncTask<String, Void, Void> {

        private int Reward = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            String response = null;

            try {


                DatabaseManagement dbEntry = new DatabaseManagement(MainTab.this);
                dbEntry.open();
                String userId = dbEntry.GetUserID();

                Log.d("TY20150807:","012="+userId);

                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
                nameValuePair.add(new BasicNameValuePair("userId", userId));
                nameValuePair.add(new BasicNameValuePair("action", "getDailyReward"));
                nameValuePair.add(new BasicNameValuePair("accessKey",getString(R.string.accesskey)));

                response = new HttpHandler().getPostResponse(getString(R.string.api_url),nameValuePair);

                Log.d("####getDailyReward Response####",response);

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
            } catch (Exception e) {
                e.printStackTrace();
            }

            try	{
                JSONObject jsonObject = new JSONObject(response);

                if(jsonObject.getString("statusCode").equals("1")) {
                    Reward = Integer.parseInt(jsonObject.getString("reward"));
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            catch (NullPointerException NPE) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(Reward > 0) {
                // Example: a reward of 5 gives the message "5 " followed by the DailyRewardDesc
                // text.
                String reward_msg = String.valueOf(Reward)+" "+getResources().getString(R.string.DailyRewardDesc);
                // Shown before the points update; its Ok button only closes the dialog.
                new AlertDialog.Builder(MainTab.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.DailyRewardTitle)
                        .setMessage(reward_msg)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }

                        })
                        .show();

                DatabaseManagement dbEntry = new DatabaseManagement(MainTab.this);
                dbEntry.open();
                String points_db = dbEntry.getCliquePoints();

                // The raw offset leaves out daylight saving, so the stored value is local standard
                // time in seconds. Example: at UTC+7 the offset is 25,200,000 ms, and
                // 1,700,000,000,000 ms gives (1,700,000,000,000 + 25,200,000) / 1000 =
                // 1,700,025,200.
                int gmtOffset = TimeZone.getDefault().getRawOffset();
                long currentUnixtime = (System.currentTimeMillis() + gmtOffset) / 1000;
                int LatestDailyRewarded = (int) currentUnixtime;

                // Passes the stored points, the reward and that timestamp to the database, then
                // shows the new total in the points label. If points_db is not an int, or the
                // update throws, the error is ignored and the label keeps its old text.
                try {
                    dbEntry.updateCliquePoints(Integer.parseInt(points_db), Reward, LatestDailyRewarded);
                    ((TextView) findViewById(R.id.tvCliquePoints)).setText(dbEntry.getCliquePoints());
                } catch(Exception e){}
            }
            super.onPostExecute(result);
        }
    }
}
