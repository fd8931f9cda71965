/*
 * Lets the user predict a match's final score and stake coins on it, then submits the prediction
 * to the API server. onCreate reads the match extras, starts MyTask to fetch the match details,
 * and reads the user id and coin balance from the local database. MyTask fills the string fields
 * in the background and wires up the confirm button in onPostExecute. Confirming starts
 * MyTaskSetPrediction, which sends the PredictScore and PredictCoins fields and routes on the
 * returned status code. onResume posts an "online" setting of 1, while onPause and onStop post 0
 * unless the value read back from GroupTab's getWhichPage is one of the listed pages.
 */
package com.quareVel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.androidquery.AQuery;
import com.quareVel.system.DatabaseManagement;
import com.quareVel.system.DateTimeUtils;
import com.quareVel.system.HttpHandler;
import com.quareVel.system.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PredictionScore extends SherlockActivity {
	
	String TAG = "PredictionScore";
	
	/**
	 * Copied from the intent extras in onCreate; MatchStartDatetime is expected to hold epoch
	 * seconds as digits.
	 */
	private String MatchId,MatchStartDatetime,MatchLeagueName;
	private Context mContext;
	
	private ActionBar actionBar;
	private View layoutActionBar;
	/**
	 * Written on the background thread only after every detail field has been read, and read
	 * afterwards in onPostExecute to decide whether the details are shown and the confirm button
	 * is wired.
	 */
	boolean recordFound = false;
	/**
	 * PredictCoins is the stake as text, set in onCreate and by the seek bar, and read when the
	 * user confirms. PredictScore is built as "A:B" only when the user confirms. UserID and
	 * CliquePoints come from the database in onCreate.
	 */
	private String UserID,MatchName,PredictScore,PredictCoins,CliquePoints;
	private ImageView btn_Tips;
	private SeekBar seekBar_coins;
	/**
	 * SuccessSubmit is reset before each submission, so it only holds that submission's result.
	 */
	private int SuccessSubmit = 0; //0=Default, 1=Success, 3=not enough coins, 4=predicted before
	
	/**
	 * Set by MyTask.doInBackground from the first matchDetails entry and read in its
	 * onPostExecute; each starts empty so the trim checks there never see null.
	 */
	String leagueTitle = "",matchTitle = "",TeamA = "",TeamB = "",colorTeamA = "",colorTeamB = "",jerseyTeamA = "",jerseyTeamB = "",matchStartDate = "",predictionEndDate = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prediction_score_layout);
		// Stores "predictionscore" through setWhichPage; onPause and onStop read this value back
		// to choose whether to send the offline setting.
		GroupTab t = GroupTab.getInstance();
		t.setWhichPage("predictionscore");
		
		Intent i = getIntent();
		// getExtras() is dereferenced directly, so this screen must be started with these four
		// extras present.
		MatchId = i.getExtras().getString("matchId");
		MatchName = i.getExtras().getString("matchName");
		MatchStartDatetime = i.getExtras().getString("matchStartDatetime");
		MatchLeagueName = i.getExtras().getString("matchLeagueName");
		
	  actionBar = getSupportActionBar(); 
	  actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
	  actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	  actionBar.setCustomView(R.layout.actionbarpredictionbg);
	
	  actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	  layoutActionBar = actionBar.getCustomView();
	
	  TextView mName = (TextView) layoutActionBar.findViewById(R.id.title);
	  mName.setText(MatchLeagueName);
	  
	  TextView matchDatetime = (TextView) findViewById(R.id.tvMatchDatetime);
	  mContext = getBaseContext();
	  // The intent extra holds seconds, and getDateTime is given milliseconds. For example, "1000"
	  // becomes 1,000,000. A value that is not a number of seconds leaves the time empty.
	  String matchDatetime_converted = !MatchStartDatetime.matches("\\d+") ? "" : DateTimeUtils.getInstance(mContext).getDateTime(Long.parseLong(MatchStartDatetime)*1000);
	  matchDatetime.setText(matchDatetime_converted);
	  
	  // The back arrow in the custom action bar just finishes this activity.
	  ImageView btnBack = (ImageView)layoutActionBar.findViewById(R.id.btn_back);
      btnBack.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
          finish();
      }
  	  });
	  
	  // Started before the database read below; the details request uses only MatchId, so it does
	  // not wait for UserID or CliquePoints.
	  new MyTask().execute();
	  
	  //get user id and coins
	  try { 
		 // If opening or reading the database throws, UserID and CliquePoints keep their earlier
		 // values, and the empty-balance default below still applies.
		 DatabaseManagement dbEntry = new DatabaseManagement(this);  
	     dbEntry.open();
         UserID = dbEntry.GetUserID(); 
         CliquePoints = dbEntry.getCliquePoints();  
      }  catch (Exception Ex) {
      	Ex.printStackTrace();
      }
	  
	  // no cached coins (or a failed read) counts as a balance of 0
	  if (CliquePoints == null || CliquePoints.equals(""))
		  CliquePoints = "0";
	  //if cliquepoints 50 or more, default set as 50
	  if(Integer.parseInt(CliquePoints)>=50)
		  PredictCoins = "50";
	  else
		  PredictCoins = CliquePoints;
	  
	  // The bar's range is the whole balance, while the starting stake is capped at 50; for
	  // example, a balance of 180 gives a maximum of 180 and a stake of "50", and a balance of 30
	  // gives both 30.
	  seekBar_coins = (SeekBar) findViewById(R.id.sbPredictCoins);
	  seekBar_coins.setMax(Integer.parseInt(CliquePoints));
	  
	  final TextView tv_CurrentCoins = (TextView) findViewById(R.id.tvCurrentCoins);
	  // Shows the starting stake before the user touches the bar.
	  tv_CurrentCoins.setText(PredictCoins);
		  
	  seekBar_coins.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		  
		// Starts at the opening stake, so onStopTrackingTouch stores the same value if no progress
		// change was reported.
		int progressVal = Integer.parseInt(PredictCoins);
		
		@Override
	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    // snap to steps of 50, at least 50
			    if(progress<= 50) {
			    	progressVal = 50;
			    } else {
			    	// progress/50 is integer division, so the value is already a whole multiple
			    	// before Math.round sees it: 149 gives 100 and 150 gives 150. Any progress of
			    	// 50 or less, including 0, gives 50.
			    	progressVal = Math.round(progress/50)*50;
			    }
			    	
			    PredictCoins = String.valueOf(progressVal);
	            tv_CurrentCoins.setText(PredictCoins);
	    }

		@Override
	    public void onStartTrackingTouch(SeekBar seekBar) {
		    
	    }

		@Override
	    public void onStopTrackingTouch(SeekBar seekBar) {
            // Stores the last snapped value again when the drag ends; onProgressChanged has
            // already written it on each move.
            PredictCoins = String.valueOf(progressVal);
		    
	    }
	});
	   
	   //BUTTON TIPS CLICK EVENT
	   btn_Tips = (ImageView) layoutActionBar.findViewById(R.id.btn_tips);
	   // The tips icon opens PredictionRanking for this match, passing only the match id.
	   btn_Tips.setOnClickListener(new View.OnClickListener() {
		   public void onClick(View view){
		   Intent i = new Intent(PredictionScore.this, PredictionRanking.class);
		   i.putExtra("matchId",MatchId);
		   startActivity(i);
		   
	   }
  });
}


	/*ASYNC CLASS CALLING API AND GETTING THE RESULTS*/
	class MyTask extends AsyncTask<Void, Void, Void> {

		
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute; creation is inside a try, so the
		 * field may be unset when onPostExecute checks it through Utilities.isShowing.
		 */
		ProgressDialog pDialog;
 
		@Override
		protected void onPreExecute() {
			try {
			    pDialog = new ProgressDialog(PredictionScore.this);
			    pDialog.setTitle(getResources().getString(R.string.wait));
			    pDialog.setMessage("Getting Match Details...");
				pDialog.show();
			} catch (Exception Ex) {
			    Ex.printStackTrace();
			}
			super.onPreExecute();
		}
		
		
		/**
		 * Posts matchId, action "getMatchDetails" and the access key. Any network exception is
		 * printed and leaves response null. Then the JSON parse fails, the error is caught below,
		 * and recordFound stays false.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			
			String response = null;
		    
		    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
		    nameValuePair.add(new BasicNameValuePair("matchId", MatchId));
		    nameValuePair.add(new BasicNameValuePair("action", "getMatchDetails"));
		    nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
		    
		    try {
				// Blocks this worker thread until HttpHandler returns the body of the POST to the
				// api_url string resource.
				response = new HttpHandler().getPostResponse(getString(R.string.api_url), nameValuePair);
				Log.d("getMatchDetails Resp.", response);
			}
			catch (ConnectTimeoutException e1) {
				e1.printStackTrace();
			}
			catch (ClientProtocolException e1) {
				e1.printStackTrace();
			}
			catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			catch (IOException e1) {
				e1.printStackTrace();
			}
		    
		    try {	
		    	JSONObject jsonObject = new JSONObject(response);
		    	
		    	Log.d(TAG, "statusCode-2 = "+jsonObject.getString("statusCode"));
		    	
		    	// Only status "1" is treated as found; any other code leaves recordFound false and
		    	// the details hidden.
		    	if(jsonObject.getString("statusCode").equals("1") || jsonObject.getString("statusCode")=="1") {
		    		JSONArray MatchDetailsList =jsonObject.getJSONArray("matchDetails");

	    			// Every value comes from element 0 of matchDetails. A missing key or an empty
	    			// array throws JSONException before recordFound is set, so a partial record is
	    			// never shown.
	    			leagueTitle =MatchDetailsList.getJSONObject(0).getString("leagueTitle");
	    			matchTitle =MatchDetailsList.getJSONObject(0).getString("matchTitle");
	    			TeamA =MatchDetailsList.getJSONObject(0).getString("TeamA");
	    			TeamB =MatchDetailsList.getJSONObject(0).getString("TeamB");
	    			colorTeamA =MatchDetailsList.getJSONObject(0).getString("colorTeamA");
	    			colorTeamB =MatchDetailsList.getJSONObject(0).getString("colorTeamB");
	    			jerseyTeamA =MatchDetailsList.getJSONObject(0).getString("jerseyTeamA");
	    			jerseyTeamB =MatchDetailsList.getJSONObject(0).getString("jerseyTeamB");
	    			matchStartDate =MatchDetailsList.getJSONObject(0).getString("matchStartDate");
	    			predictionEndDate =MatchDetailsList.getJSONObject(0).getString("predictionEndDate");
	    			
	    			Log.d(TAG, "leagueTitle = "+leagueTitle);
	    			Log.d(TAG, "matchTitle = "+matchTitle);
	    			Log.d(TAG, "TeamA = "+TeamA);
	    			Log.d(TAG, "TeamB = "+TeamB);
	    			Log.d(TAG, "colorTeamA = "+colorTeamA);
	    			Log.d(TAG, "colorTeamB = "+colorTeamB);
	    			Log.d(TAG, "jerseyTeamA = "+jerseyTeamA);
	    			Log.d(TAG, "jerseyTeamB = "+jerseyTeamB);
	    			Log.d(TAG, "matchStartDate = "+matchStartDate);
	    			Log.d(TAG, "predictionEndDate = "+predictionEndDate);
    			
	    			// Set last, so it is true only when all ten fields above were read.
	    			recordFound = true;
	    		}
		    	
		    } catch (JSONException e) {
		    	e.printStackTrace();
		    } catch (NullPointerException e) {
		    } catch (Exception e) {
		    
		    }
		    
		    return null;
		}
 
		/**
		 * Runs on the UI thread after doInBackground, so views can be updated here from the fields
		 * filled in the background.
		 */
		@Override
		protected void onPostExecute(Void result) {
			if (Utilities.isShowing(pDialog)) {
			    pDialog.dismiss();
			}
			
			if(recordFound) {
				RelativeLayout PredictionScoreLayout = (RelativeLayout) findViewById(R.id.rlMatchDetails);
	            PredictionScoreLayout.setVisibility(View.VISIBLE);
	            
	            Button teamA = (Button) findViewById(R.id.btnTeamA);
	            Button teamB = (Button) findViewById(R.id.btnTeamB);
	            ImageView jerseyA = (ImageView) findViewById(R.id.ivJerseyA);
	            ImageView jerseyB = (ImageView) findViewById(R.id.ivJerseyB);
	            
	            PredictionScoreLayout.setVisibility(View.VISIBLE);
	            teamA.setText(TeamA);
	            // An empty or blank color string keeps the button's layout background. Otherwise
	            // Color.parseColor needs a form such as "#RRGGBB" or a color name, and throws
	            // IllegalArgumentException for other text.
	            if(colorTeamA.trim().length()>0)
	                teamA.setBackgroundColor(Color.parseColor(colorTeamA));
	            
	            teamB.setText(TeamB);
	            if(colorTeamB.trim().length()>0)
	                teamB.setBackgroundColor(Color.parseColor(colorTeamB));
	            
	            // AQuery is scoped to the details layout and loads each jersey image from the URL
	            // string given by the server into its ImageView.
	            AQuery aq = new AQuery(PredictionScoreLayout);
	            aq.id(R.id.ivJerseyA).image(jerseyTeamA);
	            aq.id(R.id.ivJerseyB).image(jerseyTeamB);
	            
	               
	                // Each team's score is picked from 0 to 9; the picked values are read only
	                // when the user presses Yes in the confirm dialog.
	                NumberPicker npTeamA = (NumberPicker) findViewById(R.id.npTeamA);
	                npTeamA.setMaxValue(9);
	                npTeamA.setMinValue(0);
	                
	                NumberPicker npTeamB = (NumberPicker) findViewById(R.id.npTeamB);
	                npTeamB.setMaxValue(9);
	                npTeamB.setMinValue(0);
	                
	                Log.d(TAG, "currentTimeStamp = "+(System.currentTimeMillis()/1000));
	                Log.d(TAG, "predictionEndDate = "+Integer.parseInt(predictionEndDate));
	                
	                ImageView btnConfirm = (ImageView)findViewById(R.id.ivConfirm);
	                // predictionEndDate is in epoch seconds and is compared with the current time
	                // in seconds. For example, an end of 1000 with a current time of 1000 counts
	                // as over, and the button shows the time-up image without a click listener.
	                // Integer.parseInt throws if the server sends non-digits.
	                if(Integer.parseInt(predictionEndDate)<=(System.currentTimeMillis()/1000)) {
	                	btnConfirm.setImageResource(R.drawable.ic_timeup);
	                } else {
	                	// The listener is attached only while predictions are still open, so after
	                	// the end time tapping the button does nothing.
	                	btnConfirm.setOnClickListener(new View.OnClickListener() {
	                		public void onClick(View view) {
	                           
	                			// The message is built when the button is tapped, so it shows the
	                			// stake currently held in PredictCoins.
	                			new AlertDialog.Builder(PredictionScore.this).setIcon(android.R.drawable.ic_dialog_alert)
	                                								 .setTitle(R.string.ConfirmScore)
	                                								 .setMessage(PredictCoins +" "+getString(R.string.ConfirmScoreDesc))
	                                								 .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
	                                								 {
                                                                     public void onClick(DialogInterface dialog, int which) 
                                                                     {
                                                                    	 // Reads both pickers when Yes is pressed, so the
                                                                    	 // latest values are sent; for example, 2 and 1 give
                                                                    	 // "2:1".
                                                                    	 PredictScore = npTeamA.getValue()+":"+npTeamB.getValue();
	                                									 Log.d(TAG, "UserID = "+UserID);
	                                									 Log.d(TAG, "MatchId = "+MatchId);
	                                									 Log.d(TAG, "PredictScore = "+PredictScore);
                                                                         // The submission task reads UserID, MatchId,
                                                                         // PredictScore and PredictCoins from the fields when
                                                                         // it runs in the background.
                                                                         new MyTaskSetPrediction().execute();
                                                                         
                                                                     }
                                                                 })
                                                                 .setNegativeButton("No", null)
                                                                 .show();
	                		}
	                	});
	                }
	                
	        }//end of if(recordFound)
			super.onPostExecute(result);
		}
 
	}
	/*END*/
	
	/*CONVERTING URL TO OBJECT USING BITMAP*/
	public Bitmap getBitmapFromURL(String src) {
        // Opens the connection as an HttpsURLConnection and decodes the stream into a Bitmap on
        // the calling thread. Any exception is printed and the method returns null.
        Bitmap bitmap;
		
    		try {
                URL url = new URL(src);
                HttpURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setDoInput(true);
                
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                
            } catch (Exception ex) {
            	ex.printStackTrace();
            	bitmap = null;
            }
    		
    		return bitmap;
    }
	/*END*/
	
	
	/*CONVERTING URL TO OBJECT USING DRAWABLE*/
	public static Drawable LoadImageFromWebOperations(String url) {
        // Fetches the URL's content as a stream and decodes it with Drawable.createFromStream. Any
        // exception returns null instead of being thrown.
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            return Drawable.createFromStream(is, "src name");
        } catch (Exception e) {
            return null;
        }
    }
	/*END*/

	

    protected void onResume()
    {
          // Writes "predictionscore" again on every return to this screen, so onPause sees this
          // value unless something else stores a page between resume and pause.
          super.onResume();
          GroupTab t = GroupTab.getInstance();
          t.setWhichPage("predictionscore");
          
          // Posts setting "1" for this user each time the activity resumes, including the first
          // time after onCreate, when UserID has already been read.
          new GoOnlineTask().execute();

         
    }
    
    /*ASYNC CLASS FOR SENSING GO ONLINE*/
    class GoOnlineTask extends AsyncTask<Void, Void, Void> {
       	
    	ProgressDialog pDialog;
    	/**
    	 * Set from the response in doInBackground: true only for status "1", and false when the
    	 * response is null or has a non-"1" code.
    	 */
    	Boolean statusChangedOK = false;
           
          /** Post the data to API server */@Override
          protected Void doInBackground(Void... params)
          {
                   String response = null;
                   
                   List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
                   // UserID comes from the database read in onCreate and is null if that read
                   // failed.
                   nameValuePair.add(new BasicNameValuePair("userId",UserID));
                   nameValuePair.add(new BasicNameValuePair("setting", "1"));
                   nameValuePair.add(new BasicNameValuePair("action", "onOffDefaultGroups"));
                   nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
                   
                   try {
                  response = new HttpHandler().getPostResponse(getString(R.string.api_url), nameValuePair);
                  Log.d("####onOffDefaultGroups Response####", response);
                   }
                   catch (ConnectTimeoutException e1) {
                           e1.printStackTrace();
                   }
                   catch (ParseException e1) {
                           e1.printStackTrace();
                   }
                   catch (ClientProtocolException e1) {
                           e1.printStackTrace();
                   }
                   catch (UnsupportedEncodingException e1) {
                           e1.printStackTrace();
                   }
                   catch (IOException e1) {
                           e1.printStackTrace();
                   }

                   
                   try {
                           // A null response fails here. Only a NullPointerException resets the
                           // flag in its handler, while a JSONException leaves the earlier false
                           // value.
                           JSONObject jsonObject = new JSONObject(response);
                         
                           if(!jsonObject.getString("statusCode").equals("1"))
                           {
                                   statusChangedOK = false;
                          }
                           else
                           {
                                   if(jsonObject.getString("statusCode").equals("1")) {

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
  
    /**
     * Android calls onStop after the next activity has started, so by now getWhichPage may return
     * whatever that screen stored. The offline setting is posted only when the value is none of
     * the five listed pages.
     */
    @Override 
	public void onStop() {
    	
    	GroupTab t = GroupTab.getInstance();
    	Log.d(TAG, "t.getWhichPage().toString()-1 = "+t.getWhichPage());
    	Log.d(TAG, "t.getBackButtonClicked()-1 = "+t.getBackButtonClicked());
    	
    	// Each check compares the returned page value with a fixed name; a value outside the five
    	// listed sends setting "0".
    	if(t.getWhichPage()=="groupchatfragment" || t.getWhichPage()=="newsfeedactivity" || t.getWhichPage()=="matcheslistactivity" || t.getWhichPage()=="predictionhistory" || t.getWhichPage()=="predictionranking") {
    		Log.d(TAG, "predictionscore is not called");
    	} else {
    		new GoOfflineTask().execute();
    		Log.d(TAG, "predictionscore is called2");
    	}
    	
    	super.onStop();
	}
    
	/**
	 * Android calls onPause before the next activity is created, so getWhichPage usually still
	 * returns "predictionscore" from onResume, and this check then skips the offline request.
	 */
	@Override
	public void onPause() {
		
		GroupTab t = GroupTab.getInstance();
    	Log.d(TAG, "t.getWhichPage().toString()-2 = "+t.getWhichPage());
    	Log.d(TAG, "t.getBackButtonClicked()-2 = "+t.getBackButtonClicked());
    	
    	if(t.getWhichPage()=="groupchatfragment" || t.getWhichPage()=="newsfeedactivity" || t.getWhichPage()=="matcheslistactivity" || t.getWhichPage()=="predictionscore" || t.getWhichPage()=="predictionranking") {
    		Log.d(TAG, "predictionscore is not called");
    	} else {
    		new GoOfflineTask().execute();
    		Log.d(TAG, "predictionscore is called2");
    	}
    	
		super.onPause();
	}
	
	
    /**
     * Same request and response handling as GoOnlineTask, except that it posts setting "0".
     */
    class GoOfflineTask extends AsyncTask<Void, Void, Void> {
       	
    	   ProgressDialog pDialog;
    	   Boolean statusChangedOK = false;
           
          /** Post the data to API server */@Override
          protected Void doInBackground(Void... params)
          {
                   
                   String response = null;
                   
                   List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
                   nameValuePair.add(new BasicNameValuePair("userId",UserID));
                   // "0" is the only difference from the request GoOnlineTask sends with "1".
                   nameValuePair.add(new BasicNameValuePair("setting", "0"));
                   nameValuePair.add(new BasicNameValuePair("action", "onOffDefaultGroups"));
                   nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
                   
                   try {
                  response = new HttpHandler().getPostResponse(getString(R.string.api_url), nameValuePair);
                  Log.d("####onOffDefaultGroups Response####", response);
                   }
                   catch (ConnectTimeoutException e1) {
                           e1.printStackTrace();
                   }
                   catch (ParseException e1) {
                           e1.printStackTrace();
                   }
                   catch (ClientProtocolException e1) {
                           e1.printStackTrace();
                   }
                   catch (UnsupportedEncodingException e1) {
                           e1.printStackTrace();
                   }
                   catch (IOException e1) {
                           e1.printStackTrace();
                   }

                   
                   try {
                           JSONObject jsonObject = new JSONObject(response);
                         
                           if(!jsonObject.getString("statusCode").equals("1"))
                           {
                                   statusChangedOK = false;
                          }
                           else
                           {
                                   if(jsonObject.getString("statusCode").equals("1")) {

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
    
    
    
    /*ASYNC CLASS SENDING PREDICTION TO SERVER*/
    class MyTaskSetPrediction extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Created and shown in onPreExecute inside a try that swallows any exception, then
		 * dismissed in onPostExecute if Utilities.isShowing reports it visible.
		 */
		ProgressDialog pDialog;
		private String photo;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			SuccessSubmit = 0;
			try {
			    pDialog = new ProgressDialog(PredictionScore.this);
			    pDialog.setTitle(getResources().getString(R.string.wait));
			    pDialog.setMessage("Submit Your Predict Score...");
				pDialog.show();
			} catch (Exception e) {}
		}
 
		/**
		 * Posts the user, match, score, stake, action "setPrediction" and the access key, then
		 * maps the status code to SuccessSubmit for onPostExecute to act on.
		 */
		@Override
		protected Void doInBackground(Void... params) {
		    
			Log.d("setPrediction", "UserID = "+UserID);
			Log.d("setPrediction", "MatchId = "+MatchId);
			Log.d("setPrediction", "PredictScore = "+PredictScore);
			
			
			
			String response = null;
		    
		    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
		    nameValuePair.add(new BasicNameValuePair("userId", UserID));
		    nameValuePair.add(new BasicNameValuePair("matchId", MatchId));
		    nameValuePair.add(new BasicNameValuePair("predictScore", PredictScore));
		    // Sends the stake as text; the seek bar listener keeps it a multiple of 50 once the
		    // bar has been moved.
		    nameValuePair.add(new BasicNameValuePair("predictCoins", PredictCoins));
		    nameValuePair.add(new BasicNameValuePair("action", "setPrediction"));
	        nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
	        
            // Any exception here, not only network errors, is printed and leaves response null.
            // The parse below then fails, SuccessSubmit stays 0, and onPostExecute only dismisses
            // the dialog.
            try {
		  		response = new HttpHandler().getPostResponse(getString(R.string.api_url), nameValuePair);
		  		
				Log.d("setPrediction Resp.", response);
			}
			catch (ConnectTimeoutException e1) {
				e1.printStackTrace();
			}
			catch (ClientProtocolException e1) {
				e1.printStackTrace();
			}
			catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			catch (IOException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
		    	JSONObject jsonObject = new JSONObject(response);

		    	Log.d(TAG, "statusCode-1 = "+jsonObject.getString("statusCode"));
		    	  
		    	// Status "1" means the prediction was accepted, "3" not enough coins, and "4"
		    	// already predicted. Any other code leaves SuccessSubmit at 0.
		    	if(jsonObject.getString("statusCode").equals("1") || jsonObject.getString("statusCode")=="1") {
		    		SuccessSubmit = 1;
		    		// The server's pointsDeducted is negated before use; for example, "50" becomes
		    		// -50 and is passed with the stored balance to updateCliquePoints.
		    		int pointsDeducted = -Integer.parseInt(jsonObject.getString("pointsDeducted"));
					// This database work runs on the background thread, and a failure here is
					// caught by the handlers below with SuccessSubmit already set to 1.
					DatabaseManagement dbEntry = new DatabaseManagement(PredictionScore.this);
					dbEntry.open();
					String points_db = dbEntry.getCliquePoints();
					Log.d(TAG, "updateCliquePoints "+Integer.parseInt(points_db)+", "+pointsDeducted+", 0");
					dbEntry.updateCliquePoints(Integer.parseInt(points_db), pointsDeducted, 0);
		    		
		    	} else if(jsonObject.getString("statusCode").equals("3") || jsonObject.getString("statusCode")=="3") {
		    		SuccessSubmit = 3;
		    	} else if(jsonObject.getString("statusCode").equals("4") || jsonObject.getString("statusCode")=="4") {
		    		SuccessSubmit = 4;
		    	}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		    return null;
		}
 
		@Override
		protected void onPostExecute(Void result) {
			if (Utilities.isShowing(pDialog)) {
			    pDialog.dismiss();
			}
			
			// A status of 1 opens PredictionHistory without finishing this activity, so Back
			// returns here.
			if(SuccessSubmit==1) {
				Intent i = new Intent(PredictionScore.this, PredictionHistory.class);
				startActivity(i);
			}else if(SuccessSubmit==3) {
				Log.d(TAG, "SuccessSubmit = "+SuccessSubmit);
				// Status 3 shows the not-enough-coins dialog, and its Ok button opens
				// InAppPurchaseCoinsActivity.
				new AlertDialog.Builder(PredictionScore.this).setIcon(android.R.drawable.ic_dialog_alert)
				 .setTitle(R.string.NoCoin)
				 .setMessage(R.string.NoCoinDesc)
				 .setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				 {
                     public void onClick(DialogInterface dialog, int which) 
                     {
                    	 Intent i = new Intent(PredictionScore.this, InAppPurchaseCoinsActivity.class);
                    startActivity(i);
                     }
                 })
                 .show();
			}else if(SuccessSubmit==4) {
				Log.d(TAG, "SuccessSubmit = "+SuccessSubmit);
				// Status 4 shows the already-predicted dialog, and its Ok button only closes it.
				new AlertDialog.Builder(PredictionScore.this).setIcon(android.R.drawable.ic_dialog_alert)
				 .setTitle(R.string.PredictBefore)
				 .setMessage(R.string.PredictBeforeDesc)
				 .setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				 {
                     public void onClick(DialogInterface dialog, int which) 
                     {
                    	 
                     }
                 })
                 .show();
			}
			
			super.onPostExecute(result);
		}
 
	}

 }
