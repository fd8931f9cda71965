/*
 * Runs the coin purchase screen: it loads five product titles from the app's server, starts a
 * Google Play in-app billing purchase when one of the five buy buttons is tapped, and reports each
 * purchase step to the same server. A buy click first registers the payment on the server through
 * SetPaymentDetailsToServer, which stores the returned PaymentID. When the billing flow returns,
 * the purchase listener sends status 2, consumes the item and sends status 3 through
 * UpdatePaymentDetailsToServer. It then re-reads the user's clique points from the server and
 * copies them into the local database. SELECTED_SKU, PaymentID, OrderNumber, Status and UserID are
 * shared fields written and read by these callbacks and background tasks.
 */
package com.quareVel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.quareVel.inappbilling.util.IabHelper;
import com.quareVel.inappbilling.util.IabResult;
import com.quareVel.inappbilling.util.Inventory;
import com.quareVel.inappbilling.util.Purchase;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseCoinsActivity extends SherlockActivity{

	private static final String TAG = "InAppPurchaseCoinsAct";
	
	/**
	 * Play product ids, one per buy button; the purchase listener compares purchase.getSku()
	 * against exactly these five strings.
	 */
	static final String SKU_COIN_TYPE_1 = "coins_purchase_type_1";
	static final String SKU_COIN_TYPE_2 = "coins_purchase_type_2";
	static final String SKU_COIN_TYPE_3 = "coins_purchase_type_3";
	static final String SKU_COIN_TYPE_4 = "coins_purchase_type_4";
	static final String SKU_COIN_TYPE_5 = "coins_purchase_type_5";
	
	/**
	 * Holds the SKU of the most recent buy click only, so the payment tasks and the consume step
	 * all act on that last choice.
	 */
	private String SELECTED_SKU;
	private ActionBar actionBar;
	private View layoutActionBar;
	
	/**
	 * UserID comes from the local database in onCreate, PaymentID from the server's
	 * setPaymentDetails or updatePaymentDetails replies, and OrderNumber from the finished
	 * Purchase.
	 */
	private String UserID;
	private String PaymentID;
	private String OrderNumber;
	private int Status;	// 2: purchased, 3: consumed
	
	/**
	 * Created in onCreate and set to null in onDestroy.
	 */
	IabHelper mHelper;
	ArrayList<InAppProductDetails> inAppProductDetailsList = new ArrayList<InAppProductDetails>();
	/**
	 * Only the product-details task writes these two fields; the other methods declare locals of
	 * the same names that hide them.
	 */
	List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
	String response = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_app_purchase_coins_layout);
        
        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
        
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbarinapppurchasecoins);
        
        layoutActionBar = actionBar.getCustomView();
        
        // Runs on a background thread; its onPostExecute fills the five title views once the reply
        // is parsed.
        new MyTaskGetInAppProductsDetails().execute();
        
        // Implement Onclick
        ImageView btnBack = (ImageView) layoutActionBar.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // Setup finishes asynchronously, and its result is only logged.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                } else {
                    Log.d(TAG, "In-app Billing is set up OK");
                    mHelper.enableDebugLogging(true, TAG);
                }
            }
        });
        
    	// If the database read throws, UserID stays null and is sent as the userId parameter of
    	// every later request.
    	try {
			DatabaseManagement dbEntry = new DatabaseManagement(
					InAppPurchaseCoinsActivity.this);
			dbEntry.open();
			UserID = dbEntry.GetUserID();
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
    }
    
    /**
     * IabHelper matches the request code given to launchPurchaseFlow and, when it handles the
     * result, calls mPurchaseFinishedListener; other results go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Releases the billing helper; the null check allows for a helper that was never assigned.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
    
    @Override
	public void onResume() {
		super.onResume();

		// Check Clique Points in local database if available & setup it
		DatabaseManagement dbEntry = new DatabaseManagement(
				InAppPurchaseCoinsActivity.this);
		// Shows the locally stored points at once, so the bar is filled before the server answer
		// arrives.
		dbEntry.open();
		String points_app = dbEntry.getCliquePoints();
		try {
			TextView tvCliquePointsBar = (TextView) findViewById(R.id.tvCliquePoints);
			tvCliquePointsBar.setVisibility(View.VISIBLE);
			
			tvCliquePointsBar.setText(points_app);
		} catch (Exception ex) {
		}

		// Compares the server value with the local one and replaces the local value only when they
		// differ.
		new getCliquePointsFromServer_Silently().execute();
	}
 
	/**
	 * All five buy handlers share this order: launch the Play flow with request code 10001, record
	 * the SKU, then register a payment row on the server.
	 */
	public void buyCoin1Click(View ui) {
    	Log.d(TAG, "buyCoin1Click Clicked");
    	
    	mHelper.launchPurchaseFlow(this, SKU_COIN_TYPE_1, 10001, mPurchaseFinishedListener, "");
    	// Set before the task starts, so its background request sends this SKU as productId.
    	SELECTED_SKU = SKU_COIN_TYPE_1;
    	new SetPaymentDetailsToServer().execute();
    	Log.d(TAG, "buyCoin1Click End");
    }
    
	public void buyCoin2Click(View ui) {
    	Log.d(TAG, "buyCoin2Click Clicked");
    	
    	mHelper.launchPurchaseFlow(this, SKU_COIN_TYPE_2, 10001, mPurchaseFinishedListener, "");
    	SELECTED_SKU = SKU_COIN_TYPE_2;
    	new SetPaymentDetailsToServer().execute();
    	Log.d(TAG, "buyCoin2Click End");
    }
    
	public void buyCoin3Click(View ui) {
    	Log.d(TAG, "buyCoin3Click Clicked");
    	
    	mHelper.launchPurchaseFlow(this, SKU_COIN_TYPE_3, 10001, mPurchaseFinishedListener, "");
    	SELECTED_SKU = SKU_COIN_TYPE_3;
    	new SetPaymentDetailsToServer().execute();
    	Log.d(TAG, "buyCoin3Click End");
    }
    
	public void buyCoin4Click(View ui) {
    	Log.d(TAG, "buyCoin4Click Clicked");
    	
    	mHelper.launchPurchaseFlow(this, SKU_COIN_TYPE_4, 10001, mPurchaseFinishedListener, "");
    	SELECTED_SKU = SKU_COIN_TYPE_4;
    	new SetPaymentDetailsToServer().execute();
    	Log.d(TAG, "buyCoin4Click End");
    }
    
	public void buyCoin5Click(View ui) {
    	Log.d(TAG, "buyCoin5Click Clicked");
    	
    	mHelper.launchPurchaseFlow(this, SKU_COIN_TYPE_5, 10001, mPurchaseFinishedListener, "");
    	SELECTED_SKU = SKU_COIN_TYPE_5;
    	new SetPaymentDetailsToServer().execute();
    	Log.d(TAG, "buyCoin5Click End");
    }
    
    /**
     * Called by IabHelper after the purchase flow; a failed or cancelled result returns early and
     * leaves the server row at the state the setPaymentDetails call left it in.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        	
            if (result.isFailure()) {
            	Log.d(TAG, "Error purchasing: " + result);
                return;
            }      
            
            // The five branches differ only in the SKU they match. For example, a purchase of
            // coins_purchase_type_3 stores its order id, sends status 2, then calls consumeItem,
            // which sends status 3.
            if( purchase.getSku().equals(SKU_COIN_TYPE_1)) {
            	Log.d(TAG, "SKU_COIN_TYPE_1");
            	OrderNumber = purchase.getOrderId();
            	// Must be set before the task is constructed, because UpdatePaymentDetailsToServer
            	// copies Status at construction.
            	Status = 2;
            	new UpdatePaymentDetailsToServer().execute();
            	consumeItem();
            	Log.d(TAG, "Consumed: " + result);
            }
            else if( purchase.getSku().equals(SKU_COIN_TYPE_2)) {
            	Log.d(TAG, "SKU_COIN_TYPE_2");
            	OrderNumber = purchase.getOrderId();
            	Status = 2;
            	new UpdatePaymentDetailsToServer().execute();
            	consumeItem();
            	Log.d(TAG, "Consumed: " + result);
            }
            else if( purchase.getSku().equals(SKU_COIN_TYPE_3)) {
            	Log.d(TAG, "SKU_COIN_TYPE_3");
            	OrderNumber = purchase.getOrderId();
            	Status = 2;
            	new UpdatePaymentDetailsToServer().execute();
            	consumeItem();
            	Log.d(TAG, "Consumed: " + result);
            }
            else if( purchase.getSku().equals(SKU_COIN_TYPE_4)) {
            	Log.d(TAG, "SKU_COIN_TYPE_4");
            	OrderNumber = purchase.getOrderId();
            	Status = 2;
            	new UpdatePaymentDetailsToServer().execute();
            	consumeItem();
            	Log.d(TAG, "Consumed: " + result);
            }
            else if( purchase.getSku().equals(SKU_COIN_TYPE_5)) {
            	Log.d(TAG, "SKU_COIN_TYPE_5");
            	OrderNumber = purchase.getOrderId();
            	Status = 2;
            	new UpdatePaymentDetailsToServer().execute();
            	consumeItem();
            	Log.d(TAG, "Consumed: " + result);
            }
            
            else Log.d(TAG, "Nothing happened: " + result);
       }
    };
    
    /**
     * Consumption runs in two steps: query the owned purchases, then consume the one for
     * SELECTED_SKU so it can be bought again.
     */
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, 
                Inventory inventory) {
        	
            if (result.isFailure()) {
                // Nothing to consume
            } else {
                Log.d(TAG, "Same Selected_SKU? : " + SELECTED_SKU);
                
                // Uses SELECTED_SKU as it is now, so a later buy click before this callback
                // changes which purchase is consumed.
                mHelper.consumeAsync(inventory.getPurchase(SELECTED_SKU), mConsumeFinishedListener);
            }
        }
         
        // Only logs the outcome; the server was already sent status 3 without waiting for this
        // result.
        IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                
            	if (result.isSuccess()) {
                    Log.d(TAG, "onConsumeFinished Success: " + result);
                } else {
                	Log.d(TAG, "onConsumeFinished Failed: " + result);
                }
            }
        };
    };
    
    /**
     * Starts the asynchronous inventory query, then at once reports status 3 and refreshes points,
     * so neither waits for the consume callback.
     */
    public void consumeItem() {
        mHelper.queryInventoryAsync(mReceivedInventoryListener);
        
        Status = 3;
        
        new UpdatePaymentDetailsToServer().execute();
        new getCliquePointsFromServer_Silently().execute();
    }

    /**
     * Runs on the calling thread and does blocking network and database work, so it is called only
     * from doInBackground.
     */
    private String getCliquePointsFromServerActivity() {
		String points_server = "";
		try {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);

			nameValuePair.add(new BasicNameValuePair("userId", UserID));
			nameValuePair.add(new BasicNameValuePair("action", "getCliquePoints"));
			nameValuePair.add(new BasicNameValuePair("accessKey", 
					getString(R.string.accesskey)));

			Log.d("nameValuePair", "nameValuePair feed=" + nameValuePair);

			HttpHandler request = new HttpHandler();
			String response = request.getPostResponse(
					getString(R.string.api_url), nameValuePair);

			// Retry once with a fresh handler on a server error
			if (response.contains("System.err"))
				response = new HttpHandler().getPostResponse(
						getString(R.string.api_url), nameValuePair);

			Log.d("getCliquePoints resp. ", response);

			DatabaseManagement dbEntry = new DatabaseManagement(
					InAppPurchaseCoinsActivity.this);
			dbEntry.open();
			String points_app = dbEntry.getCliquePoints();
			JSONObject jsonObject = new JSONObject(response);
			// Only statusCode "1" yields a value. The local database is written here only when it
			// has no points yet; otherwise the value is left for the caller to compare.
			if (jsonObject.getString("statusCode").equals("1")) {
				// Example: a reply with cliquePoints "120" while the local value is empty inserts
				// 120 locally and returns "120".
				points_server = jsonObject.getString("cliquePoints");

				// If is null insert coin into local app
				if (points_app == null || points_app.equals(""))
					dbEntry.insertIntoCliquePoints(Integer.parseInt(points_server));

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
		
		// Returns an empty string when the request, the parse or the status check fails; callers
		// treat "" as no server value.
		return points_server;
	}
    
	// Background Async Task to get inapp products details
 	class MyTaskGetInAppProductsDetails extends AsyncTask<Void, Void, Void> {
 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 		}
 		
 		/**
 		 * Expects statusCode "1" and a productDetails array with at least five entries; any
 		 * failure is caught before the add, so the list stays empty.
 		 */
 		@Override
 		protected Void doInBackground(Void... params) {
 			// Replaces the activity-level list rather than appending to the one created at field
 			// initialisation.
 			nameValuePair = new ArrayList<NameValuePair>(3);
 			nameValuePair.add(new BasicNameValuePair("userId", UserID));
 			nameValuePair.add(new BasicNameValuePair("action", "getInAppProductsDetails"));
 			nameValuePair.add(new BasicNameValuePair("accessKey", 
 					getString(R.string.accesskey)));

 			JSONObject jsonObject = null;
 			try {
 				response = new HttpHandler().getPostResponse(
 						getString(R.string.api_url), nameValuePair);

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
 			}

 			Log.d("Http Response:", String.valueOf(response));
 			try {
 				jsonObject = null;
 				jsonObject = new JSONObject(response);
 			} catch (JSONException e) {
 				e.printStackTrace();
 			}

 			try {
 				if (jsonObject.getString("statusCode").equals("1")) {
 					JSONArray productDetailsList_Json = jsonObject.getJSONArray("productDetails");
                    
 					// Titles are taken by position, so array entries 0 to 4 map to tvCoin1 to
 					// tvCoin5.
 					String productTitle_1 = productDetailsList_Json.getJSONObject(0).getString("productTitle");
 					String productTitle_2 = productDetailsList_Json.getJSONObject(1).getString("productTitle");
 					String productTitle_3 = productDetailsList_Json.getJSONObject(2).getString("productTitle");
 					String productTitle_4 = productDetailsList_Json.getJSONObject(3).getString("productTitle");
 					String productTitle_5 = productDetailsList_Json.getJSONObject(4).getString("productTitle");
 					
 					InAppProductDetails inAppProductDetails = new InAppProductDetails();
 					inAppProductDetails.setProductTitle_1(productTitle_1);
 					inAppProductDetails.setProductTitle_2(productTitle_2);
 					inAppProductDetails.setProductTitle_3(productTitle_3);
 					inAppProductDetails.setProductTitle_4(productTitle_4);
 					inAppProductDetails.setProductTitle_5(productTitle_5);
 					
 					// The list only grows, and the views below always read element 0.
 					inAppProductDetailsList.add(inAppProductDetails);
 				}	
 			} catch (JSONException e) {
 				e.printStackTrace();
 			} catch (Exception e) {
 				e.printStackTrace();
 			}
 			return null;
 		}

 		@Override
 		protected void onPostExecute(Void result) {
 			try {
 				// Show the product titles
 				InAppProductDetails inAppProductDetails = inAppProductDetailsList.get(0);
 				// If the fetch failed, get(0) throws on the empty list, the empty catch swallows
 				// it and the title views keep their layout text.
 				TextView tvProductTitle_1 = (TextView) findViewById(R.id.tvCoin1);
 				TextView tvProductTitle_2 = (TextView) findViewById(R.id.tvCoin2);
 				TextView tvProductTitle_3 = (TextView) findViewById(R.id.tvCoin3);
 				TextView tvProductTitle_4 = (TextView) findViewById(R.id.tvCoin4);
 				TextView tvProductTitle_5 = (TextView) findViewById(R.id.tvCoin5);
 				
 				tvProductTitle_1.setText(inAppProductDetails.getProductTitle_1());
 				tvProductTitle_2.setText(inAppProductDetails.getProductTitle_2());
 				tvProductTitle_3.setText(inAppProductDetails.getProductTitle_3());
 				tvProductTitle_4.setText(inAppProductDetails.getProductTitle_4());
 				tvProductTitle_5.setText(inAppProductDetails.getProductTitle_5());
 			} catch (Exception ex) {
 			}
 			super.onPostExecute(result);
 		}
 	}
	
	// Background Async Task to sync clique points with the server
	class getCliquePointsFromServer_Silently extends
			AsyncTask<Void, Void, Integer> {
		// Progress Dialog
		ProgressDialog pDialog;
		/**
		 * Stays null until doInBackground runs; onPostExecute reads it on the UI thread
		 * afterwards.
		 */
		String points_server = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... args) {
			// Also inserts the server value locally when no local value exists yet.
			points_server = getCliquePointsFromServerActivity();
			return 0;
		}

		
		@Override
		protected void onPostExecute(Integer result) {
			DatabaseManagement dbEntry = new DatabaseManagement(
					InAppPurchaseCoinsActivity.this);
			dbEntry.open();

			String points_app = dbEntry.getCliquePoints();
			try{
				
				// Example: local "100" and server "150" replace the stored points and show a
				// toast. A server value of "" or one equal to the local value leaves everything
				// unchanged.
				if (!points_server.equals("") && !points_server.equals(points_app)) {
					// The old row is deleted before the view update and insert; if parseInt then
					// throws on a non-numeric value, the inner catch skips the insert.
					dbEntry.deleteFromCliquePoints();
					
					try{
					TextView tvCliquePointsBar = (TextView) findViewById(R.id.tvCliquePoints);
					tvCliquePointsBar.setVisibility(View.VISIBLE);
					tvCliquePointsBar.setText(points_server);
					dbEntry.insertIntoCliquePoints(Integer.parseInt(points_server));
					}catch(Exception ex){}
					
					Toast.makeText(InAppPurchaseCoinsActivity.this, 
							"Your coin is updated.",
							Toast.LENGTH_LONG).show();
				}
			}catch(Exception ex){}
			super.onPostExecute(result);
		}
	}
	
	// Background Async Task to update payment details on the server
	class UpdatePaymentDetailsToServer extends AsyncTask<Void, Void, Void> {
		// Taken when the task is made: consumeItem sets Status to 3 before this one runs.
		private String status = String.valueOf(Status);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * Sends the current PaymentID, SELECTED_SKU and OrderNumber together with the copied
		 * status, so each status change becomes its own request.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			String response = null;
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
			nameValuePair.add(new BasicNameValuePair("userId", UserID));
			nameValuePair.add(new BasicNameValuePair("paymentId", PaymentID));
			nameValuePair.add(new BasicNameValuePair("productId", SELECTED_SKU));
			nameValuePair.add(new BasicNameValuePair("orderNo", OrderNumber));
			nameValuePair.add(new BasicNameValuePair("status", status));
			nameValuePair.add(new BasicNameValuePair("action", "updatePaymentDetails"));
			nameValuePair.add(new BasicNameValuePair("accessKey", 
					getString(R.string.accesskey)));

			try {
				HttpHandler request = new HttpHandler();
				response = request.getPostResponse(
                        getString(R.string.api_url), nameValuePair);
				
				Log.d("updatePaymentDetails Resp.", response);
								
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			try {
				JSONObject jsonObject = new JSONObject(response);
				Log.d(TAG, "statusCode-1 = "
						+ jsonObject.getString("statusCode"));
				// A "1" reply replaces PaymentID. A failed request leaves response null, the
				// JSONObject constructor throws, and the exception is caught with PaymentID
				// unchanged.
				if (jsonObject.getString("statusCode").equals("1")
						|| jsonObject.getString("statusCode") == "1") {
					PaymentID = jsonObject.getString("paymentId");
					Log.d(TAG, "PaymentID = " + PaymentID);
				} else if (jsonObject.getString("statusCode").equals("2")
						|| jsonObject.getString("statusCode") == "2") {
					// A "2" reply starts a fresh setPaymentDetails registration from this
					// background thread.
					new SetPaymentDetailsToServer().execute();
					Log.d(TAG, "Insert server database failed ");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
	
	// Background Async Task to register payment details on the server
	class SetPaymentDetailsToServer extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * Registers the payment for SELECTED_SKU and the user; its reply supplies the PaymentID
		 * that later updates send. Tasks started with execute run in start order, so on platforms
		 * that run them one at a time this finishes before the purchase updates.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			String response = null;
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
			nameValuePair.add(new BasicNameValuePair("userId", UserID));
			nameValuePair.add(new BasicNameValuePair("productId", SELECTED_SKU));
			nameValuePair.add(new BasicNameValuePair("action", "setPaymentDetails"));
			nameValuePair.add(new BasicNameValuePair("accessKey", 
					getString(R.string.accesskey)));

			try {
				HttpHandler request = new HttpHandler();
				response = request.getPostResponse(
                        getString(R.string.api_url), nameValuePair);
				
				Log.d("setPaymentDetails Resp.", response);
								
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			try {
				JSONObject jsonObject = new JSONObject(response);
				Log.d(TAG, "statusCode-1 = "
						+ jsonObject.getString("statusCode"));
				if (jsonObject.getString("statusCode").equals("1")
						|| jsonObject.getString("statusCode") == "1") {
					// Overwrites any earlier PaymentID, so only the newest registration is
					// tracked.
					PaymentID = jsonObject.getString("paymentId");
					Log.d(TAG, "PaymentID = " + PaymentID);
				} else if (jsonObject.getString("statusCode").equals("2")
						|| jsonObject.getString("statusCode") == "2") {
					// Each "2" reply starts one more attempt and no count is kept, so attempts
					// continue for as long as the server answers "2".
					new SetPaymentDetailsToServer().execute();
					Log.d(TAG, "Insert server database failed ");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
}
