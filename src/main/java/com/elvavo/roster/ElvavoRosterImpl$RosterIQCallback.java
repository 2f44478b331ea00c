package com.elvavo.roster;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.type.ElvavoError;

class ElvavoRosterImpl$RosterIQCallback implements ElvavoIQCallback {
    final ElvavoRosterImpl rosterImpl;
    private final ElvavoRosterSource source;
    private final ElvavoRosterPacket packet;

    public ElvavoRosterImpl$RosterIQCallback(ElvavoRosterImpl rosterImpl, ElvavoRosterSource source, ElvavoRosterPacket packet) {
        this.rosterImpl = rosterImpl;
        this.source = source;
        this.packet = packet;
    }

    @Override
    public void onResult(String packetId, ElvavoIQ result) {
        // Only a non-roster result completes here, reporting the version that was sent. A
        // ElvavoRosterPacket result gets no completion from this callback.
        if (!(result instanceof ElvavoRosterPacket)) {
            rosterImpl.notifyComplete(source, packet.version);
        }
    }

    @Override
    public void onError(ElvavoIQ error) {
        // Falls back to UNKNOWN when the error carries no packet error.
        int errorCode = ElvavoError.UNKNOWN.getCode();
        ElvavoPacketError packetError = error.getPacketError();
        if (packetError != null)
            errorCode = packetError.getErrorCode();
        rosterImpl.notifyError(source, errorCode);
    }
}
