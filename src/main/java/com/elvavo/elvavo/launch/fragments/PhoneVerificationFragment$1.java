package com.elvavo.elvavo.launch.fragments;

import android.view.View;

/**
 * Click on the request-call text. It asks the user to confirm the number first.
 */
class PhoneVerificationFragment$1 implements View.OnClickListener {
    final PhoneVerificationFragment fragment;

    PhoneVerificationFragment$1(PhoneVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        fragment.confirmPhoneNumber();
    }
}
