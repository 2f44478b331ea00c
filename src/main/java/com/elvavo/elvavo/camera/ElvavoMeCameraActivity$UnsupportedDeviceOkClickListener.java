/*
 * OK handler that finishes the activity directly; it does not call dismiss on the dialog itself.
 */
package com.elvavo.elvavo.camera;

import android.content.DialogInterface;

class ElvavoMeCameraActivity$UnsupportedDeviceOkClickListener implements DialogInterface.OnClickListener {
    final ElvavoMeCameraActivity activity;

    ElvavoMeCameraActivity$UnsupportedDeviceOkClickListener(ElvavoMeCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
