package com.elvavo.elvavo.ui.crop;

import android.content.DialogInterface;

/**
 * Dialog button handler. Whichever button is pressed, it returns the save error as the result and
 * closes the screen.
 */
class CropImageActivity$ErrorDialogClickListener implements DialogInterface.OnClickListener {
    final CropImageActivity activity;
    final Throwable error;

    CropImageActivity$ErrorDialogClickListener(CropImageActivity activity, Throwable error) {
        this.activity = activity;
        this.error = error;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setErrorResult(error);
        activity.finish();
    }
}
