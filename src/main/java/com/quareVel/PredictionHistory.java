/*
 * Shows the stored user's match predictions in a list. A background task posts a
 * getPredictionHistory request and replaces the local prediction-history table with the returned
 * entries. Back on the UI thread, the list is rebuilt from that table and bound to a custom
 * adapter, and tapping a row opens PredictionRanking with that row's match id. Lifecycle hooks
 * post an onOffDefaultGroups setting: 1 on resume, and 0 on pause or stop unless GroupTab's
 * recorded page is one of the listed names. The user id read from the database in onCreate is
 * shared by every request.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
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

public class PredictionHistory extends SherlockActivity{
	String TAG = "PredictionHistory";
	ListView lst_PredictionHistory;
	/**
	 * Parallel lists filled in fillListView, one entry per stored row at the same index in each;
	 * the adapter is given HistoryList instead.
	 */
	List<String> MatchID; 	
	List<String> MatchTitle; 	
	List<String> PredictScore; 	
	List<String> PredictStatus; 
	List<String> TeamA; 
	List<String> TeamColorA; 
	List<String> TeamB; 
	List<String> TeamColorB; 
	List<String> CreateDate; 
	List<String> FinalScore; 
	/**
	 * Built once by the server fetch and again by fillListView; only the copy rebuilt from the
	 * database is handed to the adapter.
	 */
	List<PredictionHistoryList> HistoryList;
	
	
	private String UserID;
	private ArrayAdapter<String> myPredictionHistoryAdapter; 
	
	/**
	 * Set on MyTask's background thread when the fetch succeeds, and read in onPostExecute to
	 * decide whether to load the list.
	 */
	boolean recordFound = false;
	
	private Context mContext;
	private String Match_ID;
    
    /**
     * Assigned in the adapter constructor, so it stays null until the first adapter is created;
     * item clicks index into it.
     */
    private List<PredictionHistoryList> data;
    
    MyPredictionHistoryAdapter adapter;
    
    private View layoutActionBar;
    private ActionBar actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prediction_history_list);
		
		// Records this screen as the current page, which the checks in onPause and onStop compare
		// against.
		GroupTab.getInstance().setWhichPage("predictionhistory");
		
		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbarpredictionhistorybg); //load custom layout
		// The back button is looked up in the bar layout that setCustomView inflated and shows.
		layoutActionBar = actionBar.getCustomView();
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		ImageView btnBack = (ImageView) layoutActionBar.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		lst_PredictionHistory = (ListView)findViewById(R.id.lv_prediction_history_list);
		
		lst_PredictionHistory.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	    	
	           @Override
	           public void onItemClick(AdapterView<?> parent, View view,
	                   int position, long id) {
	    		   // Position maps straight into data because getView draws data in the same
	    		   // order.
	    		   Match_ID = data.get(position).getMatchID();
	    		   
	    		   Intent i = new Intent(PredictionHistory.this, PredictionRanking.class);	  
	    		   i.putExtra("matchId", Match_ID);
	    		   startActivity(i);
	    		   
	        	}
	       });
		
		// UserID must be read before MyTask starts, since its request sends it; if the read
		// throws, UserID stays null.
		try {
			DatabaseManagement dbEntry = new DatabaseManagement(this);
			dbEntry.open();
			UserID = dbEntry.GetUserID();
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
		
		// The fetch runs off the UI thread, and the list is filled only later, in onPostExecute.
		new MyTask().execute();
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}
	
    /**
     * Runs on MyTask's background thread. It posts userId, action and accessKey, and when
     * statusCode is "1" it stores every returned entry. It returns true only after all entries are
     * stored, and false for any other status or any exception while parsing or storing.
     */
    private boolean getPredictionHistoryFromServer(String UserId) {
        
    	String response = null;
        boolean status = false;
        
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
        nameValuePair.add(new BasicNameValuePair("userId", UserId));
        nameValuePair.add(new BasicNameValuePair("action", "getPredictionHistory"));
        nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
    
        try {
            HttpHandler httpHandler = new HttpHandler();
            response = httpHandler.getPostResponse(
                getString(R.string.api_url), nameValuePair);             
             Log.d("getPredictionHistory Resp.", response);
             
        } catch (ConnectTimeoutException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // If the request threw, response is still null, so the parse fails and status stays false.
        try {
            JSONObject jsonObject = new JSONObject(response);
            Log.d(TAG, "statusCode = " + jsonObject.getString("statusCode"));
            
            if (jsonObject.getString("statusCode").equals("1") || jsonObject.getString("statusCode") == "1") {
            	
                JSONArray predictionHistory = jsonObject.getJSONArray("predictionHistory");          	
            	
            	HistoryList = new ArrayList<PredictionHistoryList>();

            	String[] matchTitles = new String[predictionHistory.length()];
            	
				// The stored table is emptied before inserting, so it holds only the latest server
				// list, which fillListView then reads back.
				DatabaseManagement dbEntry = new DatabaseManagement(this);
				dbEntry.open();
				dbEntry.deleteAllFromPredictionHistory();
            	
            	for (int i = 0; i < predictionHistory.length(); i++) {
            		
            		// Each of these keys must exist in every entry; a missing one throws
            		// JSONException, which ends the loop with false and keeps only the rows
            		// inserted so far.
            		String matchID = predictionHistory.getJSONObject(i).getString("mdid");
            		String matchTitle = predictionHistory.getJSONObject(i).getString("matchTitle");
            		String predictScore = predictionHistory.getJSONObject(i).getString("predictScore");
            		String predictStatus = predictionHistory.getJSONObject(i).getString("predictStatus");
            		String created = predictionHistory.getJSONObject(i).getString("created");
            		String teamA = predictionHistory.getJSONObject(i).getString("TeamA");
            		String teamColorA = predictionHistory.getJSONObject(i).getString("teamColorA");
            		String teamB = predictionHistory.getJSONObject(i).getString("TeamB");
            		String teamColorB = predictionHistory.getJSONObject(i).getString("teamColorB");
            		String finalScore = predictionHistory.getJSONObject(i).getString("finalScore");
            		
                    Log.d(TAG, "matchID = " + matchID);	
                    Log.d(TAG, "matchTitle = " + matchTitle);
                    Log.d(TAG, "predictScore = " + predictScore);
                    Log.d(TAG, "predictStatus = " + predictStatus);
                    Log.d(TAG, "created = " + created);
                    Log.d(TAG, "teamA = " + teamA);
                    Log.d(TAG, "teamColorA = " + teamColorA);
                    Log.d(TAG, "teamB = " + teamB);
                    Log.d(TAG, "teamColorB = " + teamColorB);
                    Log.d(TAG, "finalScore = " + finalScore);
                                                
                    // The all-null constructor is followed by a setter for every field, so no
                    // field stays null.
                    PredictionHistoryList historyEntry = new PredictionHistoryList(null,null,null,null,null,null,null,null,null,null);                   
                    matchTitles[i] = matchTitle;
                    historyEntry.setMatchID(matchID);
                    historyEntry.setMatchTitle(matchTitle);
                    historyEntry.setPredictScore(predictScore);
                    historyEntry.setPredictStatus(predictStatus);
                    historyEntry.setTeamA(teamA);
                    historyEntry.setTeamColorA(teamColorA);
                    historyEntry.setTeamB(teamB);
                    historyEntry.setTeamColorB(teamColorB);                    
                    historyEntry.setCreateDate(created);
                    historyEntry.setFinalScore(finalScore);                    
                    HistoryList.add(historyEntry);
                    
					// matchID must be an integer string; "42" is stored as 42, while a non-numeric
					// id throws NumberFormatException, which is caught below and leads to false.
					dbEntry.insertIntoPredictionHistory(Integer.valueOf(matchID), matchTitle, teamA, teamColorA, teamB, teamColorB, predictScore, predictStatus, created, finalScore);
					
            	}        			
                status = true;
            } else {
                //Problem with server occured.
                status = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            status = false;
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
        return status;
    }
    /**
     * Runs on the UI thread from onPostExecute. It reads every stored row, rebuilds the parallel
     * lists and HistoryList, and binds a new adapter. It returns true only when at least one row
     * was found; with an empty table the current adapter is left in place.
     */
    private boolean fillListView() {

        boolean status = false;
        try {
        	
			MatchID = new ArrayList<String>();
			MatchTitle 	= new ArrayList<String>();
			TeamA = new ArrayList<String>();
			TeamColorA = new ArrayList<String>();
			TeamB = new ArrayList<String>();
			TeamColorB = new ArrayList<String>();
			PredictScore = new ArrayList<String>();
			PredictStatus = new ArrayList<String>();
			CreateDate = new ArrayList<String>();
			FinalScore = new ArrayList<String>();
			HistoryList = new ArrayList<PredictionHistoryList>();
            
            int count=0;
            DatabaseManagement dbEntry = new DatabaseManagement(this);
            
            dbEntry.open();
            
            Cursor cursor = dbEntry.getAllPredictionHistory();
            
            if (cursor.getCount() > 0) {
                // The cursor is positioned only when rows exist, and the loop then walks it until
                // isAfterLast.
                cursor.moveToFirst();
                
                while (!cursor.isAfterLast()) {
                	
                	String match_id = cursor.getString(cursor.getColumnIndex("MATCHID"));
					MatchID.add(match_id);
					
					String match_title = cursor.getString(cursor.getColumnIndex("MATCH_TITLE"));
					MatchTitle.add(match_title);
					
					String team_a = cursor.getString(cursor.getColumnIndex("TEAM_A"));
					TeamA.add(team_a);
					
					String team_b = cursor.getString(cursor.getColumnIndex("TEAM_B"));
					TeamB.add(team_b);

					String team_color_a = cursor.getString(cursor.getColumnIndex("TEAM_COLOR_A"));
					TeamColorA.add(team_color_a);
					
					String team_color_b = cursor.getString(cursor.getColumnIndex("TEAM_COLOR_B"));
					TeamColorB.add(team_color_b);
					
					String predict_score = cursor.getString(cursor.getColumnIndex("PREDICT_SCORE"));
					PredictScore.add(predict_score);
					
					String predict_status = cursor.getString(cursor.getColumnIndex("PREDICT_STATUS"));
					PredictStatus.add(predict_status);																							
					
					String predict_datetime = cursor.getString(cursor.getColumnIndex("PREDICT_DATETIME"));
					CreateDate.add(predict_datetime);					
					
					String final_score = cursor.getString(cursor.getColumnIndex("FINAL_SCORE"));
					FinalScore.add(final_score);
					
					PredictionHistoryList CurrentHistoryList = new PredictionHistoryList(null,null,null,null,null,null,null,null,null,null);                   

                    CurrentHistoryList.setMatchID(match_id);
                    CurrentHistoryList.setMatchTitle(match_title);
                    CurrentHistoryList.setTeamA(team_a);
                    CurrentHistoryList.setTeamColorA(team_color_a);
                    CurrentHistoryList.setTeamB(team_b);
                    CurrentHistoryList.setTeamColorB(team_color_b);                    
                    CurrentHistoryList.setPredictScore(predict_score);
                    CurrentHistoryList.setPredictStatus(predict_status);
                    CurrentHistoryList.setCreateDate(predict_datetime);
                    CurrentHistoryList.setFinalScore(final_score);                    
                    HistoryList.add(CurrentHistoryList);
                    
                    // moveToNext must run on each pass or the loop never reaches isAfterLast.
                    cursor.moveToNext();
                    count = count + 1;
                }
                cursor.close();
                
            	try {
					// The adapter constructor also points data at HistoryList, which is the list
					// the click handler reads.
					adapter = new MyPredictionHistoryAdapter(this, HistoryList);
					lst_PredictionHistory.setAdapter(adapter);		                	
				} catch (NullPointerException e) {
					e.printStackTrace();
				}                
                status = true;
            } else {
                cursor.close();
                status = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;        
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Re-records the page after returning from another screen, then posts setting 1.
		GroupTab.getInstance().setWhichPage("predictionhistory");
		new GoOnlineTask().execute();
	}
	
	@Override
	public void onStop() {
		GroupTab t = GroupTab.getInstance();
		Log.d(TAG, "t.getWhichPage().toString()-1 = " + t.getWhichPage());
		Log.d(TAG, "t.getBackButtonClicked()-1 = " + t.getBackButtonClicked());
		// When GroupTab's page is one of these names no request is sent; otherwise GoOfflineTask
		// posts setting 0. Unlike the onPause list, this one names predictionranking rather than
		// predictionhistory.
		if(t.getWhichPage()=="groupchatfragment" ||
				t.getWhichPage()=="newsfeedactivity" ||
				t.getWhichPage()=="matcheslistactivity" ||
				t.getWhichPage()=="predictionscore" ||
				t.getWhichPage()=="predictionranking") {
			Log.d(TAG, "predictionhistory is not called");
		} else {
			new GoOfflineTask().execute();
			Log.d(TAG, "predictionhistory is called2");
		};

		super.onStop();
	}	

	@Override
	public void onPause() {
		GroupTab t = GroupTab.getInstance();
		Log.d(TAG, "t.getWhichPage().toString()-2 = " + t.getWhichPage());
		Log.d(TAG, "t.getBackButtonClicked()-2 = " + t.getBackButtonClicked());
		// onCreate and onResume set the page to predictionhistory, so a pause with the page
		// unchanged sends nothing; setting 0 goes out only when a page name outside this list has
		// been recorded.
		if(t.getWhichPage()=="groupchatfragment" ||
				t.getWhichPage()=="newsfeedactivity" ||
				t.getWhichPage()=="matcheslistactivity" ||
				t.getWhichPage()=="predictionscore" ||
				t.getWhichPage()=="predictionhistory") {
			Log.d(TAG, "predictionhistory is not called");
		} else {
			new GoOfflineTask().execute();
			Log.d(TAG, "predictionhistory is called2");
		};
        super.onPause();
	}
	
	/**
	 * Posts onOffDefaultGroups with setting 0 for UserID on a background thread.
	 */
	class GoOfflineTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;
        Boolean statusChangedOK = false;

        @Override
        protected Void doInBackground(Void... params) {
        	String response = null;
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
            nameValuePair.add(new BasicNameValuePair("userId", UserID));
            nameValuePair.add(new BasicNameValuePair("setting", "0"));
            nameValuePair.add(new BasicNameValuePair("action", "onOffDefaultGroups"));
            nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
        
            try {
                HttpHandler httpHandler = new HttpHandler();
                response = httpHandler.getPostResponse(
                    getString(R.string.api_url), nameValuePair);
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
                // statusChangedOK becomes true only when statusCode is "1"; a null response throws
                // during the parse and is caught, leaving it false.
                if (!jsonObject.getString("statusCode").equals("1")) {
                	statusChangedOK = false;
                } else if(jsonObject.getString("statusCode").equals("1")){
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
	 * Sends the same request as GoOfflineTask but with setting 1, and is started from onResume.
	 */
	class GoOnlineTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;
        Boolean statusChangedOK = false;

        @Override
        protected Void doInBackground(Void... params) {
            String response = null;
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
            nameValuePair.add(new BasicNameValuePair("userId", UserID));
            nameValuePair.add(new BasicNameValuePair("setting", "1"));
            nameValuePair.add(new BasicNameValuePair("action", "onOffDefaultGroups"));
            nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
        
            try {
                HttpHandler httpHandler = new HttpHandler();
                response = httpHandler.getPostResponse(
                    getString(R.string.api_url), nameValuePair);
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
                if (!jsonObject.getString("statusCode").equals("1")) {
                	statusChangedOK = false;
                } else if(jsonObject.getString("statusCode").equals("1")){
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
	 * Shows a progress dialog, fetches and stores the history in the background, then dismisses
	 * the dialog and fills the list from the database.
	 */
	class MyTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pDialog;
		
		@Override
		protected void onPreExecute() {
			try {
				// Runs on the UI thread before doInBackground, so the dialog is visible for the
				// whole network call.
				pDialog = new ProgressDialog(PredictionHistory.this);
				pDialog.setTitle(PredictionHistory.this.getResources().getString(R.string.wait));
				pDialog.setMessage("Getting Your Prediction History...");
				pDialog.show();
			} catch (Exception Ex) {
				Ex.printStackTrace();
			}
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if (getPredictionHistoryFromServer(UserID)) {				
				recordFound = true;
				Log.d("PredictionHistory", "Done get details");
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// dismiss is called only when Utilities.isShowing reports the dialog, because pDialog
			// can be null if its creation threw.
			if (Utilities.isShowing(pDialog))
				pDialog.dismiss();
			// After a failed fetch fillListView is not called, so rows already stored in the
			// database are not shown.
			if (recordFound)
			{
				fillListView();
			}
			super.onPostExecute(result);
			
		}
	}
    
    /**
     * Turns each PredictionHistoryList into a prediction_history_entry_layout row with team
     * buttons, date, predicted score and crown.
     */
    private class MyPredictionHistoryAdapter extends BaseAdapter
    {
        List<PredictionHistoryList> arrayList;
    	private Activity activity;
        private LayoutInflater inflater = null;
        public MyPredictionHistoryAdapter(Activity a, List<PredictionHistoryList> d)
        {
            activity = a;
            // Sets the activity's data field, which getCount, getView and the item click handler
            // all read.
            data=d;
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arrayList = new ArrayList<PredictionHistoryList>();
            arrayList = data;
            mContext = a.getBaseContext();
        }

        @Override
        public int getCount()
        {
            return data.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Rows are reached through data by position, so getItem and getItemId return
            // placeholders.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	Log.d("PredictionHistoryTY2015", "convertView=" + convertView);
        	Log.d("PredictionHistoryTY2015", "parent=" + parent);
            // A fresh row is inflated on every call; convertView is not reused.
            View vi=inflater.inflate(R.layout.prediction_history_entry_layout, null);
            
            Button teamA = (Button)vi.findViewById(R.id.btnTeamA);
            Button teamB = (Button)vi.findViewById(R.id.btnTeamB);
            TextView predictDateTime = (TextView)vi.findViewById(R.id.tvPredictDateTime);
            TextView predictScore = (TextView)vi.findViewById(R.id.tvPredictScore);
            ImageView crown = (ImageView)vi.findViewById(R.id.ivCrown);
            PredictionHistoryList hList = data.get(position);
            RelativeLayout predictionHistoryLayout = (RelativeLayout)vi.findViewById(R.id.rlPredictionHistoryEntryLayout);                        
            teamA.setText(hList.getTeamA());
            // A colour is applied only when it is not blank; Color.parseColor accepts forms such
            // as "#1E90FF" and throws IllegalArgumentException on text it can't parse.
            if (hList.getTeamColorA().trim().length()>0) {
				teamA.setBackgroundColor(Color.parseColor(hList.getTeamColorA()));
			}
            teamB.setText(hList.getTeamB());
            if (hList.getTeamColorB().trim().length()>0) {
				teamB.setBackgroundColor(Color.parseColor(hList.getTeamColorB()));
			}
            
            Log.d("PredictionHistoryTY2015", "hList.getFinalScore()=" + hList.getFinalScore());
			// A final score longer than one character, such as "2-1", switches the row to the
			// history_bar colour; an empty score keeps the layout's default background.
			if(hList.getFinalScore().length() > 1){
					Log.d("PredictionHistoryTY2015", "hList.getFinalScore()-2=" + hList.getFinalScore());
				predictionHistoryLayout.setBackgroundColor(getResources().getColor(R.color.history_bar));				
			}
            // createDate holds seconds, and multiplying by 1000 gives milliseconds, so
            // "1400000000" becomes 1400000000000. A non-numeric value throws
            // NumberFormatException.
            String createDatetime = DateTimeUtils.getInstance(mContext).getDateTime((Long.parseLong(hList.getCreateDate()))*1000);
            predictDateTime.setText(createDatetime);
            predictScore.setText(hList.getPredictScore());
			// Status "1" gives the score the theme text colour and makes the crown visible; any
			// other value keeps the layout defaults.
			if(hList.getPredictStatus().equals("1") || hList.getPredictStatus() == "1"){            	
				predictScore.setTextColor(getResources().getColor(R.color.theme_text_color));
				crown.setVisibility(View.VISIBLE);
			}
            return vi;
        }
    }
}
