/*
 * Shows a searchable list of countries with dial codes and returns the one the user taps to the
 * calling activity. onCreate loads the countries for the current app language from the database,
 * falling back first to a reload and then to English. The action-bar SearchView drives
 * applyFilter, which rebuilds the adapter over the matching subset and records it in
 * filteredCountries, while resetSearch or collapsing the view returns to the full list.
 * onItemClick maps the tapped position through filteredCountries while a query is set, otherwise
 * through countries, and finishes with that country's name, dial code and code as result extras.
 */
package com.elvavo.elvavo.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.database.DBCountry;
import com.elvavo.database.ManagedObjectFactory$Country;
import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.elvavo.utils.ResourcesUtil;
import com.welvetra.wispiapp.R;

import java.util.List;

public class LaunchElvavoSetupAreaCodeActivity extends ListActivity implements AdapterView.OnItemClickListener {

	static final String TAG = LaunchElvavoSetupAreaCodeActivity.class.getSimpleName();
    private List<YourCountryAdapter.country> countries = Lists.newArrayList();
    private YourCountryAdapter adapter;
    private ListView listView;
    private boolean restoringSearch = false;

	/**
	 * List shown by the last applyFilter; onItemClick uses it only while searchQuery is non-null,
	 * because list positions then index this subset.
	 */
	List<YourCountryAdapter.country> filteredCountries = null;
	SearchView searchView = null;
	private MenuItem searchItem;
	String searchQuery;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        
		try {
			setContentView(R.layout.launch_setup_area_code_list);			
		} catch (Exception e) {
			Log.debug(TAG, "Error on setting content view!", e);
		}
		
		/* Feature: Language Support */			
		LanguageUtil.AVAILABLE_LOCALE localeInUse = LanguageUtil.getCurrentLocale();
		// Language key for the country query: the default locale text, unless the app has its own
		// locale. In that case pt_br becomes "pt", other values use the enum name, and a device
		// default locale of zh_cn replaces either with "zh_cn".
		String lang = java.util.Locale.getDefault().toString();
		if (localeInUse != null) {
			lang = (localeInUse == LanguageUtil.AVAILABLE_LOCALE.pt_br) ? "pt" : localeInUse.name();
			// use the full zh_cn code for simplified Chinese
			if ("zh_cn".equalsIgnoreCase(java.util.Locale.getDefault().toString())) {
				lang = "zh_cn";
			}
		}
		
		List<DBCountry> dbCountries = ManagedObjectFactory$Country
				.getCountriesByLanguage(lang);

		// An empty result for this language triggers a reload of the default country data and one
		// retry, before the fallback to English below.
		if (dbCountries.isEmpty()) {
			Log.error(TAG, "Reload country list to DB as we cannot get country list for lang : " + lang);
			ManagedObjectFactory$Country.reloadDefaultCountries(true);
			dbCountries = ManagedObjectFactory$Country
					.getCountriesByLanguage(lang);
		}
		
		if (dbCountries.isEmpty()) {
			Log.error(TAG, "Use default 'en' country list as cannot get it for lang : " + lang);
			dbCountries = ManagedObjectFactory$Country
					.getCountriesByLanguage("en");
		}
		
		// countryId comes from a running index in query order, and dialCode gets a leading plus,
		// so call code 44 becomes "+44"; sortKey holds the country code that search matches on.
		if (dbCountries.size() > 0) {
			int i = 0;
			for (DBCountry dbCountry : dbCountries) {
				final YourCountryAdapter.country c = new YourCountryAdapter.country();
				String flagName = dbCountry.getCountyCode();
				c.countryId = i++;					
				c.dialCode = "+" + dbCountry.getCallCode();
				c.countryName = dbCountry.getName();
				c.flagResId = ResourcesUtil.getFlagResId(this, flagName);
				c.sortKey = dbCountry.getCountyCode();
				c.sectionLetter = dbCountry.getSectionName();
				countries.add(c);
			}
		}		
		
		// applyFilter and resetSearch assume listView was set here.
		listView = getListView();
		if (listView != null) {
			adapter = new YourCountryAdapter(countries, this);
			listView.setAdapter(adapter);
			listView.setDivider(null);
			listView.setDividerHeight(0);
			listView.setOnItemClickListener(this);
			listView.setCacheColorHint(0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		final ActionBar actionBar = this.getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
        actionBar.setTitle(R.string.YOUR_COUNTRY);

		// search
		searchView = new SearchView(this);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				Log.debug(TAG, "onQueryTextChanged");
				// Empty text becomes null, so applyFilter shows the whole list with highlighting
				// off.
				searchQuery = Strings.isNullOrEmpty(newText) ? null : newText;
				applyFilter();
				return true;
			}
		});

		// Set this callback to clear search if query is still empty
		// after user clicking out of search textbox.
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.debug(TAG, "onQueryTextFocusChangeListener");
				// Losing focus with an empty query collapses the search and restores the full
				// list; a typed query is kept.
				if ((Strings.isNullOrEmpty(searchQuery)) && (!hasFocus)){
					Log.debug(TAG, "<queryTextfocusChange> cancelling search");
					resetSearch();
					applyFilter();
				}
			}
		});

		// now resize it
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		searchView.setMaxWidth(width);
        
        searchItem = menu.add(R.string.ss_placeholder_search_media)
				.setIcon(R.drawable.ic_magnify_white_24dp);
		MenuItemCompat.setShowAsAction(searchItem, 10);
		MenuItemCompat.setActionView(searchItem, searchView);

        MenuItemCompat.setOnActionExpandListener(searchItem,
        	    new MenuItemCompat.OnActionExpandListener() {
        	        @Override
        	        public boolean onMenuItemActionExpand(MenuItem item) {
        	        	if (searchView != null) {
        	        		searchView.onActionViewExpanded();
        	        	}
                        return true;
        	        }

        	        @Override
        	        public boolean onMenuItemActionCollapse(MenuItem item) {
        	        	if (searchView != null) {
        	        		searchView.onActionViewCollapsed();
        	        	}
		    			searchQuery = null;
		    			applyFilter();
               	        return true;
        	        }
        });
        
        if (restoringSearch) {
        	restoringSearch = false;
        	if (searchQuery != null) {
				Log.debug(TAG, "restoring search.");
				searchItem.expandActionView();
				searchView.setQuery(searchQuery, false);
        	} else {
        		resetSearch();
        	}
        	applyFilter();
        }

		return true;
	}    
    
	/**
	 * Clears focus, collapses the search item and rebuilds the adapter over the full countries
	 * list with highlighting off. It needs listView from onCreate. filteredCountries is left as it
	 * was, and onItemClick ignores it once searchQuery is null.
	 */
	final void resetSearch() {
		if (searchView != null) {
			searchView.clearFocus();
		}
		
		if (searchItem != null) {
			searchItem.collapseActionView();
		}
		
		searchQuery = null;
		adapter = null;
		adapter = new YourCountryAdapter(countries, this);
		adapter.setHighlight(false, null);
		listView.setAdapter(adapter);
	}

    /**
     * Rebuilds the adapter for the current query. A country matches when its name or country code
     * contains the query ignoring case, or its dial code contains the query as typed. A leading
     * plus is stripped and stored back into searchQuery first, so "+35" becomes "35" and matches
     * "+351" and "+353". With no query the full list is shown unhighlighted.
     */
    final void applyFilter() {
    	List<YourCountryAdapter.country> searchResultCountries = Lists.newArrayList();
    	filteredCountries = countries;
		if ((searchQuery != null) && (!searchQuery.equals("")) && (!searchQuery.isEmpty())) {
			searchQuery = searchQuery.replaceFirst("^\\+", "");
    		for (YourCountryAdapter.country item : filteredCountries) {
				if (item.countryName.toLowerCase().contains(searchQuery.toLowerCase())
						|| item.dialCode.contains(searchQuery)
						|| item.sortKey.toLowerCase().contains(searchQuery.toLowerCase())) {
					searchResultCountries.add(item);
				}
			}
		} else {
			searchResultCountries = countries;
		}
    	adapter = null;
    	filteredCountries = searchResultCountries;
		adapter = new YourCountryAdapter(searchResultCountries, this);
		adapter.setHighlight(!TextUtils.isEmpty(searchQuery), searchQuery);
		listView.setAdapter(adapter);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
		// The position indexes the list the adapter currently shows, which is why a search looks
		// it up in filteredCountries. The later setResult replaces this one with the full extras.
		setResult(Activity.RESULT_OK, new Intent().putExtra("CountryIndex", position));
		YourCountryAdapter.country selected = null;
		if (countries == null || countries.isEmpty()) {
			Log.error(TAG, "Rate List is empty or null or Listener is null");
		}

		if (filteredCountries != null && searchQuery != null)
			selected = filteredCountries.get(position);
		else
			selected = countries.get(position);

		Intent intent = new Intent();
		intent.putExtra("CountryIndex", position);
		intent.putExtra("CountryName", selected.countryName);
		intent.putExtra("CallCode", selected.dialCode);
		intent.putExtra("CountryCode", selected.sortKey);
		setResult(RESULT_OK, intent);
		// Finishing hands the result back to the caller.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow acts as back and leaves without a country result.
				this.onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
