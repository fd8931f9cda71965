/*
 * Lets the user pick one of three chat wallpapers and keeps the choice in the "MyPref" shared
 * preferences under "chatwallpaper", stored as the string "1" to "3". onCreate binds the three
 * rows and their tick marks into arrays indexed 1 to 3, then shows the tick of the stored choice.
 * Tapping a row hides the list and shows a full preview with Set and Cancel buttons, and
 * clickedWallpaper carries the tapped index over to Set. Set moves the tick, saves the preference
 * and returns to the list, while Cancel returns without saving.
 */
package com.quareVel;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class ChatWallpaperActivity extends SherlockFragmentActivity
{
	private String UserID;
	private ActionBar actionBar;
    View layouActionBar;
    private LinearLayout chatwallpaperlist;
    ImageView tick2;
    ImageView tick3;
    ImageView tick1;
    ImageView chatwallpaper1;
    ImageView chatwallpaper2;
    ImageView chatwallpaper3;
    /**
     * chatwallpapersTick and chatwallpapersConfirm record the index that currently holds the tick,
     * on load and again after Set.
     */
    int chatwallpapersTick =1;
    int chatwallpapersConfirm=0;
    private RelativeLayout partition_lines; 
    private RelativeLayout preview_button;
    private RelativeLayout wall_paper1;
    private RelativeLayout wall_paper2;
    private RelativeLayout wall_paper3;
    ImageView preview;
    /**
     * Index of the row most recently opened in the preview; the Set handler saves this value.
     */
    int clickedWallpaper = 1;
    
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatwallpaper);

        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbarchtwallpaperbg);
        
        layouActionBar = actionBar.getCustomView();
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        ImageView btnBack = (ImageView)layouActionBar.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                
                finish();
            }
        });
        chatwallpaperlist = (LinearLayout) findViewById(R.id.gamesList);
        partition_lines= (RelativeLayout) findViewById(R.id.rlLines);
        preview_button = (RelativeLayout) findViewById(R.id.preview_button);
        wall_paper1 = (RelativeLayout) findViewById(R.id.rlChatwallpaper1);
        wall_paper2 = (RelativeLayout) findViewById(R.id.rlChatwallpaper2);
        wall_paper3 = (RelativeLayout) findViewById(R.id.rlChatwallpaper3);
        preview = (ImageView) findViewById(R.id.preview);
        // The arrays are sized 4 so that indexes 1 to 3 match the numbers in the resource names;
        // slot 0 is never filled.
        final RelativeLayout[] chatwallpapers = new RelativeLayout[4];
        final RelativeLayout[] wpaper = new RelativeLayout[4];
        final ImageView[] ticks= new ImageView[4];
        SharedPreferences pref  = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        int chatwallpaperIndex = 1;
        int	 chatwallpaperSession = 1;
        // With no saved choice, wallpaper 1 is treated as selected.
        if(pref.getString("chatwallpaper", null)==null)
        {
        	
         chatwallpaperIndex = 1;
         chatwallpaperSession = 1;
        
        }else{
        	
        	// Only the Set handler writes this key, using Integer.toString, so the stored text
        	// parses back to 1, 2 or 3.
        	chatwallpaperSession = Integer.parseInt(pref.getString("chatwallpaper", null));
            
        }
     Log.d("chatwallpaperIndex index", "chatwallpaperIndex=" + chatwallpaperIndex+"&chatwallpaperSession="+chatwallpaperSession);
       
        // m starts at 1 and grows by one at the end of each pass, so it always equals i inside the
        // loop.
        int m = 1;
        clickedWallpaper = 1;
        for(int i =1; i<=3; i++)
        {	
        	
        	String tickID = "tick" + m;
        	String chatwallpaperimgID = "rlChatwallpaper" + m;
        	
        	// Views are resolved by name: for m = 2 this looks up "tick2" and "rlChatwallpaper2"
        	// in the package's id resources.
        	int tickViewId = getResources().getIdentifier(tickID, "id", getPackageName());
        	int chatwallpaperViewId = getResources().getIdentifier(chatwallpaperimgID, "id", getPackageName());
        	getResources().getIdentifier("kingjames","drawable", getPackageName());
        	int wpaperViewId = getResources().getIdentifier("rlChatwallpaper"+i, "id", getPackageName());
        
        	ticks[m] = (ImageView) findViewById(tickViewId);
        	chatwallpapers[m] = (RelativeLayout) findViewById(chatwallpaperViewId);
        	wpaper[m] = (RelativeLayout) findViewById(wpaperViewId);
        	
        	// Only the row whose index matches the saved value shows its tick; the other two are
        	// hidden.
        	if(chatwallpaperSession == i){
        		ticks[m].setVisibility(View.VISIBLE);
        		chatwallpapersTick = m;
        		chatwallpapersConfirm = m;
        	}
        	else{
        		ticks[m].setVisibility(View.GONE);
        	}
        
               // k is a final copy of this pass's index, so each row's listeners keep their own
               // number, 1, 2 or 3.
               final int k = m;
               chatwallpapers[k].setOnTouchListener(new View.OnTouchListener() {

            		public boolean onTouch(View v, MotionEvent event) {
            			if (event.getAction() == MotionEvent.ACTION_DOWN) {
            				chatwallpapers[k].setBackgroundColor(getResources().getColor(R.color.grey_hover));
            			}
            			else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            				chatwallpapers[k].setBackgroundColor(getResources().getColor(R.color.transparet));
            			}
            			// Returning false leaves the event unconsumed, so the click listener below
            			// still fires after the highlight.
            			return false;
            		}
            	});
                chatwallpapers[k].setOnClickListener(new View.OnClickListener()
                {
					@Override
                    public void onClick(View v)
                    {
                    	// The list and divider lines are hidden while the preview and its
                    	// Set/Cancel bar are shown.
                    	chatwallpaperlist.setVisibility(View.GONE);
                		partition_lines.setVisibility(View.GONE);
                		preview_button.setVisibility(View.VISIBLE);
                		preview.setVisibility(View.VISIBLE);
						// The preview is looked up by name, chatwallpaper1 to chatwallpaper3, from
						// the row index. clickedWallpaper holds that index until Set or Cancel is
						// pressed.
						int chatwallpaperDrawableId = getResources().getIdentifier("chatwallpaper"+k, "drawable", getPackageName());
						preview.setImageResource(chatwallpaperDrawableId);
                		clickedWallpaper=k;
                    }
                });
                    m++;
        	
        	}
        final ImageButton imgButtonCancel = (ImageButton) findViewById(R.id.cancel);
        imgButtonCancel.setImageResource(R.drawable.chatwallpaper_cancel); 
        // The cancel image is swapped to its hover form while pressed and restored on release.
        imgButtonCancel.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					imgButtonCancel.setImageResource(R.drawable.chatwallpaper_cancel_hover);  
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					imgButtonCancel.setImageResource(R.drawable.chatwallpaper_cancel);
				}
				// The event is not consumed, so the click listener for Cancel still runs.
				return false;
			}
		});
        
        final ImageButton imgButtonConfirm = (ImageButton) findViewById(R.id.confirm);
        imgButtonConfirm.setImageResource(R.drawable.chatwallpaper_set); 
        imgButtonConfirm.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					imgButtonConfirm.setImageResource(R.drawable.chatwallpaper_set_hover);  
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					imgButtonConfirm.setImageResource(R.drawable.chatwallpaper_set);
				}
				return false;
			}
		});
        // Set saves the previewed wallpaper and returns to the list.
        imgButtonConfirm.setOnClickListener(new View.OnClickListener()
        {
			@Override
            public void onClick(View v)
            {
				
				
            	// All three rows are visited so the tick moves. For example, with clickedWallpaper
            	// = 3, ticks[3] is shown and ticks[1] and ticks[2] are hidden.
            	for(int j=1; j<=3; j++)
            	{
            	
                	if(j == clickedWallpaper){
                		Log.d("cick image", "click image=" +clickedWallpaper);
                		
                		ticks[j].setVisibility(View.VISIBLE);
                		chatwallpapersTick = j;
                		SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                		SharedPreferences.Editor editor = pref.edit();
    					// The index is saved as a string because onCreate reads it with getString
    					// and parseInt; commit writes it out before returning.
    					editor.putString("chatwallpaper", Integer.toString(clickedWallpaper));
    					editor.commit();
    					
                	}
                	else{
                		ticks[j].setVisibility(View.GONE);
                	}
            	}
            	
            	// The same visibility swap as Cancel, reversed from the row click, brings the list
            	// back.
            	chatwallpaperlist.setVisibility(View.VISIBLE);
        		partition_lines.setVisibility(View.VISIBLE);
        		preview_button.setVisibility(View.GONE);
        		preview.setVisibility(View.GONE);
        		
            }
        });
        
        // Cancel only restores the list. clickedWallpaper keeps its value, but the next row tap
        // overwrites it before Set can be pressed again.
        imgButtonCancel.setOnClickListener(new View.OnClickListener()
        {
			@Override
            public void onClick(View v)
            {
            	
            	chatwallpaperlist.setVisibility(View.VISIBLE);
        		partition_lines.setVisibility(View.VISIBLE);
        		preview_button.setVisibility(View.GONE);
        		preview.setVisibility(View.GONE);
            }
        });
		
    }
	
	

}
