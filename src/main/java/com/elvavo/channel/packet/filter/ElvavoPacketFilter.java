package com.elvavo.channel.packet.filter;

import org.jivesoftware.smack.packet.Packet;

/**
 * Chooses the received packets a channel listener gets (PacketListenerRegistry, ListenerWrapper).
 */
public interface ElvavoPacketFilter {

    boolean accept(Packet packet);
}
