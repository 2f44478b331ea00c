/*
 * Copies the count extra of an unread count broadcast onto the bottom navigation badge, only while
 * bottom navigation is enabled. A missing extra gives a count of 0.
 */
package com.elvavo.elvavo.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MainActivity$UnreadCountReceiver extends BroadcastReceiver {
    final MainActivity activity;

    MainActivity$UnreadCountReceiver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.activity.bottomNavEnabled) {
            this.activity.bottomNavigationView.setBadgeCount(intent.getIntExtra("count", 0));
        }
    }
}
