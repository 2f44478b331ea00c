/*
 * Forwards each message to the activity's static message callback. It holds the activity only
 * through a weak reference, so queued messages do not keep the activity reachable.
 */
package com.elvavo.elvavo.main;

import android.os.Handler;
import android.os.Message;

import com.elvavo.Log;

import java.lang.ref.WeakReference;

class MainActivity$MyHandler extends Handler {
    private final WeakReference<MainActivity> activityRef;

    public MainActivity$MyHandler(MainActivity mainActivity) {
        this.activityRef = new WeakReference<>(mainActivity);
    }

    @Override
    public void handleMessage(Message message) {
        MainActivity mainActivity = this.activityRef.get();
        // Once the activity has been collected, the message is logged and dropped.
        if (mainActivity == null) {
            Log.warn(MainActivity.TAG, "MainActivity has been released.");
        } else {
            MainActivity.onMessageReceived(mainActivity, message);
        }
    }
}
