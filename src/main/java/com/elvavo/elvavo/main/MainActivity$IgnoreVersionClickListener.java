/*
 * Dialog handler for a version upgrade prompt. It closes the dialog and then saves the upgrade it
 * was built with as ignored through the connect implementation, passing the activity along.
 */
package com.elvavo.elvavo.main;

import android.content.DialogInterface;

import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.management.messages.dto.MUMSVersionUpgrade;

class MainActivity$IgnoreVersionClickListener implements DialogInterface.OnClickListener {
    final MUMSVersionUpgrade upgrade;
    final MainActivity activity;

    MainActivity$IgnoreVersionClickListener(MainActivity mainActivity, MUMSVersionUpgrade mUMSVersionUpgrade) {
        this.activity = mainActivity;
        this.upgrade = mUMSVersionUpgrade;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // The upgrade is the one captured when the dialog was built, not read again from the
        // activity.
        ElvavoConnectImpl.saveIgnoredVersion(this.upgrade, this.activity);
    }
}
