/*
 * Relays events from the active request controller into the verification manager it was built for,
 * reading and changing the manager's package-visible session, timer, ringer and receiver state. A
 * controller start arms the incoming-call wait and silences the ringer, each step updates the
 * session and notifies the client, and a result ends the session.
 */
package com.m800.phoneverification.impl;

import com.m800.phoneverification.api.M800VerificationRecord;
import com.m800.phoneverification.impl.controller.ControllerListener2;

class ControllerCallback implements ControllerListener2 {

    final VerificationManagerImpl outer;

    ControllerCallback(VerificationManagerImpl outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(M800VerificationRecord result) {
        outer.onVerificationFinished(result);
    }

    @Override
    public void onStart() {
        outer.startMtCallTimer();
        outer.setAudioMuted(true);
    }

    @Override
    public boolean isRetryEnabled() {
        // Reports the receiver's roaming state, and false when no receiver exists yet.
        if (outer.callReceiver != null) {
            return outer.callReceiver.isNetworkRoaming();
        }
        return false;
    }

    @Override
    public void setCancelled(boolean enabled) {
        outer.setAudioMuted(enabled);
    }

    @Override
    public long getTimeout() {
        return outer.waitDelay;
    }

    @Override
    public void onStep(int stepToGo) {
        // attemptCount also sets how many digits extractVerificationCode looks for in a later SMS.
        outer.session.attemptCount = stepToGo;
        outer.session.callbackRef.get().onProgress(outer.session.flowMode, outer.session.phoneNumber, outer.session.attemptCount);
    }

    @Override
    public void setRetryEnabled(boolean enabled) {
        outer.setReceiverEnabled(enabled);
    }
}
