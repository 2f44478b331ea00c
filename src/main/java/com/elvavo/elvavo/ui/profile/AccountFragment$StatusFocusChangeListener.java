/*
 * Forwards the status field's focus changes to updateEditState, together with the status row and
 * the status analytics event, whether focus is gained or lost.
 */
package com.elvavo.elvavo.ui.profile;

import android.view.View;

import com.elvavo.elvavo.utils.analytics.EventCategories;

class AccountFragment$StatusFocusChangeListener implements View.OnFocusChangeListener {
    final AccountFragment fragment;

    AccountFragment$StatusFocusChangeListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        fragment.updateEditState(hasFocus, fragment.statusLayout, EventCategories.Account.Single.status);
    }
}
