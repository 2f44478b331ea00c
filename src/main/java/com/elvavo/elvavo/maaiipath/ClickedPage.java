package com.elvavo.elvavo.maaiipath;

import android.support.v4.app.Fragment;

import com.elvavo.elvavo.rateTable.RateTableFragment;
import com.elvavo.elvavo.store.preview.StorePackStandAloneFragment;
import com.elvavo.elvavo.ui.call.KeyPadFragment;
import com.elvavo.elvavo.ui.profile.AccountFragment;

/**
 * Pages an in-app link (inapp://...) can name, by their lowercase path segment. A page with a
 * fragment class is opened through that fragment and receives the link's target and queries
 * (IElvavoPath); the others are plain page jumps.
 */
public enum ClickedPage {
    account(AccountFragment.class),
    setting(null),
    call_history(null),
    contacts(null),
    find_friends(null),
    keypad(KeyPadFragment.class),
    chats(null),
    store(null),
    rate_table(RateTableFragment.class),
    store_item(StorePackStandAloneFragment.class);

    private final Class<? extends Fragment> fragmentClass;

    ClickedPage(Class<? extends Fragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    /**
     * Null for pages that are only opened by name.
     */
    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }
}
