/*
 * Shows the user's clique point count in the host activity's tvCliquePoints view, drawing on a
 * local database cache and the server. onActivityCreated reads the user id from the database, and
 * onResume chooses the path: with an empty cache it fetches from the server behind a progress
 * dialog; otherwise it shows the cached value at once and refreshes in the background. Both tasks
 * call getCliquePointsFromServerActivity off the UI thread. The silent task then replaces the
 * cache and the display whenever the server value differs.
 */
package com.quareVel;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import org.json.JSONObject;

public class CliquePointsFragment extends SherlockFragment implements View.OnClickListener{
    
    private Button btn_tebak_skrg;
    private TextView tv_Italia;
    private String UserID;
    private Thread thread;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState)
    {
        // Only inflates the layout; no views are bound here.
        return inflater.inflate(R.layout.leagues_layout, group, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        DatabaseManagement dbEntry = null;
        try
        {
            // The user id used in every server request is loaded here. If the database call
            // throws, the trace is printed and UserID stays null.
            dbEntry = new DatabaseManagement(getActivity());
            dbEntry.open();
            UserID = dbEntry.GetUserID();
        }
        catch(Exception Ex)
        {
            Ex.printStackTrace();
        }
    }
    
    @Override
	public void onResume() {
		String points_app = null;

		super.onResume();
		DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
		dbEntry.open();
		points_app = dbEntry.getCliquePoints();
		// A null or empty cache means no points are stored yet, so the visible fetch with a
		// progress dialog is used.
		if (points_app == null || points_app.equals("")) {

			new getCliquePointsFromServer().execute();

		} else {
			try {
				// The points view belongs to the activity's layout, not the fragment's; any
				// failure to find or set it is ignored.
				TextView cliquePointsBar = (TextView) getActivity().findViewById(R.id.tvCliquePoints);
				cliquePointsBar.setVisibility(View.VISIBLE);
				cliquePointsBar.setText(points_app);
			} catch (Exception Ex) {
			}

			new getCliquePointsFromServer_Silently().execute();

		}

	}

    @Override
    public void onClick(View view)
    {
    }
    
    /**
     * Posts userId, action and accessKey to the API and returns the cliquePoints string, or "" if
     * any step fails.
     */
    private String getCliquePointsFromServerActivity() {
		String response = null;
		String points_server = "";
		String points_app = null;

		try {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
			nameValuePair.add(new BasicNameValuePair("userId", UserID));
			nameValuePair.add(new BasicNameValuePair("action", "getCliquePoints"));
			nameValuePair.add(new BasicNameValuePair("accessKey", getString(R.string.accesskey)));

			// the access key is left out of the log
			Log.d("nameValuePair", "nameValuePair feed=" + nameValuePair.subList(0, 2));

			HttpHandler ht = new HttpHandler();
			response = ht.getPostResponse(getString(R.string.api_url), nameValuePair);

			// A response containing "System.err" triggers a single retry, and the second response
			// is used whatever it holds.
			if (response.contains("System.err")) {

				response = new HttpHandler().getPostResponse(getString(R.string.api_url), nameValuePair);

			}

			Log.d("getCliquePoints resp. ", response);

			DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
			dbEntry.open();
			points_app = dbEntry.getCliquePoints();

			JSONObject jObject = new JSONObject(response);
			String statusResponse = jObject.getString("statusCode");

			// Only statusCode "1" yields points; any other status leaves the result as "".
			if (statusResponse.equals("1")) {
				points_server = jObject.getString("cliquePoints");
				// The cache is written here only when it is empty; replacing an existing value is
				// left to the silent task.
				if (points_app == null || points_app.equals("")) {
					// points_server is already set before this parse, so a non-numeric value is
					// still returned even though the insert is skipped by the catch below.
					dbEntry.insertIntoCliquePoints(Integer.parseInt(points_server));
				}
			}

		} catch (ConnectTimeoutException Ex) {
			Ex.printStackTrace();
		} catch (ParseException Ex) {
			Ex.printStackTrace();
		} catch (ClientProtocolException Ex) {
			Ex.printStackTrace();
		} catch (UnsupportedEncodingException Ex) {
			Ex.printStackTrace();
		} catch (IOException Ex) {
			Ex.printStackTrace();
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
		return points_server;

	}
    
    
    class getCliquePointsFromServer extends AsyncTask<Void, Void, Integer> {
		ProgressDialog pDialog;
		String points = null;

		@Override
		protected void onPreExecute() {
			try {
				// Building the dialog can throw if the fragment has no activity; that is caught
				// and the fetch still runs.
				pDialog = new ProgressDialog(getActivity());
				pDialog.setTitle(getResources().getString(R.string.wait));
				pDialog.setMessage("Loading Coins...");
				pDialog.show();
			} catch (Exception Ex) {
				Ex.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... v) {

			// Runs on the background thread; the result is kept in the field for onPostExecute.
			points = getCliquePointsFromServerActivity();
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (Utilities.isShowing(pDialog))
				pDialog.dismiss();

			try {
				TextView cliquePointsBar = (TextView) getActivity().findViewById(R.id.tvCliquePoints);
				cliquePointsBar.setVisibility(View.VISIBLE);
				// An empty result from a failed request shows as blank text.
				cliquePointsBar.setText(points);
			} catch (NullPointerException ex) {
			}

			super.onPostExecute(result);

		}

	}
    
    /**
     * Background refresh used when a cached value is already on screen; it shows no dialog.
     */
    class getCliquePointsFromServer_Silently extends AsyncTask<Void, Void, Integer> {
		String points_app;
		String points_server = null;
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			points_server = getCliquePointsFromServerActivity();
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// The cache is read again on the UI thread after the fetch, so the comparison uses its
			// current value.
			DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
			dbEntry.open();
			points_app = dbEntry.getCliquePoints();
			try {
				// an empty result means the server could not be read
				if (!points_server.equals("") && !points_server.equals(points_app)) {
					// The old row is deleted before the new value is shown and inserted. For
					// example, cache "120" and server "150" delete 120, display 150 and store 150;
					// if both are "150", nothing changes.
					dbEntry.deleteFromCliquePoints();
					try {
						TextView cliquePointsBar = (TextView) getActivity().findViewById(R.id.tvCliquePoints);
						cliquePointsBar.setVisibility(View.VISIBLE);
						cliquePointsBar.setText(points_server);
						dbEntry.insertIntoCliquePoints(Integer.parseInt(points_server));
					} catch (Exception ex) {
					}
					// The toast appears even if the inner block failed to update the view or the
					// cache.
					Toast.makeText(getActivity(), "Your coin is updated.", Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
			}

			super.onPostExecute(result);

		}
	}
    
}
