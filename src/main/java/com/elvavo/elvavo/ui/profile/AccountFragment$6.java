package com.elvavo.elvavo.ui.profile;

import android.view.View;

import com.elvavo.elvavo.utils.analytics.EventCategories;

class AccountFragment$6 implements View.OnFocusChangeListener {
    final AccountFragment fragment;

    AccountFragment$6(AccountFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Both gaining and losing focus are reported, tagged with the email analytics category.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        fragment.updateEditState(hasFocus, fragment.emailLayout, EventCategories.Account.Single.email);
    }
}
