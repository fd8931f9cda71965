/*
 * Builds a menu screen as a fragment with seven tappable rows. It inflates its layout, then, once
 * the host activity exists, finds the labels and rows through the activity and gives six labels a
 * font bundled in the app's assets. Six rows get touch listeners that swap a grey background and
 * hover icon while pressed; five of those also get click listeners that start an activity. The
 * sticker row only shows a toast. A DatabaseManagement instance is opened to read the user ID into
 * a field, and a second one is opened at the end to close what its getUser call returns.
 */
package com.quareVel;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.quareVel.system.DatabaseManagement;

/**
 * The row and icon fields are kept because the anonymous touch listeners created in
 * onActivityCreated change these views long after that method returns.
 */
public class MoreFragment extends SherlockFragment 
{

	/**
	 * Filled from the database in onActivityCreated; it stays null if opening the database or
	 * reading the ID throws.
	 */
	private String UserID;
	private ActionBar actionBar;

	//more notification
	private RelativeLayout notificationBtn;
	private ImageView notificationImg;
	
	//more about
	private RelativeLayout aboutBtn;
	private ImageView aboutImg;
	
	//more setting
	private RelativeLayout settingBtn;
	private ImageView settingImg;
	
	//more game
	private RelativeLayout gamesBtn;
	private ImageView gamesImg;
	
	//more help
	private RelativeLayout helpBtn;
	private ImageView helpImg;
	
	/**
	 * Coins row and its icon, highlighted the same way as the rows above.
	 */
	private RelativeLayout coinBtn;
	private ImageView coinImg;
	
	/**
	 * Sticker row and icon; its touch handler shows a message instead of swapping the icon.
	 */
	private RelativeLayout stickershopBtn;
	private ImageView stickerImg;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; passing the container still lets the root's layout parameters be
		// resolved.
		return inflater.inflate(R.layout.more_entry_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{			
		// Views are looked up through the activity rather than getView(), which works because the
		// fragment's inflated layout is already part of the activity's view tree by this callback.
		// A missing id gives null here, and the setTypeface calls below, outside the try, would
		// then throw.
		TextView lblAbout =				(TextView) this.getSherlockActivity().findViewById(R.id.lblAbout);
		TextView lblSetting =			(TextView) this.getSherlockActivity().findViewById(R.id.lblSetting);
		TextView lblNotification =		(TextView) this.getSherlockActivity().findViewById(R.id.lblNotification);
		TextView lblHelp =				(TextView) this.getSherlockActivity().findViewById(R.id.lblHelp);
		TextView lblGames =				(TextView) this.getSherlockActivity().findViewById(R.id.lblGames);
		TextView lblSticker =				(TextView) this.getSherlockActivity().findViewById(R.id.lblSticker);
		
		// createFromAsset throws a RuntimeException if the font file cannot be loaded, and this
		// call is also outside the try block.
		Typeface more_fragment_font = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Roboto-Regular_0.ttf");

	    super.onActivityCreated(savedInstanceState);
			    
	    // Read from the host activity after the superclass callback has run.
	    actionBar = this.getSherlockActivity().getSupportActionBar();

	    lblAbout.setTypeface(more_fragment_font);
	    lblSetting.setTypeface(more_fragment_font);
	    lblNotification.setTypeface(more_fragment_font);
	    lblHelp.setTypeface(more_fragment_font);
	    lblGames.setTypeface(more_fragment_font);
	    lblSticker.setTypeface(more_fragment_font);
	    
	    try
	    {
	    	// Everything from here to the sticker row shares one try block, so an exception at any
	    	// step is printed and every row after that point is left without listeners.
	    	DatabaseManagement dbEntry = new DatabaseManagement(this.getActivity());
		    dbEntry.open();
	    	UserID = dbEntry.GetUserID();

		    //more about
			aboutBtn =						(RelativeLayout) this.getSherlockActivity().findViewById(R.id.moreAbout);
			aboutImg =						(ImageView) this.getSherlockActivity().findViewById(R.id.imgAbout);
			// Gives pressed feedback. ACTION_DOWN turns the row grey and shows the hover icon.
			// ACTION_UP or ACTION_CANCEL restores the transparent background and the normal icon.
			// Handling CANCEL keeps the row from staying grey when the gesture is taken over, for
			// example by a scrolling parent.
			aboutBtn.setOnTouchListener(new View.OnTouchListener()
			{
	        	@Override
				public boolean onTouch(View view, MotionEvent event) 
	        	{
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						aboutBtn.setBackgroundColor(getResources().getColor(R.color.grey_hover));
						aboutImg.setImageResource(R.drawable.more_about_hover);
					}
					else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
					{
						aboutBtn.setBackgroundColor(getResources().getColor(R.color.transparet));
						aboutImg.setImageResource(R.drawable.more_about);
					}	
					// Returning false leaves the touch unconsumed, so the view's own handling
					// still runs and the click listener below fires on release.
					return false;
				}
	        });
			aboutBtn.setOnClickListener(new View.OnClickListener() 
		    {	
				@Override
				public void onClick(View v) 
				{
					 // getActivity() serves as the Context; the click can only arrive while the
					 // fragment's views are on screen.
					 Intent i = new Intent(getActivity(), AboutActivity.class);
					 startActivity(i);
				}
		    });
		    
			//more setting
			settingBtn =					(RelativeLayout) this.getSherlockActivity().findViewById(R.id.moreSetting);
			settingImg =					(ImageView) this.getSherlockActivity().findViewById(R.id.imgSetting);
			// Same highlight pattern as the about row, using the setting icons.
			settingBtn.setOnTouchListener(new View.OnTouchListener()
			{
	        	@Override
				public boolean onTouch(View view, MotionEvent event) 
	        	{
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						settingBtn.setBackgroundColor(getResources().getColor(R.color.grey_hover));
						settingImg.setImageResource(R.drawable.more_setting_hover);
					}
					else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
					{
						settingBtn.setBackgroundColor(getResources().getColor(R.color.transparet));
						settingImg.setImageResource(R.drawable.more_setting);
					}	
					return false;
				}
	        });
			settingBtn.setOnClickListener(new View.OnClickListener() 
		    {	
				@Override
				public void onClick(View v) 
				{
					 // Opens the profile settings screen.
					 Intent i = new Intent(getActivity(), ProfileSettingActivity.class);
					 startActivity(i);
				}
		    });
			
			//more notification
			notificationBtn =				(RelativeLayout) this.getSherlockActivity().findViewById(R.id.moreNotification);
			notificationImg =				(ImageView) this.getSherlockActivity().findViewById(R.id.imgNofitication);
			// Same highlight pattern, using the notification icons.
			notificationBtn.setOnTouchListener(new View.OnTouchListener()
			{
	        	@Override
				public boolean onTouch(View view, MotionEvent event) 
	        	{
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						notificationBtn.setBackgroundColor(getResources().getColor(R.color.grey_hover));
						notificationImg.setImageResource(R.drawable.more_notification_hover);
					}
					else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
					{
						notificationBtn.setBackgroundColor(getResources().getColor(R.color.transparet));
						notificationImg.setImageResource(R.drawable.more_notification);
					}	
					return false;
				}
	        });
			// Opens NotificationActivity when the row is tapped.
			notificationBtn.setOnClickListener(new View.OnClickListener() 
		    {	
				@Override
				public void onClick(View v) 
				{
					 Intent i = new Intent(getActivity(), NotificationActivity.class);
					 startActivity(i);
				}
		    });
		    
			//more help
			helpBtn =						(RelativeLayout) this.getSherlockActivity().findViewById(R.id.moreHelp);
			helpImg =						(ImageView) this.getSherlockActivity().findViewById(R.id.imgHelp);
			// Same highlight pattern, using the help icons.
			helpBtn.setOnTouchListener(new View.OnTouchListener()
			{
	        	@Override
				public boolean onTouch(View view, MotionEvent event) 
	        	{
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						helpBtn.setBackgroundColor(getResources().getColor(R.color.grey_hover));
						helpImg.setImageResource(R.drawable.more_help_hover);
					}
					else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
					{
						helpBtn.setBackgroundColor(getResources().getColor(R.color.transparet));
						helpImg.setImageResource(R.drawable.more_help);
					}	
					return false;
				}
	        });
			helpBtn.setOnClickListener(new View.OnClickListener() 
		    {	
				@Override
				public void onClick(View v) 
				{
					 Intent i = new Intent(getActivity(), TutorialActivity.class);
					 // The receiving activity must read the same "type" key; this row passes the
					 // value "help".
					 i.putExtra("type", "help");
					 startActivity(i);
				}
		    });
		    
			//more game
			gamesBtn =						(RelativeLayout) this.getSherlockActivity().findViewById(R.id.moreGames);
			gamesImg =						(ImageView) this.getSherlockActivity().findViewById(R.id.imgGames);
			// Same highlight pattern, using the game icons.
			gamesBtn.setOnTouchListener(new View.OnTouchListener()
			{
	        	@Override
				public boolean onTouch(View view, MotionEvent event) 
	        	{
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						gamesBtn.setBackgroundColor(getResources().getColor(R.color.grey_hover));
						gamesImg.setImageResource(R.drawable.more_game_hover);
					}
					else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
					{
						gamesBtn.setBackgroundColor(getResources().getColor(R.color.transparet));
						gamesImg.setImageResource(R.drawable.more_game);
					}	
					return false;
				}
	        });
			gamesBtn.setOnClickListener(new View.OnClickListener() 
		    {	
				@Override
				public void onClick(View v) 
				{
					 // Opens GameActivity.
					 Intent i = new Intent(getActivity(), GameActivity.class);
					 startActivity(i);
				}
		    });
			
			//more coins
			coinBtn =							(RelativeLayout) this.getSherlockActivity().findViewById(R.id.moreCoins);
			coinImg =							(ImageView) this.getSherlockActivity().findViewById(R.id.imgCoins);
			// Same highlight pattern, using the coin icons.
			coinBtn.setOnTouchListener(new View.OnTouchListener()
			{
	        	@Override
				public boolean onTouch(View view, MotionEvent event) 
	        	{
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						coinBtn.setBackgroundColor(getResources().getColor(R.color.grey_hover));
						coinImg.setImageResource(R.drawable.more_coin_hover);
					}
					else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
					{
						coinBtn.setBackgroundColor(getResources().getColor(R.color.transparet));
						coinImg.setImageResource(R.drawable.more_coin);
					}	
					return false;
				}
	        });
			coinBtn.setOnClickListener(new View.OnClickListener() 
		    {	
				@Override
				public void onClick(View v) 
				{
					 // Opens the in-app coin purchase screen.
					 Intent i = new Intent(getActivity(), InAppPurchaseCoinsActivity.class);
					 startActivity(i);
				}
		    });
			
			//more stickers
			stickershopBtn =							(RelativeLayout) this.getSherlockActivity().findViewById(R.id.moreSticker);
			stickerImg =							(ImageView) this.getSherlockActivity().findViewById(R.id.imgSticker);
			// Unlike the other rows, this one has no highlight and no click listener. Each
			// ACTION_DOWN shows a short toast, so every press shows the message again, and the UP
			// or CANCEL branch does nothing.
			stickershopBtn.setOnTouchListener(new View.OnTouchListener()
			{
	        	@Override
				public boolean onTouch(View view, MotionEvent event) 
	        	{
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						Toast.makeText(getActivity(), "Stickers shop are coming soon...", Toast.LENGTH_SHORT).show();
					}
					else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
					{
					}	
					// Returning false again leaves the event to the view's default handling.
					return false;
				}
	        });

	    } 
	    catch (Exception e) 
	    {
			// The exception is only printed, so the screen still appears, with whatever rows were
			// wired before the failure.
			e.printStackTrace();
		}
	    
	    // Runs whether or not the try block succeeded. It opens a new DatabaseManagement and
	    // closes the object returned by getUser on it.
	    DatabaseManagement dbEntry= new DatabaseManagement(this.getActivity());
	    dbEntry.open();
	    dbEntry.getUser().close();
	}

}
