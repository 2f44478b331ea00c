/*
 * Shows a searchable list of countries during sign-up and reports the picked one to a
 * ChooseCountryListener. Rows are built on a background executor from LanguageUtil's country list
 * and added to the shared countries list on the main thread. A search action view, added in
 * onPrepareOptionsMenu, passes each query change to filterCountries. filterCountries puts a new
 * adapter on the list, holding either every country or the matching rows sorted by
 * StringOrderComparator. A tapped row is looked up in the filtered list while a query is active,
 * and its countryId goes to the listener before up navigation is hidden and the back stack is
 * popped.
 */
package com.elvavo.elvavo.launch.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.elvavo.database.DBCountry;
import com.elvavo.elvavo.launch.YourCountryAdapter;
import com.elvavo.elvavo.launch.YourCountryAdapter.country;
import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.elvavo.utils.ResourcesUtil;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.store.ThemingUtils;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseCountrySignUpFragment extends SignUpFragment {

	/**
	 * Set through setListener; onItemClick uses it without a null check, so it must be set before
	 * any row can be tapped.
	 */
	ChooseCountryListener listener;

	/**
	 * Full country list, filled once by the background load; filterCountries reads it and builds a
	 * separate list for matches without changing this one.
	 */
	List<country> countries = Lists.newArrayList();
	/**
	 * Rows shown by the latest filterCountries call, null before the first call; onItemClick reads
	 * it only while searchQuery is non-null.
	 */
	List<country> filteredCountries = null;
	YourCountryAdapter adapter;

	private ListView listView;
	SearchView searchView = null;
	/**
	 * Null while the search box is empty; filterCountries rewrites it lowercased with a leading
	 * plus removed, so it can differ from the typed text.
	 */
	String searchQuery;

	private MenuItem searchMenuItem;
	private ChooseCountrySignUpFragment.StringOrderComparator comparator;
    /**
     * When set, the next onPrepareOptionsMenu either re-expands the search with searchQuery or
     * resets it, then clears the flag.
     */
    private boolean pendingSearchExpand = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onPrepareOptionsMenu is not called and the search item is never added.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_choose_country, container, false);

		listView = (ListView) view.findViewById(R.id.list_countries);
		// The comparator reads searchQuery at sort time, so each sort follows the query that is
		// current then.
		comparator = new StringOrderComparator();

		// The adapter wraps the countries list, which gets the background task's rows on the main
		// thread, so a later notifyDataSetChanged is enough to show the new rows.
		if (listView != null) {
			adapter = new YourCountryAdapter(countries, getActivity());
			listView.setAdapter(adapter);

			listView.setDivider(null);
			listView.setDividerHeight(0);
			listView.setOnItemClickListener(onItemClickListener);
			listView.setCacheColorHint(0);
			listView.setEmptyView(view.findViewById(R.id.empty_layout));

			ElvavoServiceExecutor.submit(new Runnable() {
				@Override
				public void run() {
					List<DBCountry> countryList = LanguageUtil.getCountryList();
					final List<country> loaded = Lists.newArrayList();

					if (countryList.size() > 0) {
						for (int i = 0; i < countryList.size(); i++) {
							DBCountry country = countryList.get(i);

							YourCountryAdapter.country countryInfo = new YourCountryAdapter.country();

							final String countryCode = country.getCountyCode();
							final String dialCode = String.valueOf(country.getCallCode());
							String name = country.getName();

							// The id is the row's index in the order LanguageUtil.getCountryList
							// returned, so the listener receives a position in that list.
							countryInfo.countryId = i;
							countryInfo.dialCode = "+" + dialCode;
							// Only the first letter keeps its case; "UNITED KINGDOM" becomes
							// "United kingdom". An empty name throws at charAt(0).
							countryInfo.countryName = name.charAt(0) + name.substring(1).toLowerCase();
							countryInfo.flagResId = ResourcesUtil.getFlagResId(getActivity(), countryCode);
							// sortKey holds the country code, and filterCountries also matches
							// queries against it.
							countryInfo.sortKey = country.getCountyCode();
							countryInfo.sectionLetter = country.getSectionName();

							loaded.add(countryInfo);
						}
					}

					// Rows are added to countries only on the main thread, so the list the adapter
					// reads is never changed from the background thread.
					ElvavoServiceExecutor.postToMainThread(new Runnable() {
						@Override
						public void run() {
							countries.addAll(loaded);
							// If the fragment is not visible, the rows are still added and the
							// next adapter built from countries will show them.
							if (ChooseCountrySignUpFragment.this.isVisible()) {
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			});
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The host must be an AppCompatActivity for this cast.
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			View customActionBar = LayoutInflater.from(getActivity()).inflate(R.layout.toolbar, null);
			actionBar.setCustomView(customActionBar);
			actionBar.setDisplayShowCustomEnabled(true);

			// The toolbar is reached as the parent of the custom view just set; its left inset is
			// kept and its right inset set to zero.
			Toolbar toolbar = (Toolbar) customActionBar.getParent();
			toolbar.setContentInsetsAbsolute(toolbar.getContentInsetLeft(), 0);

			actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			// Custom display is switched back off, so the title set below is what the bar shows.
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(R.string.YOUR_COUNTRY);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.logScreen(getActivity(), "Your Country screen", ChooseCountrySignUpFragment.class.getSimpleName());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		hideUpNavigation();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// This method runs on every menu invalidation; the guard stops a second search item being
		// added while the menu still holds the first.
		if (searchMenuItem != null && containsItem(menu, searchMenuItem)) {
			return;
		}
		this.searchView = (SearchView) LayoutInflater.from(getContext()).inflate(R.layout.search_view, null, false);
		this.searchView.setMaxWidth(Integer.MAX_VALUE);

		searchMenuItem = menu.add(R.string.ss_placeholder_search_media).setIcon(R.drawable.ic_magnify_white_24dp);
		// COLLAPSE_ACTION_VIEW lets the item fold back to its icon, and that collapse clears the
		// query through the listener below.
		MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		MenuItemCompat.setActionView(searchMenuItem, searchView);

		ThemingUtils.setSearchViewCursor(searchView, R.drawable.search_view_cursor);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting does nothing extra, because every text change has already filtered
				// the list.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Empty text is stored as null, so filterCountries shows the full list and
				// onItemClick reads from countries.
				searchQuery = Strings.isNullOrEmpty(newText) ? null : newText;
				filterCountries();
				return true;
			}
		});
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean isFocused) {
				// Losing focus with an empty box collapses the search and restores the full list;
				// with text typed the filter stays.
				if (Strings.isNullOrEmpty(searchQuery) && !isFocused) {
					resetSearch();
					filterCountries();
				}
			}
		});
		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem menuItem) {
				if (searchView != null) {
					searchView.onActionViewExpanded();
				}
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem menuItem) {
				if (searchView != null) {
					searchView.onActionViewCollapsed();
				}
				searchQuery = null;
				filterCountries();
				return true;
			}
		});

        if (pendingSearchExpand) {
            pendingSearchExpand = false;
            if (searchQuery != null) {
                searchMenuItem.expandActionView();
				searchView.setQuery(searchQuery, false);
            } else {
                resetSearch();
            }
            filterCountries();
        }
	}

	/**
	 * Compares by identity, so only the exact item object added earlier counts.
	 */
	private boolean containsItem(Menu menu, MenuItem item) {
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i) == item) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			hideUpNavigation();
			removeFragment();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			YourCountryAdapter.country c;
			// Positions refer to the adapter currently shown, which holds the filtered rows while
			// a query is set.
			if(filteredCountries != null && searchQuery != null) {
				c = filteredCountries.get(position);
			} else {
				c = countries.get(position);
			}

			listener.onCountryChosen(c.countryId);
			hideUpNavigation();
			removeFragment();
		}

	};

	final void hideUpNavigation() {
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
	}

	/**
	 * Collapses the search, clears the query and puts a fresh adapter over the full list with
	 * section headers and always-visible fast scroll.
	 */
	public void resetSearch() {
		if (searchView != null) {
			searchView.clearFocus();
		}
		if (searchMenuItem != null) {
			searchMenuItem.collapseActionView();
		}
		searchQuery = null;
		adapter = null;
		adapter = new YourCountryAdapter(countries, getActivity());
		adapter.setSectionHeadersHidden(false);
		adapter.setHighlight(false, null);
		listView.setFastScrollEnabled(true);
		listView.setFastScrollAlwaysVisible(true);
		listView.setAdapter(adapter);
	}

	/**
	 * Example: typing "+44" becomes "44", which keeps rows whose dial code contains "44" (such as
	 * "+44"), and since the query is all digits they are sorted by dial code; "ger" keeps names or
	 * country codes containing "ger", sorted by name.
	 */
	final void filterCountries() {
		List<country> filter = Lists.newArrayList();
        filteredCountries = countries;
		if (searchQuery == null || searchQuery.equals("") || searchQuery.isEmpty()) {
			filter = countries;
		} else {
			// A leading plus is dropped so the query also matches inside dial codes
			searchQuery = searchQuery.replaceFirst("^\\+", "").toLowerCase();
			for (country element : filteredCountries) {
				if (element.countryName.toLowerCase().contains(searchQuery)
						|| element.dialCode.contains(searchQuery)
						|| element.sortKey.toLowerCase().contains(searchQuery)) {
					filter.add(element);
				}
			}

			// Only matches are sorted; an empty query leaves the list in load order.
			Collections.sort(filter, comparator);
		}
		adapter = null;
		filteredCountries = filter;
		adapter = new YourCountryAdapter(filter, getActivity());
		// Section headers and fast scroll show only without a query; with one, the adapter
		// highlights the query text instead.
		final boolean emptyQuery = TextUtils.isEmpty(searchQuery);
		adapter.setSectionHeadersHidden(!emptyQuery);
		adapter.setHighlight(!emptyQuery, searchQuery);
		listView.setFastScrollEnabled(emptyQuery);
		listView.setFastScrollAlwaysVisible(emptyQuery);
		listView.setAdapter(adapter);
	}

	/**
	 * Pops the top back-stack entry of the activity's support fragment manager.
	 */
	final void removeFragment() {
		FragmentManager fm = getActivity().getSupportFragmentManager();

		Fragment fragment = fm.findFragmentById(R.id.lyt_fragment_holder);

		fm.beginTransaction().remove(fragment);

		fm.popBackStack();
	}

	/**
	 * Typed on Object, so the casts throw ClassCastException for anything that is not a country
	 * row.
	 */
	private class StringOrderComparator implements Comparator<Object> {
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareCountries((country) lhs, (country) rhs);
		}

		// Digit-only queries order by dial code, all others by country name
		public int compareCountries(country lhs, country rhs) {
			// By now filterCountries has removed a leading plus, so a typed "+44" counts as digits
			// only.
			if (StringUtil.isDigitsOnly(searchQuery)) {
				return StringUtil.compareByFirstOccurrence(searchQuery, lhs.dialCode, rhs.dialCode);
			} else {
				return StringUtil.compareByFirstOccurrence(searchQuery, lhs.countryName.toLowerCase(), rhs.countryName.toLowerCase());
			}
		}
	}

	public void setListener(ChooseCountryListener listener) {
		this.listener = listener;
	}
}
