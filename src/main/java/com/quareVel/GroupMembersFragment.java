/*
 * Shows the members of one group as a paged, searchable list. onResume first fills the list from
 * member rows cached in the local database. Scrolling near the bottom starts MyTask, which posts
 * the current offset to the server, upserts the returned page into the database and appends it
 * through addNewData. The fields isLoading, endOfList, memberExist and totalItem carry the paging
 * state between onScroll, MyTask, addNewData and onRefresh, so only one page request runs at a
 * time. The adapter filters by name from a search view placed in the host GroupTab's action bar,
 * lets the owner dismiss online or offline members and lets anyone re-invite invited ones.
 * onActivityCreated must run first, because it reads the intent extras and builds the views that
 * onResume and the tasks use.
 */
package com.quareVel;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.widget.SearchView;
import com.androidquery.AQuery;
import com.quareVel.system.DatabaseManagement;
import com.quareVel.system.HttpHandler;
import com.quareVel.system.Utilities;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own scroll listener, and onResume attaches it only after groupId and the
 * cached rows are loaded.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class GroupMembersFragment extends SherlockFragment implements View.OnClickListener,AbsListView.OnScrollListener {


	TextView txt_title_mygroup,bartitle;
	Button btn_back,btn_search,btn_AddMoreMembers;
	ListView lst_MemberList;
	ProgressBar sync_loader_members;
	String memberList=null;
	String userId,groupId,groupName;
	private ActionBar actionBar;
	boolean OK=false;
	boolean once=true;
	List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
	String response=null;
	/**
	 * This is the one list behind the adapter. fillListView clears and refills it from the
	 * database, addNewData appends server pages to it and onRefresh empties it, and the adapter
	 * shows each change after notifyDataSetChanged.
	 */
	List<ReturnedContact> members;
	/**
	 * The footer is inflated once in setLoadingView. onScroll adds it to the list while a page
	 * loads, and addNewData takes it off again.
	 */
	private View footer;
	LinearLayout loading_layout;
	/**
	 * Once this is true, onScroll stops asking for pages. addNewData sets it when the server
	 * reports no more members, and onRefresh clears it.
	 */
	private boolean endOfList = false;
	/**
	 * Stops a second MyTask from starting while one runs. onScroll and onRefresh set it, and
	 * addNewData and fillListView clear it.
	 */
	private boolean isLoading=false;
	/**
	 * Copies the server's moreList flag from the latest response. addNewData reads it to decide on
	 * endOfList.
	 */
	private boolean memberExist = true;
	/**
	 * The offset sent to the server as the totalItem parameter.
	 */
	private int totalItem=0;
	/**
	 * Taken from the local database. It is compared with userId to set isOwner and with each
	 * member's id to mark the admin row.
	 */
	private int owner_id;
	/**
	 * Holds the GROUPTYPE of the last row returned for this group. It stays 0 when no row exists,
	 * which makes the adapter hide phone numbers.
	 */
	private int group_type;
	private String userMSISDN;
	private BroadcastReceiver receiver;
	public CustomGroupMembersAdapter membersListAdapter;
	private View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.group_members_layout, container, false);
	}
	/**
	 * True only when the caller's userId string equals owner_id. It unlocks the dismiss action in
	 * the adapter.
	 */
	private boolean isOwner;
	private Context mContext;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// The footer needs an attached activity for its inflater, so it is built here and not in a
		// field initialiser.
		setLoadingView();
		// The list is created before the adapter so that the adapter and the fragment share the
		// same instance.
		members = new ArrayList<ReturnedContact>();	
		membersListAdapter = new CustomGroupMembersAdapter(getActivity(), members);
		lst_MemberList = (ListView) getActivity().findViewById(R.id.lst_MemberList);	
		lst_MemberList.setAdapter(membersListAdapter);		
		actionBar=getSherlockActivity().getSupportActionBar();					
		actionBar.setDisplayHomeAsUpEnabled(true);			
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));			
		// setDisplayOptions replaces all display flags, so the bar shows the custom view set
		// below.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// A transparent icon keeps the home area from drawing an image next to the custom view.
		actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		lst_MemberList = (ListView) getActivity().findViewById(R.id.lst_MemberList);	 
		loading_layout=(LinearLayout)getActivity().findViewById(R.id.groupMembers_loading_layout);	

		LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customactionbar = inflator.inflate(R.layout.actionbarmemberbg, null);	
		bartitle= (TextView) customactionbar.findViewById(R.id.title);				
		bartitle.setText("GROUP MEMBER");		
		ImageView btnBack=(ImageView) customactionbar.findViewById(R.id.btn_back);		
		btnBack.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {		
				// Back finishes the whole host activity rather than popping a fragment.
				getSherlockActivity().finish();		
			}
		});

		// Full width with centre gravity keeps the title centred across the bar.
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		customactionbar.setLayoutParams(lp);
		actionBar.setCustomView(customactionbar);

		// The host activity must be started with an extras bundle holding userId, groupId and
		// groupName. groupId must also parse as an integer, because onResume and fillListView
		// convert it.
		Intent intent = getActivity().getIntent();
		userId=intent.getExtras().getString("userId");
		groupId=intent.getExtras().getString("groupId");			
		groupName=intent.getExtras().getString("groupName");

		DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
		dbEntry.open();
		// The loop keeps overwriting group_type, so the last row wins. On an empty cursor
		// moveToFirst leaves it after the last row and the loop is skipped.
		Cursor cursor = dbEntry.getMyGroups(groupId);
		if (cursor != null) {			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				group_type=cursor.getInt(cursor.getColumnIndex("GROUPTYPE"));
				cursor.moveToNext();
			}		
			cursor.close();
		}	

		owner_id=dbEntry.getGroupOwnerID(groupId);
		userMSISDN=dbEntry.getUserMSISDN();

		// The owner test compares strings. For example, userId "42" with owner_id 42 gives
		// "42".equals("42"), so isOwner is true.
		if(userId.equals(String.valueOf(owner_id))){
			isOwner=true;
		}else{
			isOwner=false;
		}

		// The host activity must be a GroupTab. The cast happens outside the try, so the empty
		// catch below does not cover it.
		GroupTab groupTab=(GroupTab)getActivity();
		if(groupTab!=null)
		{
			try
			{
				// The action bar's themed context makes the search view match the bar's style.
				SearchView searchMemberView = new SearchView(groupTab.actionBar.getThemedContext());		        
				searchMemberView.setQueryHint(getResources().getString(R.string.SearchText) + "...");
				// abs__search_src_text is ActionBarSherlock's own text field inside the
				// SearchView. It is looked up only to make the hint and text white.
				AutoCompleteTextView searchMemberText = (AutoCompleteTextView) searchMemberView.findViewById(R.id.abs__search_src_text);
				searchMemberText.setHintTextColor(getResources().getColor(R.color.white));
				searchMemberText.setTextColor(getResources().getColor(R.color.white));

				SearchView.OnQueryTextListener queryMemberTextListener = new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextChange(String newText) {
						// Filtering goes through the adapter's Filter, which matches on a worker
						// thread and publishes the matches back on the UI thread.
						if (membersListAdapter != null)
						{			       
							membersListAdapter.getFilter().filter(newText);	
						}
						return true;
					}

					@Override	
					public boolean onQueryTextSubmit(String query) {
						if (membersListAdapter != null)
						{ 		  
							membersListAdapter.getFilter().filter(query);
						}
						// Submitting also hides the soft keyboard, because the search view keeps
						// focus after the query is sent.
						hideKeyboard(searchMemberView);		
						return true;
					}	
				};

				searchMemberView.setOnQueryTextListener(queryMemberTextListener);
				// Any exception during this setup is swallowed, and the menu item is then left
				// without the search view.
				groupTab.memberSearchMenuItem.setActionView(searchMemberView);
			}
			catch(Exception e)
			{

			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.w("onResume","on resume called");
		// The loading layout is shown on every resume. fillListView hides it four seconds later,
		// and otherwise addNewData hides it when a page or the end of the list arrives.
		loading_layout.setVisibility(View.VISIBLE);
		if(membersListAdapter.getCount()==0){
			loading_layout.setVisibility(View.VISIBLE);
		}

		DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
		dbEntry.open();
		// Counts only cached rows. No network call happens here.
		int loadedItems= dbEntry.getMemberCount(Integer.parseInt(groupId));
		// With cached rows, the list shows them and the server offset starts after them. For
		// example, 23 cached rows make totalItem 23, so the next page is requested from 23. With
		// none, totalItem keeps its current value.
		if(loadedItems>0){
			loading_layout.setVisibility(View.VISIBLE);
			fillListView(10,0);
			totalItem= loadedItems;
		}
		// paging starts once groupId and the cached rows are in place
		lst_MemberList.setOnScrollListener(this);

	}

	@Override
	public void onPause() {
		super.onPause();
				// Clearing the reference means a second pause does not unregister the same
				// receiver again.
				if (receiver != null) {
					
					getActivity().unregisterReceiver(receiver);
					receiver=null;
				}
		
	}


	public void hideKeyboard(View view) {
		// The window token of the given view is enough to close the keyboard for its window.
		InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void onRefresh() {


		// Without a connection no reload starts and the list stays as it is. The dialog's OK only
		// closes it, and Setting opens the wireless settings screen.
		if(Utilities.getInternetAvailability(getActivity())==false){

			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
			myAlertDialog.setCancelable(false);
			myAlertDialog.setTitle("Internet not available!");
			myAlertDialog.setMessage("Please connect to the Internet before update.");
			myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface arg0, int arg1)
				{
				}
			});		
			myAlertDialog.setNegativeButton("Setting",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
				}
			});	
			myAlertDialog.show();

		}else{

			// reload from the first page, with paging open again once it has come in
			totalItem=0;
			endOfList=false;
			memberExist=true;
			// isLoading is set before the task starts, so onScroll cannot start a second request
			// meanwhile.
			isLoading=true;
			members.clear();
			// MyTask reads totalItem when it runs, so this first request asks from offset 0.
			new MyTask().execute();

		}
	}




	@Override
	public void onClick(View v) {

	}



	/**
	 * Runs on MyTask's background thread. It returns the parsed members only when statusCode is
	 * "1", and returns null for any other code and for every failure. It also updates memberExist
	 * and writes each received member into the local database.
	 */
	private List<ReturnedContact> GetMemberList(String userId, String groupId,int totalItem)
	{  
		// getString below needs an attached fragment, so a detached fragment gets null, which is
		// treated like a failed page.
		if(!isAdded())
			return null;
			
		String response  = null;
		List<ReturnedContact> receivedMembers = new ArrayList<ReturnedContact>();

		Log.d("loading","get member list called is loading "+isLoading);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
		nameValuePair.add(new BasicNameValuePair("userId", userId));
		nameValuePair.add(new BasicNameValuePair("groupId", groupId));
		// The offset tells the server which page to send. MyTask advances it by 10 for each page
		// that arrives.
		nameValuePair.add(new BasicNameValuePair("totalItem", String.valueOf(totalItem)));
		nameValuePair.add(new BasicNameValuePair("action", "getMemberListByPatch"));	
		nameValuePair.add(new BasicNameValuePair("accessKey",getString(R.string.accesskey)));
		
		try
		{
			// Network errors are only logged. response stays null, so parsing below fails and the
			// method ends with null.
			response  = new HttpHandler().getPostResponse(getString(R.string.api_url),nameValuePair);
			Log.d("Response:",response);
			Log.d("TY20150102","Response: is loading "+response);
		} catch (ConnectTimeoutException e1) {
			Log.d("TY20150102","GetMemberList-2");
			e1.printStackTrace();
		} catch (ParseException e1) {
			Log.d("TY20150102","GetMemberList-3");
			e1.printStackTrace();
		} catch (ClientProtocolException e1) {
			Log.d("TY20150102","GetMemberList-4");
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			Log.d("TY20150102","GetMemberList-5");
			e1.printStackTrace();
		} catch (IOException e1) {
			Log.d("TY20150102","GetMemberList-6");
			e1.printStackTrace();
		} catch(Exception e1)
		{
			Log.d("TY20150102","GetMemberList-7");
			e1.printStackTrace();
		}

		try {
			JSONObject jsonObject = new JSONObject(response);

			// Code "3" falls through to the final return null without touching memberExist.
			if (jsonObject.getString("statusCode").equals("3")) {

			} else if (jsonObject.getString("statusCode").equals("2")) {
				// Code "2" carries no members. It only updates memberExist, so addNewData can
				// still end paging, and the offset does not advance.
				String memberToLoad=jsonObject.getString("moreList");
				if(memberToLoad.equals("1")){
					memberExist=true;
				}else{
					memberExist=false;
				}
				return null;
				
			} else if (jsonObject.getString("statusCode").equals("1")) {			
				Log.d("more member","member exist "+jsonObject.getString("moreList"));
				String memberToLoad=jsonObject.getString("moreList");
				// moreList "1" means more pages may follow. Any other value clears memberExist,
				// which addNewData turns into endOfList.
				if(memberToLoad.equals("1")){
					memberExist=true;
				}else{
					memberExist=false;
				}
				JSONArray memberList = jsonObject.getJSONArray("memberList");

				if (memberList.length() > 0)
				{		
					// The database is opened once per page and used for every member row below.
					DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
					dbEntry.open();
					for(int i=0;i<memberList.length();i++)
					{
						String memberName=null;	
						String memberPhoto=null;
						String memberUserId=null;
						try
						{
						 // The name is required. If it is missing, the whole page is abandoned
						 // with null, while rows already written earlier in this loop stay in the
						 // database.
						 memberName = memberList.getJSONObject(i).getString("name");
						 // photo and userId default to "0" when the server leaves them out.
						 memberPhoto="0";
						 memberUserId="0";	
						}catch(JSONException e)
						{
							e.printStackTrace();
							return null;	
						}
						catch(NullPointerException e)
						{
							return null;
						}
						try
						{
							memberPhoto = memberList.getJSONObject(i).getString("photo");
						}
						catch(Exception e)
						{

						}
						try
						{
							 memberUserId = memberList.getJSONObject(i).getString("userId");
						}
						catch(Exception e)
						{

						}
						
						// msisdn and status are required too. A missing one throws JSONException
						// to the outer catch, and the method returns null.
						String memberMSISDN = memberList.getJSONObject(i).getString("msisdn");																								
						String memberStatus = memberList.getJSONObject(i).getString("status");
						// Numeric statuses become the words that the database rows and the adapter
						// compare against. Any other value is stored as it came, and the adapter
						// then sets no status text for it.
						if(memberStatus.equals("2")){
							memberStatus="INVITED";
						}else if(memberStatus.equals("1")){
							memberStatus="ONLINE";
						}else if(memberStatus.equals("0")){
							memberStatus="OFFLINE";
						}
						
						// Relative photo names get the image base URL put in front. For example,
						// the default "0" becomes image_url followed by "0".
						if((!memberPhoto.startsWith("http"))){
							memberPhoto=getString(R.string.image_url)+memberPhoto;
						}
						ReturnedContact r_contact = new ReturnedContact(memberName,memberMSISDN,memberStatus,memberUserId,memberPhoto);
						receivedMembers.add(r_contact);						
						// The row is updated in place, and a new row is inserted only when the
						// update touched none, so a cached member is not added twice.
						long updatedRows = dbEntry.updateMemberList(groupId, memberName,	memberMSISDN, memberStatus,memberPhoto,memberUserId);									
						if(updatedRows==0){						
							dbEntry.insertIntoMemberList(groupId,memberName,memberMSISDN,memberStatus,memberPhoto,memberUserId);
						}
					}
				}
				Log.d(getActivity().getLocalClassName(), "total members found in is loading " +receivedMembers.size());
				return receivedMembers;

			}
		} 
		catch (JSONException e ) 
		{ 
			e.printStackTrace();
		} 
		catch (NullPointerException e ) 
		{ 
			return null;
		} 
		catch (Exception e ) 
		{ 
			e.printStackTrace();
			
		} 

		return null;
	}

	
	/**
	 * Rebuilds the whole list from the database, replacing what was shown, and ignores its
	 * parameters. It must be called on the UI thread because it notifies the adapter. It returns
	 * true even when loading inside the try fails.
	 */
	public boolean fillListView(int limit,int offset) {
		// Clearing isLoading here lets onScroll start server paging once the cached rows are on
		// screen.
		isLoading=false;		
		members.clear();
		Log.d(getActivity().getLocalClassName(), "in fill list method list view filled & is loading " +isLoading);

		try {
			DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
			dbEntry.open();
			// Reads every cached member of the group, in whatever order the database returns them.
			Cursor cursor = dbEntry.getAllFromMemberList(Integer.valueOf(groupId));

			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String member_name=cursor.getString(cursor.getColumnIndex("NAME"));
					String member_photo=cursor.getString(cursor.getColumnIndex("USERIMAGE"));
					String member_msisdn=cursor.getString(cursor.getColumnIndex("MSISDN"));
					String member_status=cursor.getString(cursor.getColumnIndex("STATUS"));
					String member_id=cursor.getString(cursor.getColumnIndex("USERID"));	
					ReturnedContact r_contact = new ReturnedContact(member_name,member_msisdn,member_status,member_id,member_photo);
					members.add(r_contact);											
					cursor.moveToNext();
				}
				cursor.close();
			}			
			membersListAdapter.notifyDataSetChanged();

			// A plain thread waits four seconds and then posts the hide to the layout's own UI
			// thread, because views may only be changed on that thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(4000);
						loading_layout.post(new Runnable() {
							public void run() {
								loading_layout.setVisibility(View.GONE);				
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();

		} catch(Exception e) {
		}
		return true;
	}



	public void setLoadingView(){		
		// Inflated without a parent, and reused for every page load.
		footer = ((LayoutInflater) super.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_layout, null);	
	}	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		Log.d("TY20150102","firstVisibleItem="+firstVisibleItem);
		Log.d("TY20150102","visibleItemCount="+visibleItemCount);
		Log.d("TY20150102","totalItemCount="+totalItemCount);
		Log.d(getActivity().getLocalClassName(), "scrolling and loading status " +isLoading +"end of list "+endOfList);		
		// For example, with firstVisibleItem 12 and visibleItemCount 8 the last item is 20. With
		// 22 items in total, 20 >= 19 starts a load; with 30 items, 20 >= 27 does not.
		final int lastItem = firstVisibleItem + visibleItemCount;
		// Loading starts within three rows of the end. An empty list also passes, since 0 >= -3,
		// which is how the first server page gets requested.
		if(lastItem>=totalItemCount-3){
			if(endOfList==false){
				if(isLoading==false){
					Log.d("LOADING","loading status " +isLoading + "  total item to load in response"+totalItem);
					// Set before anything else, because scroll callbacks keep arriving while the
					// task runs.
					isLoading=true;					
					// A failed page leaves the footer in place, so it is added only when absent
					if(lst_MemberList.getFooterViewsCount()==0)
						lst_MemberList.addFooterView(footer);
					// Remember where we started at						
						int firstPos = lst_MemberList.getFirstVisiblePosition();
						View v = lst_MemberList.getChildAt(0);
						int topOffset = (v == null) ? 0 : v.getTop();
						Log.d("TY20150102","membersListAdapter="+membersListAdapter);
						// Setting the adapter again after adding the footer makes the list wrap
						// the adapter and show the footer, since older ListView versions accept
						// footers only before setAdapter. This resets the scroll position, so the
						// saved position is restored on the next line.
						lst_MemberList.setAdapter(membersListAdapter);
						// Restore previous position
						lst_MemberList.setSelectionFromTop(firstPos, topOffset);
						new MyTask().execute();
					}
			}			
		}

	}

	/**
	 * Called on the UI thread by MyTask.onPostExecute. A null or empty page with more members
	 * expected leaves the footer showing and endOfList false, so the next scroll retries the same
	 * offset.
	 */
	public void addNewData(List<ReturnedContact> data) {

		Log.w("end of list ", "end of list " +endOfList +"member exist "+memberExist);
		// This check comes first, so a last page still ends paging even when it is empty.
		if(memberExist==false){
			endOfList=true;
			lst_MemberList.removeFooterView(footer);
			loading_layout.setVisibility(View.GONE);
			membersListAdapter.notifyDataSetChanged();

		}
		if(data!=null&&data.size()>0){
			Log.d("ne data to list ", "after response add new data called in is loading data size "+data.size());
			// New members are appended after the ones already shown, with no duplicate check
			// against cached rows.
			members.addAll(data);			
			lst_MemberList.removeFooterView(footer);
			loading_layout.setVisibility(View.GONE);	 		
			membersListAdapter.notifyDataSetChanged();		
		}else{
			Log.d("ne data to list ", "after response add new data called in is loading data is null ");	
		}
		// Cleared on every path, including failed pages, so paging is never left blocked.
		isLoading=false;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		Log.d("TY20150102","onScrollStateChanged");
	}
	
	
	/**
	 * Fetches one page of members off the UI thread and hands it to addNewData. It is started by
	 * onScroll and onRefresh.
	 */
	class MyTask extends AsyncTask<Void, Void, List<ReturnedContact>> { 
		ProgressDialog pDialog;
		@Override 
		protected void onPreExecute() { 
			super.onPreExecute(); 
		}

		@Override 
		protected List<ReturnedContact> doInBackground(Void... params) { 

			isLoading=true;
			
			// userId is read again from the intent if it was never set.
			if(userId==null){
				Intent intent = getActivity().getIntent();
				userId=intent.getExtras().getString("userId");
			}
						
			// Passes totalItem as it is now, so onPostExecute adds 10 to the same value that was
			// requested.
			return GetMemberList(userId, groupId,totalItem); 
		} 

		@Override 
		protected void onPostExecute(List<ReturnedContact> result) {			
			// totalItem is the offset sent to the server. It grows by 10 for each page that came
			// in, for example 0, 10, 20, and stays put on a failed page so the retry asks for it
			// again. onResume may start it at the cached row count instead.
			if(result!=null)
				totalItem = totalItem+10;
			addNewData(result);
			if(pDialog!=null)
			{
				if(pDialog.isShowing()){
					Log.d("TY20141229","onPostExecute-2-1");
					pDialog.dismiss();
				}
			}
			super.onPostExecute(result); 				
		} 
	}	
	
	
	/**
	 * Shows data, which is the full member list or the latest filter matches, while arrayList
	 * keeps the full list as the source for filtering. Both start as the fragment's members list.
	 * After a non-empty search, data is a separate list of matches, so newly appended members
	 * appear only when the search is cleared.
	 */
	public class CustomGroupMembersAdapter extends ArrayAdapter<ReturnedContact> implements Filterable
	{		
		private LayoutInflater inflater = null;		
		private Context context;
		private List<ReturnedContact> data;
		
		List<ReturnedContact> arrayList;
		
		public CustomGroupMembersAdapter(Context context, List<ReturnedContact> d)
		{					
			// The superclass also gets the list, but getCount and getView read data, so filtering
			// decides what is shown.
			super(context, R.layout.member_entry_layout, d);
			this.context = context;						
			data=d;		
			inflater = ( LayoutInflater )context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			arrayList = new ArrayList<ReturnedContact>();
			this.arrayList = data;
		}		

		@Override
		public int getCount() {
			// Counts the shown list, which is the filter matches while a search is active.
			return data.size();
		}

		@Override
		public long getItemId(int position) {
			// The row id is the position, so ids change whenever the list or the filter changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{  
			View vi;	
			vi=convertView;
			// Recycled rows are reused, so each listener and visibility below is reset or set
			// again for every row.
			if(convertView==null){
				vi = inflater.inflate(R.layout.member_entry_layout, null);   									
			}
			
			RelativeLayout bg = (RelativeLayout) vi.findViewById(R.id.member_entry_layout_bg);
			final TextView name = (TextView)vi.findViewById(R.id.contactNameMember);   
			final TextView number = (TextView)vi.findViewById(R.id.contactMSISDNMember);			
			final TextView status = (TextView)vi.findViewById(R.id.member_status);  
			final TextView member_group_admin = (TextView)vi.findViewById(R.id.member_group_admin); 
			final ImageButton img_member_photo = (ImageButton)vi.findViewById(R.id.img_member_photo);		
			final ImageView status_img=(ImageView)vi.findViewById(R.id.member_status_img);

			ReturnedContact returnContact = new ReturnedContact(null,null,null);

			returnContact=data.get(position);

			name.setText(returnContact.getName()); 
			
			if(group_type!=1){ // the number is only shown for group type 1
				number.setText("-"); 
			}else{
				number.setText(returnContact.getNumber()); 
			}
			
			if(returnContact.getStatus().equalsIgnoreCase("ONLINE")){
				status.setText(getResources().getString(R.string.Online));
				status_img.setBackgroundResource(R.drawable.member_online);
			}else if(returnContact.getStatus().equalsIgnoreCase("OFFLINE")){
				status.setText(getResources().getString(R.string.Offline));
				status_img.setBackgroundResource(R.drawable.member_offline);
			}else if(returnContact.getStatus().equalsIgnoreCase("INVITED")){
				status.setText(getResources().getString(R.string.Invite));
				status_img.setBackgroundResource(R.drawable.member_invited);
			}	
			
			try{
				// Ids are compared as strings with owner_id. Any exception here is swallowed and
				// the row keeps its previous background.
				if(returnContact.getId().equals(String.valueOf(owner_id))){
					bg.setBackgroundColor(getResources().getColor(R.color.member_entry_layout_bg_admin));
					member_group_admin.setVisibility(View.VISIBLE);
				}else{
					bg.setBackgroundColor(getResources().getColor(R.color.member_entry_layout_bg));
					member_group_admin.setVisibility(View.INVISIBLE);
				}
			}catch(Exception e){
				
			}
			final String member_name=returnContact.getName();
			final String member_number=returnContact.getNumber(); 
			// The click listener left on a recycled row is removed first. Only the dismiss or
			// invite branches below set a new one.
			status.setOnClickListener(null);

			// default avatar cycles through member_default1..6
			int memberdrawable= getResources().getIdentifier("member_default"+((position%6)+1),"drawable",context.getPackageName());
			img_member_photo.setBackgroundResource(memberdrawable);				

			Log.d("member.getPhoto()","member.getPhoto()="+returnContact.getPhoto());
			// A remote photo is loaded only when its URL contains "upload" and is a valid URL.
			// Otherwise the numbered default avatar stays.
			if(returnContact.getPhoto().toLowerCase().contains("upload".toLowerCase()) && URLUtil.isValidUrl(returnContact.getPhoto()))
				{
				Log.d("member.getPhoto()","member.getPhoto() valid="+returnContact.getPhoto());
				img_member_photo.setBackgroundResource(R.drawable.default_memberprofile);
				boolean memCache=false,fileCache=true;
				AQuery aq = new AQuery(vi) ;   

					vi.findViewById(R.id.imagecover).setVisibility(View.VISIBLE);
					
					// AQuery loads the image into the photo button with the memory cache off and
					// the file cache on.
					aq.id(R.id.img_member_photo).image(returnContact.getPhoto(),memCache,fileCache);
									
			}
				
			
			
			if(isOwner){
				// The owner's own row is found by checking whether the stored user number contains
				// the member's number, not whether the two are equal.
				if(userMSISDN.contains(member_number)){
					// the owner's own entry cannot be dismissed
				}else if(returnContact.getStatus().equals("ONLINE")||returnContact.getStatus().equals("OFFLINE")){		
					// Only the owner gets this action, and only on online or offline members. OK
					// sends the member's number to DismissGroupMemberTask.
					status.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {												
							ImageView	view= (ImageView) v.findViewById(R.id.img_send_error);     
							
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());							
							alertDialogBuilder.setTitle("Dismiss Member");
							alertDialogBuilder.setMessage("Are you sure want to delete "+member_name+" " +" in this group?").setCancelable(false)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											new DismissGroupMemberTask().execute(member_number);
										}
									})
									.setNegativeButton(getResources().getString(R.string.CancelText),new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,	int id) {
											return;
										}
									});

							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}
					});
				}
			}
			// Invited rows offer a re-invite to any viewer, not only the owner.
			if(returnContact.getStatus().equals("INVITED")){
				status.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {	
						ImageView	view= (ImageView) v.findViewById(R.id.img_send_error);     

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());							
						alertDialogBuilder.setTitle("Invite Member");
						alertDialogBuilder.setMessage("Would you like to send invitation again to "+member_name+" " +" to join this group?").setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {																				
										// JSONObject.quote escapes both values, so a name Ann with
										// number 123 gives [{"name":"Ann","msisdn":"123"}].
										final String memberList= "[{\"name\":"+JSONObject.quote(member_name)+",\"msisdn\":"+JSONObject.quote(member_number)+"}]";
										new AddMemberTask().execute(memberList);
									}
								})
								.setNegativeButton(getResources().getString(R.string.CancelText),new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int id) {
										return;
									}
								});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();

					}
				});
			}

			return vi;
		}

		@Override
		public Filter getFilter() {
			// A new Filter is built on each call. performFiltering runs on a worker thread and
			// publishResults on the UI thread.
			return new Filter() {

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) 
				{
					data = (List<ReturnedContact>) results.values;
					notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					FilterResults results = new FilterResults();
					List<ReturnedContact> matches = new ArrayList<ReturnedContact>();
					// Matching is a case-insensitive substring test on the name, so "an" matches
					// "Joanna".
					if (prefix != null && prefix.toString().length() > 0) {
						for (int index = 0; index < arrayList.size(); index++) {
							ReturnedContact contact = arrayList.get(index);
							if (contact.getName().toLowerCase(Locale.getDefault()).contains(prefix.toString().toLowerCase())) {
								matches.add(contact);
							}
						}
						results.values = matches;
						results.count = matches.size();
					} 
					else 
					{
						// An empty or null query shows the full list again.
						synchronized (arrayList) 
						{
							results.values = arrayList;
							results.count = arrayList.size();
						}
					}
					return results;
				}
			};
		}
	}
	
	/**
	 * Sends one invitation through the addMember action and reports the outcome in a toast. The
	 * member list is not reloaded afterwards.
	 */
	class AddMemberTask extends AsyncTask<String, Void, Void> {
		ProgressDialog pDialog;
		private String response;
		/**
		 * Starts as true, and only a response whose statusCode is "1" clears it. Every other
		 * outcome shows the failure toast.
		 */
		Boolean isFail=true;
		@Override
		protected void onPreExecute() {
			try
			{

				pDialog = new ProgressDialog(getActivity());
				pDialog.setTitle(getResources().getString(R.string.wait));
				pDialog.setMessage("Invite Member...");
				pDialog.show();

			}
			catch(Exception Ex)
			{
				Ex.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(5);
				nameValuePair.add(new BasicNameValuePair("userId", userId));
				nameValuePair.add(new BasicNameValuePair("groupId",groupId));
				// params[0] is the JSON array built in the adapter's invite dialog.
				nameValuePair.add(new BasicNameValuePair("memberList", params[0]));
				nameValuePair.add(new BasicNameValuePair("action", "addMember"));
				nameValuePair.add(new BasicNameValuePair("accessKey",getActivity().getString(R.string.accesskey)));
	
				response  = new HttpHandler().getPostResponse(getActivity().getString(R.string.api_url),nameValuePair);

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
			} catch(Exception e1)
			{
				e1.printStackTrace();
			}	    	 
			
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				if (jsonObject.getString("statusCode").equals("3")) {
					
				} else if (jsonObject.getString("statusCode").equals("2")) {
					
				} else if (jsonObject.getString("statusCode").equals("1")) {			
					isFail=false;
				} 
			} catch (JSONException e) {
				isFail=true;
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
				isFail=true;
			}
			
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {	
			Log.d("TY20141229","onPostExecute-4");
			if(pDialog!=null)
			{
				if(pDialog.isShowing())
					pDialog.dismiss();
			}
			try
			{
				if(isFail)
				{
					Toast.makeText(getActivity(), "Fail to add members. Please try again later.",
							Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(getActivity(), "Member invited.",
							Toast.LENGTH_LONG).show();
				}
			}
			catch(Exception Ex)
			{
				Ex.printStackTrace();
			}
			super.onPostExecute(result);
		}


	}
	
	/**
	 * Removes one member by mobile number through the dismissMember action, then reloads the list
	 * from the database. The result is 1 on success and 0 otherwise.
	 */
	class DismissGroupMemberTask extends AsyncTask<String, Void, Integer> {
		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			try
			{
				pDialog = new ProgressDialog(getActivity());
				pDialog.setTitle(getResources().getString(R.string.wait));
				pDialog.setMessage("Dismiss member...");
				pDialog.show();
			}
			catch(Exception Ex)
			{
				Ex.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			int dismissMember=0;
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
			nameValuePair.add(new BasicNameValuePair("userId", userId));
			// The member is identified to the server by mobile number, not by user id.
			nameValuePair.add(new BasicNameValuePair("mobileno", params[0]));
			nameValuePair.add(new BasicNameValuePair("groupId", groupId));	
			nameValuePair.add(new BasicNameValuePair("action", "dismissMember"));
			nameValuePair.add(new BasicNameValuePair("accessKey",getString(R.string.accesskey)));
			String response = null;
			try {
				response  = new HttpHandler().getPostResponse(getString(R.string.api_url),nameValuePair);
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
			} catch(Exception e1)
			{
				e1.printStackTrace();
			}


			try {
				JSONObject jsonObject = new JSONObject(response);
				// Only statusCode "1" counts as dismissed, and then the local row is deleted by
				// mobile number; onPostExecute reloads the list from it.
				if (jsonObject.getString("statusCode").equals("1")) {
					dismissMember=1;
					try
					{
						DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
						dbEntry.open();											
						dbEntry.deleteMemberByMobileno(groupId, params[0]);

					}catch(Exception Ex)
					{
						Ex.printStackTrace();
					}

				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception Ex) {
				Ex.printStackTrace();
			}

			return dismissMember;

		}

		@Override
		protected void onPostExecute(Integer result) {	
			Log.d("TY20141229","onPostExecute-3");
			// the user has left the screen: its dialog went with it and there is nothing to show
			if(!isAdded())
				return;
			if(pDialog!=null)
			{
				if(pDialog.isShowing())
					pDialog.dismiss();
			}
			if(result==1)
			{
				try
				{
					Log.d("TY20141230","fillListView-3");
					// Reloading from the database drops the row that was just deleted locally.
					fillListView(10,0);
				}catch(Exception Ex)
				{
					Ex.printStackTrace();
				}


				Toast.makeText(getActivity(), "Member successfully been dismissed",Toast.LENGTH_LONG).show();

			}
			else
			{
				// Any result other than 1 shows this message, including network and parse
				// failures.
				Toast.makeText(getActivity(), "Something wrong! Try again later.",Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result); 
		}
	}
}
