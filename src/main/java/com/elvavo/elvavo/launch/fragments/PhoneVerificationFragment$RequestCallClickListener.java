package com.elvavo.elvavo.launch.fragments;

import android.view.View;

/**
 * Click on the request-call text. It asks the user to confirm the number first.
 */
class PhoneVerificationFragment$RequestCallClickListener implements View.OnClickListener {
    final PhoneVerificationFragment fragment;

    PhoneVerificationFragment$RequestCallClickListener(PhoneVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        fragment.confirmPhoneNumber();
    }
}
