/*
 * Dismisses the dialog, then calls the activity's logout option with true and the message captured
 * at construction. The matching "later" handler passes false instead.
 */
package com.elvavo.elvavo.main;

import android.content.DialogInterface;

class MainActivity$LogoutNowClickListener implements DialogInterface.OnClickListener {
    final String message;
    final MainActivity activity;

    MainActivity$LogoutNowClickListener(MainActivity mainActivity, String str) {
        this.activity = mainActivity;
        this.message = str;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        MainActivity.logoutOption(this.activity, true, this.message);
    }
}
