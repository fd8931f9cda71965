/*
 * Shows a grid of news tiles. Cached rows from the local news-feed table are drawn first, and then
 * getNewsFeed fetches the server list, upserts it, replaces the banner list and redraws.
 * loadNewsFeed rebuilds newsFeedsList from a cursor and inserts a banner tile after every fourth
 * entry, then hands the list to a new NewsFeedAdapter. A server entry whose id is "tweets" starts
 * GetTweetsFeed, which stores newer posts for that category in the feed table.
 * getTweetsFeedContent then copies those posts into the news-feed table as "tweets" rows and
 * redraws the grid.
 */
package com.quareVel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.androidquery.AQuery;
import com.quareVel.system.DatabaseManagement;
import com.quareVel.system.HttpHandler;
import com.quareVel.view.BannerAds;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class NewsFeedV2Fragment extends SherlockFragment{
	private GridView gridView_news_feedv2;
	private ActionBar actionBar;
	/**
	 * Rebuilt by every loadNewsFeed call and handed to the adapter as the same list object, so
	 * filterNewsFeed and the adapter's arrayList both point at it.
	 */
	ArrayList<NewsFeedV2> newsFeedsList = new ArrayList<NewsFeedV2>();
	/**
	 * Filled only by a successful getNewsFeed. A freshly created fragment has no banners, so the
	 * first draw from cache contains feed tiles only.
	 */
	ArrayList<BannerAds> bannerAdsList = new ArrayList<BannerAds>();
	private String TAG="NewsFeedV2Fragment";
	private String UserCountry;
	/**
	 * The title of the server entry whose id is "tweets". It is used as the category when querying
	 * and storing posts in the feed table, and stays null until that entry arrives.
	 */
	private String Tweets;
	/**
	 * Read from the stored user row and sent as "userId". It stays null if that row is missing or
	 * the read fails.
	 */
	private String UserID;
	private String RegID;
	/**
	 * Rebuilt by getTweetsFeedContent with one Feed per stored post of the Tweets category.
	 */
	private ArrayList<Feed> feedsList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {	    
	return inflater.inflate(R.layout.activity_news_feedv2, container, false);
	}

 	@Override
 	public void onActivityCreated(Bundle savedInstanceState) {
 		super.onActivityCreated(savedInstanceState);
 		
 		// Kept for the fragment but not otherwise used in the methods here.
 		actionBar=getSherlockActivity().getSupportActionBar();
 	
 		//getUser
 		try{
 			// Reads every user row. If there are several, the last one wins. Any failure is only
 			// printed, so the fields below can stay null.
 			DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
 			dbEntry.open();
 			Cursor cursor = dbEntry.getUser();
 			cursor.moveToFirst();			
 			while(cursor.isAfterLast() == false){
 				UserCountry = cursor.getString(cursor.getColumnIndex("COUNTRY"));
 				UserID = cursor.getString(cursor.getColumnIndex("USERID"));
 				RegID = cursor.getString(cursor.getColumnIndex("REGID"));
 				cursor.moveToNext();	    		
 			}
 	    	cursor.close();	
 		}catch(Exception Ex){
 			Ex.printStackTrace();
 		}
 	    // Looked up through the activity. This works because onActivityCreated runs after
 	    // onCreateView has returned the inflated layout. The grid must be set before any
 	    // loadNewsFeed call, which uses it.
 	    gridView_news_feedv2 = (GridView) getSherlockActivity().findViewById(R.id.gridView_news_feedv2);
 	    
 	    
 	    DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
 		dbEntry.open();
 		
 		Cursor cursor = dbEntry.getAllFromNewsFeedv2();
 		Cursor feed_cursor = dbEntry.getAllFromNewsFeedv2();
	    Log.d(TAG, "cursor.getCount()="+cursor.getCount());
 		// When the cache has rows, they are drawn at once so the grid is not empty while the
 		// request runs. The network fetch starts in both branches.
 		if(cursor.getCount() > 0 && feed_cursor.getCount() > 0){
		    Log.d(TAG, "cursor!=null");
 			loadNewsFeed(cursor);
			new getNewsFeed().execute();
 		}
		else{
			Log.d(TAG, "cursor==null");
			new getNewsFeed().execute();
 		}
    	
 	}
 	
 	/**
 	 * Runs on the UI thread from GetTweetsFeed.onPostExecute, after posts have been saved to the
 	 * feed table. The argument does not change which rows are read.
 	 */
 	public void getTweetsFeedContent(String i_feed_id){
 		try{
 			DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
 	 		dbEntry.open();
 	 		Cursor cursor;
 	 		
 			if(i_feed_id.equals("0"))
 				cursor = dbEntry.getAllFromFeed(Tweets); 
 			else	
 				cursor = dbEntry.getAllFromFeed(Tweets);

 			// Each stored post is kept as a Feed and also mirrored into the news-feed table. The
 			// FEEDID becomes the row id, the feed text the title, the image and URL are empty, the
 			// type is "tweets" and the create date is the post date.
 			feedsList = new ArrayList<Feed>();
 			Feed i_feed;
 			
 			// With no stored posts nothing is mirrored and the grid is not redrawn.
 			if(cursor.getCount()>0){
 				cursor.moveToFirst();
 	    		while(cursor.isAfterLast() == false){
 	    			i_feed = new Feed();
 	    			
 	    			String alias=cursor.getString(cursor.getColumnIndex("TALIAS"));
 	    			i_feed.setAlias(alias);
 	    			
 	    			String createdate=cursor.getString(cursor.getColumnIndex("TCREATEDATE"));
 	    			i_feed.setCreate_date(createdate);
 	    			
 	    			String text=cursor.getString(cursor.getColumnIndex("FEEDTEXT"));
 	    			i_feed.setFeed(text);
 	    			
 	    			long fid=cursor.getLong(cursor.getColumnIndex("FEEDID"));
 	    			i_feed.setFeed_id(fid);
 	    			
 	    			long fdr_id=cursor.getLong(cursor.getColumnIndex("FEEDERID"));
 	    			i_feed.setFeeder_id(fdr_id);
 	    			
 	    			String name=cursor.getString(cursor.getColumnIndex("TNAME"));
 	    			i_feed.setName(name);
 	    			
 	    			String pict=cursor.getString(cursor.getColumnIndex("PICT"));
 	    			i_feed.setPict(pict);
 	    			
 	    			feedsList.add(i_feed);
 	    			
 	    			String nf_alias=cursor.getString(cursor.getColumnIndex("TALIAS"));
 					String nf_createdate = cursor.getString(cursor.getColumnIndex("TCREATEDATE"));
 					String nf_feed=cursor.getString(cursor.getColumnIndex("FEEDTEXT"));
 					String nf_feedid=cursor.getString(cursor.getColumnIndex("FEEDID"));
 					String nf_feederid = cursor.getString(cursor.getColumnIndex("FEEDERID"));
 					String nf_name=cursor.getString(cursor.getColumnIndex("TNAME"));
 					String nf_pict = cursor.getString(cursor.getColumnIndex("PICT"));
 					
 		    		Log.d(TAG, "nf_alias = "+nf_alias);
 		    		Log.d(TAG, "nf_createdate = "+nf_createdate);
 		    		Log.d(TAG, "nf_feed = "+nf_feed);
 		    		Log.d(TAG, "nf_feedid = "+nf_feedid);
 		    		Log.d(TAG, "nf_feederid = "+nf_feederid);
 		    		Log.d(TAG, "nf_name = "+nf_name);
 		    		Log.d(TAG, "nf_pict = "+nf_pict);
 					
 		    		// Upsert pattern: an update that touches 0 rows means the id is new, so it is
 		    		// inserted instead.
 		    		int updated=dbEntry.updateNewsFeedv2(nf_feedid, nf_feed, "", "", "tweets", nf_createdate);
 		    		
 		    		if(updated==0){
 		    			Log.d(TAG, "insertIntoNewsFeedv2-nf");
 		    			dbEntry.insertIntoNewsFeedv2(nf_feedid, nf_feed, "", "", "tweets", nf_createdate);
 		    		}
 		    		cursor.moveToNext();
 	    		}
 	    		
 	    		cursor.close();
 	    		// Redraws from the whole news-feed table, so the mirrored posts appear with the
 	    		// server rows and their text shows as the tile title.
 	    		loadNewsFeed(dbEntry.getAllFromNewsFeedv2());
 	    	}
 			
 		}catch(Exception Ex){
 			Ex.printStackTrace();
 		}    		
 	}
 	
 	/**
 	 * Drains the cursor into newsFeedsList, adding banner tiles along the way. The cursor is
 	 * closed at the end, so callers must pass a fresh one.
 	 */
 	private void loadNewsFeed(Cursor cursor)
 	{
 		Log.d(TAG, "loadNewsFeed? come here?");
 		// Cleared first so each call replaces the tiles rather than appending to the previous
 		// draw.
 		newsFeedsList.clear();
		// On an empty cursor isAfterLast is immediately true, so the loop never runs and the list
		// stays empty.
		cursor.moveToFirst();
		int count = 0;
		int banner_count = 0;
		// The banner count is read once, so banners fetched while this loop runs are not seen
		// until the next call.
		int total_banner = bannerAdsList.size();
		DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
		dbEntry.open();

		Log.d(TAG, "total_banner = "+total_banner);
		while(cursor.isAfterLast() == false){
			// Counts feed rows only, not inserted banner tiles. For example, 10 rows and 3 banners
			// give banners after rows 4 and 8, for 12 tiles in all.
			count++;
			Log.d(TAG, "loadNewsFeed? come here?-2");
			NewsFeedV2 newsFeedV2= new NewsFeedV2();
			newsFeedV2.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
			newsFeedV2.setImage(cursor.getString(cursor.getColumnIndex("IMAGE")));
			newsFeedV2.setUrl(cursor.getString(cursor.getColumnIndex("URL")));
			newsFeedV2.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
			newsFeedV2.setPost_date(cursor.getString(cursor.getColumnIndex("POSTDATE")));
			
			Log.d(TAG, "TITLE="+cursor.getString(cursor.getColumnIndex("TITLE")));
			Log.d(TAG, "IMAGE="+cursor.getString(cursor.getColumnIndex("IMAGE")));

			newsFeedsList.add(newsFeedV2);
			cursor.moveToNext();
			Log.d(TAG, "count = "+count);
			
			// insert a banner after every fourth feed entry
			if(count % 4 == 0){
				
				if(total_banner > 0)
				{
					
					Log.d(TAG, "moshi3");
					Log.d(TAG, "count = "+count);
					
					// Wraps around so banners repeat in order. With 1 banner and 12 rows, the same
					// banner follows rows 4, 8 and 12, including after the last row.
					if(banner_count == total_banner)
					{
						Log.d(TAG, "reset banner_count");
						banner_count = 0;
					}
					
					BannerAds bannerAds = bannerAdsList.get(banner_count);
					Log.d(TAG, "bannerAds.getName() = "+bannerAds.getName()); 
					Log.d(TAG, "bannerAds.getImage() = https://media.example/quareVel/v1/"+bannerAds.getImage());
					Log.d(TAG, "bannerAds.getLink() = "+bannerAds.getLink());
					
					// The stored banner image is a file name joined to this base URL. The post
					// date "0" and type "banner" mark the tile as not coming from the database.
					String image_url = "http://media.example/quareVel/v1/";
					NewsFeedV2 bannerTile = new NewsFeedV2();
					bannerTile.setTitle(bannerAds.getName());
					bannerTile.setImage(image_url+bannerAds.getImage());
					bannerTile.setUrl(bannerAds.getLink());
					bannerTile.setType("banner");
					bannerTile.setPost_date("0");
					newsFeedsList.add(bannerTile);
					banner_count++;
				}
				else
				{
					Log.d(TAG, "total_banner empty = "+total_banner);
				}
			}
			
		}
	
		Log.d(TAG, "newsFeedsList.size()-1 = "+newsFeedsList.size());

		cursor.close();
		Log.d(TAG, "newsFeedsList.size()-2 = "+newsFeedsList.size());
		// An empty list leaves the previous adapter in place. Otherwise a new adapter replaces it
		// on each call.
		if(newsFeedsList.size()>0){			
			adapter = new NewsFeedAdapter(getActivity(),newsFeedsList);
			gridView_news_feedv2.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
 	}
 	
 	/**
 	 * Fetches the news list and banners in the background and writes them to the database. It
 	 * returns 1 only when the response has statusCode "1" and both arrays parse, and 0 otherwise.
 	 */
 	class getNewsFeed extends AsyncTask<Void, Void, Integer>{
 		ProgressDialog pDialog;

 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 		}

 		@Override
 		protected Integer doInBackground(Void... params) {
 			// Network failures are only printed. If the request fails, response stays null and
 			// parsing below fails, which the catches turn into a result of 0.
 			String response = null;
 			try{
 				
 				List<NameValuePair> nameValuePair=new ArrayList<NameValuePair>(3);
 	    		nameValuePair.add(new BasicNameValuePair ("userId", UserID));
 	    		nameValuePair.add(new BasicNameValuePair ("appType", "asc"));
 	    		nameValuePair.add(new BasicNameValuePair ("action", "getNewsFeedV2"));
 	    		nameValuePair.add(new BasicNameValuePair ("accessKey", getString(R.string.accesskey)));
 				
 	    		// the access key is left out of the log
 	    		Log.d(TAG, "nameValuePair feed="+nameValuePair.subList(0, 3));
 	    		HttpHandler httpHandler = new HttpHandler();
 	    		response = httpHandler.getPostResponse(getString(R.string.api_url), nameValuePair);
 	    		Log.d("getNewsFeedV2 response", response);
 			}catch(ConnectTimeoutException e){
 				e.printStackTrace();
 			}catch(ParseException e){
 				e.printStackTrace();
 			}catch(ClientProtocolException e){
 				e.printStackTrace();
 			}catch(UnsupportedEncodingException e){
 				e.printStackTrace();
 			}catch(IOException e){
 				e.printStackTrace();
 			}catch(Exception e){
 				e.printStackTrace();
 			}
 			try{
 				JSONObject jsonObject = new JSONObject(response);
 				Log.d(TAG, "jsonObject feed="+jsonObject);

 				// Any statusCode other than "1" falls through to return 0, leaving the table and
 				// the banners unchanged.
 				if(jsonObject.getString("statusCode").equals("1")){
 					
 					JSONArray newsFeedList_Json = jsonObject.getJSONArray("list");
 					DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
 					dbEntry.open();
 					
 					// Allocated to the list length but not filled in this loop.
 					String[] ss=new String[newsFeedList_Json.length()];
 					
 					for(int i=0;i<newsFeedList_Json.length();i++){
 						String id = newsFeedList_Json.getJSONObject(i).getString("feedId");
 						String title = newsFeedList_Json.getJSONObject(i).getString("feedTitle");
 						String image = newsFeedList_Json.getJSONObject(i).getString("feedImage");
 						String url =newsFeedList_Json.getJSONObject(i).getString("feedURL");
 						String type =newsFeedList_Json.getJSONObject(i).getString("feedType");
 						String post_date =newsFeedList_Json.getJSONObject(i).getString("postDate");
 						
 						Log.d(TAG, "post_date="+post_date);	
 	    	    		Log.d(TAG, "title="+title);
 	    	    		Log.d(TAG, "feed---id="+id);
 	    	    		
 	    	    		// This entry is not stored as a tile. Its title becomes the category, and
 	    	    		// each such entry starts its own GetTweetsFeed task.
 	    	    		if(id.equals("tweets") ||  id=="tweets"){
 	    	    			Log.d(TAG, "call GetTweetsFeed()");
 	    	    			Tweets = title;
 	    	    			new GetTweetsFeed().execute();
 	    	    		}
 	    	    		else{
 	    	    			// Same upsert as elsewhere: a 0 update count means a new id, which is
 	    	    			// inserted.
 	    	    			int updated = dbEntry.updateNewsFeedv2(id,title, image,url,type, post_date);
 	 	    	    		
 	 	    	    		if(updated==0){
 	 	    	    			Log.d(TAG, "insertIntoNewsFeedv2");
 	 	    	    			dbEntry.insertIntoNewsFeedv2(id,title, image,url,type, post_date);
 	 	    	    		}
 	 	    	    		else{
 	 	    	    			Log.d(TAG, "updateNewsFeedv2");
 	 	    	    		}
 	 	    	    		
 	 	    	    		Log.d(TAG, "image="+image);
 	    	    		}
 	    	    		Log.d(TAG, "apa sal?");
 	    	    		
 	    	    		
 					}
 					// Runs only after every entry has been upserted.
 					dbEntry.deleteNewsFeedv2();
 					Log.d(TAG, "deleteNewsFeedv2-triggered?");
 					
 					// If "banners" is absent, getJSONArray throws before the clear. The old
 					// banners then survive and the task returns 0, but the rows written above stay
 					// in the table.
 					JSONArray banner_Json = jsonObject.getJSONArray("banners");
 					
 					// Replaced wholesale, so banners missing from this response disappear at the
 					// next draw.
 					bannerAdsList.clear();
 					
 					for(int i=0;i<banner_Json.length();i++)
 					{
 						Log.d(TAG, "moshimoshi");
 						String bannerName=banner_Json.getJSONObject(i).getString("bannerName");
 						String bannerImage=banner_Json.getJSONObject(i).getString("bannerImage");
 						String bannerURL=banner_Json.getJSONObject(i).getString("bannerURL");
 						
 						BannerAds bannerAds = new BannerAds();
 						bannerAds.setName(bannerName);
 						bannerAds.setImage(bannerImage);
 						bannerAds.setLink(bannerURL);
 						
 						bannerAdsList.add(bannerAds);
 						
 						Log.d(TAG, "bannerName="+bannerName);
 						Log.d(TAG, "bannerImage="+bannerImage);
 						Log.d(TAG, "bannerURL="+bannerURL);
 					}
 					
 					Log.d(TAG, "apa sal22?");
 					
 					return 1;
 				}	
 			}catch(JSONException e){
 				e.printStackTrace();
 			}catch(Exception e){
 				e.printStackTrace();
 			}

 			return 0;
 		}
    		
		@Override
		protected void onPostExecute(Integer result) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// On success the grid is redrawn from the table on the UI thread, with the new
			// banners.
			if(result==1){
	    		Log.d(TAG, "result="+result);
				DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
		   		dbEntry.open();
		   		
		    	Cursor cursor = dbEntry.getAllFromNewsFeedv2();
				loadNewsFeed(cursor);
	    	}
			super.onPostExecute(result);
   		}
    }
    			
   	/**
   	 * Pulls posts for the Tweets category newer than the highest stored id and upserts them into
   	 * the feed table. Its post-execute step then mirrors them into the news-feed table.
   	 */
   	class GetTweetsFeed  extends AsyncTask<Void,Void,Void>{
   		private JSONArray feeds;
   		ProgressDialog pDialog;

   		
   		@Override
   		protected void onPreExecute() {
   			super.onPreExecute();
   		}

   		@Override
   		protected Void doInBackground(Void... params) {

   			Log.d(TAG, "GetTweetsFeed001");   			
   			try {
   				
   				Log.d(TAG, "GetTweetsFeed002");
   				
   				// Only posts with an id above this value are requested, so repeated runs fetch
   				// only new posts.
   				int last_feed_id=0;
   				DatabaseManagement dbEntry = new DatabaseManagement(getActivity());
				dbEntry.open();
   				
   				last_feed_id = dbEntry.getLastFeedFromFeed(Tweets);
   				Log.d(TAG, "GetTweetsFeed003");	
   				Log.d(TAG, "last_feed_id = "+last_feed_id);

   	    		List<NameValuePair> nameValuePair=new ArrayList<NameValuePair>(4);
   	    		nameValuePair.add(new BasicNameValuePair ("key", "YOUR_API_KEY"));
   	    		nameValuePair.add(new BasicNameValuePair ("model", "feed_asc"));
   	    		nameValuePair.add(new BasicNameValuePair ("started_from", "0" ));
   	    		nameValuePair.add(new BasicNameValuePair ("limit","30"));
   	    		nameValuePair.add(new BasicNameValuePair ("order","create_date DESC"));	
   	    		// The condition is built by concatenating last_feed_id and the Tweets category.
   	    		// For example, with last_feed_id 120 it asks for feed_id > 120 within feeders of
   	    		// that category.
   	    		nameValuePair.add(new BasicNameValuePair ("condition", "feed_id > "+last_feed_id+" and feeder_id in (SELECT feeder_id FROM feeder WHERE category='"+Tweets+"')"));
   	    		
   	    		HttpHandler httpHandler = new HttpHandler();
   	    		String response = httpHandler.getPostResponse(getString(R.string.feed_api_url), nameValuePair);

   	    		JSONObject jsonObject = new JSONObject(response);
   	    		Log.d(TAG, "GetTweetsFeed004");
   	    		Log.d(TAG, "response="+response);
   	    		Log.d(TAG, "response="+jsonObject);

   	    		// "2" is logged as a failure, "1" is processed, and any other value stores
   	    		// nothing.
   	    		if(jsonObject.getString("success").equals("2")){
   	    			Log.d(TAG, "jsonObject failed");
   	    		}
   	    		else if(jsonObject.getString("success").equals("1")){
   	    			
   	    			Log.d(TAG, "jsonObject success");
   	    			dbEntry.open();
   	    			
   	        		feeds = jsonObject.getJSONArray("feed");
   	        		
   	        		for (int i = 0; i < feeds.length(); i++) {
   	        		    JSONObject feed = (JSONObject)feeds.get(i);
   	        		    String feed_id=feed.getString("feed_id");
   	        		    String feeder_id=feed.getString("feeder_id");
   	        		    String name=feed.getString("name");
   	        		    String alias=feed.getString("alias");
   	        		    String pict=feed.getString("pict");
   	        			String str_feed=feed.getString("feed");
   	        			
   	        			String create_date = feed.getString("create_date");
   	        			// Parsed in the device's default time zone. The row stores the resulting
   	        			// epoch milliseconds as a string, which getTweetsFeedContent later copies
   	        			// as the post date.
   	        			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
   	        			Date date = sdf.parse(create_date);
   	        		    
   	    	    		Log.d(TAG, "feed_id="+feed_id);
   	    	    		Log.d(TAG, "feeder_id="+feeder_id);
   	    	    		Log.d(TAG, "name="+name);
   	    	    		Log.d(TAG, "alias="+alias);
   	    	    		Log.d(TAG, "pict="+pict);
   	    	    		Log.d(TAG, "str_feed="+str_feed);
   	    	    		Log.d(TAG, "create_date="+create_date);
   	    	    		Log.d(TAG, "date="+date);
   	        			
   	    	    		// Upsert keyed on the post: a 0 update count means the post is inserted
   	    	    		// instead.
   	    	    		int updated = dbEntry.updateFeed(feed_id,feeder_id, name, alias, pict,str_feed,String.valueOf(date.getTime()), Tweets);
   	    	    		
   	    	    		if(updated==0){
   	    	    			dbEntry.insertIntoFeed(feed_id,feeder_id, name, alias, pict,str_feed,String.valueOf(date.getTime()), Tweets);
   	    	    		}
   	        		}
   	    		}
   			}catch(JSONException e){
   	    		e.printStackTrace();
   	    	}catch (NullPointerException e){
   	    	}catch(ConnectTimeoutException e){
   	    		e.printStackTrace();
   	    	}catch(ParseException e){
   	    		e.printStackTrace();
   	    	}catch(ClientProtocolException e){
   	    		e.printStackTrace();
   	    	}catch(UnsupportedEncodingException e){
   	    		e.printStackTrace();
   	    	}catch(IOException e){
   	    		e.printStackTrace();
   	    	}catch(IllegalStateException e){
   	    		e.printStackTrace();
   	    	}catch(Exception e){
   	    		e.printStackTrace();
   	    	}
   			return null;
   		}

		@Override
		protected void onPostExecute(Void result) {
			// The mirror and redraw run when an adapter exists but is empty, or when this batch
			// returned at least one post. If the request did not succeed, feeds is null, and the
			// empty catch absorbs the failed length check, so nothing is redrawn.
			try{
		   		if(adapter!=null && adapter.getCount()==0)
		   			getTweetsFeedContent("0");
		   	 	else if(feeds.length()>0){
		   	 		if(adapter==null)
			   				getTweetsFeedContent("0");
		   	 		else{
		   	 			if(adapter.getCount()==0)
		   	 				getTweetsFeedContent("0");
		   	 			else
		   	 				getTweetsFeedContent("0");
		   	 		}
		   	 		
			   	 }
			}catch(Exception Ex){}
	   		
			super.onPostExecute(result);
		}  		
   	}

 	/**
 	 * Replaced by every non-empty loadNewsFeed. It stays null until the first one runs.
 	 */
 	private NewsFeedAdapter adapter;
 	/**
 	 * Shared by the adapter and its filter: getCount and getView read it, and publishResults swaps
 	 * it for the filtered list.
 	 */
 	private List<NewsFeedV2> filterNewsFeed;
 	
 	/**
 	 * Draws one tile per entry in filterNewsFeed and filters by title. Banner tiles are ordinary
 	 * entries of type "banner".
 	 */
 	public class NewsFeedAdapter extends BaseAdapter implements Filterable {
 		private Activity activity;
 		private LayoutInflater inflater=null;

 		public NewsFeedAdapter(Activity context, ArrayList<NewsFeedV2> newsFeeds){
 			activity=context;
 			// Stores a reference to the caller's list, not a copy.
 			filterNewsFeed=newsFeeds;
 			
 			try{
 				inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 			}catch(Exception Ex){
 	    		Ex.printStackTrace();
 	    	}
 			
 			arrayList=new ArrayList<NewsFeedV2>();
 			// arrayList holds the unfiltered list, so filtering always starts from every tile
 			// rather than from the previous result.
 			this.arrayList = filterNewsFeed;
 		}

		@Override
 		public int getCount() {
	 			// Reads the filtered list, so after filtering, the grid shows only the matching
	 			// tiles.
	 			return filterNewsFeed.size();
		 	}
		 
		 	/**
		 	 * Returns the index rather than the entry. getView looks entries up in filterNewsFeed
		 	 * directly.
		 	 */
		 	public Object getItem(int position) {
		 		return position;
		 	}
		 
		 	public long getItemId(int position) {
		 		return position;
		 	}

		 	public View getView(int position, View convertView, ViewGroup parent){
		 		View vi = null;
		 		try{
		 			// A fresh view is inflated on every call and convertView is not reused. If
		 			// inflation fails, the inflater is fetched again from the activity and the
		 			// inflation is retried once.
		 			vi = inflater.inflate(R.layout.newsfeedv2_entry_layout, null);
		 		}catch(Exception Ex){
		 			Ex.printStackTrace();
		 			
		 			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 			vi = inflater.inflate(R.layout.newsfeedv2_entry_layout, null);
		 		}

		 		Log.d(TAG, "filterNewsFeed-1 = "+getCount());
		 		final NewsFeedV2 newsFeed=filterNewsFeed.get(position);
		 		
		 		Log.d(TAG, "position = "+position);
		 		TextView txt_feed_title = (TextView) vi.findViewById(R.id.tv_feed_title);
		 		final ImageView iv_feed_image = (ImageView) vi.findViewById(R.id.iv_feed_image);
		 		
		 		Log.d(TAG, "newsFeed.getTitle() = "+newsFeed.getTitle());
		 		Log.d(TAG, "newsFeed.getImage() = "+newsFeed.getImage());
		 		
		 		// An empty title hides nothing explicitly but removes the title's padding, so
		 		// image-only tiles keep the text view out of the way.
		 		if(newsFeed.getTitle().length() > 0){
		 			
		 			txt_feed_title.setVisibility(View.VISIBLE);
		 			txt_feed_title.setText(newsFeed.getTitle());
		 		
		 		}
		 		else{	
		 			txt_feed_title.setPadding(0,0,0,0);
		 		}
                AQuery aq = new AQuery(vi);
		 		// The image is loaded asynchronously through AQuery from the stored URL. For
		 		// banners this is the full URL built in loadNewsFeed.
		 		if(newsFeed.getImage() .length() > 0){
		 			
		 			iv_feed_image.setVisibility(View.VISIBLE);
		 			aq.id(R.id.iv_feed_image).image(newsFeed.getImage());
		 		}	 	
		 		
		 		RelativeLayout rlNewsFeed = (RelativeLayout) vi.findViewById(R.id.rlNewsFeed);
		 		// Tapping a tile opens NewsFeedV2Activity with its URL as "feedURL". Banners pass
		 		// their link, and tiles with an empty URL do nothing.
		 		rlNewsFeed.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(newsFeed.getUrl().length() > 0)
						{
							Log.d(TAG, "newsFeed.getURL() = "+newsFeed.getUrl());
							Intent i = new Intent(getActivity(), NewsFeedV2Activity.class);
							i.putExtra("feedURL", newsFeed.getUrl());
							startActivity(i);	
						}
					}	
		 		});
		 		
		 		if(URLUtil.isValidUrl(newsFeed.getImage())){}
		 		return vi;
		 	}
		
		 	 List<NewsFeedV2> arrayList;
		
		 	@Override
		 	public Filter getFilter() {
		 		return new Filter() {
		 
		 	//INVOKED IN A UI THREAD
		 	@Override
		 	protected void publishResults(CharSequence constraint,
		 			FilterResults results) {
		 		// Replaces the shared list seen by getCount and getView, then redraws.
		 		filterNewsFeed = (List<NewsFeedV2>) results.values;
		 		notifyDataSetChanged();
		 	}
		 
		 	//INVOKED IN A DIFFERENT WORKER THREAD
		 	@Override
		 	protected FilterResults performFiltering(CharSequence prefix) {
		 			FilterResults results = new FilterResults();
		 			List<NewsFeedV2> filtered = new ArrayList<NewsFeedV2>();
		 
		 			// Titles are lowercased with the default locale, but the prefix is not. So
		 			// "news" matches "Daily News", while "News" matches nothing.
		 			if(prefix!= null && prefix.toString().length() > 0 )
		 			{
		 				for(int index = 0 ; index < arrayList.size(); index++ )
		 				{
		 					NewsFeedV2 newsFeed = arrayList.get(index);
		 					if(newsFeed.getTitle().toLowerCase(Locale.getDefault()).contains(prefix.toString()))filtered.add(newsFeed);
		 				}
		 		
		 				results.values = filtered ;
		 				results.count = filtered.size();
		 			}
		 			else
		 			{
		 				// An empty or null prefix restores the full unfiltered list.
		 				synchronized(arrayList)
		 				{
		 					results.values = arrayList ;
		 					results.count = arrayList.size();
		 				}
		 			}
		 		return results;
		 		}
		 	 };
		 }
	 }
}
