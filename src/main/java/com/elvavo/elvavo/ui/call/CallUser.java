/*
 * Immutable holder pairing a call participant with a boolean flag; updateParticipants fills the
 * flag from the bundle's isOffnetOutgoing() result.
 */
package com.elvavo.elvavo.ui.call;

import com.elvavo.elvavo.call.ICallParticipant;

public class CallUser {

    private ICallParticipant participant;
    private boolean focused;

    public CallUser(ICallParticipant participant, boolean focused) {
        this.participant = participant;
        this.focused = focused;
    }

    public ICallParticipant getParticipant() {
        return participant;
    }

    public boolean isFocused() {
        return focused;
    }
}
