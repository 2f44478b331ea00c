/*
 * Finishes makeCall once the number check reports, choosing between free, callback and
 * not-supported paths.
 */
package com.elvavo.elvavo.ui.call;

import android.text.TextUtils;

import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.utils.call.PhoneUtil;

class PlaceCallCheckListener implements CheckNumberCallTask.OnCheckCallListener {
    final KeyPadFragment keyPadFragment;
    final ElvavoProgressDialog dialog;
    final boolean useCallbackFirst;

    PlaceCallCheckListener(KeyPadFragment keyPadFragment, ElvavoProgressDialog dialog, boolean useCallbackFirst) {
        this.keyPadFragment = keyPadFragment;
        this.dialog = dialog;
        this.useCallbackFirst = useCallbackFirst;
    }

    @Override
    public void onCheckResult(String originalNumber, String freeCallNumber) {
        // The dialog exists only if makeCall found the check still pending.
        if (dialog != null) {
            dialog.dismiss();
        }

        String dialNumber = PhoneUtil.normalizePhoneNumber(originalNumber, PhoneUtil.getUserRegionCode());
        // With a free-call number it offers free or callback when callback is allowed, and dials
        // free otherwise. Without one it places a callback call with no dial number when allowed,
        // and shows a not-supported message otherwise.
        if (!TextUtils.isEmpty(freeCallNumber)) {
            if (useCallbackFirst) {
                keyPadFragment.showCallOptions(freeCallNumber, dialNumber);
            } else {
                keyPadFragment.placeDirectCall(freeCallNumber);
            }
        } else if (useCallbackFirst) {
            keyPadFragment.placeCallWithCallback(dialNumber, null);
        } else {
            keyPadFragment.showNotSupportedDialog();
        }
    }
}
