/*
 * Hosts a tabbed ViewPager of search-aware pages with a search item in the toolbar.
 * onPrepareOptionsMenu builds the search item and a single reused SearchView. Expanding or
 * collapsing the item goes through setSearchActive, which pins the toolbar, hides the FAB and
 * tabs, locks paging, disables the main navigation drawer and tells the current page through
 * attachSearch. Typed text flows through a debounced RxJava stream to the current page's
 * onSearchQueryChanged, and the last normalized query is kept so the field can be restored. Pages
 * are found by their FragmentPagerAdapter tag and get this fragment as their parent.
 */
package com.elvavo.elvavo.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jakewharton.rxbinding.support.v7.widget.RxSearchView;
import com.jakewharton.rxbinding.support.v7.widget.SearchViewQueryTextEvent;
import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.mediaplayer.ui.MediaPlayerSupportFragment;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.widget.extended.NonSwipeableViewPager;
import com.elvavo.elvavo.widget.extended.ScrollFloatActionButtonBehavior;
import com.welvetra.wispiapp.R;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * T is the page type; subclasses create pages through createFragment, and pages are looked up by
 * tag, so findPage casts to T unchecked.
 */
public abstract class SearchPagerFragment<T extends InsidePagerSearchableFragment> extends MediaPlayerSupportFragment implements ViewPager.OnPageChangeListener {
    private static final String logTag = SearchPagerFragment.class.getSimpleName();
    protected MenuItem searchMenuItem;
    protected SearchView searchView;
    private Unbinder unbinder;

    @BindView(R.id.appbar)
    protected AppBarLayout mAppBarLayout;
    @BindView(R.id.tabs)
    protected TabLayout mTabs;
    @BindView(R.id.content_pager)
    protected NonSwipeableViewPager mContentPager;
    @BindView(R.id.new_chat_fab)
    protected FloatingActionButton mFloatActionButton;

    @BindView(R.id.actionbar_toolbar)
    Toolbar toolbar;

    protected ViewPagerAdapter pagerAdapter;
    /**
     * True from the search item's expand until its collapse; onResume, onPrepareOptionsMenu and
     * the query filter all read it.
     */
    protected boolean searchActive;

    /**
     * Holds the last normalized query, which is put back into the field when the menu is rebuilt
     * with search still active; it is null after a cancel.
     */
    private String searchQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onPrepareOptionsMenu to be called, since that is where the search item is
        // built.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_pager_fragment, container, false);
        unbinder = ButterKnife.bind(this, v);

        // Uses the child fragment manager, so pages are children of this fragment and findPage
        // must look them up there.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        mContentPager.setAdapter(pagerAdapter);
        mTabs.setupWithViewPager(mContentPager);
        mTabs.setVisibility(shouldShowTabs() ? View.VISIBLE : View.GONE);

        if (showsFab()) {
            mFloatActionButton.setVisibility(View.VISIBLE);
            CoordinatorLayout.LayoutParams fabParams = (CoordinatorLayout.LayoutParams) mFloatActionButton.getLayoutParams();
            // Both gravities get the same value, END | BOTTOM by default, which places the FAB in
            // the bottom end corner.
            if (fabParams != null) {
                fabParams.anchorGravity = getFabGravity();
                fabParams.gravity = getFabGravity();
                mFloatActionButton.setLayoutParams(fabParams);
            }
        } else {
            CoordinatorLayout.LayoutParams fabParams = (CoordinatorLayout.LayoutParams) mFloatActionButton.getLayoutParams();
            // The FAB loses its CoordinatorLayout behavior as well as its visibility;
            // setSearchActive(false) installs ScrollFloatActionButtonBehavior again only when
            // showsFab is true.
            fabParams.setBehavior((CoordinatorLayout.Behavior) null);
            mFloatActionButton.setLayoutParams(fabParams);
            mFloatActionButton.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContentPager.addOnPageChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        View rootView = getView();
        if (rootView != null && !searchActive) {
            // Focus is moved to the root only while not searching; during an active search it is
            // left where it is.
            rootView.requestFocus();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        final Intent updateTabsIntent = new Intent("pager.update.tabs");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(updateTabsIntent);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public boolean shouldShowTabs() {
        return true;
    }

    /**
     * Expands the app bar with animation and shows the FAB; both views are null between
     * onDestroyView and the next onCreateView, hence the checks.
     */
    public void collapseHeader() {
        if (mAppBarLayout != null) {
            mAppBarLayout.setExpanded(true, true);
        }

        if (mFloatActionButton != null) {
            mFloatActionButton.show();
        }
    }

    protected int getNavigationIconRes() {
        return R.drawable.ic_burger;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.info(logTag, "onPrepareOptionsMenu");

        if (shouldDisplayOptionsMenu()) {
            // Set ActionBar
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setHomeAsUpIndicator(getNavigationIconRes());
                actionBar.setTitle(getTitleRes());
                actionBar.setSubtitle(null);
            }

            // Clear menu items
            menu.clear();

            // Set MenuItem and ActionBar
            searchMenuItem = menu.add(10000, Menu.FIRST + 1300, 1, R.string.ss_placeholder_search_media)
                    .setIcon(R.drawable.ic_magnify_white_24dp);
            // The item is always shown in the bar and collapses its action view, so expanding and
            // collapsing go through the listener below.
            MenuItemCompat.setShowAsAction(searchMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    if (searchView != null) {
                        searchView.onActionViewExpanded();
                    }
                    setSearchActive(true);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (searchView != null) {
                        searchView.onActionViewCollapsed();
                    }
                    // onCancelSearch must run before setSearchActive(false): it sends the empty
                    // query only while searchActive is still true, so swapping the two calls would
                    // leave the page filtered.
                    onCancelSearch();
                    setSearchActive(false);
                    return true;
                }
            });

            // The action view is attached only when the item has none; the SearchView is inflated
            // once and reused across menu rebuilds until onDestroyView nulls it.
            if (searchMenuItem.getActionView() == null) {
                // Set searchView
                if (searchView == null) {
                    searchView = (SearchView) LayoutInflater.from(getContext()).inflate(R.layout.search_view, null, false);
                    searchView.setMaxWidth(Integer.MAX_VALUE);

                    setupSearchView();
                }

                MenuItemCompat.setActionView(searchMenuItem, searchView);

                // Restores state after a menu rebuild. An active search re-expands the item, which
                // fires onMenuItemActionExpand and so calls setSearchActive(true) again, then puts
                // searchQuery back without submitting. An item that is expanded while search is
                // off gets collapsed.
                if (searchActive && !searchMenuItem.isActionViewExpanded()) {
                    searchMenuItem.expandActionView();
                    searchView.setQuery(searchQuery, false);
                } else if (searchMenuItem.isActionViewExpanded()) {
                    searchMenuItem.collapseActionView();
                }
            }

            EditText searchEditText = (EditText) searchView.findViewById(com.zalnomex.core.R.id.search_src_text);
            if (null != searchEditText) {
                InputFilter[] array = {new InputFilter.LengthFilter(100)};
                searchEditText.setFilters(array);
            }
        }
    }

    public boolean isSearching() {
        return searchActive;
    }

    /**
     * The search field is being closed: the kept query is dropped and the page shown is given the
     * empty query so it lists everything again.
     */
    protected void onCancelSearch() {
        searchQuery = null;
        T page = getCurrentFragment();
        if (searchActive && page != null) {
            page.onSearchQueryChanged("");
        }
    }

    protected abstract boolean showsFab();

    protected abstract int getPageCount();

    protected abstract int getTitleRes();

    protected abstract int getPageTitleRes(int position);

    protected abstract T createFragment(int position);

    /**
     * Passing true disables the main navigation drawer, because setMainNavEnabled negates its
     * argument. The current page learns the new state before any view changes, so
     * getCurrentFragment must be non-null here.
     */
    public void setSearchActive(boolean isSearchActive) {
        searchActive = isSearchActive;
        setMainNavEnabled(isSearchActive);
        getCurrentFragment().attachSearch(isSearchActive, searchView);
        if (isSearchActive) {
            AppBarLayout.LayoutParams mRootLayoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            // Scroll flags of 0 pin the toolbar while searching; the else branch restores SCROLL |
            // ENTER_ALWAYS, so the toolbar hides on scroll down and returns on any scroll up.
            mRootLayoutParams.setScrollFlags(0);
            toolbar.invalidate();

            if (mFloatActionButton.getVisibility() == View.VISIBLE) {
                mFloatActionButton.setVisibility(View.GONE);
                CoordinatorLayout.LayoutParams fabParams = (CoordinatorLayout.LayoutParams) mFloatActionButton.getLayoutParams();
                fabParams.setBehavior((CoordinatorLayout.Behavior) null);
                mFloatActionButton.invalidate();
            }

            mContentPager.setPagingEnabled(false);
        } else {
            AppBarLayout.LayoutParams mRootLayoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            mRootLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            toolbar.invalidate();

            if (showsFab() && mFloatActionButton.getVisibility() == View.GONE) {
                CoordinatorLayout.LayoutParams fabParams = (CoordinatorLayout.LayoutParams) mFloatActionButton.getLayoutParams();
                fabParams.setBehavior(new ScrollFloatActionButtonBehavior());
                mFloatActionButton.invalidate();
                mFloatActionButton.setVisibility(View.VISIBLE);
            }

            mContentPager.setPagingEnabled(true);
        }
        mTabs.setVisibility(shouldShowTabs() && !searchActive ? View.VISIBLE : View.GONE);
    }

    protected void setMainNavEnabled(boolean enabled) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setNavigationDrawerEnabled(!enabled);
        }
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the bound views, so getCurrentFragment returns null afterwards;
        // searchView and searchMenuItem are dropped too, so the next onPrepareOptionsMenu inflates
        // a fresh SearchView.
        unbinder.unbind();
        searchMenuItem = null;
        searchView = null;
        super.onDestroyView();
    }

    @Override
    public void onElvavoServiceResume(IElvavoConnect info) {
        if (searchView != null && searchActive) {
            // Submitting the current text makes RxSearchView emit a submitted query-text event,
            // which resends the query to the current page after the 300 ms debounce.
            searchView.setQuery(searchView.getQuery(), true);
        }
    }

    protected T getCurrentFragment() {
        // Returns null before onCreateView, after onDestroyView, and whenever the page at the
        // current position has not been instantiated yet.
        return mContentPager == null ? null : pagerAdapter.findPage(mContentPager.getCurrentItem());
    }

    protected int getFabGravity() {
        return Gravity.END | Gravity.BOTTOM;
    }

    private void setupSearchView() {
        // debounce passes an event only after 300 ms without a newer one, so quickly typing "cat"
        // delivers just "cat". debounce emits on another scheduler, hence the observeOn main
        // thread before fragments are touched.
        RxSearchView.queryTextChangeEvents(searchView)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<SearchViewQueryTextEvent, Boolean>() {
                    @Override
                    public Boolean call(SearchViewQueryTextEvent searchViewQueryTextEvent) {
                        T searchableFragment = getCurrentFragment();
                        boolean isCurrentPage = isCurrentSearchPage();

                        // Drops events when no page is shown, the page is not visible, search is
                        // off, or, inside MainActivity, this pager is not the fragment in front.
                        return searchableFragment != null && searchableFragment.isVisible() && isCurrentPage;
                    }
                })
                .subscribe(new Action1<SearchViewQueryTextEvent>() {
                    @Override
                    public void call(SearchViewQueryTextEvent searchViewQueryTextEvent) {
                        // The normalized text is stored in searchQuery before the page sees it, so
                        // a menu rebuild can restore it.
                        searchQuery = StringUtil.normalizeQuery(searchViewQueryTextEvent.queryText().toString());
                        getCurrentFragment().onSearchQueryChanged(searchQuery);
                    }
                });
    }

    public void selectPage(int position) {
        // Positions beyond the adapter's page count are ignored.
        if (mContentPager != null && pagerAdapter != null && pagerAdapter.getCount() > position) {
            mContentPager.setCurrentItem(position);
        }
    }

    private boolean isCurrentSearchPage() {
        // Outside MainActivity, any active search counts as the current one.
        return searchActive && (!(getActivity() instanceof MainActivity)
                || this == ((MainActivity) getActivity()).getCurrentFragment());
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private final FragmentManager fragmentManager;

        private ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
        }

        /**
         * FragmentPagerAdapter calls getItem only when no fragment with the position's tag exists
         * in the manager, so createFragment builds each page once per manager, and restored pages
         * come back without it.
         */
        @Override
        public Fragment getItem(int position) {
            return createPage(position);
        }

        public T findPage(int position) {
            // Rebuilds the tag FragmentPagerAdapter gives each page, "android:switcher:" followed
            // by the pager's view id and the position, so it returns the attached page, or null
            // before that page exists.
            return (T) fragmentManager.findFragmentByTag("android:switcher:" + R.id.content_pager + ":" + position);
        }

        public T createPage(int position) {
            return createFragment(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Runs for both new and restored pages, so every shown page gets this fragment as its
            // parentPager even when getItem was skipped.
            InsidePagerSearchableFragment fragment = (InsidePagerSearchableFragment) super.instantiateItem(container, position);
            fragment.setParentPager(SearchPagerFragment.this);
            return fragment;
        }

        @Override
        public int getCount() {
            return SearchPagerFragment.this.getPageCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getContext().getString(getPageTitleRes(position));
        }
    }
}
