package com.elvavo.elvavo.launch.fragments;

import android.view.View;

/**
 * "Wrong number" click. It leaves the screen with RESULT_OK rather than a cancel result.
 */
class PhoneVerificationFragment$WrongNumberClickListener implements View.OnClickListener {
    final PhoneVerificationFragment fragment;

    PhoneVerificationFragment$WrongNumberClickListener(PhoneVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.finishWithResult();
    }
}
