/*
 * Ends the activity whenever its dialog is dismissed, whether through a button, a cancel or a
 * direct dismiss call.
 */
package com.elvavo.elvavo.camera;

import android.content.DialogInterface;

class ElvavoMeCameraActivity$FinishOnDismissListener implements DialogInterface.OnDismissListener {
    final ElvavoMeCameraActivity activity;

    ElvavoMeCameraActivity$FinishOnDismissListener(ElvavoMeCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.finish();
    }
}
