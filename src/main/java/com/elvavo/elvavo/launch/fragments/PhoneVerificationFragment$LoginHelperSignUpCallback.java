package com.elvavo.elvavo.launch.fragments;

import android.content.Context;
import android.os.Message;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.CodeVerificationUtils;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.management.messages.MUMSResponse;
import com.elvavo.management.messages.MUMSUserSignupResponse;
import com.elvavo.network.callback.SignUpCallback;
import com.elvavo.utils.ElvavoServiceExecutor;

import okhttp3.Call;

/**
 * Sign-up result on the OkHttp path. fullNumber is the key for counting attempts.
 */
class PhoneVerificationFragment$LoginHelperSignUpCallback extends SignUpCallback {
    final PhoneVerificationFragment fragment;
    final String fullNumber;
    final String regionCode;

    PhoneVerificationFragment$LoginHelperSignUpCallback(PhoneVerificationFragment fragment, Context context, String fullNumber, String regionCode) {
        super(context);
        this.fragment = fragment;
        this.fullNumber = fullNumber;
        this.regionCode = regionCode;
    }

    @Override
    public void onError(Call call, Exception e) {
        Log.debug("onError " + e);
        // Errors arrive off the UI thread, so they are handled on the main thread.
        ElvavoServiceExecutor.postToMainThread(new PhoneVerificationFragment$LoginHelperSignUpCallback$SignUpErrorRunnable(this, e));
    }

    @Override
    public void onResponse(MUMSResponse response) {
        Log.debug("onResponse " + response.toString());
        // Results that arrive after the screen is hidden are dropped, including the attempt reset
        // and the stored preferences.
        if (!fragment.isVisible()) return;

        if (response instanceof MUMSUserSignupResponse) {
            // A success clears the failed-attempt count for this number.
            CodeVerificationUtils.resetAttempts(fullNumber);
            MUMSUserSignupResponse signupResponse = (MUMSUserSignupResponse) response;

            PrefStore.putString("username", signupResponse.getUsername());
            PrefStore.putString("countryCode", regionCode);
            PrefStore.putString("resource", signupResponse.getCarrierName());

            Message message = fragment.handler.obtainMessage(1150);
            message.obj = signupResponse.getUsername();
            fragment.handler.sendMessage(message);
        }
    }
}
