/*
 * Shows a searchable list of countries with their charging rates and reports the picked country
 * back to a caller. onCreateView builds the views with a spinner running, and the adapter is built
 * later, in onDrawerClosed or onFragmentReady, using the rate type from setPath, which must come
 * first to take effect. Search text from the action-bar SearchView is stored in searchQuery and
 * pushed to the adapter through reloadData. A local broadcast, received only between onResume and
 * onPause, re-checks the roaming notice and rebuilds the adapter's rate cache. The adapter's
 * listener callbacks stop the spinner and toggle the empty view.
 */
package com.elvavo.elvavo.rateTable;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.maaiipath.IElvavoPath;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentDelegate.IDrawerAnimationCallbacks;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.store.ThemingUtils;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.RateTableManager;
import com.welvetra.wispiapp.R;

import java.util.Map;
import android.content.Context;
import android.content.Intent;

public class RateTableFragment extends ElvavoFragmentBase implements AdapterView.OnItemClickListener, IElvavoPath, IDrawerAnimationCallbacks {
    static final String TAG = "RateTableFragment";

    View roamingView;
    RateTableAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    SearchView searchView;
    String searchQuery;

    private MenuItem searchMenuItem;
    private View emptyView;
    /**
     * Set only through setPath and read only in initAdapter, so a path given after the adapter is
     * built applies at the next rebuild.
     */
    private String rateType;
    /**
     * Stays null unless setCountrySelectionListener is called; while null, clicks on rows do
     * nothing.
     */
    private CountrySelectionListener countrySelectionListener;

    /**
     * One instance is kept so that onResume and onPause register and unregister the same receiver
     * object.
     */
    private final BroadcastReceiver ratesUpdateReceiver = new BroadcastRatesUpdate(this);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.debug(TAG, "onCreateOptionsMenu");

        MainActivity activity = (MainActivity) getActivity();
        // Returns only when the fragment is not current and the start drawer is closed; if either
        // holds, the menu is rebuilt.
        if (!isCurrentFragment() && !activity.isDrawerOpen(Gravity.START)) {
            return;
        }

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
            actionBar.setTitle(R.string.RATES_TABLE);
        }

        // Drops any items left by another screen, so the search item is the only entry.
        menu.clear();
        searchMenuItem = menu.add(0, 144, 0, R.string.ss_placeholder_search_media)
                .setIcon(R.drawable.ic_magnify_white_24dp);
        // COLLAPSE_ACTION_VIEW lets the item expand into the SearchView and collapse back, which
        // fires the expand listener below.
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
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
                // With the query cleared, reloadData passes null to the adapter, so the full list
                // comes back.
                searchQuery = null;

                reloadData();

                return true;
            }
        });


        // The SearchView is inflated and given its listener only once, then reused across later
        // menu preparations.
        if (searchMenuItem.getActionView() == null) {
            if (searchView == null) {
                searchView = (SearchView) LayoutInflater.from(getContext()).inflate(R.layout.search_view, null, false);
                ThemingUtils.setSearchViewCursor(searchView, R.drawable.search_view_cursor);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(final String query) {
                        // Filtering already runs on every text change, so submit only consumes the
                        // event.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(final String newText) {
                        Log.debug(TAG, "onQueryTextChanged");
                        // An empty string becomes null, so an empty box and no search behave the
                        // same.
                        searchQuery = Strings.isNullOrEmpty(newText) ? null : newText;
                        reloadData();
                        return true;
                    }
                });
            }

            MenuItemCompat.setActionView(searchMenuItem, searchView);
        }
    }

    @Override
    public void onFragmentReady() {
        Log.debug(TAG, "onCancelSearch");
        // While hidden, the current search state is left untouched.
        if (!isVisible())
            return;

        if (searchView != null) {
            searchView.clearFocus();
        }

        if (searchMenuItem != null) {
            searchMenuItem.collapseActionView();
        }

        // Shown without the drawer closing after it (e.g. opened from another screen): the
        // adapter is built here, as onDrawerClosed does.
        if (adapter == null) {
            initAdapter(getView());
        }
        // The cast picks the String overload of setSearchQuery for the null argument.
        adapter.setSearchQuery((String) null);
        searchQuery = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rate_table, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshRoamingStatus();

        IntentFilter ratesUpdateFilter = new IntentFilter();
        // Only broadcasts sent with exactly this action string reach ratesUpdateReceiver.
        ratesUpdateFilter.addAction("com.elvavo.elvavo.broadcast.elvavo.rate.table.updated.notification");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(ratesUpdateReceiver, ratesUpdateFilter);

        Analytics.logScreen(getActivity(), "Rates Table screen", TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts sent while paused are not received; on resume only the roaming notice is
        // re-checked.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ratesUpdateReceiver);
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, while getView still returns the root view the keyboard
        // is attached to.
        UiUtils.hideKeyboard(getContext(), getView());
        super.onDestroyView();
    }

    @Override
    public void setPath(String path) {
        rateType = path;
    }

    @Override
    public void onDrawerClosed() {
        View rootView = getView();
        // The drawer can close after the view is gone. Each close that passes this check builds a
        // fresh adapter and reloads the countries.
        if (isAdded() && rootView != null) {
            initAdapter(rootView);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (countrySelectionListener != null) {
            // The row position is mapped back through the adapter, and the callback receives the
            // item's ISO code, dial code, section key and flag resource, plus the adapter's
            // current rate type.
            RateTableAdapter.CountryItem item = adapter.getCountryItem(position);
            countrySelectionListener.onCountrySelected(item.getIsoCode(), item.getDialCode(), item.getSectionKey(), adapter.getChargingRateType(), item.getFlagResId());

            // Pops the back stack after reporting, but only if the fragment is still attached to
            // its activity.
            if (isAdded()) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.getNavigationManager().popBackStack();
            }
        }
    }

    @Override
    public void setPaths(Map<String, String> map) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void onConnected(IElvavoConnect iElvavoConnect) {

    }

    @Override
    public void prepareDrawerClose() {

    }

    private void initViews(View rootView) {
        roamingView = rootView.findViewById(R.id.tv_roaming);
        emptyView = rootView.findViewById(R.id.empty_list_item);
        // Stays hidden until a filter result reports an empty list through updateEmptyView.
        emptyView.setVisibility(View.GONE);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.elvavo_blue, R.color.elvavo_green, R.color.elvavo_amber, R.color.elvavo_grey);
        // The 24dp end offset is converted to pixels for the screen, e.g. 48 px at a density of
        // 2.0.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        // Pulling is disabled, so the refresh indicator serves only as a loading spinner until
        // onCountriesLoaded turns it off.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(true);
    }

    private void initAdapter(View rootView) {
        adapter = new RateTableAdapter(getActivity());
        adapter.setEventListener(new RateTableAdapterEventListener(this));

        ListView countryList = (ListView) rootView.findViewById(android.R.id.list);
        countryList.setAdapter(adapter);
        countryList.setOnItemClickListener(this);

        // Example: path "SMS" gives SMS, or OFFNET_CALL when the config says to use off-net call
        // rates for SMS; a null path or "voice" gives OFFNET_CALL.
        if (!Strings.isNullOrEmpty(rateType) && rateType.equalsIgnoreCase("sms")) {
            adapter.setChargingRateType(ConfigUtils.useOffnetCallRateForSms() ? RateTableManager.ChargingRateType.OFFNET_CALL : RateTableManager.ChargingRateType.SMS);
        } else {
            adapter.setChargingRateType(RateTableManager.ChargingRateType.OFFNET_CALL);
        }

        // Completion is reported through the event listener's onCountriesLoaded, which stops the
        // spinner.
        adapter.loadCountries();
    }

    public void setCountrySelectionListener(CountrySelectionListener listener) {
        this.countrySelectionListener = listener;
    }

    final void reloadData() {
        Log.debug(TAG, "reloadData..");
        // While hidden, or before the adapter exists, the query is only stored and reaches the
        // adapter on the next reload.
        if (!isVisible() || adapter == null)
            return;

        adapter.setSearchQuery(searchQuery);
    }

    final void refreshRoamingStatus() {
        // queries the roaming state in the background, then shows or hides the roaming notice on the main thread
        ElvavoServiceExecutor.submit(new Runnable() {
            public void run() {
                final boolean rateTagMismatch = RateTableManager.hasRateTagMismatch();
                Log.debug(TAG, "updateRoamingStatus:" + rateTagMismatch);

                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    public void run() {
                        // The lookup can finish after the screen is left; the view is only touched
                        // while visible.
                        if (!isVisible()) return;

                        roamingView.setVisibility((rateTagMismatch) ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    final void updateEmptyView() {
        // A count of zero shows the empty message, and any rows hide it; this is called after each
        // applied filter.
        emptyView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * A static nested class with an explicit fragment reference, so it works only through members
     * the fragment exposes.
     */
    static class BroadcastRatesUpdate extends BroadcastReceiver {
        final RateTableFragment fragment;

        BroadcastRatesUpdate(RateTableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.debug(RateTableFragment.TAG, "BroadcastRatesUpdate receive update!");

            // Updates that arrive while the fragment is hidden are dropped, not queued.
            if (!this.fragment.isVisible())
                return;

            this.fragment.refreshRoamingStatus();

            // rebuild rate cache
            if (this.fragment.adapter != null)
                this.fragment.adapter.rebuildRateCache();
        }
    }

    /**
     * Implemented by whoever opens this screen to choose a country; called once per row tap, right
     * before the screen pops itself.
     */
    public interface CountrySelectionListener {
        void onCountrySelected(String countryCode, String countryName, String extraData, RateTableManager.ChargingRateType chargingRateType, int flagId);
    }

    /**
     * Bridges adapter events back to the fragment; both callbacks do nothing unless the fragment
     * is visible.
     */
    static class RateTableAdapterEventListener implements RateTableAdapter.EventListener {
        final RateTableFragment fragment;

        RateTableAdapterEventListener(RateTableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCountriesLoaded() {
            Log.debug(RateTableFragment.TAG, "RateTableAdapterEventListener onInitialized!");

            if (this.fragment.isVisible()) {
                // Ends the loading spinner started in initViews.
                this.fragment.swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onFilterApplied() {
            Log.debug(RateTableFragment.TAG, "RateTableAdapterEventListener onUpdate!");

            if (this.fragment.isVisible()) {
                // Refreshes the empty view after each search filter finishes.
                this.fragment.updateEmptyView();
            }
        }
    }
}
