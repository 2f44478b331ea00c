/*
 * When its dialog is dismissed, clears closeDialogShowing and cameraEnabled and then finishes the
 * activity, so closing this dialog by any route ends the screen.
 */
package com.elvavo.elvavo.camera;

import android.content.DialogInterface;

class ElvavoMeCameraActivity$CloseDialogDismissListener implements DialogInterface.OnDismissListener {
    final ElvavoMeCameraActivity activity;

    ElvavoMeCameraActivity$CloseDialogDismissListener(ElvavoMeCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.closeDialogShowing = false;
        this.activity.cameraEnabled = false;
        this.activity.finish();
    }
}
