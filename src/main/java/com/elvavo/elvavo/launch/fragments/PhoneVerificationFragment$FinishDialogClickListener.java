package com.elvavo.elvavo.launch.fragments;

import android.content.DialogInterface;

/**
 * Dialog click handler. Any button ends the screen with RESULT_OK.
 */
class PhoneVerificationFragment$FinishDialogClickListener implements DialogInterface.OnClickListener {
    final PhoneVerificationFragment fragment;

    PhoneVerificationFragment$FinishDialogClickListener(PhoneVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.finishWithResult();
    }
}
