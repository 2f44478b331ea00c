/*
 * Dismisses the dialog, then calls the activity's logout option with false and the message
 * captured at construction. The matching "now" handler passes true instead.
 */
package com.elvavo.elvavo.main;

import android.content.DialogInterface;

class MainActivity$LogoutLaterClickListener implements DialogInterface.OnClickListener {
    final String message;
    final MainActivity activity;

    MainActivity$LogoutLaterClickListener(MainActivity mainActivity, String str) {
        this.activity = mainActivity;
        this.message = str;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        MainActivity.logoutOption(this.activity, false, this.message);
    }
}
