/*
 * Handles system and app broadcasts that ApplicationClass.initApplication registers globally,
 * turning them into client actions. Nothing happens for the sticky broadcast replayed at
 * registration, or while no client exists yet. A connectivity change resets calls through
 * handleNetworkStatus and then starts the daemon's reconnection. The end of dreaming forces a
 * reconnect only when the client is down and an activity is visible, and the restore action starts
 * RestoreService. Battery-low and airplane-mode broadcasts are received but lead to nothing.
 */
package com.elvavo.elvavo.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import com.elvavo.connect.IElvavoConnect;

class ApplicationClass$MainPriorityReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        // Without this check, the sticky connectivity broadcast delivered at registration would
        // reset calls and start a reconnection on every app start.
        if (isInitialStickyBroadcast()) {
            return;
        }

        String action = intent.getAction();

        Log.d(ApplicationClass.TAG, "MainPriorityReceiver: " + action);

        // The field is read directly, so it stays null until connectElvavo has built the client.
        IElvavoConnect elvavoConnect = ApplicationClass.getInstance().elvavoConnect;
        if (elvavoConnect == null) {
            Log.e(ApplicationClass.TAG, "ElvavoConnect not connected yet!");
            return;
        }
        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                // handleNetworkStatus compares IP addresses and resets calls when needed.
                // Reconnection is then started on every connectivity change, whether or not the IP
                // changed.
                ApplicationClass.getInstance().handleNetworkStatus(intent);
                Log.d(ApplicationClass.TAG, "Connectivity changed! Starting network changes handling!");
                elvavoConnect.getDaemon().startReconnection();
                break;
            case "android.intent.action.DREAMING_STOPPED":
                try {
                    // Both conditions must hold: a client that is still connected, or a session
                    // with no visible activity, is left alone.
                    if ((!elvavoConnect.isConnected()) && (ApplicationClass.getInstance().hasVisibleActivity())) {
                        Log.d(ApplicationClass.TAG, "Dreaming stopped! Start Reconnect!");
                        elvavoConnect.forceReconnect();
                    }
                } catch (NullPointerException e) {
                    Log.e(ApplicationClass.TAG, "Error reconnection after Dreaming!");
                }
                break;
            // Centralized storage was switched on (ElvavoService): the history is restored.
            case "BROADCAST_REQUIRED_RESTORE":
                context.startService(new Intent(context, com.elvavo.centralized.RestoreService.class));
                break;
            case "android.intent.action.BATTERY_LOW":
            case "android.intent.action.AIRPLANE_MODE":
                break;
        }

    }

    static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("android.intent.action.BATTERY_LOW");
        filter.addAction("android.intent.action.AIRPLANE_MODE");
        // The dreaming-stopped action exists only from API 17, so older devices do not register
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            filter.addAction("android.intent.action.DREAMING_STOPPED");
        }
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("BROADCAST_REQUIRED_RESTORE");

        return filter;
    }
}
