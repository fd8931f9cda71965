/*
 * Shows the matches of one league, whose id arrives as the intent extra "leagueID". onCreate reads
 * the user id from the local database and then starts MyTask. MyTask posts a request to the API on
 * a background thread, stores the returned matches in the local matches table, and then on the UI
 * thread reads the rows back into matchesList and binds a MatchesListAdapter. The adapter and the
 * row click handler both index filterMatchesList, which the adapter constructor points at the list
 * it was given. onResume posts an "online" setting, and onPause/onStop post "offline" unless the
 * shared GroupTab page marker is one of a fixed set of page names.
 */
package com.quareVel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.androidquery.AQuery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quareVel.system.DatabaseManagement;
import com.quareVel.system.DateTimeUtils;
import com.quareVel.system.HttpHandler;
import com.quareVel.system.Utilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchesListActivity extends SherlockActivity implements View.OnClickListener {
	String TAG = "MatchesListActivity";
	private ActionBar actionBar;
	private ListView lv_matches_list;
	private String leagueID;
	private String UserID;
	private MatchesListAdapter adapter;
	/**
	 * Holds the rows the list shows. getMatchesListFromServer clears it on the background thread,
	 * and fillListView later appends the rows read from the database on the UI thread.
	 */
	ArrayList<MatchesList> matchesList = new ArrayList<MatchesList>();
	/**
	 * Set to true by MyTask.doInBackground only when the fetch succeeds, and read in onPostExecute
	 * to choose between building the list and showing a toast.
	 */
	boolean recordFound = false;
	List<String> arr_League, arr_MatchID, arr_TeamA, arr_TeamB, arr_JerseyTeamA, arr_JerseyTeamB, arr_FinalScore, arr_MatchStartDate; 
	/**
	 * The list that getCount, getView and the item click handler all read. The adapter constructor
	 * assigns it and the filter's publishResults replaces it, so a position always refers to this
	 * list.
	 */
	private List<MatchesList> filterMatchesList;
	/**
	 * The custom action bar view. getView writes each row's league name into its title view.
	 */
	View layoutActionBar;
	
	/* Context */
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matches_list);
		// Records the current page in the shared GroupTab singleton. onPause and onStop compare
		// this marker to decide whether to post the offline setting.
		GroupTab.getInstance().setWhichPage("matcheslistactivity"); 
		Intent intent = getIntent();        
        // getExtras() returns null when the intent carries no extras, so the launching intent must
        // supply "leagueID". fillListView also parses it with Integer.valueOf, so it must be
        // numeric or the list stays empty.
        leagueID = intent.getExtras().getString("leagueID");
        Log.d(TAG, "leagueID passed = "+leagueID);  
        
        actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));		
		// Only the custom view is displayed. The transparent icon set below keeps the default icon
		// from drawing over it.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); 
		actionBar.setCustomView(R.layout.actionbarleague_matchbg);
		actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent))); 
		
        layoutActionBar = actionBar.getCustomView();
        
		// The back image in the custom action bar closes this activity.
		ImageView btnBack = (ImageView) layoutActionBar.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// The history image opens PredictionHistory without passing any extras.
		ImageView btnHistory = (ImageView) layoutActionBar.findViewById(R.id.btn_history);
		btnHistory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MatchesListActivity.this, PredictionHistory.class);
		        startActivity(i);
			}
		});
		
		lv_matches_list = (ListView) findViewById(R.id.lv_matches_list);
		
		// The position indexes filterMatchesList, the same list the adapter draws from, so a tap
		// maps to the row shown. PredictionScore receives the match id, an "A vs B" title, the raw
		// start date string and the league name.
		lv_matches_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {		  
		  @Override
		  public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
			  						
			  Intent i = new Intent(MatchesListActivity.this, PredictionScore.class);
		      i.putExtra("matchId", filterMatchesList.get(position).getMatchId());
		      i.putExtra("matchName", filterMatchesList.get(position).getTeamA()+" vs "+filterMatchesList.get(position).getTeamB());
		      i.putExtra("matchStartDatetime", filterMatchesList.get(position).getMatchStartDate());
		      i.putExtra("matchLeagueName", filterMatchesList.get(position).getLeague());
		      startActivity(i);
		    }  
		});
		
		// If opening the database or reading the id throws, the exception is only printed. UserID
		// then stays null and is still sent in the requests below.
		try {
			DatabaseManagement dbEntry = new DatabaseManagement(this);
    		dbEntry.open();
    		
    		UserID = dbEntry.GetUserID();
		} catch (Exception Ex) {
	        Ex.printStackTrace();
	    }
		
		/* Get windows width */
		Display display = getWindowManager().getDefaultDisplay();
	    int width = 0;
	    // Display.getSize exists from API 13 (HONEYCOMB_MR2) on. Older devices fall back to
	    // getWidth.
	    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2) {
	        Point size = new Point();
	        display.getSize(size);
	        width = size.x;
	    }
	    else {
	        width = display.getWidth();  // Deprecated
	    }
	    Log.d(TAG, "screen width = "+width);
	    
	    /* Now, get online matches list */
		MyTask getMatches =  new MyTask();
		// Started after UserID has been read synchronously above, because the background request
		// sends it.
		getMatches.execute();  
		
		  // Look up the AdView as a resource and load a request.
	    AdView mAdView = (AdView) findViewById(R.id.adView);
	    // Builds a default ad request and loads it into the layout's AdView. This is independent
	    // of the matches fetch.
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
			default:
				break;
		}
	}
	
	/**
	 * The progress dialog is created in onPreExecute and the fetch runs in doInBackground.
	 * onPostExecute dismisses the dialog and builds the list; both of those callbacks run on the
	 * UI thread.
	 */
	class MyTask extends AsyncTask<Void, Void, Void> {	 
    	ProgressDialog pDialog;
    	
		protected void onPreExecute() {	 	
			// Showing the dialog is wrapped in a try so that a failure here does not stop the
			// task. pDialog may then be unset, which is why onPostExecute goes through
			// Utilities.isShowing before dismissing it.
			try { 	 	
				pDialog = new ProgressDialog(MatchesListActivity.this);   
		        pDialog.setTitle(getResources().getString(R.string.wait));
		        pDialog.setMessage("Getting Matches...");  
		        pDialog.show();
				
	        } 
			catch (Exception Ex) {
				Ex.printStackTrace();  
	        }	
	        super.onPreExecute();	 	
	    } 

		@Override
		protected Void doInBackground(Void... params) {
			// Only a true return flips recordFound. A failed fetch leaves it as it was.
			if (getMatchesListFromServer()) {
				recordFound = true;
				Log.d(TAG, "Done get details");
			}
			return null;
		}
		
		protected void onPostExecute(Void result) { 
			// Dismiss the progress dialog			
			if (Utilities.isShowing(pDialog)) {
				pDialog.dismiss();
			}
			
			if (recordFound) {
				// matchesList was cleared in the background, so this first adapter starts empty.
				// fillListView then appends the database rows and binds a second adapter on the
				// same list.
				adapter = new MatchesListAdapter(MatchesListActivity.this, matchesList); 
				lv_matches_list.setAdapter(adapter);
				fillListView();
			} else {
				// Shown when the fetch or parse failed or the server's statusCode was not "1".
				Toast.makeText(MatchesListActivity.this, " Akan datang...", Toast.LENGTH_LONG).show();
			}
			
			super.onPostExecute(result);
		}
    }
	
	/**
	 * Runs on MyTask's background thread. It posts userId, leagueId, action "getMatchesList" and
	 * the access key to api_url, parses the JSON reply and writes one database row per match. It
	 * returns true only when statusCode is "1" and the insert loop finishes. Every caught
	 * exception leaves success false.
	 */
	private boolean getMatchesListFromServer() {
        boolean success = false;

        // The 3 is only an initial capacity. The ArrayList grows to hold the four pairs added
        // below.
        List<NameValuePair> nameValuePair=new ArrayList<NameValuePair>(3);
        nameValuePair.add(new BasicNameValuePair("userId", UserID));
        nameValuePair.add(new BasicNameValuePair("leagueId", leagueID));
        nameValuePair.add(new BasicNameValuePair("action", "getMatchesList"));
        nameValuePair.add(new BasicNameValuePair("accessKey",getString(R.string.accesskey)));

        String response = null;
        try {
            // Network errors are only printed, leaving response null. Parsing a null response then
            // throws, and the catches below turn that into a false return.
            response = new HttpHandler().getPostResponse(
                    getString(R.string.api_url),
                    nameValuePair);
            Log.d(TAG, response);
            
        } catch (ConnectTimeoutException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            
        	// Cleared before parsing, so a failed or rejected fetch leaves matchesList empty.
        	matchesList.clear();
            JSONObject jsonObject = new JSONObject(response);
            
            Log.d(TAG, "statusCode = "+jsonObject.getString("statusCode"));    			
			
			// Only a statusCode of "1" counts as success. Any other value returns false without
			// touching the database.
			if (jsonObject.getString("statusCode").equals("1") || jsonObject.getString("statusCode")=="1") { 
				String league = jsonObject.getString(TAG_LEAUGE);
				// The stored league id is the one this activity requested, not a value read from
				// the response, while the league title comes from the response's "leagueTitle".
				String leagueid = leagueID;
				
				final JSONArray MatchesDetailsList = jsonObject.getJSONArray(TAG_MATCHES); 
				
				/* Insert them into sqlite */				
				DatabaseManagement dbEntry = new DatabaseManagement(this);
				dbEntry.open();
				/* Delete all matches from sqlite */
				dbEntry.deleteAllFromMatches();				
				
				// Each element must carry all seven keys. A missing key throws JSONException
				// mid-loop, and rows inserted before it remain. mdid must parse as an int, or
				// Integer.valueOf throws and the generic catch returns false.
				for (int i = 0; i < MatchesDetailsList.length(); i++) {					
					String mdid = MatchesDetailsList.getJSONObject(i).getString(TAG_MATCHID);
					String teamNameA = MatchesDetailsList.getJSONObject(i).getString(TAG_TEAMNAMEA);
					String teamJerseyA = MatchesDetailsList.getJSONObject(i).getString(TAG_JERSEYTEAMA);
					String teamNameB = MatchesDetailsList.getJSONObject(i).getString(TAG_TEAMNAMEB);
					String teamJerseyB = MatchesDetailsList.getJSONObject(i).getString(TAG_JERSEYTEAMB);
					// Stored as "<teamNameA> vs <teamNameB>", for example "X vs Y". This is the
					// same format the click handler builds for PredictionScore.
					String matchTitle = teamNameA+" vs "+teamNameB;
					String finalScore = MatchesDetailsList.getJSONObject(i).getString(TAG_FINALSCORE);
					String matchStartDate = MatchesDetailsList.getJSONObject(i).getString(TAG_MATCHSTARTDATE);
					
					dbEntry.insertIntoMatches(leagueid, league, Integer.valueOf(mdid), matchTitle, teamNameA, teamNameB, teamJerseyA, teamJerseyB, matchStartDate, finalScore);					
					
				} 
				
				success = true;
            } else {
                success = false;
            } 
        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        } catch (NullPointerException Ex2) {  
        	
        } catch (Exception Ex) {  
        	
        }	
                
        return success;
    }
	
	/* Fill matches to list view */
	private boolean fillListView() {
		// Reads this league's rows back from the local database, appends each as a MatchesList to
		// matchesList, and binds a new adapter. It returns false when there are no rows or when
		// any step throws.
		boolean success = true;  
		
		try {
			arr_League = new ArrayList<String>();
			arr_MatchID = new ArrayList<String>();
			arr_TeamA = new ArrayList<String>();
			arr_TeamB = new ArrayList<String>();
			arr_JerseyTeamA = new ArrayList<String>();
			arr_JerseyTeamB = new ArrayList<String>();
			arr_FinalScore = new ArrayList<String>();
			arr_MatchStartDate = new ArrayList<String>();
    		
			DatabaseManagement dbEntry = new DatabaseManagement(this);
    		dbEntry.open();
    		/* Get from database */
    		Cursor cursor = dbEntry.getMatches(Integer.valueOf(leagueID));	 
    		// The cursor comes from getMatches with leagueID parsed as an int. A non-numeric id
    		// throws before this point, and the outer catch returns false. With zero rows, the
    		// cursor is closed and false is returned without binding an adapter.
    		if (cursor.getCount()>0) { 
     		    cursor.moveToFirst();  
     		    int pos = 0;			    
     		    while (cursor.isAfterLast() == false) {
     		    	
     		    	// Columns are looked up by name. getColumnIndex returns -1 for an absent
     		    	// column, and getString(-1) throws, which ends the whole fill through the
     		    	// outer catch.
     		    	String leagueid = cursor.getString(cursor.getColumnIndex("LEAGUEID"));
     		    	String league = cursor.getString(cursor.getColumnIndex("LEAGUE"));
     		    	String mdid = cursor.getString(cursor.getColumnIndex("MATCHID"));
     		    	String teamNameA = cursor.getString(cursor.getColumnIndex("TEAMNAMEA"));
     		    	String teamJerseyA = cursor.getString(cursor.getColumnIndex("JERSEYTEAMA"));
     		    	String teamNameB = cursor.getString(cursor.getColumnIndex("TEAMNAMEB"));
     		    	String teamJerseyB = cursor.getString(cursor.getColumnIndex("JERSEYTEAMB"));
     		    	String finalScore = cursor.getString(cursor.getColumnIndex("FINALSCORE"));
     		    	String matchStartDate = cursor.getString(cursor.getColumnIndex("MATCHDATE"));
     		    	
     		    	// Built with all nine fields null and then filled through the setters. Any
     		    	// field whose column holds NULL stays null.
     		    	MatchesList matches = new MatchesList(null, null, null, null, null, null, null, null, null);
     		    	matches.setLeagueId(leagueid);
     		    	matches.setLeague(league);
     		    	matches.setMatchId(mdid);
     		    	matches.setTeamA(teamNameA);
     		    	matches.setTeamB(teamNameB);
     		    	matches.setJerseyTeamA(teamJerseyA);
     		    	matches.setJerseyTeamB(teamJerseyB);
     		    	matches.setFinalScore(finalScore);
     		    	matches.setMatchStartDate(matchStartDate);      		  
     		    	
     		    	// Rows are appended rather than replacing the list. Clearing happens only in
     		    	// getMatchesListFromServer, so each fetch-then-fill cycle starts from an empty
     		    	// list.
     		    	matchesList.add(matches);
    		    	
     		        cursor.moveToNext(); 
     		        pos = pos + 1; 
     		    }
     		    // Closed once the loop has passed the last row. The empty-result branch below
     		    // closes it separately.
     		    cursor.close();    
     		    
     		    /* Make a new adapter */                        
                try { 
                	// Passes the same matchesList object, and the constructor repoints
                	// filterMatchesList at it. Item clicks and getView therefore see exactly these
                	// rows.
                	adapter = new MatchesListAdapter(MatchesListActivity.this, matchesList); 
                	lv_matches_list.setAdapter(adapter);
                } catch (NullPointerException Ex) {
                	Ex.printStackTrace();
                }
     		    
     		    
    		} else {
    			cursor.close();
    			success = false;
    		}
    		    		
		} catch (Exception Ex) {
	        Ex.printStackTrace();
	        success = false;
	    } 
		
		return success;
	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
		// Restores this page's marker when returning from another page. That way the pause/stop
		// checks again see "matcheslistactivity".
		GroupTab.getInstance().setWhichPage("matcheslistactivity");   
		Log.d(TAG, "resume MatchesListActivity");
		
		GoOnlineTask goOnline = new GoOnlineTask();
		// Runs on every resume, including the first one right after onCreate, using the UserID
		// read there.
		goOnline.execute(); 
		
		Log.d(TAG, "GoOnlineTask2");
	}
	
	@Override  
	public void onStop() {
		GroupTab t = GroupTab.getInstance();
		Log.d(TAG, "t.getWhichPage().toString()-1 = "+t.getWhichPage());
		Log.d(TAG, "t.getBackButtonClicked()-1 = "+t.getBackButtonClicked());
		// Skips the offline post when the marker matches one of these five page-name literals, so
		// moving between those pages keeps the online setting. "matcheslistactivity" is not in
		// this list, so stopping while the marker still names this page does post offline.
		if(t.getWhichPage() != "groupchatfragment" 
				&& t.getWhichPage() != "newsfeedactivity"     				
    				&& t.getWhichPage() != "maintab"			
    					&& t.getWhichPage() != "predictionscore"
    						&& t.getWhichPage() != "predictionhistory"){  
			GoOfflineTask goOffline = new GoOfflineTask();
			goOffline.execute();
			Log.d(TAG, "matcheslistactivity is called2");
		} else {
			Log.d(TAG, "matcheslistactivity is not called");
		} 		
		super.onStop();
	}  
	
	@Override  
	public void onPause() {
		GroupTab t = GroupTab.getInstance();
		Log.d(TAG, "t.getWhichPage().toString()-2 = "+t.getWhichPage());
		Log.d(TAG, "t.getBackButtonClicked()-2 = "+t.getBackButtonClicked());
		// Unlike onStop, this list also holds "matcheslistactivity". A pause with the marker still
		// set by onCreate or onResume therefore skips the offline post, and onStop decides
		// instead.
		if(t.getWhichPage() != "groupchatfragment" 
				&& t.getWhichPage() != "newsfeedactivity"     				
    				&& t.getWhichPage() != "maintab"			
    					&& t.getWhichPage() != "predictionscore"
    						&& t.getWhichPage() != "matcheslistactivity"
    							&& t.getWhichPage() != "predictionhistory"){  
			GoOfflineTask goOffline = new GoOfflineTask();
			goOffline.execute();
			Log.d(TAG, "matcheslistactivity is called2");
		} else {
			Log.d(TAG, "matcheslistactivity is not called");
		} 		
		super.onPause();  
	}
	
	/* Notify the server that I go offline */
    class GoOfflineTask extends AsyncTask<Void, Void, Void> {
    	ProgressDialog pDialog;
        Boolean statusChangedOK = false;
        
        /**
         * Posts setting "0" with action "onOffDefaultGroups". Network errors are only printed, and
         * the reply is used only to set statusChangedOK.
         */
        @Override
        protected Void doInBackground(Void... params) {
            List<NameValuePair> nameValuePair=new ArrayList<NameValuePair>(3);
            nameValuePair.add(new BasicNameValuePair("userId", UserID));
            nameValuePair.add(new BasicNameValuePair("setting", "0"));
            nameValuePair.add(new BasicNameValuePair("action", "onOffDefaultGroups"));
            nameValuePair.add(new BasicNameValuePair("accessKey",getString(R.string.accesskey)));
     
            String response = null;
            try {
                response = new HttpHandler().getPostResponse(
                        getString(R.string.api_url),
                        nameValuePair);
                Log.d("####onOffDefaultGroups Response####", response); 
                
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
            	// statusChangedOK ends true exactly when statusCode is "1". A null response falls
            	// into the catches and leaves it false.
            	if(!jsonObject.getString("statusCode").equals("1")) {
                	statusChangedOK = false;
                } else if(jsonObject.getString("statusCode").equals("1")) {
                	statusChangedOK = true;
                }
            } catch (JSONException e1) {
                e1.printStackTrace(); 
            } catch (NullPointerException e1) { 
            	statusChangedOK = false;
	        }
             
            return null;
        }
    }
    
    /* Notify the server that I go online */
    class GoOnlineTask extends AsyncTask<Void, Void, Void> {
    	ProgressDialog pDialog;
        Boolean statusChangedOK = false;
        
        @Override
        protected Void doInBackground(Void... params) {
            // The online counterpart of GoOfflineTask. It sends the same action with setting "1"
            // and handles the reply the same way.
            List<NameValuePair> nameValuePair=new ArrayList<NameValuePair>(3);
            nameValuePair.add(new BasicNameValuePair("userId", UserID));
            nameValuePair.add(new BasicNameValuePair("setting", "1"));
            nameValuePair.add(new BasicNameValuePair("action", "onOffDefaultGroups"));
            nameValuePair.add(new BasicNameValuePair("accessKey",getString(R.string.accesskey)));
     
            String response = null;
            try {
                response = new HttpHandler().getPostResponse(
                        getString(R.string.api_url),
                        nameValuePair);
                Log.d("####onOffDefaultGroups Response-1####", response); 
                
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
            	if(!jsonObject.getString("statusCode").equals("1")) {
                	statusChangedOK = false;
                } else if(jsonObject.getString("statusCode").equals("1")) {
                	statusChangedOK = true;
                }
            } catch (JSONException e1) {
                e1.printStackTrace(); 
            } catch (NullPointerException e1) { 
            	statusChangedOK = false;
	        }             
            return null;
        }
    }
    
    /**
     * Rows come from the activity's filterMatchesList rather than from a list owned by the
     * adapter. arrayList keeps the list passed in, so the filter can return to it.
     */
    public class MatchesListAdapter extends BaseAdapter implements Filterable {  
        private Activity activity; 
        private LayoutInflater inflater=null;
        List<MatchesList> arrayList;  
         
        public MatchesListAdapter(Activity a, List<MatchesList> filterMatchesList) {    
        	Log.d(TAG, "masuk sini?-1 activity = "+a);
            activity = a;  
            // Stores the reference passed in, not a copy. The activity's field and this adapter's
            // arrayList therefore point at the same list object.
            MatchesListActivity.this.filterMatchesList = filterMatchesList;
            Log.d(TAG, "masuk sini?-2 filterMatchesList = "+String.valueOf(MatchesListActivity.this.filterMatchesList));
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Log.d(TAG, "masuk sini?-3");
            
            arrayList= new ArrayList<MatchesList>();
            Log.d(TAG, "masuk sini?-4 arrayList = "+arrayList);
            // Replaces the empty list created just above with the same list assigned to
            // filterMatchesList.
            this.arrayList = MatchesListActivity.this.filterMatchesList;
            Log.d(TAG, "masuk sini?-5");
        }
        
        public int getCount() {     
        	// Follows filterMatchesList, so after publishResults swaps that field, the count
        	// changes with it.
        	return MatchesListActivity.this.filterMatchesList.size();
        }
     
        public Object getItem(int position) {   
        	// Returns the position itself, not the match. Code that needs the match indexes
        	// filterMatchesList, as the click handler does.
        	return position;
        }
     
        public long getItemId(int position) {     
        	return position;
        }  
        
        public View getView(int position, View convertView, ViewGroup parent) {
        	Log.d(TAG, "masuk sini?-6");
        	// Starts as the recycled view, but a fresh row is inflated on every call. If an
        	// exception occurs before that inflate, convertView is returned; after it, the partly
        	// filled new row is returned.
        	View vi = convertView;
        	try { 
        		
        		LayoutInflater li=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		vi = li.inflate(R.layout.match_prediction_entry_layout, null); 
        		/* Figure out layout */ 
        		TextView tvLeauge = (TextView) layoutActionBar.findViewById(R.id.title);
        		TextView tvTeamA = (TextView) vi.findViewById(R.id.tvTeamA); 
        		TextView tvTeamB = (TextView) vi.findViewById(R.id.tvTeamB); 
        		TextView tvScoreA = (TextView) vi.findViewById(R.id.tvScoreA); 
        		TextView tvScoreB = (TextView) vi.findViewById(R.id.tvScoreB); 
        		TextView tvMatchDatetime = (TextView) vi.findViewById(R.id.tvMatchDatetime);   
        		
        		MatchesList matchesList = filterMatchesList.get(position);
        		// Every getView call overwrites the action-bar title with this row's league name.
        		tvLeauge.setText(matchesList.getLeague()); 
        		/* Set scores */
        		if (matchesList.getFinalScore().contains(":")) { 
					String scores[] = matchesList.getFinalScore().split(":");
					tvScoreA.setText(scores[0]);
					tvScoreB.setText(scores[1]);
				} else {
					tvScoreA.setText("-");
					tvScoreB.setText("-");
				}
        		tvTeamA.setText(matchesList.getTeamA()); 
        		tvTeamB.setText(matchesList.getTeamB());  
        		/* Convert start datetime to date time */
        		String matchDatetime = "";
        		// The start date arrives as epoch seconds and is multiplied by 1000 for
        		// milliseconds, e.g. "1400000000" becomes 1400000000000L. A non-numeric value
        		// throws here, and the catch below then returns the row without its date and jerseys.
        		matchDatetime = DateTimeUtils.getInstance(getBaseContext()).getDateTime(Long.parseLong(matchesList.getMatchStartDate()) * 1000L);
                
        		tvMatchDatetime.setText(matchDatetime);
        		
        		/* Figure out images */
        		AQuery aq = new AQuery(vi);    
        		// The scheme is switched from https to http before AQuery loads the jersey image.
        		// The two flags are AQuery's memory-cache (off) and file-cache (on) options.
        		aq.id(R.id.ivTeamA).image(matchesList.getJerseyTeamA().replace("https:", "http:"), false, true); 
        		aq.id(R.id.ivTeamB).image(matchesList.getJerseyTeamB().replace("https:", "http:"), false, true);
        		
        		return vi; 
    		} catch (Exception Ex) {
    			Log.d(TAG, "test-catch");
    			Ex.printStackTrace();
    		}
        	return vi;
        }

        public Filter getFilter() {
            return new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                	// Swaps the activity's list for the filter result and notifies the view.
                	// getCount, getView and the click handler all switch to the new list together.
                	MatchesListActivity.this.filterMatchesList = (List<MatchesList>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<MatchesList> filteredMatches = new ArrayList<MatchesList>();

                    if (constraint != null && constraint.toString().length() > 0)  {
                        for (int i = 0; i < arrayList.size(); i++) {
                            MatchesList matchesList = arrayList.get(i);
                        }
                        results.values = filteredMatches;
                        results.count = filteredMatches.size();
                    } else {
                        // A null or empty constraint returns the unfiltered arrayList itself,
                        // which brings back the full list.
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
    
    /*
	 * Tags used.
	 */
	private static final String TAG_LEAUGE = "leagueTitle";
	/**
	 * These names, together with TAG_LEAUGE, are the JSON keys read in getMatchesListFromServer.
	 * If one does not match the server's reply, getString throws and the fetch returns false.
	 */
	private static final String TAG_MATCHES = "matchesList";
	private static final String TAG_MATCHID = "mdid";
	private static final String TAG_TEAMNAMEA = "teamNameA";
	private static final String TAG_JERSEYTEAMA = "teamJerseyA";
	private static final String TAG_TEAMNAMEB = "teamNameB";
	private static final String TAG_JERSEYTEAMB = "teamJerseyB";
	private static final String TAG_FINALSCORE = "finalScore";
	private static final String TAG_MATCHSTARTDATE = "matchStartDate";
}
