/*
 * Attached to makeCall's wait dialog, so cancelling the dialog cancels the number check the call
 * was waiting on.
 */
package com.elvavo.elvavo.ui.call;

import android.content.DialogInterface;

class CallCancelListener implements DialogInterface.OnCancelListener {
    final KeyPadFragment keyPadFragment;

    CallCancelListener(KeyPadFragment keyPadFragment) {
        this.keyPadFragment = keyPadFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        keyPadFragment.checkNumberTask.cancel();
    }
}
