/*
 * Adapts call-state and SMS events from the receiver base class to the verification manager. An
 * incoming call passes the caller number on, a missed call ends the mobile-terminated stage and an
 * ended call ends the mobile-originated stage. An outgoing call arms the outgoing-call timeout,
 * and SMS text goes to code extraction.
 */
package com.m800.phoneverification.impl;

import android.content.Context;

import com.m800.phoneverification.impl.receiver.CallStateReceiver;

class CallReceiverImpl extends CallStateReceiver {

    final VerificationManagerImpl outer;

    CallReceiverImpl(VerificationManagerImpl outer, Context context) {
        super(context);

        this.outer = outer;
    }

    @Override
    public void onIncomingCall(String callbackNumber, long aak) {
        outer.onIncomingCall(callbackNumber, aak);
    }

    @Override
    public void onMissedCall(String phoneNumber, long aak) {
        outer.onMtCallEnded(aak);
    }

    @Override
    public void onCallEnded(String phoneNumber, long aak) {
        outer.onMoCallEnded(aak);
    }

    @Override
    public void onOutgoingCall(String number, long aak) {
        outer.onMakingOutgoingCall();
    }

    @Override
    protected void onSmsMessage(String message) {
        outer.onSmsReceived(message);
    }
}
