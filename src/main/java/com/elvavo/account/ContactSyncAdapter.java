/*
 * Uploads changes from the device address book to the server in batches and then optionally
 * refreshes the roster, as the framework's sync adapter. onPerformSync gathers local changes,
 * waits for the connection and calls syncAddressBook. syncAddressBook sends one request of at most
 * 200 entries and calls itself again from the server callback until the last batch is sent. After
 * the last batch it saves the local database context and calls syncRoster or finishSync.
 * Successful runs end in finishSync and failures in onSyncFailed, which set the shared static
 * state that listeners of the registered connect are told about.
 */
package com.elvavo.account;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoRequest;
import com.elvavo.connect.IContactSyncListener;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.ElvavoRoster;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.ElvavoDatabase$Contact;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.management.messages.MUMSSyncAddressBookRequest;
import com.elvavo.management.messages.dto.MUMSContactInAddressBook;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import com.elvavo.connect.listener.IElvavoRosterListener;
import com.elvavo.roster.ElvavoRosterSource;

/**
 * Sync AddressBook to Server. Called by SyncManager in a background thread.
 * SyncManager is managed by the Android framework.
 *
 * @see android.content.AbstractThreadedSyncAdapter
 */
public class ContactSyncAdapter extends AbstractThreadedSyncAdapter {
    static final String TAG = ContactSyncAdapter.class.getSimpleName();

    /**
     * These limits are used by onSyncFailed: each failure moves delayUntil 15000 ms further out,
     * up to 300000 ms from now.
     */
    private static final long MAX_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(5);
    private static final long DELAY_INCREMENT_MILLIS = TimeUnit.SECONDS.toMillis(15);
    /**
     * waitForConnection polls every 3 s and gives up once more than 1 minute has passed;
     * syncRoster polls its listener every 2 s.
     */
    private static final long XMPP_CONNECT_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(1);
    private static final long XMPP_POLL_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(3);
    private static final long ROSTER_POLL_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(2);

    /**
     * These are static, so all adapter instances share them and other code reads them through the
     * static accessors; volatile makes writes from the sync thread visible to those readers.
     */
    private static volatile IContactSyncListener.ContactSyncState contactSyncState = IContactSyncListener.ContactSyncState.IDLE;
    private static volatile IContactSyncListener.AccountSyncType accountSyncType = IContactSyncListener.AccountSyncType.NONE;
    /**
     * Set through setElvavoConnect; while it is null, onPerformSync returns without syncing.
     */
    private static IElvavoConnect elvavoConnect;

    /**
     * Result object of the sync that is running, kept so onSyncFailed can push its delayUntil
     * further out; it is assigned before any path that can call onSyncFailed.
     */
    private SyncResult syncResult;
    /**
     * Copies of the sync extras, read later by the server callbacks that continue the run.
     */
    private boolean clearPrevious;
    private boolean startRoster;
    /**
     * Counts resends after failed requests; it is not reset between batches, so the limit in
     * retryOrAbort covers the whole run until finishSync or onSyncFailed sets it back to 0.
     */
    int failureCount;

    public ContactSyncAdapter(final Context context, final boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * Each MIME type is the package name placed between a fixed prefix and a suffix; for package
     * a.b this gives vnd.android.cursor.item/vnd.a.b.call.
     */
    public static String getCallMimeType(final Context context) {
        return "vnd.android.cursor.item/vnd." + context.getPackageName() + ".call";
    }

    public static String getCallPaidMimeType(final Context context) {
        return "vnd.android.cursor.item/vnd." + context.getPackageName() + ".callpaid";
    }

    public static String getMessageMimeType(final Context context) {
        return "vnd.android.cursor.item/vnd." + context.getPackageName() + ".message";
    }

    public static String getProfileMimeType(final Context context) {
        return "vnd.android.cursor.item/vnd." + context.getPackageName() + ".profile";
    }

    /**
     * True when the stored account sync type reports that a sync was requested.
     */
    public static synchronized boolean isAccountSyncing() {
        return getAccountSyncType().isSyncRequested();
    }

    /**
     * Reads the shared contact sync state, so it reflects syncs started by any instance.
     */
    public static boolean isSyncInProgress() {
        return getContactSyncState().isSyncing();
    }

    /**
     * Listeners are notified only when the state actually changes. The cast requires the
     * registered connect to be a ElvavoConnectMassMarketImpl.
     */
    public static void setContactSyncState(IContactSyncListener.ContactSyncState contactSyncState) {
        if (ContactSyncAdapter.contactSyncState == contactSyncState) return;
        ContactSyncAdapter.contactSyncState = contactSyncState;
        Log.debug(TAG, "Update ContactSyncState to: " + contactSyncState);
        if (elvavoConnect != null) {
            ((ElvavoConnectMassMarketImpl) elvavoConnect).notifyListeners(ContactSyncAdapter.contactSyncState, null);
        }
    }

    public static synchronized IContactSyncListener.ContactSyncState getContactSyncState() { return contactSyncState; }

    public static synchronized void setAccountSyncType(IContactSyncListener.AccountSyncType accountSyncType) {
        ContactSyncAdapter.accountSyncType = accountSyncType;
    }

    public static synchronized IContactSyncListener.AccountSyncType getAccountSyncType() {
        return accountSyncType;
    }

    public static synchronized void setElvavoConnect(IElvavoConnect elvavoConnect) {
        ContactSyncAdapter.elvavoConnect = elvavoConnect;
    }

    @Override
    public void onPerformSync(final Account account, final Bundle extras, final String authority, final ContentProviderClient contentProviderClient, final SyncResult syncResult) {

        // Both early returns leave the shared state untouched and skip onSyncFailed, so no
        // back-off is set.
        if (elvavoConnect == null) {
            Log.error(TAG, "ElvavoConnect is not set. Abort Sync!");
            return;
        }

        // Guards against overlapping runs by checking the shared state, which is moved to
        // SYNCING_LOCAL just below.
        if (isSyncInProgress()) {
            Log.error(TAG, "Another Account Sync is already running!");
            return;
        }

        // When the extras lack these keys, clearPrevious defaults to false and startRoster to
        // true.
        final boolean clearPrevious = extras.getBoolean("com.elvavo.account.ContactSyncAdapter.clearPrevious", false);
        final boolean startRoster = extras.getBoolean("com.elvavo.account.ContactSyncAdapter.startRoster", true);
        setContactSyncState(IContactSyncListener.ContactSyncState.SYNCING_LOCAL);

        try {
            this.syncResult = syncResult;
            this.clearPrevious = clearPrevious;
            this.startRoster = startRoster;

            // Both collectors start empty, and what they hold after the helper call decides
            // whether any request is sent. Map values become updated entries and set members
            // become deleted entries.
            final Set<String> aliasesCollector = Sets.newHashSet();
            final Map<Long, MUMSContactInAddressBook> contactsCollector = Maps.newHashMap();
            final ManagedObjectContext dbContext = NativeContactHelper.computeContactSync(aliasesCollector, contactsCollector, this.clearPrevious);

            // A local copy keeps the checks and calls below on one instance even if
            // setElvavoConnect replaces the static field.
            final IElvavoConnect connect = elvavoConnect;
            if(connect == null || !waitForConnection(connect)) {
                Log.error(TAG, "ElvavoConnect not connected! Abort Sync!");
                onSyncFailed();
                return;
            }

            Log.debug(TAG, "Starting Contact Sync. Clear Previous:" + this.clearPrevious + " User Roster: " + startRoster);

            // This is set before any upload, and finishSync or onSyncFailed sets it back to
            // false.
            connect.setAddressBookSyncing(true);
            // When there is nothing to upload, the database context is saved only on the roster
            // path; without a roster sync the run finishes at once.
            if (!contactsCollector.values().isEmpty() || !aliasesCollector.isEmpty()) {
                // Starts at index 0 with the caller's clearPrevious, which only this first request
                // of the run carries.
                syncAddressBook(0, this.clearPrevious, new ArrayList<MUMSContactInAddressBook>(
                        contactsCollector.values()), new ArrayList<String>(aliasesCollector),
                        dbContext);
            } else {
                if (startRoster) {
                    dbContext.save();
                    syncRoster();
                } else {
                    finishSync();
                }
            }

        } catch (Exception e) {
            // Any exception during local collection or the first send marks the run failed and
            // sets the back-off.
            Log.error(TAG, e.toString());
            onSyncFailed();
        }
    }

    /**
     * Sends one batch starting at index, which counts positions across the deleted list followed
     * by the updated list, and the server callback chains the next call. For example, with 250
     * deletions and 100 updates, the first call sends deletions 0 to 199 and uses all 200 slots.
     * The second call starts at 200, sends the last 50 deletions and then updates 0 to 99 in the
     * remaining 150 slots, sets finished and ends at index 350.
     */
    final void syncAddressBook(final int index, final boolean clearPrevious, final List<MUMSContactInAddressBook> updatedEntries, final List<String> deletedEntries, final ManagedObjectContext dbContext) {
        setContactSyncState(IContactSyncListener.ContactSyncState.SERVER_SENDING);
        // Returns without sending only when there are no updates and the deleted list is null; an
        // empty deleted list still leads to a request.
        if (updatedEntries == null || updatedEntries.size() == 0) {
            if(deletedEntries == null) {
                // Nothing to update and nothing to delete
                Log.debug(TAG, "No updatedEntries and no deletedEntries!");
                return;
            }
        }

        List<MUMSContactInAddressBook> updates = null;
        List<String> deleted = null;
        boolean finished = true;
        int workingIndex = index;
        int updateCount = 0;
        int capacity = 200;

        // Deleted entries are sent first, then updated entries, at most 200 per request
        if (deletedEntries != null && workingIndex < deletedEntries.size()) {
            int deleteCount = deletedEntries.size() - workingIndex;
            // finished is true when every remaining deletion fits in this request; otherwise
            // exactly capacity deletions are taken and the next call resumes after them.
            finished = (capacity >= deleteCount);
            deleteCount = (finished ? deleteCount : capacity);
            deleted = deletedEntries.subList(workingIndex, workingIndex + deleteCount);
            capacity -= deleteCount;
            workingIndex += deleteCount;
        } else {
            Log.debug(TAG, "Synced all deleted entry done!");
        }

        // size turns the combined index into a position in updatedEntries by subtracting the
        // number of deletions, because deletions take the first positions of the combined index.
        if (updatedEntries != null && capacity > 0) {
            int size = workingIndex - (deletedEntries == null ? 0 : deletedEntries.size());
            if (size < 0) {
                // The working index should not fall inside the deleted entries here
                Log.error(TAG, "ERROR! Some logic is wrong here!");
            } else {
                updateCount = updatedEntries.size() - size;
                // The finished value set here replaces the one from the deletion step, so the run
                // goes on when updates remain beyond this batch.
                finished = (updatedEntries.size() <= size + capacity);
                updateCount = (finished ? updateCount : capacity);
                updates = updatedEntries.subList(size, size + updateCount);
                workingIndex += updateCount;
                capacity -= updateCount;
            }
        } else {
            Log.debug(TAG, "Synced all deleted entry done!");
        }

        Log.debug(TAG, "Total updates, Working index: " + workingIndex + " Updates:" + updateCount + " Deleted: " + deletedEntries + " Remaining: " + capacity);

        // The connection is checked again before every batch, because later batches run from
        // server callbacks rather than from onPerformSync.
        final IElvavoConnect connect = elvavoConnect;
        final ElvavoChannel channel = connect != null ? connect.getChannel() : null;
        if (connect == null || channel == null || !waitForConnection(connect)) {
            Log.error(TAG, "Channel not connected! Abort Sync!");
            onSyncFailed();
            return;
        }

        final MUMSSyncAddressBookRequest syncRequest = new MUMSSyncAddressBookRequest();

        // Username and carrier are split from the stored user string, while the device id and
        // application key come from the connect's configuration.
        final String username = ElvavoDatabase$User.currentUser.getString();
        syncRequest.setUsername(ElvavoStringUtils.parseName(username));
        syncRequest.setCarrierName(ElvavoStringUtils.parseServer(username));
        syncRequest.setDeviceId(connect.getConfiguration().getUniqueIdentifier());
        syncRequest.setClearPreviousData(clearPrevious);
        syncRequest.setApplicationKey(connect.getConfiguration().getApplicationKey());

        if (updates != null && updates.size() > 0) {
            syncRequest.setUpdatedEntries(updates);
        }

        if (deleted != null && deleted.size() > 0) {
            syncRequest.setDeletedEntries(deleted);
        }

        // Final copies let the callback know whether this batch was the last and where the next
        // one starts.
        final boolean isDone = finished;
        final int nextIndex = workingIndex;

        final int result = channel.sendRequest(new ElvavoRequest(syncRequest), new ElvavoIQCallback() {
            @Override
            public void onResult(String channelId, ElvavoIQ iq) {
                // Later batches always go out with clearPrevious false, so previous server data is
                // cleared at most once per run.
                if (!isDone) {
                    syncAddressBook(nextIndex, false, updatedEntries, deletedEntries, dbContext);
                    return;
                }

                // Local changes are saved only after the last batch succeeds, and then the roster
                // sync runs if requested.
                dbContext.save();
                if (startRoster) {
                    syncRoster();
                } else {
                    finishSync();
                }
            }
            @Override
            public void onError(ElvavoIQ iq) {
                Log.error(TAG, "Server Error: " + iq.getPacketError().getCode());
                // A server error resends the same batch from this call's index through
                // retryOrAbort, again with clearPrevious false.
                retryOrAbort(index, updatedEntries, deletedEntries, dbContext);
            }
        });

        // The send failed locally, so the same batch is resent from the same index after
        // waitForConnection passes again, counted in failureCount like server errors.
        if(result != ElvavoError.NO_ERROR.getCode()) {
            Log.error(TAG, "We just checked ElvavoConnect! Disconnect, during making request!");
            retryOrAbort(index, updatedEntries, deletedEntries, dbContext);
        }
    }

    /**
     * failureCount is checked from 0 to 5 before incrementing, so six retries of the same index are
     * made and the seventh failure aborts.
     */
    private void retryOrAbort(int index, List<MUMSContactInAddressBook> updatedEntries, List<String> deletedEntries, ManagedObjectContext dbContext) {
        if (failureCount <= 5) {
            failureCount++;
            syncAddressBook(index, false, updatedEntries, deletedEntries, dbContext);
        } else {
            Log.error(TAG, "Max Failures count reached! AbortSync!");
            onSyncFailed();
        }
    }

    /**
     * Refreshes the roster and blocks this thread, polling the listener every 2 s until it reports
     * COMPLETED. Each poll that sees FAILED triggers another refresh, up to five in total, and the
     * next FAILED seen after that ends the loop. The listener state changes only through its
     * callbacks, so one failure can be seen on several polls in a row.
     */
    final void syncRoster() {
        Log.debug(TAG, "Start Roster Sync!");

        try {
            final IElvavoConnect connect = elvavoConnect;
            if(connect == null || !waitForConnection(connect)) {
                Log.error(TAG, "ElvavoConnect not connected! Abort Sync!");
                onSyncFailed();
                return;
            }

            setContactSyncState(IContactSyncListener.ContactSyncState.ROSTER_SYNCING);

            final ElvavoRoster roster = connect.getRoster();
            final RosterListener listener = new RosterListener();

            // The listener is added before refresh so its first callback is caught, and it is
            // removed on every exit from the loop.
            roster.addListener(listener);
            roster.refresh();

            int failCount = 0;
            while(listener.getState() != RosterListener.State.COMPLETED) {
                try {
                    Thread.sleep(ROSTER_POLL_INTERVAL_MILLIS);
                    if(listener.getState() == RosterListener.State.FAILED) {
                        if(failCount < 5) {
                            failCount++;
                            roster.refresh();
                        } else {
                            Log.error(TAG, "Reached max failures for Native Roster!");
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    roster.removeListener(listener);
                    onSyncFailed();
                    return;
                }
            }
            roster.removeListener(listener);

            // After the loop the state is FAILED only when the refresh limit was reached.
            if(listener.getState() == RosterListener.State.FAILED) {
                onSyncFailed();
            } else {
            	// setAddressBookSyncing(false) is also called by finishSync and onSyncFailed.
            	connect.setAddressBookSyncing(false);
                finishSync();
            }
        } catch (Exception e) {
            // Exceptions from the connection or roster calls end the run as failed.
            Log.error(TAG, e.toString());
            onSyncFailed();
        }
    }

    /**
     * Resets the per-run counters, stores the completion time in milliseconds as the last synced
     * update time, and marks the run FINISHED with account sync type NONE.
     */
    private void finishSync() {
        Log.debug(TAG, "Account Sync Done!");
        this.failureCount = 0;
        this.clearPrevious = false;
        if (elvavoConnect != null) {
            elvavoConnect.setAddressBookSyncing(false);
        }
        ElvavoDatabase$Contact.syncedUpdateTime.setLong(System.currentTimeMillis());
        setContactSyncState(IContactSyncListener.ContactSyncState.FINISHED);
        setAccountSyncType(IContactSyncListener.AccountSyncType.NONE);
    }

    /**
     * Marks the run FAILED and records PENDING_UPDATE as the account sync type; it needs
     * syncResult to have been set by onPerformSync.
     */
    final void onSyncFailed() {
        Log.error(TAG, "Account Sync Failed!");

        // delayUntil is a time in seconds since the epoch; the back-off is what is left of it.
        // Starting from 0, twenty failures in a row reach the 300000 ms cap. Values already at or
        // above it are set to exactly 300000 ms.
        failureCount = 0;
        long now = System.currentTimeMillis();
        long backOff = Math.max(0L, TimeUnit.SECONDS.toMillis(syncResult.delayUntil) - now);
        // For example, if delayUntil lies 30 s ahead, backOff is 30000 ms and grows to 45000 ms;
        // if it lies in the past, backOff starts at 15000 ms.
        if (backOff < MAX_DELAY_MILLIS) {
            backOff += DELAY_INCREMENT_MILLIS;
        } else {
            backOff = MAX_DELAY_MILLIS;
        }
        syncResult.delayUntil = TimeUnit.MILLISECONDS.toSeconds(now + backOff);
        if (elvavoConnect != null) {
            elvavoConnect.setAddressBookSyncing(false);
        }
        setContactSyncState(IContactSyncListener.ContactSyncState.FAILED);
        setAccountSyncType(IContactSyncListener.AccountSyncType.PENDING_UPDATE);
    }

    /**
     * Returns true at once when already connected, and false without trying when no user is
     * stored. Otherwise it starts a connect and polls every 3 s. The timeout test runs before the
     * connected test, so after the 21st sleep, at 63000 ms, it returns false even if the
     * connection came up during that sleep.
     */
    private boolean waitForConnection(final IElvavoConnect connect) {
        if(!connect.isConnected()) {
            // Chances that ElvavoConnect is not connected
            if(!TextUtils.isEmpty(ElvavoDatabase$User.currentUser.getString())) {
                Log.debug(TAG, "Wait for XMPP connect for Account Sync!");

                // Trigger a connection attempt
                connect.connect();

                int totalMillis = 0;
                do {
                    try {
                        // An interrupt ends the wait as a failure, so the sync can be cancelled.
                        Thread.sleep(XMPP_POLL_INTERVAL_MILLIS);

                        totalMillis += XMPP_POLL_INTERVAL_MILLIS;
                        if(totalMillis > XMPP_CONNECT_TIMEOUT_MILLIS) {
                            Log.error(TAG, "Account Sync failed! XMPP not connected");
                            return false;
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return false;
                    }
                } while(!connect.isConnected());
                return true;
            } else {
                Log.error(TAG, "No valid user logged in. Abort sync address book.");
                return false;
            }
        }
        return true;
    }

    /**
     * Holds the latest roster callback result in a volatile field, so the polling loop in
     * syncRoster sees writes from whichever thread delivers the callbacks.
     */
    static class RosterListener implements IElvavoRosterListener {
        private volatile RosterListener.State state = RosterListener.State.NONE;

        @Override
        public void onRosterStart(ElvavoRosterSource elvavoRosterSource) {
            state = RosterListener.State.STARTED;
            Log.debug(ContactSyncAdapter.TAG, "onRosterStart");
        }

        @Override
        public void onRosterCompleted(ElvavoRosterSource elvavoRosterSource, String message) {
            state = RosterListener.State.COMPLETED;
            Log.debug(ContactSyncAdapter.TAG, "onRosterCompleted");
        }

        @Override
        public void onRosterFailed(ElvavoRosterSource source, int code) {
            Log.debug(ContactSyncAdapter.TAG, "onRosterFailed: " + code);
            // A timeout is treated as completed
            state = ElvavoError.SDK_TIMEOUT.getCode() != code ? RosterListener.State.FAILED : RosterListener.State.COMPLETED;
        }

        public RosterListener.State getState() { return state; }

        /**
         * NONE holds until the first callback, and only COMPLETED ends the polling loop without a
         * failure.
         */
        enum State { NONE, STARTED, COMPLETED, FAILED }
    }
}
