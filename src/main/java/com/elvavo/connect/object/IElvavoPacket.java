package com.elvavo.connect.object;

import com.elvavo.channel.packet.ElvavoPacketError;

/**
 * A packet as handed to IElvavoPacketListener: an IQ, presence or message in its Elvavo form.
 */
public interface IElvavoPacket {

    /**
     * Null when the packet carries no error.
     */
    ElvavoPacketError getPacketError();
}
