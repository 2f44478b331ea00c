package com.elvavo.connect;

/**
 * Hears the progress of the address book sync with the server.
 */
public interface IContactSyncListener {

    enum ContactSyncState {
        IDLE,
        SYNCING_LOCAL,
        SERVER_SENDING,
        ROSTER_SYNCING,
        FINISHED,
        FAILED;

        /**
         * True while a sync is running: reading the native contacts, sending them or fetching the
         * roster.
         */
        public boolean isSyncing() {
            return this == SYNCING_LOCAL || this == SERVER_SENDING || this == ROSTER_SYNCING;
        }
    }

    /**
     * Why a sync is wanted; NONE when none is.
     */
    enum AccountSyncType {
        NONE,
        FRESH_START,
        OBSERVER_CHANGE,
        PENDING_UPDATE;

        public boolean isSyncRequested() {
            return this != NONE;
        }
    }

    void onSyncStateChanged(ContactSyncState state);
}
