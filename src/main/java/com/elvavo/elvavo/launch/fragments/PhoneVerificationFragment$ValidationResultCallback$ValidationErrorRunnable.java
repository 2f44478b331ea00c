package com.elvavo.elvavo.launch.fragments;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.utils.OkHttpUtil;
import com.elvavo.utils.ElvavoNetworkUtil;

/**
 * Handles a validation error on the main thread. Nothing is shown if the fragment has left the
 * screen.
 */
class PhoneVerificationFragment$ValidationResultCallback$ValidationErrorRunnable implements Runnable {
    final PhoneVerificationFragment$ValidationResultCallback callback;
    final Exception exception;

    PhoneVerificationFragment$ValidationResultCallback$ValidationErrorRunnable(PhoneVerificationFragment$ValidationResultCallback callback, Exception exception) {
        this.callback = callback;
        this.exception = exception;
    }

    @Override
    public void run() {
        final FragmentActivity activity = callback.fragment.getActivity();
        if (activity != null && callback.fragment.isVisible()) {
            if (!ElvavoNetworkUtil.isNetworkConnected()) {
                callback.fragment.showNoNetworkDialog();
                return;
            }

            String errorMessage = exception.getLocalizedMessage();
            // Empty messages and "retrying" show nothing. Other messages are treated as numeric
            // error codes.
            if (!TextUtils.isEmpty(errorMessage) && !errorMessage.equals("retrying")) {
                String dialogMessage = null;

                try {
                    dialogMessage = OkHttpUtil.getErrorMessage(activity, Integer.valueOf(errorMessage));
                } catch (NumberFormatException ignored) {
                    Log.debug(PhoneVerificationFragment.TAG, exception.getLocalizedMessage());
                }

                if (dialogMessage != null) {
                    ElvavoDialogFactory.getInstance().buildReminderDialog(activity, dialogMessage)
                            .setOnDismissListener((DialogInterface.OnDismissListener) dialog -> callback.fragment.finishWithResult())
                            .show();
                } else {
                    ElvavoDialogFactory.getInstance().createRequestErrorDialog(callback.fragment.getContext(),
                            -1).show();
                }
            }
        }
    }
}
