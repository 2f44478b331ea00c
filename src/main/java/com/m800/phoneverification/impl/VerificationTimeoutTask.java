/*
 * Runs after the manager's overall verification timeout and, if a session is still running for the
 * captured phone number, ends it as a VerificationTimeout failure. Unlike the incoming-call
 * timeout, it passes false to the controller's cancel and does not check timeoutMillis.
 */
package com.m800.phoneverification.impl;

import com.m800.phoneverification.api.M800VerificationError;
import com.m800.phoneverification.api.M800VerificationRecord;

import java.util.TimerTask;

class VerificationTimeoutTask extends TimerTask {

    final VerificationManagerImpl outer;

    final String phoneNumber;

    VerificationTimeoutTask(VerificationManagerImpl outer, String phoneNumber) {
        this.outer = outer;

        this.phoneNumber = phoneNumber;
    }

    public void run() {
        if (outer.session != null && this.phoneNumber.equals(outer.session.phoneNumber)) {
            CommonLog.info(VerificationManagerImpl.logTag, M800VerificationError.VerificationTimeout.getDescription());
            // Only when cancel returns false does this task build and report the failure record
            // itself.
            if (!outer.controller.cancel(false)) {
                M800VerificationRecord result = outer.createVerificationRecord();
                result.setError(M800VerificationError.VerificationTimeout);
                result.setSuccess(false);
                outer.onVerificationFinished(result);
            }
        }
    }
}
