/*
 * After a restore, finds chat participants whose profiles are missing and asks the connector for
 * them once address book sync and contact linking are both idle. start registers this object for
 * both kinds of connector event and triggers an address book sync. Each FINISHED event calls
 * checkAndStartSync, which submits one SyncUnknownContactsJob to a shared single-thread executor.
 * The job either ends the process, when nothing is missing, or requests the missing profiles and
 * leaves the listeners registered, so a later FINISHED event runs another pass.
 */
package com.elvavo.elvavo.backup;

import android.database.Cursor;
import android.util.Log;

import com.elvavo.chat.ElvavoChatType;
import com.elvavo.connect.IContactLinkingListener;
import com.elvavo.connect.IContactSyncListener;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.database.DBChatParticipant;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.utils.SettingChatBackupPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Callable;

public class RestoreContactLoader implements IContactLinkingListener, IContactSyncListener {

    @SuppressWarnings("all")
    private static final String TAG = "RestoreContactLoader";

    /**
     * Selects participant jids of the given identity type, other than the given jid, that have no
     * row in the user profile table; loadUnsyncedContacts binds it to the NATIVE type and the
     * current user.
     */
    private static final String unsyncedContactsQuery =
            "SELECT jid FROM "
                    + DBChatParticipant.table.name()
                    + " WHERE identity_type=?"
                    + " AND jid!=?"
                    + " AND jid NOT IN"
                    + " (SELECT jid FROM "
                    + DBUserProfile.TABLE.name() + ")";
    /**
     * Static, so jobs from every loader instance run one at a time.
     */
    private static final ExecutorService syncExecutor = Executors.newSingleThreadExecutor();
    final ElvavoConnectMassMarketImpl connector;
    /**
     * Result of the last submitted job: true once a pass ran, false when loading failed.
     */
    private Future<Boolean> syncFuture;

    static String getTag() {
        return TAG;
    }

    public RestoreContactLoader(ElvavoConnectMassMarketImpl connector) {
        this.connector = connector;
    }

    public void start() {
        Log.d(TAG, "Restore task initialized");
        connector.addContactSyncListener(this);
        connector.addContactLinkingListener(this);
        connector.syncAddressBookWithFlags(false, false, false);
    }

    @Override
    public void onLinkingStateChanged(IContactLinkingListener.ContactLinkingState contactLinkingState) {
        if (contactLinkingState == IContactLinkingListener.ContactLinkingState.FINISHED) {
            checkAndStartSync();
        }
    }

    @Override
    public void onSyncStateChanged(IContactSyncListener.ContactSyncState state) {
        if (state == IContactSyncListener.ContactSyncState.FINISHED) {
            checkAndStartSync();
        }
    }

    private boolean isSyncRunning() {
        return syncFuture != null &&
                !syncFuture.isDone() &&
                !syncFuture.isCancelled();
    }

    /**
     * Synchronized so that two callbacks cannot both pass the checks and submit duplicate jobs; a
     * job is submitted only when none is pending and the connector is neither syncing nor linking.
     */
    private synchronized void checkAndStartSync() {
        if (isSyncRunning() || connector.getContactSyncState().isSyncing() ||
                isLinkingActive(connector.getContactLinkingState())) {
            return;
        }

        syncFuture = syncExecutor.submit(new SyncUnknownContactsJob(this));
    }

    /**
     * Linking counts as active from WAITING until it is FINISHED.
     */
    private static boolean isLinkingActive(IContactLinkingListener.ContactLinkingState state) {
        // A null or IDLE state counts as inactive, so a missing state does not hold the sync back.
        return state != null && state != IContactLinkingListener.ContactLinkingState.IDLE
                && state != IContactLinkingListener.ContactLinkingState.FINISHED;
    }

    /**
     * Returns an empty list when no rows match, and null when the cursor is null or closed or the
     * query throws; the job reports null as a failed sync.
     */
    final List<String> loadUnsyncedContacts() {
        try {
            Cursor cursor = ElvavoCursorFactory.rawQuery(unsyncedContactsQuery,
                    new String[]{String.valueOf(ElvavoChatType.NATIVE), ElvavoDatabase$User.currentUser.getString()});
            if (cursor != null && !cursor.isClosed()) {
                List<String> unsyncedContacts = new ArrayList<>();
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return unsyncedContacts;
                }
                do {
                    String contact = cursor.getString(cursor.getColumnIndex("jid"));
                    unsyncedContacts.add(contact);
                } while (cursor.moveToNext());
                cursor.close();
                Log.d(TAG, unsyncedContacts.size() + " contact to sync");
                return unsyncedContacts;
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Marks the restore contact sync as done in preferences and unregisters both listeners, so
     * later events start no more jobs.
     */
    final void finishSync() {
        Log.d(TAG, "Sync completed");
        SettingChatBackupPreferences.setRestoreContactSync(true);
        connector.removeContactSyncListener(this);
        connector.removeContactLinkingListener(this);
    }

    static class SyncUnknownContactsJob implements Callable {
        final RestoreContactLoader loader;

        SyncUnknownContactsJob(RestoreContactLoader loader) {
            this.loader = loader;
        }

        @Override
        public Object call() throws Exception {
            return syncContacts();
        }

        public Boolean syncContacts() throws Exception {
            Log.d(RestoreContactLoader.getTag(), "Start syncing unknown contacts" + this);
            List<String> unsyncedContacts = loader.loadUnsyncedContacts();
            // A failed load keeps the listeners registered, so the next FINISHED event retries.
            if (unsyncedContacts == null) {
                Log.d(RestoreContactLoader.getTag(), "Restore sync failed");
                return Boolean.valueOf(false);
            }
            if (unsyncedContacts.isEmpty()) {
                loader.finishSync();
                return Boolean.valueOf(true);
            }
            // The listeners stay registered, so the pass repeats on each FINISHED event until the
            // query returns no rows.
            loader.connector.queryUserProfiles(unsyncedContacts.toArray(new String[0]), null);
            return Boolean.valueOf(true);
        }
    }
}
