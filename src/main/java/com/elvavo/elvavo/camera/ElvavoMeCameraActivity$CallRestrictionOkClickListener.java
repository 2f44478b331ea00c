/*
 * Dialog button handler that only dismisses the dialog it was clicked in; the activity passed to
 * the constructor is stored but its state is left as it is.
 */
package com.elvavo.elvavo.camera;

import android.content.DialogInterface;

class ElvavoMeCameraActivity$CallRestrictionOkClickListener implements DialogInterface.OnClickListener {
    final ElvavoMeCameraActivity activity;

    ElvavoMeCameraActivity$CallRestrictionOkClickListener(ElvavoMeCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
