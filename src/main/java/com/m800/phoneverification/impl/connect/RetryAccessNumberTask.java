/*
 * Wraps a restart of an AccessNumberTask. AccessNumberTask calls run from inside its own one-shot
 * Timer; run logs the current attempt count and calls start(30000L) on the same task.
 */
package com.m800.phoneverification.impl.connect;

import com.m800.phoneverification.impl.CommonLog;

import java.util.TimerTask;

class RetryAccessNumberTask extends TimerTask {

    final AccessNumberTask owner;

    RetryAccessNumberTask(AccessNumberTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CommonLog.debug(VerificationConnector.TAG, "retry " + owner.manager.accessNumberAttempts + " getAccessNumber");
        owner.start(30000L);
    }
}
