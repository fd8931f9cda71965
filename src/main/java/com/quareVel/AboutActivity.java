/*
 * Shows a static about screen whose light grey custom action bar carries a back image that closes
 * the activity.
 */
package com.quareVel;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class AboutActivity extends SherlockActivity
{
	private ActionBar actionBar;
    View layoutActionBar;

    String response = null;
    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);

    boolean OK = false;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_about);

        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
        // DISPLAY_SHOW_CUSTOM replaces the default title and home area with the custom view set on
        // the next line.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbarabtbg);
        
        // The custom view has to be fetched after setCustomView, so that btn_back is looked up
        // inside the inflated bar.
        layoutActionBar = actionBar.getCustomView();
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        ImageView btnBack = (ImageView)layoutActionBar.findViewById(R.id.btn_back);

        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing the activity returns the user to whatever screen started it.
                finish();
            }
        });
    }
}
