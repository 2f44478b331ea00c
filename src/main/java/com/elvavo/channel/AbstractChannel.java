package com.elvavo.channel;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

abstract class AbstractChannel extends PacketListenerRegistry {

    /**
     * Static, so shared by every channel. Copy-on-write lets listeners be iterated while others
     * add or remove.
     */
    private static final Set<ChannelCreationListener> creationListeners = new CopyOnWriteArraySet<ChannelCreationListener>();
    private final Collection<ChannelConnectionListener> connectionListeners = new CopyOnWriteArrayList<ChannelConnectionListener>();

    public AbstractChannel() {
    }
    
    public static Collection<ChannelCreationListener> getCreationListeners() {
        return Collections.unmodifiableCollection(creationListeners);
    }
    
    public static void addCreationListener(ChannelCreationListener l) {
        if (!creationListeners.contains(l)) {
            creationListeners.add(l);
        }
    }
    
    public static void removeCreationListener(ChannelCreationListener l) {
        creationListeners.remove(l);
    }

    /**
     * Adds a connection listener to this channel that will be notified of
     * channel's connection events such as connecting and disconnecting.
     *
     * @param connectionListener a connection listener.
     */
    public void addConnectionListener(ChannelConnectionListener connectionListener) {
        // Null is ignored. The contains check keeps each listener once, since the list itself
        // accepts duplicates.
        if (connectionListener == null) {
            return;
        }
        if (!connectionListeners.contains(connectionListener)) {
            connectionListeners.add(connectionListener);
        }
    }

    /**
     * Returns the sequence of Channel connection listeners.  A connection
     * listener is notified of channel events, such as when it
     * connects or disconnects.
     *
     * @return the connection listeners.
     */
    public Collection<ChannelConnectionListener> getConnectionListeners() {
        // Returns the live list, not a copy. Iteration works on a snapshot and is unaffected by
        // concurrent adds.
        return connectionListeners;
    }

    public abstract ChannelConfiguration getConfiguration();
}
