/*
 * Shows the store's categories as icon tabs over a ViewPager, one category list page each.
 * loadStorefront sets up the Google Play store, then asks StoreRequestWrapper for categories; the
 * answer comes back through onQueryFinished or onQueryError, which swap the loading, error and tab
 * views on the main thread. queryInProgress keeps the retry button and onConnected from starting a
 * second load, and reloadPending keeps the reload menu item disabled from a reload request until
 * the first purchase-listener callback. The fragment is a StoreRequestWrapper listener from
 * onCreate to onDestroy and also shows dialogs for gift purchase results.
 */
package com.elvavo.elvavo.store;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TabLayout.Tab;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.store.dto.ServerCategory;
import com.elvavo.channel.packet.store.dto.ServerItem;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.database.DBStoreTransaction;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$StoreTransaction;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.store.category.StoreCategoryListFragment;
import com.elvavo.elvavo.store.category.StoreCategoryType;
import com.elvavo.elvavo.store.purchase.IStorePurchaseListener;
import com.elvavo.elvavo.store.purchase.StoreRequestWrapper;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventFactory;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.store.IElvavoStoreQueryFinishedListener;
import com.elvavo.store.ElvavoStorefrontManager;
import com.elvavo.store.StoreType;
import com.elvavo.store.dto.IabResult;
import com.elvavo.store.utils.IInAppBillingHelper$OnIabSetupFinishedListener;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class StoreMainFragment extends ElvavoFragmentBase implements ViewPager.OnPageChangeListener, IStorePurchaseListener, IElvavoStoreQueryFinishedListener {

    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private MenuItem reloadItem;
    /**
     * Set by reloadStore and cleared by finishPendingReload on the first of onPurchasesComplete,
     * onStart or onError; the reload item is disabled while it is true.
     */
    private AtomicBoolean reloadPending = new AtomicBoolean(false);

    TabLayout tabLayout;

    View loadingView;

    View errorView;

    /**
     * True from the start of loadStorefront until categories arrive, the query fails, or setup
     * ends while the fragment is not visible.
     */
    AtomicBoolean queryInProgress = new AtomicBoolean(false);

    @Override
    public void onQueryFinished(Object result) {
        // The result must be a List of ServerCategory; the cast is unchecked, so any other type
        // fails only when its elements are read.
        onCategoriesLoaded((List<ServerCategory>)result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered here and removed in onDestroy, so purchase callbacks can arrive while no view
        // exists; UI work in them is guarded by isVisible or isAdded.
        StoreRequestWrapper.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_main, container, false);

        // The child fragment manager is used because the category pages are nested inside this
        // fragment.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) view.findViewById(R.id.store_main_view_pager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) view.findViewById(R.id.store_main_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Tabs stay hidden until the first successful category load makes them visible.
        tabLayout.setVisibility(View.GONE);
        viewPager.addOnPageChangeListener(this);
        loadingView = view.findViewById(R.id.store_main_loading_bar);
        errorView = view.findViewById(R.id.store_main_error_view_holder);

        View retryButton = view.findViewById(R.id.store_main_retry_view);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a load is running, so two queries never overlap from
                // here.
                if (!queryInProgress.get()) {
                    loadStorefront();
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadStorefront toggles the loading and error views, so it can only run once onCreateView
        // has found them.
        loadStorefront();
        // A purchase that an earlier run left unfinished goes on from where it stopped.
        ElvavoStorefrontManager.resumePendingPurchases(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Wispi Store screen", StoreMainFragment.class.getSimpleName());
    }

    @Override
    public void onConnected(final IElvavoConnect connection) {
        // A new connection restarts the load unless one is already running.
        if (!queryInProgress.get()) {
            loadStorefront();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items left by other fragments, so only the store menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_store, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        //Only run prepare options menu when in current fragment or when slide menu shown
        if (!(isCurrentFragment() || ((MainActivity) getActivity()).isDrawerOpen(Gravity.START))) {
            return;
        }

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.STORE);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
        }
        // setReloadEnabled does nothing until this item has been found.
        reloadItem = menu.findItem(R.id.store_menu_reload);
        // This only disables the item during a running query; it never enables it here.
        if (queryInProgress.get()) {
            setReloadEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.store_menu_reload:
                reloadStore();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reload does not fetch categories again: it marks a reload pending, disables the button and
     * retries pending transactions, and the button comes back through finishPendingReload. Without
     * a network only the no-network dialog is shown.
     */
    private void reloadStore() {
        if (ElvavoNetworkUtil.isNetworkConnected()) {
            reloadPending.set(true);
            updateReloadButton();
            StoreRequestWrapper.getInstance().retryPendingTransactions();
        } else {
            ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(getContext()).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StoreRequestWrapper.getInstance().removeListener(this);
    }

    public void showCategories(List<ServerCategory> categories) {

        // Both lists are filled in the same order, so index i of one matches index i of the other,
        // as the adapter requires.
        List<StoreCategoryListFragment> fragments = new ArrayList<>();
        List<StoreCategoryType> categoryTypes = new ArrayList<>();

        for (ServerCategory category : categories) {
            StoreCategoryType type = StoreCategoryType.fromIdentifier(category.getIdentifier());
            categoryTypes.add(type);
            fragments.add(StoreCategoryListFragment.newInstance(type));
        }

        pagerAdapter.setData(fragments, categoryTypes);
        // The TabLayout set up with this pager rebuilds its tabs from the adapter here, so
        // setupTabs after this call sees one tab per category.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateTabs(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPurchasesComplete() {
        // Each of onPurchasesComplete, onStart and onError ends a pending reload; the other
        // purchase callbacks leave the button alone.
        finishPendingReload();
    }

    @Override
    public void onStart(String itemId, long startTime) {
        finishPendingReload();
    }

    @Override
    public void onProgress(long downloadSize) {

    }

    @Override
    public void onComplete(int responseCode, String signature, String itemIdentifier, Map<String, String> customerData) {
    }

    @Override
    public void onError(final int responseCode, final String transactionId) {
        finishPendingReload();
    }

    @Override
    public void onItemPurchased(ServerItem item) {
        // Do nothing!
    }

    @Override
    public void onPurchaseFinished(final Boolean inventorySucceeded, final String errorMessage, final String fileName) {
        // The dialogs need an activity, so nothing is shown once the fragment is detached.
        if (isAdded()) {
            // A null result counts as failure, the same as false.
            if (inventorySucceeded != null && inventorySucceeded) {
                ElvavoDialogFactory.getInstance().buildFromResIds(getActivity(),
                        0,
                        R.string.send_gift_send).show();
            } else {
                // errorMessage goes in as handleGiftError's transactionId and fileName as its
                // itemId.
                handleGiftError(errorMessage, fileName);
            }
        }
    }

    public void onCategoriesLoaded(final List<ServerCategory> categories) {

        // Cleared before the visibility check so a later load can start even when these results
        // are dropped.
        queryInProgress.set(false);

        // When the fragment is not visible the categories are dropped and the views keep their
        // loading state.
        if (isVisible()) {
            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.VISIBLE);

                    showCategories(categories);
                    // Tabs are styled only after showCategories, because their views exist only
                    // once the adapter has new data.
                    setupTabs();
                    updateReloadButton();
                }
            });
        }
    }

    @Override
    public void onQueryError(final ElvavoIQ iq) {
        // Cleared before the visibility check, like in onCategoriesLoaded, so retry can work
        // later.
        queryInProgress.set(false);

        if (isVisible()) {
            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    updateReloadButton();
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);

                    updateReloadButton();
                }
            });
        }
    }

    /**
     * Only the first callback after a reload request acts; later ones find the flag false and do
     * nothing.
     */
    private void finishPendingReload() {
        if (reloadPending.get()) {
            reloadPending.set(false);

            if (isVisible()) {
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateReloadButton();
                    }
                });
            }
        }
    }

    /**
     * Depends only on reloadPending; a running category query does not affect it here.
     */
    final void updateReloadButton() {
        setReloadEnabled(!reloadPending.get());
    }

    private void setReloadEnabled(final boolean enabled) {
        if (reloadItem == null) {
            return;
        }

        reloadItem.setEnabled(enabled);
        // 0xff is fully opaque, while 0x86 (134 of 255) shows a disabled icon at about half
        // strength.
        reloadItem.getIcon().setAlpha(enabled ? 0xff : 0x86);
    }

    /**
     * Must run after the adapter has data; it gives every tab the inflated custom view that
     * updateTabs then fills, and throws if a tab does not exist.
     */
    final void setupTabs() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            View tabView = inflater.inflate(R.layout.store_category_tab, tabLayout, false);
            Tab tab = tabLayout.getTabAt(index);
            if (tab == null) {
                throw new IllegalArgumentException("tab is not initialized yet");
            }
            tab.setCustomView(tabView);
        }

        // Styles the tabs for the page already shown, which also logs an analytics event for it on
        // every successful load.
        updateTabs(viewPager.getCurrentItem());
    }

    /**
     * Throws if a tab has no custom view yet, so page selection before setupTabs fails. For 3 tabs
     * with selectedIndex 1 the icon alphas are 0.45, 1.0 and 0.45.
     */
    private void updateTabs(int selectedIndex) {
        Analytics.logEvent(EventFactory.Store.fromTab(selectedIndex));
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            Tab tab = tabLayout.getTabAt(index);
            if (tab == null) {
                throw new IllegalArgumentException("tab is not initialized yet");
            }
            View customView = tab.getCustomView();
            if (customView == null) {
                throw new IllegalArgumentException("Call setTabView before");
            }

            // The tab index is also the adapter position, since tabs are built from the adapter in
            // order.
            StoreCategoryType category = pagerAdapter.getCategoryType(index);

            ElvavoImageView categoryIconView = (ElvavoImageView) customView.findViewById(R.id.store_category_icon);

            categoryIconView.setImageURI(UriUtil.getUriForResourceId(category.getDrawableResId()));
            categoryIconView.setAlpha(index == selectedIndex ? 1.00f : 0.45f);

            TextView tabTextView = (TextView) customView.findViewById(R.id.store_category_name);
            tabTextView.setText(category.getResourceStringId());
        }
    }

    /**
     * Without a storefront manager no query is started, the reload item is disabled and the
     * loading and error views are left as they were.
     */
    final void loadStorefront() {
        ElvavoStorefrontManager storefrontManager = ApplicationClass.getInstance().getStorefrontManager();
        if (storefrontManager == null) {
            queryInProgress.set(false);
            setReloadEnabled(false);
            return;
        }

        queryInProgress.set(true);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        // Setup finishes asynchronously; only after it does are categories requested, and their
        // result comes back later through onQueryFinished or onQueryError.
        storefrontManager.initStore(StoreType.GooglePlay,
                new IInAppBillingHelper$OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {

                        if (isVisible()) {
                            // Any code other than NO_ERROR means the request was not made, so no
                            // result callback will follow and the error view is shown right away.
                            if (StoreRequestWrapper.getInstance().loadCategories(StoreMainFragment.this, getContext()) != ElvavoError.NO_ERROR.getCode()) {
                                queryInProgress.set(false);
                                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.setVisibility(View.GONE);
                                        errorView.setVisibility(View.VISIBLE);
                                    }
                                });
                            } else {
                                updateReloadButton();
                            }
                        } else {
                            // When the fragment is no longer visible no request is made, so the
                            // flag is cleared here or retry would stay blocked.
                            queryInProgress.set(false);
                        }
                    }
                });
    }

    /**
     * A transaction is looked up only for a non-empty id; a gift-specific error is shown when it
     * has beneficiaries or the item is already bought, and a generic error otherwise.
     */
    private void handleGiftError(final String transactionId, String itemId) {
        // Get transaction
        DBStoreTransaction transaction = null;
        if (!TextUtils.isEmpty(transactionId)) {
            transaction = ManagedObjectFactory$StoreTransaction.findOrCreateTransaction(transactionId, new ManagedObjectContext(), false);
        }

        // Show the gift error when the transaction has beneficiaries or the item is already bought
        if ((transaction != null && transaction.hasBeneficiar())
                || StoreRequestWrapper.isAlreadyBought(itemId)) {

            showErrorDialog(R.string.POPUP_WISPI,
                    R.string.GIFT_ERROR);
        } else {
            showErrorDialog(R.string.ERROR,
                    R.string.error_generic);
        }

    }

    private void showErrorDialog(int titleId, int messageId) {
        ElvavoDialogFactory.getInstance().buildFromResIds(getActivity(),
                titleId,
                messageId).show();
    }

    /**
     * Holds two parallel lists set together by setData; before setData getCount is 0 and the
     * getters must not be called.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private List<StoreCategoryListFragment> fragments;
        private List<StoreCategoryType> categoryTypes;

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Keeps the given lists themselves, so the caller should not change them afterwards
         * without notifying the adapter.
         */
        public void setData(List<StoreCategoryListFragment> fragments, List<StoreCategoryType> categoryTypes) {
            this.fragments = fragments;
            this.categoryTypes = categoryTypes;
        }

        public StoreCategoryType getCategoryType(int position) {
            return categoryTypes.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks for a page here when it needs one, and gets the fragment already
            // built in showCategories.
            return getFragment(position);
        }

        public StoreCategoryListFragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }

}
