/*
 * Wraps a restart of a NotifyCallEndTask. NotifyCallEndTask calls run from inside its own one-shot
 * Timer; run logs the current attempt count and calls start(30000L) on the same task.
 */
package com.m800.phoneverification.impl.connect;

import com.m800.phoneverification.impl.CommonLog;

import java.util.TimerTask;

class RetryNotifyCallEndTask extends TimerTask {

    final NotifyCallEndTask owner;

    RetryNotifyCallEndTask(NotifyCallEndTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CommonLog.debug(VerificationConnector.TAG, "retry " + owner.manager.notifyAttempts + " notifyCallEndTask");
        owner.start(30000L);
    }
}
