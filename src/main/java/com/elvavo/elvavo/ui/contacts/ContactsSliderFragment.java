/*
 * The sync listener is added to the client in onResume and removed in onPause, so sync results
 * reach the tab only while it is resumed. When a sync reports that it is no longer syncing, the
 * current contact page reloads and redraws on the main thread. startAccountSync and isSyncing both
 * read ContactSyncAdapter's shared in-progress flag. The list's spinner and the guard against
 * starting a second sync therefore see the same state. There is one page and no tabs, and the
 * floating button is shown only when Find Friends is enabled in the configuration.
 */
package com.elvavo.elvavo.ui.contacts;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elvavo.Log;
import com.elvavo.account.ContactSyncAdapter;
import com.elvavo.connect.ElvavoConnectMassMarket;
import com.elvavo.connect.IContactSyncListener;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.search.SearchPagerFragment;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import proguard.annotation.Keep;

/**
 * The Contacts tab: the contact list under the shared search field. It starts the address book
 * sync when the list is pulled down and tells the list when a sync ends; the floating button opens
 * Find Friends.
 */
@Keep
public class ContactsSliderFragment extends SearchPagerFragment<ContactFragment> {

    private static final String TAG = ContactsSliderFragment.class.getSimpleName();

    /**
     * Kept in a field so that onPause removes the same instance that onResume added.
     */
    private final IContactSyncListener syncListener = new IContactSyncListener() {
        @Override
        public void onSyncStateChanged(final ContactSyncState state) {
            // States that still report syncing are ignored; only the end of a sync reloads the
            // list.
            if (state.isSyncing()) {
                return;
            }
            // Sync callbacks come from the sync thread; the list is touched on the main thread.
            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    ContactFragment page = getCurrentFragment();
                    // By the time the posted task runs, the page may be detached or may lack
                    // contact permission, and then nothing is reloaded.
                    if (page != null && page.isAdded() && page.hasContactPermission()) {
                        page.loadContacts();
                        page.updateViews();
                    }
                }
            });
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFloatActionButton.setImageResource(R.drawable.ico_add_friend);
        mFloatActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).getNavigationManager()
                            .beginTransaction()
                            .replace(FragmentInfo.FIND_FRIENDS)
                            .commit();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener can only be added to ElvavoConnectMassMarketImpl. With no client, or with
        // another implementation, the tab is not told when a sync ends.
        ElvavoConnectMassMarketImpl market = getMarketImpl();
        if (market != null) {
            market.addContactSyncListener(syncListener);
        }
    }

    @Override
    public void onPause() {
        ElvavoConnectMassMarketImpl market = getMarketImpl();
        if (market != null) {
            market.removeContactSyncListener(syncListener);
        }
        // The listener is removed before super.onPause, so no sync result is posted for a paused
        // tab after this point.
        super.onPause();
    }

    /**
     * Starts an address book sync with the server. False when there is no client or a sync is
     * already running.
     */
    public boolean startAccountSync() {
        IElvavoConnect connect = ApplicationClass.getInstance().getElvavoConnect();
        ElvavoConnectMassMarket market = connect == null ? null : connect.getMassMarket();
        // Both a missing client and a sync that is already running end here, logged the same way.
        if (market == null || ContactSyncAdapter.isSyncInProgress()) {
            Log.warn(TAG, "Contact sync not started");
            return false;
        }
        market.syncAddressBook(false);
        return true;
    }

    /** True while an address book sync runs, so the list shows the refresh spinner. */
    public boolean isSyncing() {
        return ContactSyncAdapter.isSyncInProgress();
    }

    private ElvavoConnectMassMarketImpl getMarketImpl() {
        IElvavoConnect connect = ApplicationClass.getInstance().getElvavoConnect();
        ElvavoConnectMassMarket market = connect == null ? null : connect.getMassMarket();
        // instanceof is false for null, so a missing client or mass-market object gives null.
        return market instanceof ElvavoConnectMassMarketImpl ? (ElvavoConnectMassMarketImpl) market : null;
    }

    @Override
    public boolean shouldShowTabs() {
        return false;
    }

    @Override
    protected boolean showsFab() {
        // When Find Friends is disabled in the configuration, the button is hidden and its click
        // handler is never reached.
        return ConfigUtils.isFragmentEnabled(FragmentInfo.FIND_FRIENDS);
    }

    @Override
    protected int getPageCount() {
        return 1;
    }

    @Override
    protected int getTitleRes() {
        return R.string.Contacts;
    }

    @Override
    protected int getPageTitleRes(int position) {
        return R.string.Contacts;
    }

    @Override
    protected ContactFragment createFragment(int position) {
        return new ContactFragment();
    }
}
