/*
 * Ends the session with an MTCallTimeout failure when no incoming call arrived within the
 * manager's wait. It acts only if a session is still running for the phone number captured at
 * scheduling and that session's timeoutMillis is zero or less.
 */
package com.m800.phoneverification.impl;

import com.m800.phoneverification.api.M800VerificationError;
import com.m800.phoneverification.api.M800VerificationRecord;

import java.util.TimerTask;

class IncomingCallTimeoutTask extends TimerTask {

    final VerificationManagerImpl outer;

    final String phoneNumber;

    IncomingCallTimeoutTask(VerificationManagerImpl outer, String phoneNumber) {
        this.outer = outer;

        this.phoneNumber = phoneNumber;
    }

    public void run() {
        if (outer.session != null && this.phoneNumber.equals(outer.session.phoneNumber)) {
            if (outer.session.timeoutMillis <= 0) {
                CommonLog.info(VerificationManagerImpl.logTag, M800VerificationError.MTCallTimeout.getDescription());
                // Only when cancel returns false does this task build and report the failure
                // record itself.
                if (!outer.controller.cancel(true)) {
                    M800VerificationRecord result = outer.createVerificationRecord();
                    result.setError(M800VerificationError.MTCallTimeout);
                    result.setSuccess(false);
                    outer.onVerificationFinished(result);
                }
            }
        }
    }
}
