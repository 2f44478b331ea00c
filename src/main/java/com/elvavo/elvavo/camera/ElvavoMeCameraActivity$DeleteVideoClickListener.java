/*
 * Confirm handler for deleting the video: it closes the dialog, logs the delete analytics event,
 * then hands control to the activity's onDeletePressed.
 */
package com.elvavo.elvavo.camera;

import android.content.DialogInterface;

import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;

class ElvavoMeCameraActivity$DeleteVideoClickListener implements DialogInterface.OnClickListener {
    final ElvavoMeCameraActivity activity;

    ElvavoMeCameraActivity$DeleteVideoClickListener(ElvavoMeCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Analytics.logEvent(EventCategories.ElvavoMe.Single.delete);
        this.activity.onDeletePressed();
    }
}
