/*
 * Dialog button handler that closes its dialog and then ends the MainActivity it was built with;
 * the clicked button index is ignored, so every button exits.
 */
package com.elvavo.elvavo.main;

import android.content.DialogInterface;

class MainActivity$ExitAppClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivity$ExitAppClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Dismisses the dialog first, then finishes the whole activity.
        dialogInterface.dismiss();
        this.activity.finish();
    }
}
