/*
 * Pairs a call participant with a WaitCallState. equals treats two instances as equal when their
 * participants have the same avatar URL; the wait state is not compared. The participant's avatar
 * URL must be non-null, otherwise equals throws a NullPointerException.
 */
package com.elvavo.elvavo.ui.call;

import com.elvavo.elvavo.call.ICallParticipant;

public class HoldCallUser {

    private final ICallParticipant participant;

    private final WaitCallState waitState;

    public HoldCallUser(ICallParticipant participant, WaitCallState waitState) {
        this.participant = participant;
        this.waitState = waitState;
    }

    WaitCallState getWaitState() {
        return waitState;
    }

    ICallParticipant getParticipant() {
        return participant;
    }

    @Override
    public boolean equals(Object o) {
        if(null == o) {
            return false;
        } else if(!(o instanceof HoldCallUser)) {
            return false;
        } else {
            HoldCallUser other = (HoldCallUser) o;
            return participant.getAvatarUrl().equals(other.getParticipant().getAvatarUrl());
        }
    }
}
