/*
 * Sets the activity's dialogShowing flag back to false whenever the attached dialog is dismissed,
 * whichever button or route closed it.
 */
package com.elvavo.elvavo.camera;

import android.content.DialogInterface;

class ElvavoMeCameraActivity$ClearDialogShowingListener implements DialogInterface.OnDismissListener {
    final ElvavoMeCameraActivity activity;

    ElvavoMeCameraActivity$ClearDialogShowingListener(ElvavoMeCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.dialogShowing = false;
    }
}
