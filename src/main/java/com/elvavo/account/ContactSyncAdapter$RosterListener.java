package com.elvavo.account;

import com.elvavo.Log;
import com.elvavo.connect.listener.IElvavoRosterListener;
import com.elvavo.roster.ElvavoRosterSource;
import com.elvavo.type.ElvavoError;

/**
 * This records roster progress for syncRoster, which polls getState in a loop.
 */
class ContactSyncAdapter$RosterListener implements IElvavoRosterListener {
    /**
     * It is written by roster callbacks and read by the polling loop in syncRoster.
     */
    private volatile ContactSyncAdapter$RosterListener$State state = ContactSyncAdapter$RosterListener$State.NONE;

    @Override
    public void onRosterStart(ElvavoRosterSource elvavoRosterSource) {
        state = ContactSyncAdapter$RosterListener$State.STARTED;
        Log.debug(ContactSyncAdapter.TAG, "onRosterStart");
    }

    @Override
    public void onRosterCompleted(ElvavoRosterSource elvavoRosterSource, String message) {
        state = ContactSyncAdapter$RosterListener$State.COMPLETED;
        Log.debug(ContactSyncAdapter.TAG, "onRosterCompleted");
    }

    /**
     * SDK_TIMEOUT becomes COMPLETED, so syncRoster finishes the sync instead of requesting the
     * roster again.
     */
    @Override
    public void onRosterFailed(ElvavoRosterSource source, int code) {
        Log.debug(ContactSyncAdapter.TAG, "onRosterFailed: " + code);
        // A timeout is treated as completed
        state = ElvavoError.SDK_TIMEOUT.getCode() != code ? ContactSyncAdapter$RosterListener$State.FAILED : ContactSyncAdapter$RosterListener$State.COMPLETED;
    }

    public ContactSyncAdapter$RosterListener$State getState() { return state; }
}
