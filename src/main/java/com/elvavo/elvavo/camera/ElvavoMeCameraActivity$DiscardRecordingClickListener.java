/*
 * Confirm handler for discarding a recording: it dismisses the dialog, logs the cancel event, lets
 * the activity cancel and turns the camera flag off.
 */
package com.elvavo.elvavo.camera;

import android.content.DialogInterface;

import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;

class ElvavoMeCameraActivity$DiscardRecordingClickListener implements DialogInterface.OnClickListener {
    final ElvavoMeCameraActivity activity;
    /**
     * When true the activity is finished after the discard; when false the screen stays open.
     */
    final boolean finishAfter;

    ElvavoMeCameraActivity$DiscardRecordingClickListener(ElvavoMeCameraActivity activity, boolean finishAfter) {
        this.activity = activity;
        this.finishAfter = finishAfter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Analytics.logEvent(EventCategories.ElvavoMe.Single.cancel);
        this.activity.onCancelPressed();
        this.activity.cameraEnabled = false;
        if(this.finishAfter) {
            this.activity.finish();
        }

    }
}
