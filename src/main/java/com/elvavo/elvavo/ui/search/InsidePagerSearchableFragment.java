/*
 * Base for the pages hosted by SearchPagerFragment. The parent pushes in the search state and its
 * SearchView through attachSearch, and typed queries through onSearchQueryChanged. A page can
 * clear focus from the search field or call back to the parent's header.
 */
package com.elvavo.elvavo.ui.search;

import android.support.v7.widget.SearchView;

import com.elvavo.Log;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;

/**
 * Abstract Fragment class that is contained by SearchPagerFragment.
 */
public abstract class InsidePagerSearchableFragment extends ElvavoFragmentBase {
	private SearchPagerFragment parentPager;
	private SearchView searchView;
	private boolean searchActive;

	public final void attachSearch(boolean isActive, SearchView searchView) {
		this.searchActive = isActive;
		this.searchView = searchView;
		onSearchStateChanged(isActive);
	}

	public final boolean isSearchActive() {
		return searchActive;
	}

	@Override
	public void onDestroyView() {
		// Reset here so a page whose view is rebuilt reports no active search until the parent
		// attaches search again.
		searchActive = false;
		super.onDestroyView();
	}

	protected abstract void onSearchStateChanged(boolean isActive);

	protected abstract void onSearchQueryChanged(String query);

	public SearchPagerFragment getParentPager() {
		return parentPager;
	}

	public void setParentPager(SearchPagerFragment parentPager) {
		this.parentPager = parentPager;
	}

	protected void clearSearchFocus() {
		if (searchActive && searchView != null) {
			Log.info("clearSearchFocus");
			searchView.clearFocus();
		}
	}

	protected void collapseParent() {
		// getParentFragment is cast directly, so the page must sit in a SearchPagerFragment's
		// child fragment manager, as pages added by ViewPagerAdapter do.
		SearchPagerFragment parent = (SearchPagerFragment) getParentFragment();
		if (parent != null)
			parent.collapseHeader();
	}
}
