package com.elvavo.elvavo.launch.fragments;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.utils.CodeVerificationUtils;
import com.elvavo.elvavo.utils.OkHttpUtil;
import com.elvavo.network.HttpError;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.welvetra.wispiapp.R;

/**
 * Handles a sign-up error on the main thread. Nothing is shown once the fragment is detached or
 * hidden.
 */
class PhoneVerificationFragment$LoginHelperSignUpCallback$SignUpErrorRunnable implements Runnable {
    final PhoneVerificationFragment$LoginHelperSignUpCallback callback;
    final Exception exception;

    PhoneVerificationFragment$LoginHelperSignUpCallback$SignUpErrorRunnable(PhoneVerificationFragment$LoginHelperSignUpCallback callback, Exception exception) {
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

            final String exceptionMsg = exception.getLocalizedMessage();
            if (!TextUtils.isEmpty(exceptionMsg) && !exceptionMsg.equals("retrying")) {
                // Try parse the error code

                int errorCode;
                try {
                    errorCode = Integer.valueOf(exceptionMsg);
                } catch (NumberFormatException ignored) {
                    // Messages that are not numbers are ignored, with no log and no dialog.
                    return;
                }

                if (HttpError.isInvalidCode(errorCode)) {
                    // If registerAttempt returns true, the user may retry. If it returns false,
                    // input is disabled, and the phone-number dialog finishes the activity on any
                    // click.
                    if (CodeVerificationUtils.registerAttempt(callback.fullNumber)) {
                        ElvavoDialogFactory.getInstance()
                                .buildFromResIds(activity, R.string.wispi_dialog_title,
                                        R.string.str_invalid_code)
                                .show();
                    } else {
                        callback.fragment.codeInput.setEnabled(false);
                        ElvavoDialogFactory.getInstance()
                                .createPhoneNumberDialog(callback.fragment.getContext(), callback.fragment.dialogListener).show();
                    }
                } else {
                    // Any other code shows its mapped message. Dismissing that dialog leaves the
                    // screen open.
                    final String errorMessage = OkHttpUtil.getErrorMessage(activity, errorCode);
                    ElvavoDialogFactory.getInstance().buildReminderDialog(activity, errorMessage).show();
                }
            }
        }
    }
}
