/*
 * Shows one group's scheduled messages in a list under a custom action bar, where the user can
 * search by title, open an entry for editing or add a new one. onActivityCreated reads userId,
 * groupId and groupName from the host activity's intent, builds the action bar and search view,
 * and starts GetScheduleMessageTask. That task posts to the API, stores schedules not yet in the
 * local database, and then rebuilds the list from the database through fillListView, which
 * onResume also calls. The fragment and its adapter share the data field: the adapter constructor
 * and each filter result replace it, and item clicks index into it.
 */
package com.quareVel;

import android.app.Activity;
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
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.widget.SearchView;
import com.quareVel.system.DatabaseManagement;
import com.quareVel.system.HttpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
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

public class ScheduleMessageFragment extends SherlockFragment {

	private ListView lv_scheduleMsg;
	private LinearLayout layout_scheduleMessages;
	/**
	 * Parallel lists, each filled with one entry per cursor row in the same order as
	 * scheduleMsgList, and rebuilt on every fillListView call.
	 */
	private List<String>
		sch_titles,
		sch_messages,
		sch_ids,
		sch_times,
		sch_types;
	
	/**
	 * scheduleMsgList is the full list read from the database; data is whatever the adapter
	 * currently shows, either that full list or a filtered copy.
	 */
	private List<ScheduleMessageObject> data, scheduleMsgList;
	private ActionBar actionBar;
	public CustomScheduleMessageAdapter adapter;
	
	/**
	 * userId, groupId and groupName come from the intent, and onResume resets scheduleId to "new";
	 * the background task declares locals with several of these names, so it never writes these
	 * fields.
	 */
	protected String 
		userId,
		groupId,
		groupName,
		scheduleId,
		messageTitle = "",
		userMessage, 
		occurrence,
		startTime;
	
		
	/* 화면 구성하기 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.schedule_message_layout, container,
				false);

	}

	/**
	 * Kept as a field so onPostExecute can replace the refreshing text with the schedule title and
	 * group name.
	 */
	TextView bartitle;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Intent intent = getActivity().getIntent();
		// Needs an activity started with extras, and groupId must parse as an integer for the
		// database query in fillListView.
		userId = intent.getExtras().getString("userId");
		groupId = intent.getExtras().getString("groupId");
		groupName = intent.getExtras().getString("groupName");
		actionBar = getSherlockActivity().getSupportActionBar();
		
		// actionbar setting
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
		// This call replaces the whole option set with DISPLAY_SHOW_CUSTOM, so the custom view
		// inflated below supplies the title and the back button.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);	
		actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	
		// Inflate the custom layout
		LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout params it needs are set explicitly before
		// setCustomView.
		View actionbarView = inflator.inflate(R.layout.actionbarschedulebg, null);
		
		// Set the title
		bartitle = (TextView) actionbarView.findViewById(R.id.title);
		// The refreshing text stays until GetScheduleMessageTask finishes.
		bartitle.setText(R.string.ptr_refreshing);
		
		ImageView btnBack = (ImageView) actionbarView.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSherlockActivity().finish();

			}
		});
		
		// Set the right button
		ImageView btnSend = (ImageView) actionbarView.findViewById(R.id.btn_add);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addNewSchedule();

			}
		});
		

		// Show the custom view
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        actionbarView.setLayoutParams(lp);
        actionBar.setCustomView(actionbarView);
		
		
		
		// setting ListView 
		lv_scheduleMsg = (ListView) getActivity().findViewById(R.id.lv_scheduleMsg);
		
		layout_scheduleMessages = (LinearLayout) getActivity().findViewById(R.id.layout_scheduleMessages);
		

		// The host is cast to GroupTab to reach its action bar and its schedule search menu item.
		GroupTab groupTab = (GroupTab)getActivity();

		if(groupTab!=null) {

			
			try {

				// Built from the action bar's themed context so its styling matches the bar it
				// sits in.
				final SearchView searchView = new SearchView(groupTab.actionBar.getThemedContext());
				searchView.setQueryHint(getResources().getString(R.string.SearchText) + "...");
				
				// The library's internal search text field is found by its id so the hint and text
				// can be recolored white.
				AutoCompleteTextView searchText = (AutoCompleteTextView) searchView.findViewById(R.id.abs__search_src_text);
				searchText.setHintTextColor(getResources().getColor(R.color.white));
				searchText.setTextColor(getResources().getColor(R.color.white));
				
				// Both callbacks filter the adapter by title. The adapter is null until
				// fillListView first runs, and submitting a query also hides the keyboard.
				SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
					
					@Override
					public boolean onQueryTextChange(String newText) {

						try {
							if(adapter != null) {
								adapter.getFilter().filter(newText);
							}
						} catch (Exception Ex) { Ex.printStackTrace(); }

						return true;
					}

					@Override
					public boolean onQueryTextSubmit(String query) {

						try {
							if(adapter != null) {
								adapter.getFilter().filter(query);
							}

							hideKeyboard(searchView);

						} catch (Exception Ex) { Ex.printStackTrace(); }	

						return true;
					}

				};

				searchView.setOnQueryTextListener(queryTextListener);

				// Any failure here is printed and swallowed, so list setup and loading still run
				// without search.
				groupTab.scheduleSearchMenuItem.setActionView(searchView);
			
			} catch(Exception Ex) {
				Ex.printStackTrace();
			}
		}
		
		lv_scheduleMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getActivity(), ScheduleMessageModifyTask.class);
				i.putExtra("userId", userId);
				i.putExtra("groupId", groupId);
				// position indexes data, which holds the filtered list while a search is active,
				// so the clicked row maps to the schedule that is shown.
				i.putExtra("scheduleId", data.get(position).getScheduleID());
				startActivity(i);
				
			}
		});
		
		// 쓰레드 생성한다.
		try {
			// Loads from the server in the background; the list shown before it finishes comes
			// from the database through onResume.
			new GetScheduleMessageTask().execute();
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}

	}
	
	// 키보드 숨기기
	public void hideKeyboard(View view) {
	    // Hiding the keyboard needs the window token of a view that sits in the focused window.
	    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	// [+] 버튼으로 신규 schedule 추가하기
	public void addNewSchedule () {
		Intent addScheduleIntent = new Intent(getSherlockActivity(), ScheduleMessageModifyTask.class);
		addScheduleIntent.putExtra("userId", userId);
		addScheduleIntent.putExtra("groupId", groupId);
		// Same extras as an item click, but scheduleId is the literal "new" instead of a stored
		// id.
		addScheduleIntent.putExtra("scheduleId", "new");
		startActivity(addScheduleIntent);
	}

	
	
	// resume 되었을 때 다시 리스트부터 신규 
	@Override
	public void onResume() {
		super.onResume();
		// 초기화
		scheduleId = "new";
		
		try {
		// Runs on every resume, so returning from the edit screen reloads the list from the
		// database.
		fillListView();
		} catch(Exception Ex) {
			Ex.printStackTrace();
		}
	}
	
	// --------------------- 리스트 채우기 ---------------------
	private boolean fillListView() {
		// Any exception ends in the empty catch at the bottom and returns false, leaving the
		// previous adapter in place.
		boolean hasSchedules = false;

		try {
			// db로 부터 populate 해오기 
			sch_titles = new ArrayList<String>();
			sch_messages = new ArrayList<String>();
			sch_ids = new ArrayList<String>();
			sch_times = new ArrayList<String>();
			sch_types = new ArrayList<String>();
			scheduleMsgList = new ArrayList<ScheduleMessageObject>();
				
			DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
		    dbEntry.open();
		    
		    String sch_id;
		    
		    // 새로운배열로 데이터 뽑아오기 
		    Cursor cursor = dbEntry.getAllFromScheduleMessageByGroupID(Integer.valueOf(groupId)); 
		    
		    if(cursor.getCount() > 0) {
		    	
		    	// moveToFirst followed by the isAfterLast loop visits each row exactly once.
		    	cursor.moveToFirst();

			    while(cursor.isAfterLast() == false) {
			    	sch_id = cursor.getString(cursor.getColumnIndex("SCHEDULEID"));
			    	sch_ids.add(sch_id);
			    	
			    	String sch_title = cursor.getString(cursor.getColumnIndex("TITLE"));
			    	sch_titles.add(sch_title);
			    	
			    	String sch_message = cursor.getString(cursor.getColumnIndex("MESSAGE"));
			    	sch_messages.add(sch_message);
			    	
			    	String sch_startTime = cursor.getString(cursor.getColumnIndex("TIME"));
			    	sch_times.add(sch_startTime);
			    	
			    	String sch_type = cursor.getString(cursor.getColumnIndex("OCCURRENCE"));
			    	sch_types.add(sch_type);
			    	
			    	// 관련 data들이 담겨있는 ScheduleMessageObject 작성 
			    	ScheduleMessageObject currentScheduleMsg = new ScheduleMessageObject(null, null, null, null, null);
			    	currentScheduleMsg.setScheduleID(sch_id);
			    	currentScheduleMsg.setTitle(sch_title);
			    	currentScheduleMsg.setMessage(sch_message);
			    	currentScheduleMsg.setTime(sch_startTime);
			    	currentScheduleMsg.setOccurrence(sch_type);
			    	
			    	scheduleMsgList.add(currentScheduleMsg);
			    	
			    	cursor.moveToNext();
			    }
			    
			    cursor.close();
			    
			    try {

					// The white background is set only when at least one schedule exists.
					layout_scheduleMessages.setBackgroundResource(R.color.white);
					
					// ADAPTER
					adapter = new CustomScheduleMessageAdapter(getActivity(), scheduleMsgList);
					lv_scheduleMsg.setAdapter(adapter);
					adapter.notifyDataSetChanged();		
						
				} catch (Exception Ex) {
					
					Ex.printStackTrace(); 

				}
				
			    hasSchedules = true;
			    
		    } else { // 스케줄 리스트가 없는 경우 
		    	cursor.close();
		    	
		    	// With zero rows an adapter is still installed, so stale rows disappear and search
		    	// works on an empty list.
		    	adapter = new CustomScheduleMessageAdapter(getActivity(), scheduleMsgList);
				lv_scheduleMsg.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				hasSchedules = false;
		    }
		} catch (Exception Ex) { }
	    
		return hasSchedules;
	}

	// --------------------- Schedule Message 리스트 불러오기 ---------------------
	class GetScheduleMessageTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog pDialog;

		/**
		 * Written in doInBackground, then read and reset in onPostExecute on the UI thread.
		 */
		private boolean getScheduleMessageOK;

		protected void onPreExecute() {
			getSherlockActivity().getSupportActionBar().setTitle(R.string.ptr_refreshing);
			super.onPreExecute();
		}

		/**
		 * Works in two phases, the request and then the parse. If the request throws, response
		 * stays "", new JSONObject("") throws JSONException, and the flag keeps its earlier value,
		 * which is false at first and after each success.
		 */
		protected Void doInBackground(Void... params) {

			// 서버 응답
			String response = "";

			try {

				HttpHandler httpObject = new HttpHandler();
				// Three form fields are sent: the user, the action name and the access key from
				// resources.
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);

				nameValuePair.add(new BasicNameValuePair("userId", userId));
				nameValuePair.add(new BasicNameValuePair("action", "getScheduleMessage"));
				nameValuePair.add(new BasicNameValuePair("accessKey", getSherlockActivity().getString(R.string.accesskey)));

				

				// httpObject가 API URL post
				response = httpObject.getPostResponse(getSherlockActivity().getString(R.string.api_url), nameValuePair);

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
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			try {

				JSONObject jsonObject;

				jsonObject = new JSONObject(response);

				// statusCode "1" marks success; any other value leaves the database untouched.
				if(!jsonObject.getString("statusCode").equals("1")) {

					
					getScheduleMessageOK = false;

				} else {

					if (jsonObject.getString("statusCode").equals("1")) {
						getScheduleMessageOK = true;
						
						//여기서 database를 채워준다
						DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
					    dbEntry.open();
						
						// Each entry needs groupId, scheduleId, title, message and time. A missing
						// key throws JSONException partway through, and rows inserted before it
						// stay stored.
						JSONArray jsArr = jsonObject.getJSONArray("scheduleList");
						
						int cnt = 0;
						while(cnt < jsArr.length()){

							// JSON 배열 안에서 각각의 object를 추출 
							String nu_groupId = jsArr.getJSONObject(cnt).getString("groupId");
							String scheduleId = jsArr.getJSONObject(cnt).getString("scheduleId");

							String messageTitle = jsArr.getJSONObject(cnt).getString("title");
							String userMessage = jsArr.getJSONObject(cnt).getString("message");
							String startTime = jsArr.getJSONObject(cnt).getString("time");
							// Server entries are always stored with occurrence "none", which the
							// adapter shows as "None".
							String occurrence = "none";

							// 기존에 해당 스케줄이 있는지 검색 
							String scheduleId_db;
							// Each entry scans every stored row of its own group for a matching
							// scheduleId, so an entry with 3 stored rows in its group costs 3
							// comparisons.
							Cursor cursor = dbEntry.getAllFromScheduleMessageByGroupID(Integer.valueOf(nu_groupId)); 
							cursor.moveToFirst();

							boolean already_has = false;

							while (cursor.isAfterLast() == false) {

								scheduleId_db = cursor.getString(cursor.getColumnIndex("SCHEDULEID"));

								if (scheduleId.equals(scheduleId_db))
									already_has = true;

								cursor.moveToNext();
							}

							cursor.close();

							// The server's title "0" is stored as an empty title.
							if (messageTitle.equals("0"))
								messageTitle = "";

							// Existing rows are never updated; only scheduleIds not yet stored are
							// inserted.
							if (!already_has) 
								dbEntry.insertIntoScheduleMessage(nu_groupId, scheduleId, messageTitle, userMessage, startTime, occurrence);

							cnt++;
						}					
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException NullEx) { 

				// A NullPointerException, such as one from a null response, clears the flag
				// without printing anything.
				getScheduleMessageOK = false;

			} catch (Exception Ex) { 
				
				Ex.printStackTrace();
				getScheduleMessageOK = false;
				
			}

			// The outcome reaches onPostExecute through getScheduleMessageOK, not through the
			// return value.
			return null;
		}
		protected void onPostExecute(Void result) {

			// 쓰레드 끝나면 ProgressDialog 없애준다. 
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			
			try {
				// Resets the flag, then refills from the database so newly inserted rows appear.
				if(getScheduleMessageOK) {
					getScheduleMessageOK = false;
					
					fillListView();
					
				}
				
				// Runs on success and failure alike; the title becomes the scheduleBarTitle string
				// followed by the group name in parentheses.
				bartitle.setText(getResources().getString(R.string.scheduleBarTitle) + "(" + groupName + ")");
				
			} catch (Exception Ex) { Ex.printStackTrace(); }
			
			super.onPostExecute(result);
		}
	}
	
	// -------------------- 스케줄메시지 ListViewAdapter ---------------------
	
	public class CustomScheduleMessageAdapter extends BaseAdapter implements Filterable {

		
		private Activity activity;
		/**
		 * The unfiltered list used as the source for every filter pass.
		 */
		List<ScheduleMessageObject> arrayList;

		private LayoutInflater inflater = null;

		public CustomScheduleMessageAdapter(Activity a, List<ScheduleMessageObject> g) {
			activity = a;
			// Sets the fragment's data field, not a field of the adapter.
			data = g;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arrayList = new ArrayList<ScheduleMessageObject>();
			// The new ArrayList is discarded, so arrayList and data start as the same list object.
			arrayList = data;
			
		}

		/**
		 * Counts data, so the list shrinks to the filtered size.
		 */
		public int getCount() {
			return data.size();
		}

		/**
		 * Returns the position rather than the schedule; the click handler reads data directly
		 * instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// User Entry Items 
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			
			// Inflates only when no recycled row view is offered.
			if (convertView == null)
				vi = inflater.inflate(R.layout.schedule_entry_layout, null);

			TextView title = (TextView) vi.findViewById(R.id.sch_msg); 
			TextView sch_message = (TextView) vi.findViewById(R.id.sch_message);
			TextView date = (TextView) vi.findViewById(R.id.sch_date);
			TextView time = (TextView) vi.findViewById(R.id.sch_time);
			TextView type = (TextView) vi.findViewById(R.id.sch_type);
			
			ScheduleMessageObject sch_msg_ob;
			sch_msg_ob = data.get(position);
			// Setting all values in listview
			
			title.setText(sch_msg_ob.getTitle());
			sch_message.setText(sch_msg_ob.getMessage());
			
			// 첫글자만 대문자로 바꿔주고 
			String schtype = sch_msg_ob.getOccurrence().substring(0, 1).toUpperCase() + sch_msg_ob.getOccurrence().substring(1);
			type.setText(schtype);
			
			/* 초를 millisec로 바꿔줘야한다 */
			Calendar cal = Calendar.getInstance();
			// The stored time is in seconds and Calendar needs milliseconds, so "1400000000"
			// becomes 1400000000000.
			cal.setTimeInMillis(Long.valueOf(sch_msg_ob.getTime())*1000);
			StringBuilder mdate =new StringBuilder()
					.append(String.valueOf(cal.get(Calendar.DATE))).append("-")
					.append(String.valueOf(cal.get(Calendar.MONTH)+1)).append("-")
					.append(String.valueOf(cal.get(Calendar.YEAR)));
			// Only the minute is zero-padded, so hour 9 and minute 5 show as "9 : 05"; the date
			// shows day-month-year without padding.
			StringBuilder mTime = new StringBuilder()
					.append(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))).append(" : ")
					.append(String.format("%02d",cal.get(Calendar.MINUTE)));
			
			date.setText(mdate);
			time.setText(mTime);

			return vi;
		}
		
		// Filterable 관련된 override method
		@Override
		public Filter getFilter()
		{
			// A new Filter is built on every call; performFiltering runs on a worker thread and
			// publishResults on the UI thread.
			Filter filter = new Filter() 
			{
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) 
				{
					// Replacing data makes getCount, getView and item clicks all use the filtered
					// list.
					data = (List<ScheduleMessageObject>)results.values; // has the filtered values
					notifyDataSetChanged();  // notifies the data with new filtered values
				}

				@Override
				protected Filter.FilterResults performFiltering(CharSequence constraint) 
				{
					FilterResults results = new FilterResults();  // Holds the results of a filtering operation in values
					List<ScheduleMessageObject> FilteredArrList = new ArrayList<ScheduleMessageObject>();

					// We implement here the filter logic
					if (constraint == null || constraint.length() == 0) 
					{
						// No filter implemented we return all the list
						synchronized(arrayList)
						{
							// An empty query returns the full list object itself, which restores
							// every row.
							results.values = arrayList;
							results.count = arrayList.size();
						
						}
					}
					else 
					{
						// We perform filtering operation
						for (int i = 0; i < arrayList.size(); i++) 
						{
							ScheduleMessageObject scheduleMsg = arrayList.get(i);
							
							// A case-insensitive substring match on the title, so "meet" matches
							// "Team Meeting".
							if (scheduleMsg.getTitle().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase()))
							{
								
								FilteredArrList.add(scheduleMsg);
							}
						}

						// Set the Java Object to the FilterResults
						results.values = FilteredArrList;
						results.count = FilteredArrList.size();
					}

					return results;
				}
			};


			return filter;
		}
		
		
	}
	

}
