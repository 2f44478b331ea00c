package com.elvavo.elvavo.launch.fragments;

import com.elvavo.elvavo.utils.SettingUtil;
import com.elvavo.management.messages.MUMSNumberValidationResponse;
import com.elvavo.management.messages.MUMSResponse;
import com.elvavo.management.messages.enums.ValidationType;
import com.elvavo.network.callback.ValidateNumberCallback;
import com.elvavo.utils.ElvavoServiceExecutor;

import okhttp3.Call;

/**
 * Result of an SMS or IVR validation request, captured with the type that was requested.
 */
class PhoneVerificationFragment$ValidationResultCallback extends ValidateNumberCallback {
    final PhoneVerificationFragment fragment;
    final ValidationType type;

    PhoneVerificationFragment$ValidationResultCallback(PhoneVerificationFragment fragment, ValidationType type) {
        super();
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void onError(Call call, Exception e) {
        // Errors arrive off the UI thread, so they are handled on the main thread.
        ElvavoServiceExecutor.postToMainThread(new PhoneVerificationFragment$ValidationResultCallback$ValidationErrorRunnable(this, e));
    }

    @Override
    public void onResponse(MUMSResponse response) {
        if (response instanceof MUMSNumberValidationResponse) {
            // A response that arrives after the fragment is hidden is not counted, and no id is
            // stored.
            if (!fragment.isVisible()) return;

            if (type.equals(ValidationType.SMS)) {
                SettingUtil.increaseSmsRequestCount();
            } else if (type.equals(ValidationType.IVR)) {
                SettingUtil.increaseIvrRequestCount();
            }

            String validationId = ((MUMSNumberValidationResponse)response).getValidationRequestId();
            // A response without an id clears any earlier id, so a later sign-up sends null.
            if (validationId != null) {
                fragment.validationRequestId = validationId;
            } else {
                fragment.validationRequestId = null;
            }
        }
    }
}
