/*
 * Keeps the activity's deviceOrientation set to the sensor angle snapped to the nearest multiple
 * of 90 degrees.
 */
package com.elvavo.elvavo.camera;

import android.content.Context;
import android.view.OrientationEventListener;

class ElvavoMeCameraActivity$DeviceOrientationListener extends OrientationEventListener {
    final ElvavoMeCameraActivity activity;

    ElvavoMeCameraActivity$DeviceOrientationListener(ElvavoMeCameraActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device is close to
        // flat; it is treated as 0.
        if(orientation == -1) {
            orientation = 0;
        }

        // Example: 134 gives round(1.49) * 90 = 90, 136 gives 180, and 350 gives 360, not 0.
        orientation = Math.round((float)orientation / 90.0F) * 90;
        this.activity.deviceOrientation = orientation;
    }
}
