package com.elvavo.elvavo.launch.fragments;

import android.content.DialogInterface;

import com.elvavo.management.messages.enums.ValidationType;

/**
 * Confirming the number starts the call countdown from zero and requests an IVR validation.
 */
class PhoneVerificationFragment$ConfirmNumberClickListener implements DialogInterface.OnClickListener {
    final PhoneVerificationFragment fragment;

    PhoneVerificationFragment$ConfirmNumberClickListener(PhoneVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The views change before the request goes out, so the countdown shows even if the request
        // fails.
        fragment.setCallInProgress(true);
        fragment.startCallTimer(0);
        fragment.requestValidation(ValidationType.IVR);
    }
}
