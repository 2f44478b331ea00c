/*
 * Holds the target of an off-net call and forwards it to the CallManager singleton, counting
 * attempts; it always asks for the microphone permission and never reports video as requested.
 */
package com.elvavo.elvavo.call;

import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;

class OffnetCallRequest implements ICallRequest {

    private final String number;
    private final String jid;
    private final boolean videoCall;

    private int attemptCount;

    OffnetCallRequest(String number, String jid, boolean videoCall) {
        this.number = number;
        this.jid = jid;
        this.videoCall = videoCall;
    }

    @Override
    public CallRequestResult getResult() {
        // Counted before the call, so isAudioRequested stays true for four attempts and turns
        // false once getResult has run five times.
        ++attemptCount;
        return CallManager.getInstance().makeOffNetCall(number, jid, videoCall);
    }

    @Override
    public boolean isAudioRequested() {
        return attemptCount < 5;
    }

    @Override
    public boolean isVideoRequested() {
        return false;
    }

    @Override
    public PermissionRequestAction getPermissionAction() {
        return PermissionRequestAction.UseMicrophone;
    }
}
