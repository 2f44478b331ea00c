/*
 * Keeps the latest known presence of each contact in memory and answers last-seen queries, either
 * from memory or by sending a last-activity IQ to the server. Presences are stored under the bare
 * JID with no expiry. Last-seen dates are cached under the JID exactly as given and expire thirty
 * minutes after being written. A contact counts as online only while its stored type is
 * "available", and storing an online presence drops its cached last-seen date. Listeners are held
 * here, and the presence handler iterates them when a presence changes.
 */
package com.elvavo.roster;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Sets;
import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPresence;
import com.elvavo.connect.ElvavoPresenceManager;
import com.elvavo.connect.ElvavoPresenceManager.LastSeenCallback;
import com.elvavo.connect.ElvavoPresenceManager.LastSeenCallback.LastSeenState;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.connect.listener.IElvavoPresenceListener;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.lastactivity.LastActivityRequest;
import com.elvavo.lastactivity.LastActivityResponse;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoStringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ElvavoPresenceStorage implements ElvavoPresenceManager {

    /**
     * A set, so a listener added twice is registered once; getListeners exposes a read-only view
     * of it.
     */
    private final Set<IElvavoPresenceListener> listeners = Sets.newHashSet();

    /**
     * Has no expiry or size bound; entries leave only through removePresence or clear.
     */
    private Cache<String, StoredPresence> presenceCache = CacheBuilder.newBuilder().build();
    /**
     * Keyed by the JID string as passed in, so "bob@host" and "bob@host/pc" are separate entries
     * here.
     */
    Cache<String, Date> lastSeenCache = CacheBuilder.newBuilder().expireAfterWrite(30L, TimeUnit.MINUTES).build();

    private ElvavoConnectImpl connection = null;

    /**
     * type holds a ElvavoPresence.Type name such as "available", and isOnline compares against that
     * exact string.
     */
    public static class StoredPresence {
        String status;
        String type;
    }

    public ElvavoPresenceStorage(ElvavoConnectImpl connection) {
        this.connection = connection;
    }

    public void clear() {
        presenceCache.invalidateAll();
        lastSeenCache.invalidateAll();
    }

    /**
     * Reuses any existing entry, overwrites both fields and puts it back. The presence is stored
     * under the bare JID, while the last-seen entry is dropped under the JID as given.
     */
    public void storePresence(String fullJid, String status, String type) {
        String bareJid = ElvavoStringUtils.parseBareAddress(fullJid);
        StoredPresence storedPresence = presenceCache.getIfPresent(bareJid);

        if (storedPresence == null) {
            storedPresence = new StoredPresence();
        }

        storedPresence.status = status;
        storedPresence.type = type;
        presenceCache.put(bareJid, storedPresence);

        if (isOnline(bareJid)) {
            lastSeenCache.invalidate(fullJid);
        }
    }

    /**
     * Works like storePresence but takes the status and the enum name of the type from the packet;
     * an error presence stores "error" and so reads as offline.
     */
    public void storePresenceFromPacket(String fullJid, ElvavoPresence elvavoPresence) {
        String bareJid = ElvavoStringUtils.parseBareAddress(fullJid);
        StoredPresence storedPresence = presenceCache.getIfPresent(bareJid);

        if (storedPresence == null) {
            storedPresence = new StoredPresence();
        }

        storedPresence.status = elvavoPresence.getStatus();
        storedPresence.type = elvavoPresence.getType().name();
        presenceCache.put(bareJid, storedPresence);

        if (isOnline(bareJid)) {
            lastSeenCache.invalidate(fullJid);
        }
    }

    /**
     * Removes only the presence; a cached last-seen date for this contact stays until it expires.
     */
    public void removePresence(String fullJid) {
        String bareJid = ElvavoStringUtils.parseBareAddress(fullJid);
        presenceCache.invalidate(bareJid);
    }

    /**
     * Accepts a full or bare JID, e.g. "bob@host/pc" and "bob@host" give the same answer.
     */
    public boolean isOnline(String fullJid) {
        String bareJid = ElvavoStringUtils.parseBareAddress(fullJid);
        StoredPresence storedPresence = presenceCache.getIfPresent(bareJid);
        return storedPresence != null && ElvavoPresence.Type.available.name().equals(storedPresence.type);
    }

    public int requestLastSeen(final String fullJid, ElvavoPresenceManager.LastSeenCallback lastSeenCallback, final boolean useCachedValue) {
        // The wrapper applies the last-seen-hidden preference to every answer, whether it comes
        // from the cache or from the server.
        final LastSeenCallbackWrapper wrappedCallback = new LastSeenCallbackWrapper(lastSeenCallback);

        return durationLastSeenRequest(fullJid, wrappedCallback, useCachedValue);
    }

    public void addListener(IElvavoPresenceListener listener) {
        listeners.add(listener);
    }

    public boolean removeListener(IElvavoPresenceListener listener) {
        return listeners.remove(listener);
    }

    public Collection<IElvavoPresenceListener> getListeners() {
        return Collections.unmodifiableCollection(listeners);
    }

    /**
     * Request the last seen timestamp from the server.
     *
     * @param fullJid   Full JID of the client to fetch timestamp from.
     * @param callback  Where the last seen timestamp will be returned.
     *
     * @return  ElvavoError.NO_ERROR if answered from the cache, otherwise the result of sending the request.
     */
    private int durationLastSeenRequest(final String fullJid, final ElvavoPresenceManager.LastSeenCallback callback, final boolean useCachedValue) {
        Date cachedLastSeen = null;

        // See if we can get the response without querying the server.
        if (useCachedValue) {
            // A contact known to be online is answered at once with the current time and ONLINE,
            // before any cached date is checked; in both cache hits the callback runs on the
            // calling thread.
            if (isOnline(fullJid)) {
                callback.onLastSeen(new Date(), LastSeenState.ONLINE);
                return ElvavoError.NO_ERROR.getCode();
            } else {
                cachedLastSeen = lastSeenCache.getIfPresent(fullJid);

                if (cachedLastSeen != null) {
                    callback.onLastSeen(cachedLastSeen, LastSeenState.LAST_SEEN);
                    return ElvavoError.NO_ERROR.getCode();
                }
            }
        }

        // Reached when useCachedValue is false or nothing is cached; the answer comes later
        // through the IQ callback, and the return value is whatever sendIQ reports.
        LastActivityRequest iq = new LastActivityRequest();
        iq.setTo(fullJid);

        ElvavoChannel channel = connection.getChannel();
        if (channel != null) {
            return channel.sendIQ(iq, new ElvavoIQCallback() {
                @Override
                public void onError(final ElvavoIQ error) {
                    callback.onLastSeen(null, LastSeenState.ERROR);
                }

                @Override
                public void onResult(String responseId, final ElvavoIQ elvavoIQ) {
                    try {
                        final LastActivityResponse activity = (LastActivityResponse) elvavoIQ;

                        final LastSeenState state;
                        // Idle seconds become an absolute date, e.g. 90 seconds reported when the
                        // clock reads 1,000,000 ms gives 910,000 ms.
                        final long lastSeenMs = System.currentTimeMillis() - activity.getSeconds() * 1000L;
                        final Date lastSeen = new Date(lastSeenMs);

                        // Minus one means never seen. Zero means online now, so the contact is
                        // stored as available with status "ONLINE" and its cached date is dropped.
                        // A positive value is cached for thirty minutes.
                        if (activity.getSeconds() == -1) {
                            // Never seen
                            state = LastSeenState.NEVER_SEEN;
                        } else if (activity.getSeconds() == 0) {
                            // Online now
                            state = LastSeenState.ONLINE;

                            // Update the presence
                            storePresence(fullJid, LastSeenState.ONLINE.name(), ElvavoPresence.Type.available.name());
                            // Clear the cache for last seen
                            lastSeenCache.invalidate(fullJid);
                        } else {
                            // Last seen a certain time ago
                            state = LastSeenState.LAST_SEEN;
                            // Cache it.
                            lastSeenCache.put(fullJid, lastSeen);
                        }

                        callback.onLastSeen(lastSeen, state);
                    } catch (Exception e) {
                        // Any exception in handling the response is only logged, and the caller's
                        // callback is then not invoked.
                        Log.debug("ElvavoConnect", e.getMessage(), e);
                    }
                }
            });
        } else {
            Log.error("ElvavoChannel is lost!");

            // With no channel, no request is sent and the callback is not called; the error code
            // is the only result.
            return ElvavoError.NOT_CONNECTED_SERVER.getCode();
        }
    }

    /**
     * Wrapper class for LastSeenCallback. It customize some behavio when received last seen callback object.
     */
    private static class LastSeenCallbackWrapper implements LastSeenCallback {

        private final LastSeenCallback delegate;

        LastSeenCallbackWrapper(LastSeenCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onLastSeen(Date date, LastSeenState lastSeenState) {
            // Only LAST_SEEN is changed: with lastSeenHidden enabled it becomes NEVER_SEEN while
            // the date passes through unchanged. ONLINE, NEVER_SEEN and ERROR reach the delegate
            // as they are.
            switch (lastSeenState) {
                case LAST_SEEN:
                    if (ElvavoConnectMassMarketImpl.ClientPreference.lastSeenHidden.isEnabled()) {
                        lastSeenState = LastSeenState.NEVER_SEEN;
                    }
                    break;
            }

            delegate.onLastSeen(date, lastSeenState);
        }

    }
}
