/*
 * Receives the end-call broadcast, logs it, and queues removal of the call screen on the
 * activity's UI thread.
 */
package com.elvavo.elvavo.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvavo.Log;

class MainActivity$EndCallReceiver extends BroadcastReceiver {
    final MainActivity activity;

    MainActivity$EndCallReceiver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.debug(MainActivity.TAG, "Received end call event.");
        // runOnUiThread runs the task immediately when already on the UI thread, otherwise posts
        // it.
        this.activity.runOnUiThread(new MainActivity$EndCallReceiver$RemoveCallScreenRunnable(this));
    }
}
