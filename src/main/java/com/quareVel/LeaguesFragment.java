/*
 * Shows a screen of league tiles that open match lists or a winners popup, and on every resume
 * syncs the user's coin points and the winners list with a remote API through background tasks.
 * The UserID field, read from the local database, is the shared state. The string "0" there starts
 * AutoRegistrationTask, which stores a new ID and then fetches points. Otherwise, cached points
 * are shown at once and refreshed quietly, or fetched behind a progress dialog when none are
 * cached. All network work goes through getCliquePointsFromServerActivity and
 * getWinnersListFromServerActivity, which run on AsyncTask background threads and write their
 * results into the local database.
 */
package com.quareVel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.quareVel.system.DatabaseManagement;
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

public class LeaguesFragment extends SherlockFragment implements View.OnClickListener{
	
	private RelativeLayout rl_Italia, rl_Inggris, rl_Winners, rl_Champion, rl_Others, rl_Spanyol, rl_Indonesia ;

	private Button btn_tebak_skrg;
	/**
	 * Local user ID read from the database; the value "0" marks a device with no account yet, and
	 * after registration it is sent as userId in every request.
	 */
	private String UserID;
	private Thread thread;
	private String TAG = "LeaguesFragment";
	/**
	 * registerSuccess is set true inside AutoRegistrationTask only after the server answers with
	 * status 1, and its onPostExecute reads it to decide whether to show the points bar.
	 */
	private Boolean registerSuccess = false, registerFlag = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without attaching; onActivityCreated then finds the tiles through
		// the activity, which works only once this layout is part of it.
		return inflater.inflate(R.layout.leagues_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		 		
		// Database failures here are only printed, so the tile listeners below are still bound
		// even when no user ID could be read.
		try{
			DatabaseManagement dbEntry = new DatabaseManagement(getActivity());	
			dbEntry.open();
			UserID = dbEntry.GetUserID();
			
		}catch(Exception Ex){
			Ex.printStackTrace();
		}
		
		// Lookups go through the activity's view tree rather than the inflated root, so they rely
		// on the layout from onCreateView being attached by this point.
		rl_Italia = (RelativeLayout) getSherlockActivity().findViewById(R.id.rl_Italia);
		rl_Inggris = (RelativeLayout) getSherlockActivity().findViewById(R.id.rl_Inggris);
		rl_Winners = (RelativeLayout) getSherlockActivity().findViewById(R.id.rl_Winners);
		rl_Champion = (RelativeLayout) getSherlockActivity().findViewById(R.id.rl_Champion);
		rl_Others = (RelativeLayout) getSherlockActivity().findViewById(R.id.rl_Others);
		rl_Spanyol = (RelativeLayout) getSherlockActivity().findViewById(R.id.rl_Spanyol);
		rl_Indonesia = (RelativeLayout) getSherlockActivity().findViewById(R.id.rl_Indonesia);
		
		// Each league tile opens MatchesListActivity with its own leagueID string extra; only the
		// Winners tile opens PopupWinnersActivity, and it passes no extra.
		rl_Italia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(getActivity(), MatchesListActivity.class);
				i.putExtra("leagueID", "3");
				
				startActivity(i);
			}
		});
		
		rl_Inggris.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Intent i = new Intent(getActivity(), MatchesListActivity.class);
				i.putExtra("leagueID", "1");
			
				startActivity(i);
			}
		});
		
		rl_Winners.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Intent i = new Intent(getActivity(), PopupWinnersActivity.class);
					
				startActivity(i);
			}
		});
		
		rl_Champion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Intent i = new Intent(getActivity(), MatchesListActivity.class);
				i.putExtra("leagueID", "5");
					
				startActivity(i);
			}
		});
		
		rl_Others.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Intent i = new Intent(getActivity(), MatchesListActivity.class);
				i.putExtra("leagueID", "6");
					
				startActivity(i);
			}
		});
		
		rl_Spanyol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Intent i = new Intent(getActivity(), MatchesListActivity.class);
				i.putExtra("leagueID", "2");
					
				startActivity(i);
			}
		});
		
		rl_Indonesia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Intent i = new Intent(getActivity(), MatchesListActivity.class);
				i.putExtra("leagueID", "4");
					
				startActivity(i);
			}
		});

	}
	
	@Override
	public void onResume() {	
		super.onResume();
		
		// The ID and cached points are read again on each resume, so an account created by an
		// earlier AutoRegistrationTask is picked up here.
		DatabaseManagement dbEntry = new DatabaseManagement(getActivity());	
		dbEntry.open();
		UserID = dbEntry.GetUserID();
		String points_app = dbEntry.getCliquePoints();
		
		Log.d(TAG,"20160118-02UserID = "+UserID);
		Log.d(TAG,"20160118-03points_app = "+points_app);
		
		// Without an account, registration runs first and fetches the points itself, so neither
		// points task starts in this branch.
		if(UserID.equals("0")){
			new AutoRegistrationTask().execute();			
		}else{
			// Cached points are put in the bar at once so it is not empty while the quiet refresh
			// below compares them with the server.
			if(!points_app.equals(null) && !points_app.equals("")){
				
				try{
					// Failures of the bar lookup are swallowed so the refresh below still starts.
					TextView cliquePointsBar = (TextView) getActivity().findViewById(R.id.tvCliquePoints);
					cliquePointsBar.setVisibility(View.VISIBLE);
					cliquePointsBar.setText(points_app);
				}catch(Exception Ex){
					
				}
				//getCliquePointsFromServerActivity() and refresh tvCliquePoints without loading bar 
				new getCliquePointsFromServer_Silently().execute();
			}else{
				//getCliquePointsFromServerActivity() and refresh tvCliquePoints + showing loadingBar 
				new getCliquePointsFromServer().execute();
			}
		}
		
		//silently get winners list from server on every resume
		new getWinnersListFromServerActivity_Silently().execute();
	}
	
	/**
	 * Required by View.OnClickListener; the tiles use their own anonymous listeners instead.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * Runs on a background thread, called from the points tasks and from registration. Returns the
	 * server's cliquePoints string, or "" if the status is not "1" or the call fails before the
	 * points are read. The local store is only seeded when it holds no value; replacing an
	 * existing value is left to the quiet task. Example: a reply of statusCode "1", cliquePoints
	 * "120", requestGCMID "0" with an empty cache stores 120 and returns "120".
	 */
	private String getCliquePointsFromServerActivity(){
		String points_server = "";
		
		try{
			DatabaseManagement dbEntry = new DatabaseManagement(getActivity());	
			dbEntry.open();
			dbEntry.getRegID();
			
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
			
			nameValuePair.add(new BasicNameValuePair("userId", UserID));
			nameValuePair.add(new BasicNameValuePair("action", "getCliquePoints"));
			nameValuePair.add(new BasicNameValuePair("accessKey",getString(R.string.accesskey)));

			// the access key (last entry) is left out of the log
			Log.d("nameValuePair", "nameValuePair = " + nameValuePair.subList(0, nameValuePair.size() - 1));
			
			HttpHandler nhttpHandler = new HttpHandler();
			String response = nhttpHandler.getPostResponse(getString(R.string.api_url),nameValuePair);
			
			// A reply containing "System.err" counts as a failed call and is retried once; the
			// second reply is used whatever it holds.
			if(response.contains("System.err")){
				response = new HttpHandler().getPostResponse(getString(R.string.api_url),nameValuePair);
			}
			
			Log.d("getCliquePoints resp. ", response);

			String points_app = dbEntry.getCliquePoints();					
			
			JSONObject jsonObject = new JSONObject(response);			
			if(jsonObject.getString("statusCode").equals("1")){
				
				// points_server is set before the parse below, so a non-numeric value is still
				// returned even though the insert then fails and is only printed.
				points_server = jsonObject.getString("cliquePoints");
				
				if((points_app.equals("")) || (points_app == null) ){
					
					dbEntry.insertIntoCliquePoints(Integer.parseInt(points_server));
				}
				
				// When the server asks for the push registration ID, it is uploaded synchronously
				// on this thread before the points are returned.
				if(jsonObject.getString("requestGCMID").equals("1") || 
						jsonObject.getString("requestGCMID").equals("true")){
					updateDeviceIdToServerActivity();
				}
			}
			
		}catch (ConnectTimeoutException e)
		{
			e.printStackTrace();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}catch(Exception Ex){
			Ex.printStackTrace();
		}		
		
		return points_server;
	}

	/**
	 * Fetches points without a dialog, then in onPostExecute replaces the cached value and updates
	 * the bar only when the server value is non-empty and differs. Example: cache "100", server
	 * "120" → row deleted, bar shows 120, 120 inserted, toast shown; server "100" or "" → nothing
	 * changes.
	 */
	class getCliquePointsFromServer_Silently extends AsyncTask<Void, Void, Integer>{
		ProgressDialog pDialog;
		String points_server = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			points_server = getCliquePointsFromServerActivity();
			return 0;
		}

		protected void onPostExecute(Integer result) {
			
			DatabaseManagement dbEntry = new DatabaseManagement(getActivity());	
			dbEntry.open();
			String points_app = dbEntry.getCliquePoints();					
			
			try{
			if (!points_server.equals("") && !points_server.equals(points_app)) 
			{
				// The old row is deleted before the insert below so the store keeps a single
				// points value.
				dbEntry.deleteFromCliquePoints();
											
				try{
					TextView cliquePointsBar = (TextView) getActivity().findViewById(R.id.tvCliquePoints);
					cliquePointsBar.setVisibility(View.VISIBLE);
					cliquePointsBar.setText(points_server);
					
					dbEntry.insertIntoCliquePoints(Integer.parseInt(points_server));
					
				}catch(Exception Ex){
					
				}
								
				// The toast is shown whenever the values differed, even if the bar update or the
				// insert above threw.
				Toast.makeText(getActivity(),"Your coin is updated.", Toast.LENGTH_LONG).show();
			}
			
			}catch(Exception Ex){
				
			}
			
			super.onPostExecute(result);
		}	
	
	}	
	
	/**
	 * Used when no points are cached: a progress dialog covers the fetch, then the bar shows the
	 * result, which is "" when the fetch failed. Storing the value happens inside
	 * getCliquePointsFromServerActivity.
	 */
	class getCliquePointsFromServer extends AsyncTask<Void, Void, Integer>{
		ProgressDialog pDialog;
		String points = null;
		
		@Override
		protected void onPreExecute() {
			// Guarded because getActivity() returns null once the fragment is detached, and the
			// dialog needs a context.
			try{
				pDialog = new ProgressDialog(getActivity());
				pDialog.setTitle(getResources().getString(R.string.wait));
				pDialog.setMessage("Loading Coins...");
				pDialog.show();
			}catch(Exception Ex){
				Ex.printStackTrace();
			}
				
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			points = getCliquePointsFromServerActivity();
			return 0;
		}

		protected void onPostExecute(Integer result) {
			
			// The dialog is dismissed before the bar is touched, so it closes even when the bar
			// lookup fails.
			if (Utilities.isShowing(pDialog)) {
				pDialog.dismiss();
			}
			
			try{
				TextView cliquePointsBar = (TextView) getActivity().findViewById(R.id.tvCliquePoints);
				cliquePointsBar.setVisibility(View.VISIBLE);
				cliquePointsBar.setText(points);
				
			}catch(NullPointerException NPEx){
				
			}
			
			super.onPostExecute(result);
		}	
	
	}			

	/**
	 * Runs on a background thread. The LASTUPDATEDDATE of the first cached winner row, or "0" when
	 * the table is empty, is sent as lastUpdatedDate. On status "1" the table is cleared and each
	 * returned winnerName is inserted with a 1-based position and the date that was sent. Example:
	 * two names returned → rows 1 and 2, both stamped with the old date.
	 */
	private void getWinnersListFromServerActivity(){
		DatabaseManagement dbEntry = new DatabaseManagement(getActivity());	
		dbEntry.open();
		
		String last_updated_date =null;
		
		Cursor winner_list = dbEntry.getAllFromWinnersList();

		if(winner_list.getCount()>0){
			winner_list.moveToFirst();
			last_updated_date = winner_list.getString(winner_list.getColumnIndex("LASTUPDATEDDATE"));
		}else{
			last_updated_date = "0";
		}
		// The cursor is closed before the network call, so it is not held open during a slow
		// request.
		winner_list.close();

				try {
					List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);

					nameValuePair.add(new BasicNameValuePair("userId", UserID));
					nameValuePair.add(new BasicNameValuePair("lastUpdatedDate", last_updated_date));
					nameValuePair.add(new BasicNameValuePair("action","getWinnersList"));
					nameValuePair.add(new BasicNameValuePair("accessKey",
							getString(R.string.accesskey)));

					// the access key (last entry) is left out of the log
					Log.d(TAG, "nameValuePair feed=" + nameValuePair.subList(0, nameValuePair.size() - 1));

					HttpHandler nhttpHandler = new HttpHandler();
					String response = nhttpHandler.getPostResponse(
							getString(R.string.api_url), nameValuePair);
					Log.d(TAG, "getWinnersList response = " + response);

					if (response.contains("System.err")) {
						response = new HttpHandler().getPostResponse(
								getString(R.string.api_url), nameValuePair);
					}

					JSONObject jsonObject = new JSONObject(response);

					if ((jsonObject.getString("statusCode").equals("1") || (jsonObject
							.getString("statusCode") == "1"))) {

						
						// The table is cleared only after a status "1" reply, so a failed or
						// rejected call keeps the old list; an empty winnersList leaves it empty.
						dbEntry.deleteAllFromWinnersList();

						JSONArray jArray = jsonObject.getJSONArray("winnersList");

						for (int i = 0; i < jArray.length(); i++) {
							
							String winner_name = jArray.getJSONObject(i).getString("winnerName");
							
							Log.d(TAG, "winner_name = " + winner_name );
							
							dbEntry.insertIntoWinnersList(i+1, winner_name, last_updated_date);
						}						
					}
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
				} catch (Exception Ex) {
					Ex.printStackTrace();
				}
	}	

	/**
	 * Runs the winners sync off the UI thread; nothing is shown before or after it.
	 */
	class getWinnersListFromServerActivity_Silently extends AsyncTask<Void, Void, Integer>{
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			getWinnersListFromServerActivity();

			return 0;
		}

		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);
		}	

	}	
	
	/**
	 * Registers this device for a new user ID behind a non-cancelable dialog. In the background it
	 * waits five seconds, posts the stored push registration ID with app details, stores the
	 * returned userId and a user name built from it, then fetches points. onPostExecute shows the
	 * points and a ready toast only when registration succeeded and the fragment is still
	 * attached.
	 */
	class AutoRegistrationTask extends AsyncTask<Void, Void, Void>{
		ProgressDialog pDialog;
		String points_server = "";
		
		@Override
		protected void onPreExecute() {
			
			try{
				pDialog = new ProgressDialog(getActivity());
				pDialog.setTitle(getResources().getString(R.string.wait));
				pDialog.setMessage("It takes some time to loading to your journey...");
				pDialog.show();
				pDialog.setCancelable(false);
			}catch(Exception Ex){
				Ex.printStackTrace();
			}
				
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
		      try {
					
					// A fixed five-second wait comes before the registration ID is read from the
					// database; an interrupt only shortens it.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			// The screen may have been left or turned meanwhile; its new fragment registers then.
			if (!isAdded())
				return null;
			
			String response = null;
		
			DatabaseManagement dbEntry = new DatabaseManagement(getActivity());			
			dbEntry.open();			
			String regid = dbEntry.getRegID();

			Log.d(TAG, "dbEntry.getRegID = " + regid);

			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);

			nameValuePair.add(new BasicNameValuePair("deviceId", regid));
			nameValuePair.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePair.add(new BasicNameValuePair("appType", "scchat"));
			nameValuePair.add(new BasicNameValuePair("appId", getString(R.string.appId)));
			nameValuePair.add(new BasicNameValuePair("action", "autoRegistration"));
			nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));
			
			// A network failure leaves response null, which makes the parse below fail; every
			// failure there is caught, so the task ends without registering.
			try {						
				HttpHandler nhttpHandler = new HttpHandler();
				response = nhttpHandler.getPostResponse(getString(R.string.api_url),nameValuePair);
				Log.d(TAG, "autoRegistration response = " + response);				
								
			} catch (ConnectTimeoutException e) {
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

				Log.d(TAG,"statusCode = " + jsonObject.getString("statusCode"));
				
				if (jsonObject.getString("statusCode").equals("1")|| (jsonObject.getString("statusCode") == "1")) {
					Log.d(TAG,"statusCode = 1, uid = " + jsonObject.getString("userId"));
													
					// The database is opened again before the ID and user name are written.
					dbEntry.open();
					dbEntry.updateUserID(jsonObject.getString("userId"));
					// UserID is read back from the database after the update, and it must be set
					// before the points fetch below, which sends it as userId. Example: a returned
					// userId of 42 gives the name user@42.
					UserID = dbEntry.GetUserID();
					dbEntry.updateUserName(UserID, "user@"+UserID);
					//getCliquePointsFromServerActivity
					points_server = getCliquePointsFromServerActivity(); 
					
 					// Set only after the points fetch returns, so onPostExecute can show the
 					// fetched value.
 					registerSuccess =true;													
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(NullPointerException NPEx){		
					
			}catch(Exception Ex){
				
			}
			
			return null;			
		}
		

		protected void onPostExecute(Void result) {
			
			if (Utilities.isShowing(pDialog)) {
				pDialog.dismiss();
			}	
			
			// isAdded is checked because the five-second wait and the request can outlast the
			// screen, and getActivity() is null once it is gone.
			if(registerSuccess && isAdded()){
				TextView cliquePointsBar = (TextView) getActivity().findViewById(R.id.tvCliquePoints);
				cliquePointsBar.setVisibility(View.VISIBLE);
				cliquePointsBar.setText(points_server);
				Toast.makeText(getActivity(),"SC Chat is now ready.", Toast.LENGTH_LONG).show();
			}
		
			super.onPostExecute(result);
		}
	}

	/**
	 * Called from the points fetch on its background thread when the server asks for it. Posts the
	 * stored registration ID with the user ID as editDeviceid, skips the call when that ID is
	 * empty, and retries once on a "System.err" reply; the reply is otherwise ignored.
	 */
	private void updateDeviceIdToServerActivity(){
		try{
			DatabaseManagement dbEntry = new DatabaseManagement(getActivity());	
			dbEntry.open();
			String deviceID = dbEntry.getRegID();

			if (!deviceID.equals("") && deviceID.length() != 0) {

				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
				nameValuePair.add(new BasicNameValuePair("userId", UserID));
				nameValuePair.add(new BasicNameValuePair("deviceId", deviceID));
				nameValuePair.add(new BasicNameValuePair("action", "editDeviceid"));
				nameValuePair.add(new BasicNameValuePair("accessKey",getString(R.string.accesskey)));

				// the access key (last entry) is left out of the log
				Log.d(TAG, "nameValuePair editDeviceid=" + nameValuePair.subList(0, nameValuePair.size() - 1));
				HttpHandler nhttpHandler = new HttpHandler();
				String response = nhttpHandler.getPostResponse(getString(R.string.api_url),nameValuePair);

				if(response.contains("System.err")){
					new HttpHandler().getPostResponse(getString(R.string.api_url),nameValuePair);
				}	
			}
		}catch (ConnectTimeoutException e)
		{
			e.printStackTrace();
		} catch (ParseException e)
		{
			e.printStackTrace();
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}catch (Exception Ex)
		{
			Ex.printStackTrace();
		}
	}		
	
}
