/*
 * Runs when an outgoing call outlasts the manager's outgoing-call limit. If the phone is still in
 * a call and the session still has the captured number, it tries to hang the call up.
 */
package com.m800.phoneverification.impl;

import com.m800.phoneverification.api.M800VerificationError;

import java.util.TimerTask;

class OutgoingCallTimeoutTask extends TimerTask {

    final VerificationManagerImpl outer;

    final String phoneNumber;

    OutgoingCallTimeoutTask(VerificationManagerImpl outer, String phoneNumber) {
        this.outer = outer;
        this.phoneNumber = phoneNumber;
    }

    public void run() {
        if (outer.callReceiver.isInCall()) {
            if (outer.session != null && this.phoneNumber.equals(outer.session.phoneNumber)) {
                CommonLog.info(VerificationManagerImpl.logTag, M800VerificationError.MOCallTimeout.getDescription());
                if (!outer.callReceiver.endCall()) {
                    // trick
                    CommonLog.errorWithCaller("Call cannot be killed, pretend to kill it");
                    // Feeds the receiver a state change with state 0 and an empty number so its
                    // own call-state handling runs as if the call had been killed.
                    outer.callReceiver.onCallStateChanged(0, "");
                }
            }
        }
    }
}
