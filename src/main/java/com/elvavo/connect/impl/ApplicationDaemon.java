package com.elvavo.connect.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.utils.ElvavoServiceExecutor;

/**
 * Follows whether the app is in the foreground and keeps the connection to match: reconnects when
 * the app comes to the foreground or the connection drops, and disconnects a while after the app
 * went to the background, unless it asked to keep the connection there.
 * <p>
 * The static times are shared with the channel, which sets them on connect, sync and ping.
 */
public class ApplicationDaemon {

    static final String TAG = "ApplicationDaemon";

    /**
     * How long the connection is kept after the app went to the background.
     */
    static final long BACKGROUND_DISCONNECT_DELAY_MS = 30 * 1000;

    /**
     * Server clock minus device clock at the last connect, in ms. Server timestamps minus this
     * give device time.
     */
    public static long lastConnectTime = 0;
    /**
     * Device time of the last completed connect (the point up to which data is in sync).
     */
    public static long lastSyncTime = 0;
    /**
     * Device time of the last connection error.
     */
    public static long lastPingTime = 0;

    /**
     * False while a call pushed to the app in the background is handled: presence is then not
     * announced, only offline messages are fetched.
     */
    private static volatile boolean enabled = true;

    private ElvavoConnectImpl connect;
    private volatile boolean appInForeground = false;
    private volatile boolean keepConnectionInBackground = false;

    private final Runnable disconnectTask = new Runnable() {
        @Override
        public void run() {
            disconnectIfInBackground();
        }
    };

    public ApplicationDaemon(ElvavoConnectImpl connect) {
        this.connect = connect;
    }

    public static long getLastSyncTime() {
        return lastSyncTime;
    }

    public static void setEnabled(boolean enabled) {
        ApplicationDaemon.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * True when the active network is connected (not only connecting).
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The app came to the foreground: a pending background disconnect is dropped and the
     * connection is restored if it is down.
     */
    public void onResume() {
        appInForeground = true;
        enabled = true;
        ElvavoServiceExecutor.cancelMainThreadCallback(disconnectTask);
        scheduleReconnect();
    }

    public void onPause() {
        appInForeground = false;
        tryToScheduleDisconnection();
    }

    public void setKeepConnectionInBackground(boolean keep) {
        keepConnectionInBackground = keep;
        if (keep) {
            ElvavoServiceExecutor.cancelMainThreadCallback(disconnectTask);
        } else {
            tryToScheduleDisconnection();
        }
    }

    public boolean isAppInForeground() {
        return appInForeground;
    }

    /**
     * The app needs the connection now because it is in the foreground.
     */
    public boolean needsConnection() {
        return appInForeground;
    }

    /**
     * The app asked to stay connected while in the background.
     */
    public boolean needsBackgroundConnection() {
        return keepConnectionInBackground;
    }

    /**
     * Without a push token the server cannot wake the app, so the connection is kept in the
     * background.
     */
    public boolean isGcmDisabled() {
        return TextUtils.isEmpty(ElvavoDatabase$System.gcmPushToken.getString());
    }

    /**
     * Schedules the background disconnect, unless the app is in the foreground or keeps its
     * connection in the background. A later call replaces the earlier schedule.
     */
    public void tryToScheduleDisconnection() {
        if (appInForeground || keepConnectionInBackground) {
            return;
        }
        ElvavoServiceExecutor.cancelMainThreadCallback(disconnectTask);
        ElvavoServiceExecutor.postToMainThreadDelayed(disconnectTask, BACKGROUND_DISCONNECT_DELAY_MS);
    }

    void disconnectIfInBackground() {
        ElvavoConnectImpl current = connect;
        if (current == null || appInForeground || keepConnectionInBackground) {
            return;
        }
        Log.debug(TAG, "App in background, disconnecting");
        current.disconnectChannel();
    }

    /**
     * Asks for a reconnect; the reconnection manager decides whether one is needed and allowed.
     */
    public void scheduleReconnect() {
        ElvavoConnectImpl current = connect;
        if (current != null && current.reconnectionManager != null) {
            current.reconnectionManager.requestReconnect();
        }
    }

    /**
     * Reconnects now if allowed, e.g. after the network came back.
     */
    public void startReconnection() {
        scheduleReconnect();
    }

    /**
     * The resource this client connects with; a presence from this resource of the own account is
     * this device.
     */
    public String getCurrentUserName() {
        ElvavoConnectImpl current = connect;
        ElvavoChannel channel = current == null ? null : current.channel;
        if (channel != null && channel.getConfiguration() != null) {
            return channel.getConfiguration().getResource();
        }
        ElvavoConnectConfiguration configuration = current == null ? null : current.getConfiguration();
        return configuration == null ? "" : configuration.getUniqueIdentifier();
    }

    public void dispose() {
        ElvavoServiceExecutor.cancelMainThreadCallback(disconnectTask);
        connect = null;
    }
}
