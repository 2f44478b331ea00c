/*
 * Handles permission results broadcast to the activity and reacts only to request code 302. If
 * granted, it enables the camera, opens the current camera and enters the paused-recording state.
 * If refused, it disables the camera and returns to playback.
 */
package com.elvavo.elvavo.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ElvavoMeCameraActivity$PermissionResultReceiver extends BroadcastReceiver {
    final ElvavoMeCameraActivity activity;

    ElvavoMeCameraActivity$PermissionResultReceiver(ElvavoMeCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras default to -1 and false, so an incomplete broadcast is either ignored or
        // read as refused.
        int requestCode = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
        boolean granted = intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false);
        if(requestCode == 302) {
            if(granted) {
                this.activity.cameraEnabled = true;
                ElvavoMeCameraActivity.openCamera(this.activity, this.activity.currentCameraId);
                this.activity.setStatePausedRecording();
            } else {
                this.activity.cameraEnabled = false;
                this.activity.setStatePlayElvavoMe();
            }
        }

    }
}
