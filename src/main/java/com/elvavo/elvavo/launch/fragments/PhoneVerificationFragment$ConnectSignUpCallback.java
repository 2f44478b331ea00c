package com.elvavo.elvavo.launch.fragments;

import android.content.Context;
import android.os.Message;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.channel.packet.ElvavoResponse;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.management.messages.MUMSUserSignupResponse;
import com.elvavo.utils.ElvavoServiceExecutor;

/**
 * Sign-up result on the connect path. It is ignored unless the fragment is visible.
 */
class PhoneVerificationFragment$ConnectSignUpCallback implements ElvavoIQCallback {
    final PhoneVerificationFragment fragment;
    final String countryCode;
    final Context context;

    PhoneVerificationFragment$ConnectSignUpCallback(PhoneVerificationFragment fragment, String countryCode, Context context) {
        this.fragment = fragment;
        this.countryCode = countryCode;
        this.context = context;
    }

    @Override
    public void onResult(String topic, ElvavoIQ elvavoIQ) {
        if (!fragment.isVisible()) return;

        if (elvavoIQ instanceof ElvavoResponse) {
            MUMSUserSignupResponse signupResponse = null;

            try {
                // If parsing fails, the failure is logged and nothing else happens, so the user
                // sees no dialog.
                signupResponse = ((ElvavoResponse) elvavoIQ).readAs(MUMSUserSignupResponse.class);
            } catch (Exception e) {
                Log.warn(PhoneVerificationFragment.TAG, "Error on getting elvavo response on signup!", e);
            }

            if (signupResponse != null) {
                // Stored only after the response parses. The username then goes to the handler as
                // message 1150.
                PrefStore.putString("username", signupResponse.getUsername());
                PrefStore.putString("countryCode", countryCode);
                PrefStore.putString("resource", signupResponse.getCarrierName());

                Message message = fragment.handler.obtainMessage(1150);
                message.obj = signupResponse.getUsername();
                fragment.handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onError(ElvavoIQ elvavoIQ) {
        if (!fragment.isVisible()) return;

        ElvavoPacketError error = elvavoIQ.getPacketError();
        // An error without packet detail shows nothing. Errors arrive off the UI thread, so the
        // dialog is shown on the main thread.
        if (error != null)
            ElvavoServiceExecutor.postToMainThread(() -> ElvavoDialogFactory.getInstance().createErrorDialog(context, error.getError()).show());
    }
}
