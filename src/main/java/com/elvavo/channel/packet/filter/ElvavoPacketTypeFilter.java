/*
 * Accepts a packet when it is an instance of the given class, using Class.isInstance, so
 * subclasses match and a null packet is rejected.
 */
package com.elvavo.channel.packet.filter;

import org.jivesoftware.smack.packet.Packet;

/**
 * Accepts the packets of one class (and its subclasses), e.g. Presence.
 */
public class ElvavoPacketTypeFilter implements ElvavoPacketFilter {

    private final Class<? extends Packet> packetType;

    public ElvavoPacketTypeFilter(Class<? extends Packet> packetType) {
        this.packetType = packetType;
    }

    @Override
    public boolean accept(Packet packet) {
        return packetType.isInstance(packet);
    }

    @Override
    public String toString() {
        return "ElvavoPacketTypeFilter: " + packetType.getName();
    }
}
