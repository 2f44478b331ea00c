/*
 * Keeps two concurrent maps from packet listener to the ListenerWrapper that pairs it with its
 * filter. addListener registers into listeners through putListener, which rejects null listeners
 * and ignores a listener already present. clearListeners empties both maps.
 */
package com.elvavo.channel;

import com.google.common.base.Preconditions;
import com.elvavo.Log;
import com.elvavo.channel.packet.filter.ElvavoPacketFilter;
import com.elvavo.connect.object.IElvavoPacketListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps packet listeners registered together with their packet filters.
 */
@SuppressWarnings("unused")
abstract class PacketListenerRegistry {
    protected final Map<IElvavoPacketListener, ListenerWrapper> allListeners = new ConcurrentHashMap<IElvavoPacketListener, ListenerWrapper>();
    protected final Map<IElvavoPacketListener, ListenerWrapper> listeners = new ConcurrentHashMap<IElvavoPacketListener, ListenerWrapper>();

    public PacketListenerRegistry() {
        super();
    }

    /**
     * A null listener makes Preconditions throw NullPointerException. A duplicate key is only
     * logged, so adding a listener again with a different filter keeps the first filter.
     */
    private void putListener(IElvavoPacketListener listener, ElvavoPacketFilter filter, Map<IElvavoPacketListener, ListenerWrapper> map) {
        Preconditions.checkNotNull(listener, "listener cannot be null");
        if (map != null) {
            if (map.containsKey(listener)) {
                Log.debug("Channel", "listener already existed:" + listener.toString());
                return;
            }
            map.put(listener, new ListenerWrapper(listener, filter));
        }
    }

    public void clearListeners() {
        allListeners.clear();
        listeners.clear();
    }

    public void addListener(IElvavoPacketListener listener, ElvavoPacketFilter filter) {
        putListener(listener, filter, listeners);
    }

    /**
     * Returns the live map rather than a copy.
     */
    public Map<IElvavoPacketListener, ListenerWrapper> getListeners() {
        return listeners;
    }
}
