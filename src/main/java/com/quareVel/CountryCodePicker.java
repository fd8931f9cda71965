/*
 * Shows a searchable list of countries and returns the one the user taps to the calling activity.
 * onCreate reads the current code from the launching intent, and fillListView turns the country
 * resource into "code,region,flag" entries that feed CountryCodeAdapter. The activity and adapter
 * share the data field. The adapter's filter replaces it with the matching entries, and
 * onItemClick reads the tapped position from it, so a position always refers to the list on
 * screen. The search view built in onCreateOptionsMenu drives the filter, while the Cancel item
 * and the home button finish with RESULT_CANCELED.
 */
package com.quareVel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * View that implements the country code picker feature
 */
public class CountryCodePicker extends SherlockActivity implements AdapterView.OnItemClickListener
{
	private ListView listView;
	private CountryCodeAdapter adapter;
	private ActionBar actionBar;
    private static final int MENU_COUNTRY_SEARCH = Menu.FIRST;
    private static final int MENU_CANCEL_COUNTRY = Menu.FIRST + 1;
    /**
     * Region code taken from the launching intent. getView highlights the row whose uppercased
     * region part equals it, so it matches only when it is in upper case.
     */
    private String country_code;
    /**
     * Entries currently shown, each in "code,region,flag" form. It starts empty in onCreate, the
     * adapter constructor points it at the full list, and each filter result replaces it.
     */
    private List<String> data;
    private MenuItem countySearchMenuItem;
    private MenuItem cancelMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.country_picker_list_layout);
        actionBar = getSupportActionBar();
        actionBar.setTitle("Pick Members");
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
        actionBar.setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.lv_country_picker_list);
        listView.setOnItemClickListener(this);
        Intent intent = getIntent();
		// The caller must start this activity with extras. A missing "country_code" key leaves the
		// value null, so no row is highlighted.
		country_code = intent.getExtras().getString("country_code");
        getSupportActionBar().setTitle("Select Country");

        // The item is assigned only in onCreateOptionsMenu, so this expands the search field only
        // when a menu was built before this call.
        if(countySearchMenuItem != null)
            countySearchMenuItem.expandActionView();

        data = new ArrayList<String>();

        // The adapter constructor replaces the empty list just created with the full country list.
        fillListView();
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        SearchView sv = new SearchView(getSupportActionBar().getThemedContext());
        sv.setQueryHint("Search country ...");
        // Reaches the library's internal search text view by its id to give the hint and the typed
        // text the theme colour.
        AutoCompleteTextView searchText = (AutoCompleteTextView) sv.findViewById(R.id.abs__search_src_text);
        searchText.setHintTextColor(getResources().getColor(R.color.theme_text_color));
        searchText.setTextColor(getResources().getColor(R.color.theme_text_color));
        // Typing and submitting both run the same filter, so the list narrows on each keystroke.
        // The adapter already exists because fillListView ran in onCreate.
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener()
        {
            public boolean onQueryTextChange(String newText)
            {
                adapter.getFilter().filter(newText);
                return true;
            }

            public boolean onQueryTextSubmit(String query)
            {
                adapter.getFilter().filter(query);
                return true;
            }
        };
        sv.setOnQueryTextListener(queryTextListener);
        // Keeps the search field expanded instead of collapsing it to an icon.
        sv.setIconifiedByDefault(false);
        menu.add(Menu.NONE, MENU_COUNTRY_SEARCH, Menu.NONE, "Search")
                .setIcon(R.drawable.ic_search)
                .setActionView(sv)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        countySearchMenuItem = menu.findItem(MENU_COUNTRY_SEARCH);

        menu.add(Menu.NONE, MENU_CANCEL_COUNTRY, Menu.NONE, "Cancel")
                .setTitle(getResources().getString(R.string.CancelText))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        cancelMenuItem = menu.findItem(MENU_CANCEL_COUNTRY);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancel and the action-bar home arrow both end the picker with RESULT_CANCELED and no data;
     * any other id goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean returnVal = true;

        switch(item.getItemId())
        {
            case MENU_CANCEL_COUNTRY:
                setResult(RESULT_CANCELED, null);
                CountryCodePicker.this.finish();
                break;
            case android.R.id.home:
                setResult(RESULT_CANCELED, null);
                CountryCodePicker.this.finish();
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
    {
        // The position indexes data, which after filtering is the filtered list. A tap on the
        // third visible row therefore picks the third match, not the third country overall.
        String country_code_info = data.get(position);
        String[] country_code_info_array = country_code_info.split(",");

        Intent selectedCountry = new Intent();
        Bundle bundle = new Bundle();
        // Returns only the region part (index 1) of the entry, which the calling activity reads
        // back under "country_code".
        bundle.putString("country_code", country_code_info_array[1]);
        selectedCountry.putExtras(bundle);
        setResult(RESULT_OK, selectedCountry);
        CountryCodePicker.this.finish();
    }

    /**
     * Adapter over the "code,region,flag" entries. arrayList keeps the full list for filtering,
     * while the outer data field holds what is displayed.
     */
    public class CountryCodeAdapter extends BaseAdapter implements Filterable
    {
        private Activity activity;
        private LayoutInflater inflater = null;
        List<String> arrayList;
        List<String> separaterList;
        // One filter for every keystroke, so a newer query cancels the older one still pending.
        private Filter filter;

        public CountryCodeAdapter(Activity a, List<String> d)
        {
            activity = a;
            // Points the activity's data field at the full list, so both the display and the click
            // lookup start from every country.
            data = d;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arrayList = new ArrayList<String>();
            // arrayList and data now refer to the same list, which the filter searches and falls
            // back to; the empty list created on the line above is discarded.
            arrayList = d;
        }

        @Override
        public int getCount()
        {
            return data.size();
        }

        @Override
        public Object getItem(int i)
        {
            // Returns the position itself rather than the entry; code that needs the entry reads
            // data instead.
            return i;
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View vi = convertView;
            if (convertView == null)
            {
                vi = inflater.inflate(R.layout.select_country_entry_layout, null);
            }

            TextView country_name = (TextView) vi.findViewById(R.id.select_country_entry_country_name);
            TextView country_zip_code = (TextView) vi.findViewById(R.id.select_country_entry_country_zip_code);
            TextView country_header = (TextView) vi.findViewById(R.id.select_country_entry_country_header);
            RelativeLayout select_country_entry_item_container = (RelativeLayout) vi.findViewById(R.id.select_country_entry_item_container);

            String country_code_info = data.get(position);
            String[] country_code_info_array = country_code_info.split(",");

            // Uppercases the region before comparing it with country_code, so "xx" and "XX" both
            // mark the row as selected. The else branch clears the flag on recycled views.
            if (country_code_info_array[1].toUpperCase().equals(country_code))
                select_country_entry_item_container.setSelected(true);
            else
                select_country_entry_item_container.setSelected(false);

            // The display name comes from the region code through a Locale with an empty language,
            // so names appear in the device language.
            Locale loc = new Locale("",country_code_info_array[1]);
            country_name.setText(loc.getDisplayCountry());
            country_zip_code.setText(country_code_info_array[0]);

            // Flag "1" marks the first entry of a run that shares an initial letter. That row
            // shows the letter as a header, and every other row hides it.
            if(country_code_info_array[2].equals("1"))
            {
                country_header.setText(country_name.getText().toString().substring(0,1));
                country_header.setVisibility(View.VISIBLE);
            }
            else
                country_header.setVisibility(View.GONE);

            return vi;
        }

        @Override
        public Filter getFilter()
        {
            // Built once and then reused. Android's Filter runs performFiltering off the UI thread
            // and publishResults on it.
            if (filter == null) filter = new Filter()
            {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results)
                {
                    // Replaces the shared data list, which changes both what getView shows and
                    // which entry onItemClick returns for a position.
                    data = (List<String>)results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint)
                {
                    FilterResults results = new FilterResults();
                    List<String> filteredArrayList = new ArrayList<String>();

                    // An empty query or a single space restores the full list instead of filtering
                    // it.
                    if(constraint != null && constraint.toString().length() > 0 && !constraint.equals(" "))
                    {
                        for(int i=0; i < arrayList.size(); i++)
                        {
                            String country_code_info = arrayList.get(i);
                            String[] country_code_info_array = country_code_info.split(",");
                            Locale loc = new Locale("",country_code_info_array[1]);

                            // Matches a case-insensitive substring of the display name in the
                            // default locale. For the query "an", every country whose shown name
                            // contains "an" is kept, along with the header flag it had in the full
                            // list.
                            if(loc.getDisplayCountry().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault())))
                                filteredArrayList.add(country_code_info);

                        }

                        // Set the Filtered result to return
                        results.values = filteredArrayList;
                        results.count = filteredArrayList.size();
                    }
                    else
                    {
                        // Locks arrayList while reading it for the unfiltered result.
                        synchronized (arrayList)
                        {
                            results.values = arrayList;
                            results.count = arrayList.size();
                        }
                    }
                    return results;
                }
            };
            return filter;
        }

    }

    /**
     * Builds the entries from the country_code string array. Each "code,region" entry gains ",1"
     * when its display name starts with a different letter than the entry before it, and ",0"
     * otherwise.
     */
    private void fillListView()
    {
        String[] country_list = getResources().getStringArray(R.array.country_code);
        ArrayList<String> country_arrayList = new ArrayList<String>();
        // Starts empty, so the first entry always differs from it and gets a header.
        String previous_string = "";

        for(String s : country_list)
        {
            String[] country_code_info_array = s.split(",");
            Locale loc = new Locale("", country_code_info_array[1]);
            String country_name = loc.getDisplayCountry();

            // Compares only with the entry just before, so headers follow the array's order: names
            // Aland, Angola, Benin in that order get flags 1, 0, 1.
            if(previous_string.equals(country_name.substring(0,1)))
                country_arrayList.add(s+",0");
            else
                country_arrayList.add(s+",1");

            previous_string = country_name.substring(0, 1);
        }

        adapter = new CountryCodeAdapter(this, country_arrayList);

        listView.setAdapter(adapter);
    }
}
