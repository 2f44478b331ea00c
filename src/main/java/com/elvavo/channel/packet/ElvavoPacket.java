package com.elvavo.channel.packet;

import com.elvavo.connect.object.IElvavoPacket;

/**
 * A packet of the Elvavo protocol as the channel hands it back to a request's callback.
 */
public interface ElvavoPacket extends IElvavoPacket {
}
