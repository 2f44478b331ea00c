/*
 * Stores an announced version upgrade on the activity, then sends message code 140 to its handler.
 * The field is set first so the value is in place before the message is handled.
 */
package com.elvavo.elvavo.main;

import com.elvavo.management.messages.dto.MUMSVersionUpgrade;
import com.elvavo.notification.VersionUpgradeNotificationListener;

class MainActivity$VersionUpgradeListener implements VersionUpgradeNotificationListener {
    final MainActivity activity;

    MainActivity$VersionUpgradeListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onVersionUpgrade(MUMSVersionUpgrade mUMSVersionUpgrade) {
        this.activity.versionUpgrade = mUMSVersionUpgrade;
        this.activity.handler.sendEmptyMessage(140);
    }
}
