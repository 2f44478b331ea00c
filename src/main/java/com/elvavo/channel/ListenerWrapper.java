package com.elvavo.channel;

import com.google.common.collect.Sets;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPresence;
import com.elvavo.channel.packet.filter.ElvavoPacketFilter;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.connect.object.IElvavoPacket;
import com.elvavo.connect.object.IElvavoPacketListener;

import java.util.Set;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.MaaiiSSOPacket;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.sasl.SASLMechanism;

/**
 * A wrapper class to associate a Elvavo packet listener with a packet filter.
 * This object can also accept an legacy PacketFilter to filter the interception
 */
public class ListenerWrapper {
    private static final String tag = ListenerWrapper.class.getSimpleName();
    /**
     * Packet classes with no Elvavo form. They are dropped without the error log that other
     * unconverted packets get.
     */
    private static Set<Class<? extends Packet>> knownPacketClasses = Sets.newHashSet();

    public IElvavoPacketListener listener;
    public ElvavoPacketFilter elvavoFilter;
    public PacketFilter packetFilter;

    static {
        knownPacketClasses.add(MaaiiSSOPacket.class);
        knownPacketClasses.add(SASLMechanism.Success.class);
        knownPacketClasses.add(SASLMechanism.SASLFailure.class);
        knownPacketClasses.add(SASLMechanism.Challenge.class);
        knownPacketClasses.add(SASLMechanism.Response.class);
    }

    public ListenerWrapper(IElvavoPacketListener listener, ElvavoPacketFilter filter) {
        this.listener = listener;
        this.elvavoFilter = filter;
    }

    public ListenerWrapper(IElvavoPacketListener listener, PacketFilter filter) {
        this.listener = listener;
        this.packetFilter = filter;
    }

    /**
     * Converts the packet to its Elvavo form and hands it to the listener only if it passes the
     * filters. Known classes with no Elvavo form are dropped silently. Any other unconverted class
     * is logged as an error and dropped.
     */
    public void deliverPacket(String pid, Packet packet) {

        if(!matches(packet)) {
            return; //If the packet doesn't match the filter, do nothing.
        }

        IElvavoPacket elvavoPacket = null;

        // Order matters. Presence and Message are rewrapped before the IElvavoPacket check. A
        // ElvavoIQ is caught by the IElvavoPacket branch and passed as is, not copied into a new
        // ElvavoIQ.
        if (packet instanceof Presence) {
            elvavoPacket = new ElvavoPresence((Presence) packet);
        } else if (packet instanceof Message) {
            elvavoPacket = ElvavoMessage.fromXmpp((Message) packet);
        } else if (packet instanceof IElvavoPacket) {
            elvavoPacket = (IElvavoPacket) packet;
        } else if (packet instanceof IQ) {
            elvavoPacket = new ElvavoIQ((IQ) packet);
        } else {
            boolean isKnown = false;
            for (Class<? extends Packet> knownPacketClass : knownPacketClasses) {
                if (knownPacketClass.isInstance(packet)) {
                    isKnown = true;
                    break;
                }
            }

            if (!isKnown) {
                Log.error(tag, "THE PACKET IS NOT IElvavoPacket, NEED TO IMPLEMENT:" + packet.getClass().getName() + " listener:" + listener);
            }
        }

        if (elvavoPacket != null) {
            listener.onPacketReceived(pid, elvavoPacket);
        }
    }

    /**
     * Each constructor sets one filter, but both fields are public. If both are set, the packet
     * passes when either one accepts it.
     */
    private boolean matches(Packet packet) {
        //First of all, assume that the packet should be delivered if no filter is specified.
        if(elvavoFilter == null && packetFilter == null) {
            return true;
        }

        //Otherwise, accept the packet if EITHER filter accepts it.
        return (elvavoFilter != null && elvavoFilter.accept(packet)) || (packetFilter != null && packetFilter.accept(packet));
    }
}
