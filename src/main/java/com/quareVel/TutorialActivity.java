/*
 * Shows a swipeable tutorial of four full-screen images and a done button, in one of two modes
 * chosen by the "type" intent extra. With no extra it runs as the first-run tutorial: the last
 * page uses its own image, the done button appears only on that page, and tapping it records
 * "tutorialLoad" in preferences and opens StartPoint. With an extra present, a custom action bar
 * with a back button is shown instead, and the gallery listener never changes the button's
 * visibility. ImageAdapter reads the outer "type" field, so it must be set before the gallery asks
 * for views.
 */
package com.quareVel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class TutorialActivity extends SherlockFragmentActivity {

	static TextView[] mDotsText;
	private ActionBar actionBar;
	ImageButton imgButtonDone;
	View layouActionBar;
	/**
	 * Null means the first-run tutorial, and any non-null value means the screen was opened again
	 * for help; onCreate, the gallery listener and ImageAdapter all branch on it.
	 */
	String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tutorial);

		Intent in=getIntent();
		this.type=in.getStringExtra("type");

		Log.d("type","type tutorial from="+this.type);
		// Only a launch that carries "type" gets the back bar, so the first-run tutorial can be
		// left only through the done button or the system back key.
		if(this.type!=null){
			actionBar=getSupportActionBar();
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
			actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.actionbarhlpbg);

			layouActionBar = actionBar.getCustomView();

			ImageView btnBack=(ImageView)layouActionBar.findViewById(R.id.btn_back);

			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		imgButtonDone=(ImageButton) findViewById(R.id.done);

		imgButtonDone.setOnClickListener(new View.OnClickListener() {
			// Built once, when the listener is created, so every tap reads the same preferences
			// object.
			SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);   



			@Override
			public void onClick(View arg0) {
				// The first tap stores "tutorialLoad" as "1"; every tap then opens StartPoint and
				// closes this screen.
				if(pref.getString("tutorialLoad", null)==null){
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("tutorialLoad", "1");
					editor.commit();
				}

				Intent intent = new Intent(TutorialActivity.this, StartPoint.class);
				startActivity(intent);

				finish();

			}



		});

		// Swaps between the pressed and normal images, and returning false leaves the event
		// unconsumed so the click listener above still fires.
		imgButtonDone.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == event.ACTION_DOWN){
					imgButtonDone.setImageResource(R.drawable.tutorial_done_hover);

				}
				else if(event.getAction() == event.ACTION_UP){
					imgButtonDone.setImageResource(R.drawable.tutorial_done);

				}


				return false;
			}
		});


		MyCustomGallery gallery = (MyCustomGallery) findViewById(R.id.gallery);
		gallery.setSpacing(2);
		gallery.setAdapter(new ImageAdapter(this));
		// The first-run done button shows on the last page only, whichever pages are built.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// When "type" is set, nothing here touches the button, so it keeps whatever
				// visibility the layout gives it.
				if(type==null)
					imgButtonDone.setVisibility(position == parent.getCount() - 1 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * Builds a new ImageView on every call and ignores convertView, so getCount, and with it the
	 * last position used by the done-button check, comes from the length of mImageIds, which is
	 * four.
	 */
	public class ImageAdapter extends BaseAdapter {
		public ImageAdapter(Context c) {
			mContext = c;
		}
		
		private Context mContext;

        private Integer[] mImageIds = {
        		R.drawable.tutorial_1,
        		R.drawable.tutorial_2,
        		R.drawable.tutorial_3,
        		R.drawable.tutorial_4
		
        };

        public int getCount() {
            return mImageIds.length;
        }

        /**
         * Item and id are both the position itself, because the gallery only needs an index.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(mContext);

            i.setImageResource(mImageIds[position]);
            
            // The first-run tutorial has its own last page. The done button follows the shown
            // page (see onCreate), not the page built here.
            if(type==null){
            	if(position==mImageIds.length - 1){
                	
                    i.setImageResource(R.drawable.tutorial_4_first);
                }
            }
            
            
            // FIT_XY stretches each image to fill its cell and ignores its aspect ratio.
            i.setScaleType(ImageView.ScaleType.FIT_XY);
           
            return i;
        }

	}

}
