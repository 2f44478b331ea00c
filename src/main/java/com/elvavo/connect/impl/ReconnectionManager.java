/*
 * Decides whether the connection owned by ElvavoConnectImpl may be re-established, and runs
 * ReconnectionTask on a single-thread executor. scheduleReconnect and forceReconnection2 both go
 * through startReconnection, which checks isReconnectionAllowed and submits a task only when no
 * earlier one is pending or running. The task clears reconnectionFuture itself when it ends.
 * stopReconnection shuts the executor down and cancels the task, and a later start creates a new
 * executor. The notify methods pass retry countdowns and failures on to the channel's connection
 * listeners.
 */
package com.elvavo.connect.impl;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.channel.ChannelConnectionListener;
import com.elvavo.channel.ElvavoChannel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ReconnectionManager {
    static final String TAG = "ReconnectionManager";
    final ElvavoConnectImpl connectImpl;
    /**
     * Package-visible so ReconnectionTask can clear it when its run ends.
     */
    Future<?> reconnectionFuture = null;
    private ExecutorService executor = null;

    public ReconnectionManager(ElvavoConnectImpl connectImpl) {
        this.connectImpl = connectImpl;
    }

    public void requestReconnect()
    {
        scheduleReconnect();
    }

    /**
     * A request timed out: moves to the backup server by disconnecting, then reporting a
     * connection error to the channel itself.
     */
    public void onRequestTimeout(){
        ElvavoChannel channel = connectImpl.getChannel();
        if (channel != null) {
            Log.debug(TAG,"Channel is reconnecting to backup!");
            channel.disconnect();
            channel.onConnectionError(new RuntimeException("Reconnecting to backup because message sent timeout"));
        }
        else {
            Log.error(TAG,"Channel is null");
        }
    }

    /**
     * The checks run in a fixed order and the first one that fails decides: no current channel, no
     * network, the given channel already authenticated, no user name or the default one, then,
     * unless forced, the app in the background with GCM enabled, and finally, unless forced, a
     * current channel that is connecting or connected. For example, a forced call from the
     * background with a real user and network is allowed even while connecting. Any exception,
     * including one from a null channel argument, yields false.
     */
    public boolean isReconnectionAllowed(ElvavoChannel channel,boolean force) {
        boolean allowed = false;
        try {
            ElvavoChannel currentChannel = connectImpl.getChannel();

            if (currentChannel == null) {
                Log.warn(TAG, "NOT ALLOWED! CHANNEL IS NULL");
            } else if (!ApplicationDaemon.isNetworkConnected(connectImpl.getContext())) {
                Log.warn(TAG, "NOT ALLOWED! NETWORK IS NOT AVAILABLE");
            } else if (channel.isAuthenticated()) {
                Log.info(TAG, "NOT ALLOWED! ALREADY CONNECTED WITH VALID USER");
            } else {
                String userName = channel.getConfiguration().getUserName();
                //Do not attempt to reconnect if not valid user
                if (TextUtils.isEmpty(userName) || channel.getConfiguration().getDefaultUserName().equals(userName)) {
                    Log.debug(TAG, "NOT ALLOWED! USERNAME IS NULL OR EMPTY");
                } else if (!force && (!connectImpl.getDaemon().isAppInForeground() && !connectImpl.getDaemon().isGcmDisabled())) {
                    Log.warn(TAG, "NOT ALLOWED! APPLICATION IS IN BACKGROUND AND GCM ENABLED");
                //Checking Channel's status
                } else if (force || (!currentChannel.isConnecting() && !currentChannel.isConnected())) {
                    allowed = true;
                    Log.debug(TAG, "ALLOWED TO RECONNECT...isChannelConnected:" + channel.isConnected());
                } else {
                    Log.debug(TAG, "NOT ALLOWED! Channel is already " + (currentChannel.isConnecting() ? "connecting ": "connected"));
                }
            }
        }
        catch(Exception e){
            Log.error("ElvavoConnect.Exception","isAllowedReconnection failed:",e);
        }
        return allowed;
    }

    protected synchronized void scheduleReconnect() {
        startReconnection(false);
    }

    protected synchronized void startReconnection(boolean force) {
        ElvavoChannel channel = connectImpl.getChannel();
        if (isReconnectionAllowed(channel, force)) {
            Log.debug(TAG, "allow reconnection");
            // A pending or running task blocks a new one, so repeated requests merge into the
            // current attempt.
            if (reconnectionFuture == null || reconnectionFuture.isDone()) {
                // The executor is created on first use and created again after stopReconnection
                // has shut it down.
                if (executor == null || executor.isShutdown()) {
                    executor = Executors.newSingleThreadExecutor();
                }
                Log.debug(TAG, "start reconnection task");
                reconnectionFuture = executor.submit(new ReconnectionTask(this,force));
            }
        }
    }

    /**
     * Waits up to 60 seconds for the running task to end, then interrupts it and waits 10 more
     * seconds. The interrupt makes the task's per-second countdown throw and stop.
     */
    protected synchronized void stopReconnection() {
        if (executor != null) {
            executor.shutdown();
            try {
                if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                    if (!executor.awaitTermination(10, TimeUnit.SECONDS))
                        Log.error(TAG, "Thread did not terminate:" + executor);
                }
            } catch (InterruptedException ie) {
                executor.shutdownNow();
                // Restores the caller's interrupt flag after catching the interruption.
                Thread.currentThread().interrupt();
            }
        }
        // Cancelling with interruption covers a task that is still running after the waits above.
        if (reconnectionFuture != null && !reconnectionFuture.isDone()) {
            reconnectionFuture.cancel(true);
            Log.debug("Cancel mReconnectionTaskFuture");
        }
    }

    protected void notifyReconnectionFailed(Exception e) {
        ElvavoChannel channel = connectImpl.getChannel();

        if (channel != null) {
            // Each listener is called in its own try block, so one listener that throws does not
            // stop the rest.
            for (ChannelConnectionListener listener : channel.getConnectionListeners()) {
                try {
                    listener.onFailed(e);
                } catch (Exception ex) {
                    Log.error("ElvavoConnect", "notifyReconnectionFailed:", ex);
                }
            }
        }
    }

    protected void notifyReconnectAttempt(int reconnetWaitInSecs) {
        Log.debug(TAG, "Channel is going to reconnect in " + reconnetWaitInSecs + " seconds.");
        if (connectImpl.getChannel() != null) {
            // Listener failures are logged one by one here too, so every listener still gets the
            // countdown.
            for (ChannelConnectionListener listener : connectImpl.getChannel().getConnectionListeners()) {
                try {
                    listener.onRetry(reconnetWaitInSecs);
                } catch (Exception e) {
                    Log.error("ElvavoConnect", "notify Attempt To Reconnect In" + reconnetWaitInSecs, e);
                }
            }
        }
    }

    /**
     * Takes the same path as scheduleReconnect but forced, which skips the background and
     * channel-state checks.
     */
    protected void forceReconnection2() {
        Log.debug("forceReconnection()");
        startReconnection(true);
    }

}
