/*
 * Lets the user pick groups from the local database to share a message to, then returns the picked
 * group IDs and the message to the launching activity. onCreate reads the user ID, builds a custom
 * action bar whose back button finishes and whose send button calls sendShare, and fills the list
 * through the inner adapter, which can also filter by group name. Each tap toggles a group ID in
 * selected_group, and getView reads that list to draw the add or remove icon. onResume posts an
 * onOffDefaultGroups request with setting "1". onPause and onStop post one with setting "0" unless
 * the shared GroupTab page marker names the news feed or group chat page.
 */
package com.quareVel;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.quareVel.system.DatabaseManagement;
import com.quareVel.system.HttpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupPicker extends SherlockActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Filled by fillListView. The adapter keeps this same list object as its unfiltered source.
	 */
	ArrayList<Group> groupList=new ArrayList<Group>();
	
	ListView listView;
	private String UserID;
	String searchString;
	private int sideIndexHeight;
    private static String sections = "abcdefghilmnopqrstuvz";
    private static final int MENU_CONTACT_SEARCH = 2;
    private int indexListSize;
    private boolean isStop;
    /**
     * The list currently on screen. It is set to groupList when the adapter is built and is
     * replaced by each filter result, so positions in onItemClick and getView index into it.
     */
    private List<Group> filterGroupList;
    private AsyncTask<Void, Void, Void> myTaskLoadContacts;
    private Menu menu;
    private MenuItem pickMembersDoneMenuItem, contactSearchMenuItem;
    String strGroupName;
    private static final int PICK_MEMBERS_DONE = 1;
    List<Group> filterArray = new ArrayList<Group>();
    String groupName;
    private ActionBar actionBar;
    /**
     * Group IDs the user has picked, stored as integers parsed from the string IDs and returned
     * under "selected_group".
     */
    ArrayList<Integer> selected_group = new ArrayList<Integer>();
    /**
     * Taken from the launching intent and handed back unchanged with the result.
     */
    private String message;
    
    /**
     * Keeps a reference to the done or search item by its ID. Any other ID is ignored.
     */
    private void setMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case PICK_MEMBERS_DONE:
                pickMembersDoneMenuItem = item;
                break;
            case MENU_CONTACT_SEARCH:
                contactSearchMenuItem = item;
                break;
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the local database only to read the current user's ID, which both network tasks
        // send as "userId".
        DatabaseManagement dbEntry=new DatabaseManagement(this);
        dbEntry.open();
        UserID=dbEntry.GetUserID();
        // Sets the shared page marker to "grouppicker". onPause and onStop skip the offline
        // request only when the marker names the news feed or group chat page.
        GroupTab.getInstance().setWhichPage("grouppicker");
        Log.d("TY20141020", "oncreate grouppicker");
		setContentView(R.layout.grouplist_layout);
		
		//actionbar
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
		// Replaces all display options with only the custom view, so the inflated layout below is
		// what the bar shows.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbargrouppickbg, null);
		((TextView)v.findViewById(R.id.title)).setText("SHARE TO GROUPS");
		ImageView back = (ImageView)v.findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// Send ends the screen with RESULT_OK through sendShare.
		ImageView send = (ImageView)v.findViewById(R.id.btn_send);
		send.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				sendShare();
			}
		});
		//assign the view to the actionbar
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		v.setLayoutParams(lp);
		actionBar.setCustomView(v);
		
		
		groupList = new ArrayList<Group>();
		listView = (ListView) findViewById(R.id.lv_group_picker);
		listView.setOnItemClickListener(this);
		
		Intent intent = getIntent();
		// The launcher must supply extras with "title" and "message". If getExtras() returns null,
		// this line throws.
		String title = intent.getExtras().getString("title");
		message = intent.getExtras().getString("message");
		getSupportActionBar().setTitle(title);	
		fillListView();
		isStop = false;
	}
	
	public void showKeyboard(View view)
	{
	    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public void hideKeyboard(View view)
	{
	    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Gives the same result as sendShare: the picked IDs plus the original message, with
            // RESULT_OK.
            case PICK_MEMBERS_DONE:
            	Intent resultIntent = new Intent();
		         Bundle b = new Bundle();

            	b.putIntegerArrayList("selected_group", selected_group);
            	b.putString("message", message);
		        resultIntent.putExtras(b);
            	setResult(RESULT_OK, resultIntent);

            	isStop = true;
            	finish();
                return true;
            // Home or up cancels and returns no data.
            case android.R.id.home:
            	setResult(RESULT_CANCELED, null);
            	finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Packs selected_group and message into a bundle, sets RESULT_OK and finishes. The launching
	 * activity gets them in its onActivityResult.
	 */
	public void sendShare() {
		Intent resultIntent = new Intent();
        Bundle b = new Bundle();

    	b.putIntegerArrayList("selected_group", selected_group);
    	b.putString("message", message);
        resultIntent.putExtras(b);
    	setResult(RESULT_OK, resultIntent);
    	isStop = true;
    	finish();
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	Group group;

        // The position refers to the list on screen, which may be filtered, so the group comes
        // from filterGroupList rather than groupList.
        group = filterGroupList.get(position);
    	ImageView img_add = (ImageView)v.findViewById(R.id.img_add);

        // Toggles the selection. For example, if group "42" is not yet picked, the icon becomes
        // the remove icon and 42 is added. A second tap finds 42, restores the add icon and
        // removes it.
        if (!selected_group.contains(Integer.valueOf(group.getGroupID())))
		{
        	img_add.setImageResource(R.drawable.share_remove);
        	selected_group.add(Integer.parseInt(group.getGroupID()));
		}
		else
		{
			img_add.setImageResource(R.drawable.share_add);	
        	// The cast to Integer selects remove(Object) instead of remove(int index), so the ID
        	// value is removed rather than the element at that index.
        	selected_group.remove((Integer)Integer.parseInt(group.getGroupID()));
		}
    }
	
	public void fillListView() {
		try{
			DatabaseManagement dbEntry=new DatabaseManagement(GroupPicker.this);
	        dbEntry.open();
	        // Cursor over the groups in ascending order, read row by row below.
	        Cursor clist=dbEntry.getAllOnlineFromMyGroupsASC();
	        
	        // With zero rows no adapter is set, so the list stays empty.
	        if (clist.getCount()>0)
	        {
	        	 	        	
	        	clist.moveToFirst();
	        		while (clist.isAfterLast()==false)
	        		{	
	        			String group_name=clist.getString(clist.getColumnIndex("GROUPNAME"));
	        			String group_id=clist.getString(clist.getColumnIndex("GROUPID"));
	        			String group_count = clist.getString(clist.getColumnIndex("GROUPCOUNT"));
	        			String group_unread=clist.getString(clist.getColumnIndex("UNREAD"));
	        			String group_latestchattime=clist.getString(clist.getColumnIndex("LATESTCHATTIME"));
	        			String sms=clist.getString(clist.getColumnIndex("SMS"));
	        			String image=clist.getString(clist.getColumnIndex("GROUPIMAGE"));
	        			// All ten constructor arguments are null. Only the fields set below get
	        			// values.
	        			Group CurrentGroup=new Group(null, null, null, null, null, null, null, null, null, null);	        		    
	        			CurrentGroup.setGroupID(group_id);
	        			CurrentGroup.setGroupName(group_name);
	        			CurrentGroup.setMemberCount(group_count);
	        			CurrentGroup.setUnreadMessages(group_unread);
	        			CurrentGroup.setLatestChatTime(group_latestchattime);
	        			CurrentGroup.setSms(sms);
	        			CurrentGroup.setImage(image);
	        			groupList.add(CurrentGroup);
	        			clist.moveToNext();
	        		}
	        	try
	            {
			        // The first call creates and attaches the adapter. A later call only refreshes
			        // it, since it shares groupList.
			        if (objAdapter == null) {
			        	objAdapter = new CustomMyGroupsAdapter(this, groupList);
					   listView.setAdapter(objAdapter);
			        } else {
			        	objAdapter.notifyDataSetChanged();
					}	            
	            } catch (NullPointerException Ex) {
	                    Ex.printStackTrace();
	            }
	        	
	        }
	        // Closed whether or not any rows were found.
	        clist.close();
	        } catch(Exception Ex){
	        	Ex.printStackTrace();
	        }
	}
	
	CustomMyGroupsAdapter objAdapter = null;
	AlertDialog alert = null;
	/**
	 * Shows filterGroupList and filters it by group name. arrayList holds the full list that the
	 * filter searches.
	 */
	public class CustomMyGroupsAdapter extends BaseAdapter implements Filterable{
			private LayoutInflater inflater = null;
			private Activity activity;
			List<Group> arrayList;
				
				public CustomMyGroupsAdapter(Activity a, List<Group> grouplist) {
					activity = a;
					// Assigns the activity's filterGroupList, so onItemClick and this adapter read
					// the same list.
					filterGroupList = grouplist;
					
					
					inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					arrayList = new ArrayList<Group>();
			        // arrayList becomes the same object as grouplist, not a copy. The empty list
			        // created above is replaced.
			        arrayList = filterGroupList;
				}

				public int getCount() {
					return filterGroupList.size();
				}

				/**
				 * Returns the position itself, not the Group.
				 */
				public Object getItem(int position) {
					return position;
				}

				public long getItemId(int position) {
					return position;
				}

				/**
				 * Inflates a fresh row on every call and does not reuse convertView. The icon
				 * state is rebuilt from selected_group each time.
				 */
				public View getView(final int position, View convertView, ViewGroup parent) {
					LayoutInflater vi = (LayoutInflater)GroupPicker.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View v;
					v = vi.inflate(R.layout.mygroups_picker_entry_layout, null);
					
					TextView name=(TextView)v.findViewById(R.id.txt_group_name);
					TextView membercount=(TextView)v.findViewById(R.id.txt_group_membercount);
					final Group group=filterGroupList.get(position);
					
					name.setText(group.getGroupName());
					membercount.setText("(" + group.getMemberCount() + " members)");
					ImageButton list_imagegroup = (ImageButton) v.findViewById(R.id.list_imagegroup);
					// Picks one of six default drawables by position. For example, position 7
					// gives 7 % 6 + 1 = 2, which is "group_default2".
					int groupdrawable = getResources().getIdentifier("group_default"+(position%6+1),"drawable",
							getPackageName());
					AQuery aq = new AQuery(v);
					if(group.getImage()!=null)
					{
						// An empty image value or "0" means the group has no picture, so the
						// default drawable becomes the background.
						if(group.getImage().equals("") || group.getImage().equals("0") || group.getImage()==null)
						{
							list_imagegroup.setBackgroundResource(groupdrawable);
						}
						else
						{
							// The remote image is loaded by AQuery with file caching but without
							// memory caching. The default drawable shows until it arrives, and the
							// cover overlay is made visible.
							boolean memCache = false;
							boolean fileCache = true;
							list_imagegroup.setImageResource(groupdrawable);
							list_imagegroup.setBackgroundResource(R.drawable.default_groupprofile);
							v.findViewById(R.id.imageCover).setVisibility(View.VISIBLE);
							aq.id(R.id.list_imagegroup).image(group.getImage(), memCache, fileCache);
						}
					}
					else
						list_imagegroup.setBackgroundResource(groupdrawable);
					
										
					ImageView img_check = (ImageView) v.findViewById(R.id.img_add);
					// Chooses the remove icon for picked groups and the add icon otherwise, so
					// rebuilt rows keep the current selection.
					if (selected_group.contains(Integer.parseInt(group.getGroupID()))) {
						img_check.setImageResource(R.drawable.share_remove);
					} else {
						img_check.setImageResource(R.drawable.share_add);
					}
					return v;
				}

				/**
				 * Returns a new Filter on every call. Android runs performFiltering off the UI
				 * thread and publishResults on it.
				 */
				public Filter getFilter() {
					return new Filter() {

						@Override
						protected void publishResults(CharSequence constraint,
								FilterResults results) {
							// Replaces the list on screen. List positions now refer to the
							// filtered groups.
							filterGroupList = (List<Group>)results.values;
							notifyDataSetChanged();
						}

						@Override
						protected FilterResults performFiltering(
								CharSequence constraint) {
							FilterResults results = new FilterResults();
							List<Group> filteredGroups = new ArrayList<Group>();
					    
							// Matches a case-insensitive substring of the group name using the
							// default locale. For example, "fam" matches "Family Trip".
							if ((constraint!=null) && (constraint.toString().length()>0)){
					            for (int i = 0; i < arrayList.size(); i++) {
					            	Group group = arrayList.get(i);
					            	if (group.getGroupName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault())))  
					            	{
					                    filteredGroups.add(group);
			                            
			                        }
								}
				            results.count = filteredGroups.size();
				            results.values = filteredGroups;
				            }
							else {
				                // A null or empty constraint restores the full list.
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
	
	@Override
    public void onStop() {
		// Reads the shared page marker. When it is "newsfeedactivity" or "groupchatfragment" no
		// request is sent; otherwise the setting "0" request is posted.
		GroupTab t = GroupTab.getInstance();
        Log.d("onStop","t.getWhichPage()="+t.getWhichPage());
		if (t.getWhichPage().equals("newsfeedactivity") || t.getWhichPage().equals("groupchatfragment"))
			Log.d("onStop","GroupPickerStop is not called");
		else
		{
	        new GoOfflineTask().execute();
	        Log.d("onStop","GroupPickerStop is called");
		}
        super.onStop();
    }
	
	@Override
	public void onPause() {
		// Makes the same page-marker check as onStop before posting the setting "0" request.
		GroupTab t = GroupTab.getInstance();

        Log.d("onPause","t.getWhichPage()="+t.getWhichPage());
        
		if (t.getWhichPage().equals("newsfeedactivity") || t.getWhichPage().equals("groupchatfragment"))
			Log.d("onPause","GroupPickerStop is not called");
		else
		{
	        new GoOfflineTask().execute();
	        Log.d("onPause","GroupPickerStop is called");
		}
		super.onPause();
	
    }

		
    /**
     * Posts userId, setting "0", the onOffDefaultGroups action and the access key to the API URL.
     * statusChangedOK becomes true only when the reply's statusCode is "1".
     */
    class GoOfflineTask extends AsyncTask<Void, Void, Void>{
    	ProgressDialog pDialog;
    	String receiveSMS;
    	Boolean leaveGroupOK = false;
    	Boolean statusChangedOK = false;

		@Override
		protected Void doInBackground(Void... params){	
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
			nameValuePair.add(new BasicNameValuePair("userId",UserID));
			nameValuePair.add(new BasicNameValuePair("setting","0"));
			nameValuePair.add(new BasicNameValuePair("action", "onOffDefaultGroups"));
	        nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
	        HttpHandler handler = new HttpHandler();
	        String response = null;
	        
	        try {
				// Any network error is printed and leaves response null.
				response = handler.getPostResponse(getString(R.string.api_url),	nameValuePair);
				Log.d("####onOffDefaultGroups Response####",response);
			} catch (ConnectTimeoutException e1) {
				e1.printStackTrace();
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	        
	        try {
				// A JSON error leaves statusChangedOK at its initial false. The
				// NullPointerException branch below also sets it false.
				JSONObject jsonObject = new JSONObject(response);
				if(!jsonObject.getString("statusCode").equals("1"))
				{
					statusChangedOK = false;
				}
				else if(jsonObject.getString("statusCode").equals("1"))
				{
					statusChangedOK = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				statusChangedOK = false;
			}
			return null;
		}
    	
    }
    
    /**
     * Sends the same request as GoOfflineTask but with setting "1". It is started from onResume.
     */
    class GoOnlineTask extends AsyncTask<Void, Void, Void>{
    	ProgressDialog pDialog;
    	Boolean statusChangedOK = false;

		@Override
		protected Void doInBackground(Void... params){	
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
			nameValuePair.add(new BasicNameValuePair("userId",UserID));
			nameValuePair.add(new BasicNameValuePair("setting","1"));
			nameValuePair.add(new BasicNameValuePair("action", "onOffDefaultGroups"));
	        nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
	        HttpHandler handler = new HttpHandler();
	        String response = null;
	        
	        try {
				response = handler.getPostResponse(getString(R.string.api_url),	nameValuePair);
				Log.d("####onOffDefaultGroups Response####",response);
			} catch (ConnectTimeoutException e1) {
				e1.printStackTrace();
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	        
	        try {
				JSONObject jsonObject = new JSONObject(response);
				if(!jsonObject.getString("statusCode").equals("1"))
				{
					statusChangedOK = false;
				}
				else if(jsonObject.getString("statusCode").equals("1"))
				{
					statusChangedOK = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				statusChangedOK = false;
			}

			return null;
		}
    	
    }
    
    /**
     * Resets the page marker to "grouppicker" each time the screen returns, then posts the setting
     * "1" request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GroupTab.getInstance().setWhichPage("grouppicker");
        Log.d("TY20141020", "resume GroupPicker");

        new GoOnlineTask().execute();
    }
}
