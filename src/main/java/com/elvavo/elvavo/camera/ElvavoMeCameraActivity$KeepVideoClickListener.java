/*
 * Handler for choosing to keep the video: it only dismisses the dialog and leaves the activity's
 * state unchanged.
 */
package com.elvavo.elvavo.camera;

import android.content.DialogInterface;

class ElvavoMeCameraActivity$KeepVideoClickListener implements DialogInterface.OnClickListener {
    final ElvavoMeCameraActivity activity;

    ElvavoMeCameraActivity$KeepVideoClickListener(ElvavoMeCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
