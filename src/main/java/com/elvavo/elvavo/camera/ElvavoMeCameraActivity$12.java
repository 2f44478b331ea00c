package com.elvavo.elvavo.camera;

import android.content.DialogInterface;

/**
 * Every dismissal of this dialog, however triggered, finishes the activity.
 */
class ElvavoMeCameraActivity$12 implements DialogInterface.OnDismissListener {
    final ElvavoMeCameraActivity activity;

    ElvavoMeCameraActivity$12(ElvavoMeCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.finish();
    }
}
