/*
 * Stores the latest timestamp sent by a broadcast, using the intent action as the preference key,
 * so later queries can hide items at or before it. A broadcast with no intent or no action is
 * ignored.
 */
package com.elvavo.elvavo.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.PrefStore;

public class NotificationsDismissBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationsDismissBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String key = intent.getAction();
        // A missing extra reads as 0.
        long newTime = intent.getLongExtra("com.elvavo.elvavo.notification.time", 0L);
        long lastCancelledTimestamp = PrefStore.getLong2(key);

        Log.debug(TAG, "onReceive: key -> " + key + ", time -> " + newTime + " last saved time -> " + lastCancelledTimestamp);

        // The stored time only moves forward, so an older broadcast arriving late cannot roll it
        // back.
        if (lastCancelledTimestamp <= newTime) {
            PrefStore.putLong(key, newTime);
        }
    }
}
