/*
 * Forwards every focus change of the email field to the fragment's updateEditState, together with
 * the email row and the email analytics event, whether focus is gained or lost.
 */
package com.elvavo.elvavo.ui.profile;

import android.view.View;

import com.elvavo.elvavo.utils.analytics.EventCategories;

class AccountFragment$EmailFocusChangeListener implements View.OnFocusChangeListener {
    final AccountFragment fragment;

    AccountFragment$EmailFocusChangeListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        fragment.updateEditState(hasFocus, fragment.emailLayout, EventCategories.Account.Single.email);
    }
}
