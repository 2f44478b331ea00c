package com.elvavo.connect;

import com.elvavo.connect.listener.IElvavoPresenceListener;

import java.util.Date;

/**
 * Presence of contacts as last received, and their last-seen time.
 */
public interface ElvavoPresenceManager {

    interface LastSeenCallback {

        enum LastSeenState {
            ONLINE,
            LAST_SEEN,
            NEVER_SEEN,
            ERROR
        }

        /**
         * date is the time the contact was last seen (now for ONLINE); null for ERROR.
         */
        void onLastSeen(Date date, LastSeenState state);
    }

    boolean isOnline(String jid);

    /**
     * Returns an ElvavoError code; the callback is called only when it is NO_ERROR. With
     * useCachedValue a known presence or cached time is answered without asking the server.
     */
    int requestLastSeen(String jid, LastSeenCallback callback, boolean useCachedValue);

    void addListener(IElvavoPresenceListener listener);

    boolean removeListener(IElvavoPresenceListener listener);
}
