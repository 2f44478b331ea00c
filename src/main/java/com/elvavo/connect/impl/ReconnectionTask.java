/*
 * Keeps trying to reconnect the owner's current channel, with a growing per-second countdown
 * between attempts that is reported to listeners. Each pass reads the channel again and stops if
 * it is already authenticated. Otherwise it resets the server and reconnects, as long as the
 * manager allows it and no reconnect is already in progress. The loop ends on interruption, when
 * the manager no longer allows reconnection, or when failed is set. Whatever the outcome, the
 * owner's reconnectionFuture is cleared afterwards.
 */
package com.elvavo.connect.impl;

import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;

/**
 * Reconnection task
 *
 */
class ReconnectionTask implements Runnable {
    final ReconnectionManager owner;
    /**
     * Set both when an exception escapes and when the channel is already authenticated. Either
     * case ends the loop.
     */
    private boolean failed;
    private final boolean forced;

    public ReconnectionTask(ReconnectionManager owner,boolean forced){
        this.owner = owner;
        this.failed = false;
        this.forced = forced;
    }

    @Override
    public void run() {
        try {
            reconnect2();
        } catch (Exception e) {
            failed = true;
            Log.error("ElvavoConnect", "ReconnectionRunnable reconnect() failed due to exception:", e);
        } finally {
            owner.reconnectionFuture = null;
        }
    }

    private void reconnect2() throws Exception {
        int reconnetWaitInSecs = 1;

        Log.debug("Initial reconnection wait in secs: " + reconnetWaitInSecs);

        ElvavoChannel channel = null;
        int iteration = 0;

        do {
            channel = owner.connectImpl.getChannel();

            if ((channel != null)) {
                if (channel.isAuthenticated()) {
                    Log.debug(ReconnectionManager.TAG, "Already has valid user connection, stop whole reconnection task");
                    failed = true;
                    break;
                }

                // Passes the forced flag along, so a forced task skips the background and
                // connecting checks on every pass.
                if (owner.isReconnectionAllowed(channel, forced)) {
                    if (channel.isReconnecting()) {
                        Log.info(ReconnectionManager.TAG, "ElvavoConnect isConnectingToBackup! Waiting..");
                    } else {
                        Log.warn(ReconnectionManager.TAG, "Attempt to reconnect now by " + this);
                        try {
                            // Resets the server choice before each attempt. A failure is reported
                            // to listeners and the loop keeps trying.
                            channel.getConfiguration().resetServer();
                            channel.reconnect();
                        } catch (Exception e) {
                            Log.error("ElvavoConnect", e.getMessage(), e);
                            owner.notifyReconnectionFailed(e);
                        }
                    }
                }
            }

            // Backoff trace: passes 1 to 4 wait 1 s, pass 5 raises the wait to 5 s, pass 10 to 10
            // s and pass 15 to 15 s, which then holds for every later pass.
            if (reconnetWaitInSecs < 15) { //Waiting time is capped at 15 seconds
                iteration++;

                //Increase the wait time after every 5 attempts
                if (iteration >= 5) {
                    //One special case is that initially we have 1 second, then it will become 4 + 1 seconds
                    reconnetWaitInSecs += reconnetWaitInSecs == 1 ? 4 : 5;

                    if (reconnetWaitInSecs > 15) {
                        reconnetWaitInSecs = 15;
                    }

                    iteration = 0;
                }
            }

            Log.debug("ReconnectionManager: reconnetWaitInSecs: " + reconnetWaitInSecs);
            // Counts down one second at a time, so interruption and authentication are checked
            // every second and listeners see the seconds remaining.
            for (int j = reconnetWaitInSecs; j > 0; j--) {
                // interrupted, stop the reconnect now.
                if (Thread.interrupted()) {
                    // The exception leaves reconnect2, and run logs it and marks the task failed.
                    throw new InterruptedException("Reconnection task is interrupted.");
                }

                // Setting j to 0 reports 0 to listeners, sleeps once more and ends the countdown.
                if (channel != null && channel.isAuthenticated()) {
                    //If connected, break the loop, if not wait until end
                    j = 0;
                }

                // Notify the listeners
                owner.notifyReconnectAttempt(j);

                // Sleep one second
                Thread.sleep(1000);
            }

        } while (!Thread.interrupted() && owner.isReconnectionAllowed(channel,forced) && !failed);

        // Reports the channel's connection state at exit, or null when no channel was found.
        Log.warn(ReconnectionManager.TAG, "Reconnection finished! result:" + (channel == null ? null : channel.isConnected()) + ",reconnection task will stop now");
    }
}
