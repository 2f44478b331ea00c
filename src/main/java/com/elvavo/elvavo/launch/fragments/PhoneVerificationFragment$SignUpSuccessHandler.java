package com.elvavo.elvavo.launch.fragments;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.account.Authenticator;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.calllog.ElvavoCallLogHelper;
import com.elvavo.database.ElvavoDatabase$User;

/**
 * Completes sign-up on message 1150, whose obj is the new username.
 */
class PhoneVerificationFragment$SignUpSuccessHandler extends Handler {
    final PhoneVerificationFragment fragment;

    PhoneVerificationFragment$SignUpSuccessHandler(PhoneVerificationFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1150) {
            String phoneNumber = (String) message.obj;

            String accountType = Authenticator.getAccountType(fragment.getActivity());

            AccountAuthenticatorResponse response = (AccountAuthenticatorResponse) fragment.getActivity().getIntent()
                    .getParcelableExtra("com.elvavo.elvavo.ACCOUNT_AUTHENTICATION_RESPONSE");

            // Answered only if this activity was launched with an authenticator response in its
            // intent.
            if (response != null) {
                Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, phoneNumber);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);

                response.onResult(result);
            }

            // Determine if currently signed up user is different from the previous user
            final String currentUsername = ElvavoDatabase$User.currentUser.getString();
            final SharedPreferences prefs = fragment.getActivity().getSharedPreferences("ElvavoImportantConfig", Context.MODE_PRIVATE);
            final String prevUsername = prefs.getString("com.elvavo.user.current.user", "");

            // An empty current or previous name counts as a different user, so call logs are
            // cleared then too.
            if (TextUtils.isEmpty(currentUsername) || TextUtils.isEmpty(prevUsername) || !currentUsername.equalsIgnoreCase(prevUsername)) {
                // Clear previous call logs if not the same user
                ElvavoCallLogHelper.deleteAllCallLogs(fragment.getContext());
                Log.info(PhoneVerificationFragment.TAG, "Removed Elvavo Call Log History!");
            }

            // Runs after the call-log check, whichever way it went. This finishes the activity.
            fragment.onVerificationComplete();
        }
    }
}
