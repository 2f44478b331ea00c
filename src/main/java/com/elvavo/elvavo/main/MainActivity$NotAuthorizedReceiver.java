/*
 * Turns the channel-not-authorized broadcast into message code 170 on the activity's handler. The
 * actual handling then runs later, from the handler's message loop.
 */
package com.elvavo.elvavo.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvavo.Log;

class MainActivity$NotAuthorizedReceiver extends BroadcastReceiver {
    final MainActivity activity;

    MainActivity$NotAuthorizedReceiver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.debug(MainActivity.TAG, "Received channel not authorized event.");
        this.activity.handler.sendEmptyMessage(170);
    }
}
