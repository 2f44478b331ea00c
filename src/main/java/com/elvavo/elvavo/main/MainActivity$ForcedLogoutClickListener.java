/*
 * Dialog button handler that logs the user out through the system tools helper with the flag true,
 * whichever button index is passed in.
 */
package com.elvavo.elvavo.main;

import android.content.DialogInterface;

import com.elvavo.elvavo.utils.SystemTools;

class MainActivity$ForcedLogoutClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivity$ForcedLogoutClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        SystemTools.performLogout(this.activity, true);
    }
}
