/*
 * Shows a web page in an in-app WebView under a custom action bar, and lets the user share the
 * page's URL to several chat groups, one group at a time. onCreate reads the user id from the
 * local database and the feedURL extra, and the share button opens GroupPicker. onActivityResult
 * starts a chain: for each picked group it writes a local chat row, SendShareGroupChat posts the
 * message to the server and updates that row from the reply, then starts the next group until
 * share_group is empty. Lifecycle callbacks also post an online or offline setting for default
 * groups through GoOnlineTask and GoOfflineTask. UserID, share_group, share_message and
 * pShareDialog are activity fields that these inner tasks read and change.
 */
package com.quareVel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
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

public class NewsFeedV2Activity extends SherlockActivity {
	private ActionBar actionBar;
	View layouActionBar;
	private WebView browser;
	private String UserID;
	/**
	 * Groups still waiting for the share; each send takes index 0 and removes it before its task
	 * starts, so the list shrinks by one per request.
	 */
	private ArrayList<Integer> share_group;
	/**
	 * Text returned by GroupPicker under "message"; the same text goes into every local row and
	 * every server post of one share.
	 */
	private String share_message;
	/**
	 * Stays up for the whole share chain and is dismissed only by the task that finds share_group
	 * empty.
	 */
	private ProgressDialog pShareDialog;
	/**
	 * Written by SendShareGroupChat on its background thread from the server reply, then read in
	 * its onPostExecute to set the local chat time.
	 */
	private String chatmsgtime;
	private String chatmsgtid;
	
	private static final String TAG = "NewsFeedV2Activity";
	/**
	 * Matched in onActivityResult so only results from the GroupPicker launched by the share
	 * button start a send.
	 */
	private static final int GROUPPICKER_REQUESTCODE = 1111;	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// set current page state of GroupTab
		GroupTab.getInstance().setWhichPage("newsfeedactivity");
				
		super.onCreate(savedInstanceState);
		
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		//get action bar
				
		actionBar = getSupportActionBar();
		//Enabling the Home button
		actionBar.setDisplayHomeAsUpEnabled(true);
		//set icon
		actionBar.setIcon(
			new ColorDrawable(getResources().getColor(android.R.color.transparent))
			);

		//Adding a background to the action bar
		actionBar.setBackgroundDrawable(
			new ColorDrawable(Color.parseColor("#f4f4f4")));

		// Sets the whole option mask to custom-view only, so the actionbarfeedbg layout attached
		// at the end of onCreate takes the place of the standard title.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		//create db object
		DatabaseManagement dbEntry = new DatabaseManagement(this);
		
		//open db
		dbEntry.open();
		
		// get user id from internal db
		UserID = dbEntry.GetUserID();
		
		//Get the intent object from the calling activity
		Intent intent = getIntent();
		
		String barTitles = "NEWS FEED";
		String url = intent.getExtras().getString("feedURL");
		setContentView(R.layout.activity_internal_browser);
		
		// The web view is set up only when the extra is not the literal "url"; otherwise browser
		// stays null, which onBackPressed checks for.
		if(!"url".equals(url)){
			//set up web view and page
			browser = (WebView) findViewById(R.id.newsFeedWebView);
			browser.getSettings().setJavaScriptEnabled(true);

			Log.d(TAG, "url here = " + url);
			browser.loadUrl(url);
			
			// keep following links inside this web view
			browser.setWebViewClient(new WebViewClient(){
				// Loading the link in the same view and returning true keeps navigation inside the
				// app; zoom controls are switched on only once the first link is followed.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.getSettings().setBuiltInZoomControls(true);
					view.loadUrl(url);
					return true;
				}
			});
	  
		}
		//action bar
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View actionbarView = inflator.inflate(R.layout.actionbarfeedbg, null);

		//title
		TextView title = (TextView) actionbarView.findViewById(R.id.title);
		title.setText(barTitles.toUpperCase());
				
		ImageView btnBack = (ImageView) actionbarView.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Log.d("click back","back");
				finish();
			}
		});

		// share the page to groups picked in GroupPicker
		ImageButton btnShare = (ImageButton) actionbarView.findViewById(R.id.feed_share);
		// The touch listener only swaps the background, so the click listener below still runs.
		btnShare.setOnTouchListener(new ButtonHighlighterOnTouchListener(btnShare));
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent i = new Intent(NewsFeedV2Activity.this, GroupPicker.class);
				i.putExtra("title", "SHARE TO GROUPS");
				// The page URL goes out as the picker's "message" extra; onActivityResult later
				// uses the returned "message" extra as the text to share.
				i.putExtra("message", url);
				startActivityForResult(i, GROUPPICKER_REQUESTCODE);
			}
		});

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;

		actionbarView.setLayoutParams(lp);

		actionBar.setCustomView(actionbarView);
	}


	 
	@Override
	public void onBackPressed() {
		
	    // Walks back through the web view's history first, and closes the screen only when there
	    // is no earlier page or no web view.
	    if(browser != null && browser.canGoBack()) {
	        browser.goBack();
	    } else {
	        finish();
	    }   
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		// The home (up) item closes the screen; any other item is left to the superclass and its
		// result is returned.
		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
		break;
		default:
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}
	
	/**
	 * Shows the hover drawable while the share button is pressed and restores the normal one on
	 * release.
	 */
	public class ButtonHighlighterOnTouchListener implements View.OnTouchListener { 
	    final ImageButton imageButton; 

	    public ButtonHighlighterOnTouchListener(ImageButton imageButton) { 
	        this.imageButton = imageButton; 
	    } 

	    @Override 
	    public boolean onTouch(View view, MotionEvent motionEvent) { 
	        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) { 
	            
	            imageButton.setBackgroundResource(R.drawable.feed_share_hover);          
	        } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) { 
	            
	        	imageButton.setBackgroundResource(R.drawable.feed_share);    
	        } 
	        // Returning false leaves the event unconsumed, so the button's own press handling and
	        // onClick still happen.
	        return false; 
	    } 
	}
	
	@Override 
    public void onStop() { 
		// stay online when moving to my groups or the group picker
		GroupTab t = GroupTab.getInstance();
		Log.d("onStop", "t.getWhichPage()=" + t.getWhichPage());
		// The offline call is skipped when GroupTab's current page is "mygroupsfragment" or
		// "grouppicker"; for any other page the default groups are set offline.
		if(!t.getWhichPage().equals("mygroupsfragment") && !t.getWhichPage().equals("grouppicker")){
			new GoOfflineTask().execute();
			Log.d("onStop", "NewsFeedV2Activity is called1");
		}
		else
		{
			Log.d("onStop", "NewsFeedV2Activity is not called2");
		}
        super.onStop(); 
    } 

@Override 
public void onPause() { 
	// stay online when moving to my groups or the group picker
	GroupTab t = GroupTab.getInstance();
	Log.d("onPause", "t.getWhichPage()=" + t.getWhichPage());
	// Same page check as onStop; when the screen goes to the background both callbacks run, so the
	// offline request can be posted twice.
	if(!t.getWhichPage().equals("mygroupsfragment") && !t.getWhichPage().equals("grouppicker")){
		new GoOfflineTask().execute();
		Log.d("onPause", "NewsFeedV2Activity is called1");
	}
	else
	{
		Log.d("onPause", "NewsFeedV2Activity is not called2");
	}
    super.onPause(); 
} 
	
/** Set Group ids that need to be send the chat message */
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// A cancelled picker or another request code leaves share_group and share_message untouched.
	if(requestCode == GROUPPICKER_REQUESTCODE && resultCode == RESULT_OK){
		
		share_group = data.getIntegerArrayListExtra("selected_group");
		share_message = data.getStringExtra("message");
		
		// An empty selection sends nothing and shows no dialog.
		if(share_group.size() > 0){
			// open a progress bar
			pShareDialog = new ProgressDialog(NewsFeedV2Activity.this);
			pShareDialog.setMessage("Sending...");
			pShareDialog.show();			
			
			DatabaseManagement dbEntry = new DatabaseManagement(NewsFeedV2Activity.this);
			dbEntry.open();
			
			String name = "You";
			// Handles only the first group here: take a transaction id, insert the local chat row
			// with the current time, update the group's latest chat time and snippet, remove the
			// group from share_group, then post it with SendShareGroupChat, whose onPostExecute
			// continues with the rest.
			String transID = dbEntry.getNextTIDFromGroupChat(share_group.get(0));
			// Time is whole seconds cast to int, for example 1700000000123 ms becomes 1700000000.
			String send_group_id = String.valueOf(share_group.get(0));
			
			// insert data to sqlite appdata
			dbEntry.insertIntoGroupChat(send_group_id, UserID, transID, name, 
					String.valueOf((int)(System.currentTimeMillis()/1000)) , 
					share_message , 1, 0 , 1, transID, "0");
			
			//update group table with latest chat time
			dbEntry.updateMyGroupsLatestChatTime(send_group_id, 
					(int)(System.currentTimeMillis()/1000));
			
			
			// Remove this group id from arraylist			
			share_group.remove(0);			
									
			// update group snippet
			dbEntry.updateGroupSnippet(send_group_id, share_message, name);
			
			// initiate send group chat task here
			new SendShareGroupChat(getChatRoomID(send_group_id), send_group_id).execute(transID);			
						
		}
	}
	
}

/**
 * Looks up the group's chat room id in the local groups table; returns "0" when no row matches.
 */
private String getChatRoomID(String i_group_id) {
	String send_ChatRoomID = "0";
	DatabaseManagement dbEntry = new DatabaseManagement(this);
	dbEntry.open();
	Cursor groupCursor = dbEntry.getMyGroups(i_group_id);
	if(groupCursor.getCount() > 0){
		groupCursor.moveToFirst();
		while( !groupCursor.isAfterLast() ){
			// Each row overwrites the value, so with several matching rows the last one wins.
			send_ChatRoomID = groupCursor.getString(groupCursor.getColumnIndex("GROUPCHATROOMID"));
			groupCursor.moveToNext();
		}
	}		
	
	groupCursor.close();
	
	return send_ChatRoomID;
}

/** Send Group chat Asynctask */
class SendShareGroupChat extends AsyncTask<String, Void, Void>{	
	/**
	 * Room id used in the server post and group id used for local row updates, both fixed when the
	 * task is created; the transaction id arrives as the execute argument.
	 */
	String send_ChatRoomID;
	String send_GroupID;
	String chatmsgid;
	private String transID;
	/**
	 * Outcome of the post, read in onPostExecute to choose between the success and the failure
	 * update.
	 */
	private boolean sendGroupChat;
	ProgressDialog pDialog;
	
	public SendShareGroupChat(String send_ChatRoomID, String send_GroupID){
		this.send_ChatRoomID = send_ChatRoomID;
		this.send_GroupID = send_GroupID;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}
	
	@Override
	protected Void doInBackground(String... params) {
		transID = params[0];
		
		String response = null;
        // Starts true; the JSON check below sets the final value from the reply whichever network
        // exception was caught.
        sendGroupChat = true;

        try{
            List<NameValuePair> nameValuePair =  new ArrayList<NameValuePair>(3);

            nameValuePair.add(new BasicNameValuePair("userId", UserID));
            nameValuePair.add(new BasicNameValuePair("chatroomid", send_ChatRoomID));
            nameValuePair.add(new BasicNameValuePair("message", share_message));
            nameValuePair.add(new BasicNameValuePair("action", "groupChat"));
            nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));

            response = new HttpHandler().getPostResponse(getString(R.string.api_url), nameValuePair);

        }catch(ConnectTimeoutException e1){
            e1.printStackTrace();
        }catch(ParseException e1){
            e1.printStackTrace();
        }catch(ClientProtocolException e1){
            e1.printStackTrace();
            sendGroupChat = false;
        }catch(UnsupportedEncodingException e1){
            e1.printStackTrace();
        }catch(IOException e1){
            e1.printStackTrace();
        }catch(Exception e1){
            e1.printStackTrace();
        }

        //do something with response in server
        try
        { 
            JSONObject jsonObject = new JSONObject(response);
            // Only statusCode "1" counts as success; any other code, a JSON error or a missing
            // reply ends as failure.
            if (!jsonObject.getString("statusCode").equals("1")){
                sendGroupChat = false;             
            }
            else if (jsonObject.getString("statusCode").equals("1")){
            	// On success the server's message id and chat time are kept for the local row
            	// update on the UI thread.
            	chatmsgid = jsonObject.getString("chatmsgid");
            	chatmsgtime = jsonObject.getString("chattime");
            	chatmsgtid = jsonObject.getString("tid");
            	sendGroupChat = true;
            }
        }
        catch(JSONException e) {
            e.printStackTrace();
            sendGroupChat = false;
        }
        catch (NullPointerException e) {
            // no response was received from the server
        	sendGroupChat = false;            
        }
		
		
		return null;
	}
	
	@Override
    protected void onPostExecute(Void result) {
		// Dismiss the progress dialog
		
		if (pDialog != null && pDialog.isShowing())
        {
			pDialog.dismiss();
        }
		
		// Reset right after reading so the flag does not carry over.
		if(sendGroupChat){			
			sendGroupChat = false;
			DatabaseManagement dbEntry = new DatabaseManagement(NewsFeedV2Activity.this);
			dbEntry.open();
			
			//update chatID/status
			dbEntry.updateChatIDGroupChat(send_GroupID, chatmsgid, transID, 99, UserID);
			
			//update chattime
			dbEntry.updateChatTimeGroupChat(send_GroupID, transID, chatmsgtime, UserID);
			
			
		}else{
			//update status to 2 when fail
			try {
	            DatabaseManagement dbEntry = new DatabaseManagement(NewsFeedV2Activity.this);
				dbEntry.open();
				
				// The failure update is wrapped so a database error cannot stop the chain from
				// moving on to the next group.
				dbEntry.updateChatIDGroupChat(send_GroupID, send_ChatRoomID, transID, 2, UserID);
			} catch (Exception e) {
			}
			
			
		}
		
		// check if more group_ids to send the chat
		if(share_group.size() > 0){
			// Repeats the onActivityResult step for the next group, so sends run strictly one
			// after another; for groups [5, 8], the first request handles 5 and leaves [8], its
			// onPostExecute handles 8 and leaves [], and the task for 8 then dismisses the dialog.
			DatabaseManagement dbEntry = new DatabaseManagement(NewsFeedV2Activity.this);
			dbEntry.open();
			
			String name = "You";
			String transID = dbEntry.getNextTIDFromGroupChat(share_group.get(0));
			String send_group_id = String.valueOf(share_group.get(0));
			
			// insert data to sqlite appdata
			dbEntry.insertIntoGroupChat(send_group_id, UserID, transID, name, 
					String.valueOf((int)(System.currentTimeMillis()/1000)) , 
					share_message , 1, 0 , 1, transID, "0");
			
			//update group table with latest chat time
			dbEntry.updateMyGroupsLatestChatTime(send_group_id, 
					(int)(System.currentTimeMillis()/1000));
			
			
			// Remove this group id from arraylist			
			share_group.remove(0);			
									
			// update group snippet
			dbEntry.updateGroupSnippet(send_group_id, share_message, name);
			
			// initiate send group chat task here
			new SendShareGroupChat(getChatRoomID(send_group_id), send_group_id).execute(transID);
		}else
		{
			// Reached only when no groups remain, which ends the share chain.
			if(pShareDialog != null && pShareDialog.isShowing())
				pShareDialog.dismiss();
		}
		
		super.onPostExecute(result);
	}
	

	
}

// Set default groups offline
class GoOfflineTask extends AsyncTask<Void, Void, Void> {
	
	ProgressDialog pDialog;
	/**
	 * Result fields are written only on the background thread and not read by this task
	 * afterwards.
	 */
	Boolean leaveGroupOK = false;
	String receiveSMS;
	Boolean statusChangedOK = false;
	
	@Override
	protected Void doInBackground(Void... params) {
		//READ INPUTSTREAM
        String response = null;
        
        //AN ARRAY LIST CONTAINING PARAMETERS TO SEND
        
        List<NameValuePair> nameValuePair =  new ArrayList<NameValuePair>(3);
        // Posts setting "0" for the default groups with the onOffDefaultGroups action, sharing the
        // endpoint and access key of the other requests.
        nameValuePair.add(new BasicNameValuePair("userId", UserID));
        nameValuePair.add(new BasicNameValuePair("setting", "0"));
        nameValuePair.add(new BasicNameValuePair("action", "onOffDefaultGroups"));
        nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
        
        //GET THE HTTP RESPONSE
        try {
            response = new HttpHandler().getPostResponse(getString(R.string.api_url),nameValuePair);
            Log.d("####onOffDefaultGroups Response####", response);
        }catch(ConnectTimeoutException e1){
        	e1.printStackTrace();
        	
        }catch(ParseException e1){
        	e1.printStackTrace();
        	
        }catch(ClientProtocolException e1){
        	e1.printStackTrace();
        	
        }catch(UnsupportedEncodingException e1){
        	e1.printStackTrace();
        	
        }catch(IOException e1){
        	e1.printStackTrace();
        	
        }
        
        //do something with response in server
        
        try{
            JSONObject jsonObject = new JSONObject(response);

            // statusChangedOK is true only for statusCode "1"; a null response falls into the
            // NullPointerException branch and ends false.
            if (!jsonObject.getString("statusCode").equals("1")){
            	statusChangedOK = false;
            }
            else if (jsonObject.getString("statusCode").equals("1")){
            	statusChangedOK = true;
            }
        }catch(JSONException e) {
        	e.printStackTrace();
        	
        } 
        catch (NullPointerException e) {
            // no response was received from the server
        	statusChangedOK = false;
        }
      
		return null;
	}
	
}


// Set default groups online
class GoOnlineTask extends AsyncTask<Void, Void, Void> {
	
	ProgressDialog pDialog;
	Boolean statusChangedOK = false;
	
	@Override
	protected Void doInBackground(Void... params) {
		//READ INPUTSTREAM
        String response = null;
        
        //AN ARRAY LIST CONTAINING PARAMETERS TO SEND
        
        List<NameValuePair> nameValuePair =  new ArrayList<NameValuePair>(3);
        nameValuePair.add(new BasicNameValuePair("userId", UserID));
        // Same request as GoOfflineTask with setting "1".
        nameValuePair.add(new BasicNameValuePair("setting", "1"));
        nameValuePair.add(new BasicNameValuePair("action", "onOffDefaultGroups"));
        nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
        
        //GET THE HTTP RESPONSE
        try {
            response = new HttpHandler().getPostResponse(getString(R.string.api_url),nameValuePair);
            Log.d("####onOffDefaultGroups Response####", response);
        }catch(ConnectTimeoutException e1){
        	e1.printStackTrace();
        	
        }catch(ParseException e1){
        	e1.printStackTrace();
        	
        }catch(ClientProtocolException e1){
        	e1.printStackTrace();
        	
        }catch(UnsupportedEncodingException e1){
        	e1.printStackTrace();
        	
        }catch(IOException e1){
        	e1.printStackTrace();
        	
        }
        
        //do something with response in server
        
        try{
            JSONObject jsonObject = new JSONObject(response);

            if (!jsonObject.getString("statusCode").equals("1")){
            	statusChangedOK = false;
            }
            else if (jsonObject.getString("statusCode").equals("1")){
            	statusChangedOK = true;
            }
        }catch(JSONException e) {
        	e.printStackTrace();
        	
        } 
        catch (NullPointerException e) {
            // no response was received from the server
        	statusChangedOK = false;
        }
      
		return null;
	}
	
}
@Override
protected void onResume() {
	super.onResume();
	// Runs after onCreate, so the "newsfeedactivity" page set there is replaced by
	// "groupchatfragment" before the screen is shown, and every return to the screen posts the
	// online setting again.
	GroupTab.getInstance().setWhichPage("groupchatfragment");
	Log.d("TY20141020", "resume NewsFeedV2Activity");
	new GoOnlineTask().execute();
}
}
