/*
 * Shows the prediction ranking for one match, whose id arrives in the launching intent's "matchId"
 * extra. onCreate reads the user id from the local database, starts MyTask to post a
 * getPredictionRanking request and loads an ad banner. MyTask parses the match details and the
 * ranking entries off the UI thread, then fills the header and up to five rows in onPostExecute.
 * onResume posts the onOffDefaultGroups action with setting 1 through GoOnlineTask, while onPause
 * and onStop may post setting 0 through GoOfflineTask, depending on the page marker kept in the
 * shared GroupTab singleton, which this activity sets to "predictionranking".
 */
package com.quareVel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

public class PredictionRanking extends SherlockActivity {

	String TAG = "PredictionRanking";
	private ActionBar actionBar;
	private View layoutActionBar;
	/**
	 * Filled from the local database in onCreate and sent as the userId of both status tasks; it
	 * stays null if that lookup throws.
	 */
	private String UserID;
	/**
	 * Sent by MyTask as the matchId parameter of the ranking request.
	 */
	private String MatchId;
	/**
	 * Set to true by MyTask's background step only after a statusCode of "1" and a complete parse;
	 * onPostExecute fills the views only when it is true.
	 */
	boolean recordFound = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.prediction_ranking_layout);

		Intent intent = getIntent();
		MatchId = intent.getExtras().getString("matchId");

		Log.d(TAG, "MatchId-1 = " + MatchId);
		
		// Records this page in the shared marker that onPause and onStop read before deciding
		// whether to go offline.
		GroupTab.getInstance().setWhichPage("predictionranking");

		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#f4f4f4")));

		// Only the custom view is shown, so the back button is looked up inside the inflated
		// action bar layout below.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbarpredictionrakingbg);

		layoutActionBar = actionBar.getCustomView();
		actionBar.setIcon(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));

		ImageView btnBack = (ImageView) layoutActionBar
				.findViewById(R.id.btn_back);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Finishing the activity leads to onPause and onStop, which run the offline check.
				PredictionRanking.this.finish();
			}
		});

		// The id is read before MyTask starts and, since onResume always follows onCreate, before
		// GoOnlineTask runs.
		try {
			DatabaseManagement dbEntry = new DatabaseManagement(this);
			dbEntry.open();

			UserID = dbEntry.GetUserID();

		} catch (Exception Ex) {
			Ex.printStackTrace();
		}

		// The ranking is fetched once per creation; onResume does not repeat it.
		new MyTask().execute();

		// Ads banner
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Set again on every resume, so the marker names this page whenever onPause next reads it
		// unless another page changes it first.
		GroupTab.getInstance().setWhichPage("predictionranking");
		
		// Posts setting 1 each time the activity comes to the foreground.
		new GoOnlineTask().execute();
	}

	@Override
	public void onStop() {
		GroupTab t = GroupTab.getInstance();

		Log.d(TAG, "t.getWhichPage().toString()-1 = "
				+ t.getWhichPage());
		Log.d(TAG, "t.getBackButtonClicked()-1 = " + t.getBackButtonClicked());

		// Posts setting 0 through GoOfflineTask only when the shared page marker differs from each
		// listed page literal.
		if (t.getWhichPage() != "groupchatfragment" && t.getWhichPage() != "newsfeedactivity" && t.getWhichPage() != "matcheslistactivity" && t.getWhichPage() != "predictionscore" &&  t.getWhichPage() != "predictionhistory") {
		
			new GoOfflineTask().execute();
			Log.d(TAG, "predictionranking is called2");
			
		} else {
			Log.d(TAG, "predictionranking is not called");
		}
		
		super.onStop();

	}
	
	public void onPause() {
    	GroupTab t = GroupTab.getInstance();

		Log.d(TAG, "t.getWhichPage().toString()-2 = "
				+ t.getWhichPage());
		Log.d(TAG, "t.getBackButtonClicked()-2 = " + t.getBackButtonClicked());

		// Same check as onStop, but the list also holds "predictionranking", the value onCreate
		// and onResume store.
		if (t.getWhichPage() != "groupchatfragment" && t.getWhichPage() != "newsfeedactivity" && t.getWhichPage() != "matcheslistactivity" && t.getWhichPage() != "predictionscore" &&  t.getWhichPage() != "predictionhistory" && t.getWhichPage() != "predictionranking") {
			
			new GoOfflineTask().execute();
			Log.d(TAG, "predictionranking is called2");
			
		} else {
			Log.d(TAG, "predictionranking is not called");
		}
    	
    	super.onPause();
    }

	/**
	 * Posts the onOffDefaultGroups action with setting 0 for UserID and records in statusChangedOK
	 * whether the reply's statusCode was "1".
	 */
	class GoOfflineTask extends AsyncTask<Void, Void, Void> {

		Boolean statusChangedOK = false;
		ProgressDialog pDialog;

		@Override
		protected Void doInBackground(Void... params) {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);

			nameValuePair.add(new BasicNameValuePair("userId", UserID));
			nameValuePair.add(new BasicNameValuePair("setting", "0"));
			nameValuePair
					.add(new BasicNameValuePair("action", "onOffDefaultGroups"));
			nameValuePair.add(new BasicNameValuePair("accessKey",
					getString(R.string.accesskey)));

			// Stays null if one of the caught request exceptions occurs; the parse below then
			// fails and statusChangedOK stays false.
			String response = null;
			try {
				response = new HttpHandler().getPostResponse(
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

				// Any statusCode other than "1" counts as failure; a missing statusCode throws
				// JSONException, which also leaves the flag at its initial false.
				if (!jsonObject.getString("statusCode").equals("1")) {
					statusChangedOK = false;
				} else if (jsonObject.getString("statusCode").equals("1")) {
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
	 * Mirrors GoOfflineTask and differs from it only in sending setting 1.
	 */
	class GoOnlineTask extends AsyncTask<Void, Void, Void> {

		Boolean statusChangedOK = false;
		ProgressDialog pDialog;

		@Override
		protected Void doInBackground(Void... params) {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);

			nameValuePair.add(new BasicNameValuePair("userId", UserID));
			nameValuePair.add(new BasicNameValuePair("setting", "1"));
			nameValuePair
					.add(new BasicNameValuePair("action", "onOffDefaultGroups"));
			nameValuePair.add(new BasicNameValuePair("accessKey",
					getString(R.string.accesskey)));

			String response = null;
			try {
				response = new HttpHandler().getPostResponse(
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
				} else if (jsonObject.getString("statusCode").equals("1")) {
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
	 * Fetches the ranking for MatchId while a progress dialog shows, copies the first matchDetails
	 * entry into string fields and each ranking entry into three parallel lists, then fills the
	 * layout on the UI thread.
	 */
	class MyTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pDialog;

		Context mContext;

		/**
		 * Values from the first matchDetails entry; each stays an empty string until parsed.
		 */
		String leagueTitle = "", matchTitle = "", TeamA = "", TeamB = "",
				colorTeamA = "", colorTeamB = "", matchStartDate = "";

		String ranking = "", predictScore = "", predictStatus = "",
				Percentage = "";

		/**
		 * Parallel lists: index i of each holds the score, status and percentage of the same
		 * predictionRanking entry, in response order.
		 */
		List<String> allPredictScore = new ArrayList<String>();
		List<String> allPredictStatus = new ArrayList<String>();
		List<String> allPredictPercentage = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			// Dialog creation is wrapped so that a failure here does not stop the fetch.
			try {
				pDialog = new ProgressDialog(PredictionRanking.this);
				pDialog.setTitle(getResources().getString(R.string.wait));
				pDialog.setMessage("Getting Prediction Ranking...");
				pDialog.show();
			} catch (Exception Ex) {
				Ex.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);

			nameValuePair.add(new BasicNameValuePair("matchId", MatchId));
			nameValuePair
					.add(new BasicNameValuePair("action", "getPredictionRanking"));
			nameValuePair.add(new BasicNameValuePair("accessKey",
					getString(R.string.accesskey)));

			// Null if the request throws; new JSONObject(null) then raises NullPointerException,
			// which is caught below and leaves recordFound false.
			String response = null;

			try {
				response = new HttpHandler().getPostResponse(
						getString(R.string.api_url), nameValuePair);
				Log.d("getPredictionRanking Resp.", response);
			} catch (ConnectTimeoutException e1) {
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

				Log.d(TAG, "statusCode = " + jsonObject.getString("statusCode"));

				// Only a statusCode of "1" is parsed; any other value leaves recordFound false and
				// the screen unfilled.
				if (jsonObject.getString("statusCode").equals("1")
						|| jsonObject.getString("statusCode") == "1") {

					JSONArray MatchDetailsList = jsonObject
							.getJSONArray("matchDetails");

					// Only the first matchDetails entry is read; an empty array throws
					// JSONException before recordFound is set.
					leagueTitle = MatchDetailsList.getJSONObject(0).getString(
							"leagueTitle");

					matchTitle = MatchDetailsList.getJSONObject(0).getString(
							"matchTitle");

					TeamA = MatchDetailsList.getJSONObject(0).getString("TeamA");

					TeamB = MatchDetailsList.getJSONObject(0).getString("TeamB");

					colorTeamA = MatchDetailsList.getJSONObject(0).getString(
							"colorTeamA");
					colorTeamB = MatchDetailsList.getJSONObject(0).getString(
							"colorTeamB");

					matchStartDate = MatchDetailsList.getJSONObject(0)
							.getString("matchStartDate");

					Log.d(TAG, "leagueTitle = " + leagueTitle);
					Log.d(TAG, "matchTitle = " + matchTitle);
					Log.d(TAG, "TeamA = " + TeamA);
					Log.d(TAG, "TeamB = " + TeamB);
					Log.d(TAG, "colorTeamA = " + colorTeamA);
					Log.d(TAG, "colorTeamB = " + colorTeamB);
					Log.d(TAG, "matchStartDate = " + matchStartDate);

					JSONArray PredictionRankingList = jsonObject
							.getJSONArray("predictionRanking");

					// A failing entry ends the loop through the catch and skips recordFound, so
					// partly read lists are never shown.
					for (int i = 0; i < PredictionRankingList.length(); i++) {

						ranking = PredictionRankingList.getJSONObject(i)
								.getString("ranking");
						predictScore = PredictionRankingList.getJSONObject(i)
								.getString("predictScore");
						predictStatus = PredictionRankingList.getJSONObject(i)
								.getString("predictStatus");
						Percentage = PredictionRankingList.getJSONObject(i)
								.getString("Percentage");

						Log.d(TAG, "ranking = " + ranking);
						Log.d(TAG, "predictScore = " + predictScore);
						Log.d(TAG, "predictStatus = " + predictStatus);
						Log.d(TAG, "Percentage = " + Percentage);

						// The three adds follow all four reads, so an entry that throws adds to
						// none of the lists and they keep equal lengths.
						allPredictScore.add(predictScore);
						allPredictStatus.add(predictStatus);
						allPredictPercentage.add(Percentage);
					}

					// Reached only when every matchDetails field and every ranking entry was read.
					recordFound = true;

				}
			} catch (JSONException e) {
				e.printStackTrace();

			} catch (NullPointerException e) {

			} catch (Exception e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Dismiss the progress dialog
			if (Utilities.isShowing(pDialog)) {
				pDialog.dismiss();
			}

			if (recordFound) {

				RelativeLayout rlPredictionRanking = (RelativeLayout) findViewById(R.id.rlPredictionRanking);
				ScrollView svRankingContent = (ScrollView) findViewById(R.id.svRankingContent);
				TextView tvLeagueName = (TextView) findViewById(R.id.tvLeagueName);
				Button btnTeamA = (Button) findViewById(R.id.btnTeamA);
				Button btnTeamB = (Button) findViewById(R.id.btnTeamB);
				TextView tvMatchDatetime = (TextView) findViewById(R.id.tvMatchDatetime);

				TextView colPrediction1 = (TextView) findViewById(R.id.colPrediction1);
				TextView colPrediction2 = (TextView) findViewById(R.id.colPrediction2);
				TextView colPrediction3 = (TextView) findViewById(R.id.colPrediction3);
				TextView colPrediction4 = (TextView) findViewById(R.id.colPrediction4);
				TextView colPrediction5 = (TextView) findViewById(R.id.colPrediction5);

				TextView colPercentage1 = (TextView) findViewById(R.id.colPercentage1);
				TextView colPercentage2 = (TextView) findViewById(R.id.colPercentage2);
				TextView colPercentage3 = (TextView) findViewById(R.id.colPercentage3);
				TextView colPercentage4 = (TextView) findViewById(R.id.colPercentage4);
				TextView colPercentage5 = (TextView) findViewById(R.id.colPercentage5);

				ImageView ivTrophy1 = (ImageView) findViewById(R.id.ivTrophy1);
				ImageView ivTrophy2 = (ImageView) findViewById(R.id.ivTrophy2);
				ImageView ivTrophy3 = (ImageView) findViewById(R.id.ivTrophy3);
				ImageView ivTrophy4 = (ImageView) findViewById(R.id.ivTrophy4);
				ImageView ivTrophy5 = (ImageView) findViewById(R.id.ivTrophy5);

				// The ranking content becomes visible only on success.
				svRankingContent.setVisibility(View.VISIBLE);

				tvLeagueName.setText(leagueTitle);
				btnTeamA.setText(TeamA);
				// A blank color keeps the layout's background; a non-blank one is handed to
				// Color.parseColor.
				if (colorTeamA.trim().length() > 0) {
					btnTeamA.setBackgroundColor(Color.parseColor(colorTeamA));
				}
				btnTeamB.setText(TeamB);
				if (colorTeamB.trim().length() > 0) {
					btnTeamB.setBackgroundColor(Color.parseColor(colorTeamB));
				}

				// Base context used to obtain the DateTimeUtils instance.
				mContext = PredictionRanking.this.getBaseContext();

				DateTimeUtils dateTimeUtils = DateTimeUtils
						.getInstance(mContext);

				// matchStartDate is in seconds
				String matchDatetime_converted = dateTimeUtils.getDateTime(Long
						.parseLong(matchStartDate) * 1000L);
				tvMatchDatetime.setText(matchDatetime_converted);

				// Each of the five rows has its own try so a shorter list stops only the missing
				// rows: with three entries, get(3) throws in row four, rows four and five keep
				// their layout content, and rows one to three are filled.
				try {
					colPrediction1.setText(allPredictScore.get(0));
					Log.d(TAG, "satus-1 = " + allPredictStatus.get(0));
					// The trophy is set only when the status trims to "1"; otherwise the image
					// keeps what the layout gives it.
					if (allPredictStatus.get(0) != null && allPredictStatus.get(0).trim().equals("1")) {
						Log.d(TAG, "satus-1-1 = " + allPredictStatus.get(0));
						ivTrophy1.setImageResource(R.drawable.ic_trophy);
					}
					// The percentage is shown as received with a "%" suffix, e.g. "42" becomes
					// "42%".
					colPercentage1.setText(allPredictPercentage.get(0) + "%");
				} catch (Exception ex) {
				}

				try {
					colPrediction2.setText(allPredictScore.get(1));
					if (allPredictStatus.get(1) != null && allPredictStatus.get(1).trim().equals("1")) {
						Log.d(TAG, "satus-2-1 = " + allPredictStatus.get(0));
						ivTrophy2.setImageResource(R.drawable.ic_trophy);
					}
					colPercentage2.setText(allPredictPercentage.get(1) + "%");
				} catch (Exception ex) {
				}

				try {
					colPrediction3.setText(allPredictScore.get(2));
					Log.d(TAG, "satus-3 = " + allPredictStatus.get(2));
					if (allPredictStatus.get(2) != null && allPredictStatus.get(2).trim().equals("1")) {
						Log.d(TAG, "satus-3-1 = " + allPredictStatus.get(0));
						ivTrophy3.setImageResource(R.drawable.ic_trophy);
					}
					colPercentage3.setText(allPredictPercentage.get(2) + "%");
				} catch (Exception ex) {
				}

				try {
					colPrediction4.setText(allPredictScore.get(3));
					if (allPredictStatus.get(3) != null && allPredictStatus.get(3).trim().equals("1")) {
						Log.d(TAG, "satus-4 = " + allPredictStatus.get(3));
						ivTrophy4.setImageResource(R.drawable.ic_trophy);
					}
					colPercentage4.setText(allPredictPercentage.get(3) + "%");
				} catch (Exception ex) {
				}

				try {
					colPrediction5.setText(allPredictScore.get(4));
					if (allPredictStatus.get(4) != null && allPredictStatus.get(4).trim().equals("1")) {
						Log.d(TAG, "satus-5 = " + allPredictStatus.get(4));
						ivTrophy5.setImageResource(R.drawable.ic_trophy);
					}
					colPercentage5.setText(allPredictPercentage.get(4) + "%");
				} catch (Exception ex) {
				}

			}

			super.onPostExecute(result);
		}
	}

}
