/*
 * Fetches user profiles from the server for queued jids and tells registered listeners when a
 * stored profile changes. Callers add jids to a shared deque through enqueue, and enqueue starts a
 * single ProfileUpdateTask on ElvavoServiceExecutor when none is running. That task drains the
 * deque in batches of up to 50, sends each batch with ElvavoConnectImpl.queryUserProfiles and
 * waits for the IQ callback. Start and stop are coordinated through updateFuture under the
 * manager's monitor. Separately, the UserProfileObserver registered on the UserProfile table hands
 * each changed DBUserProfile to the executor, which passes it to the listeners whose
 * isInterestedIn accepts its jid. queryMissingUserProfiles collects a channel's jids from local
 * tables and enqueues those that have no stored profile.
 */
package com.elvavo.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.chat.ElvavoCCC$QueryMissingUserProfilesCallback;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.type.ElvavoError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Observer a user profile database and notify respective listeners.
 * Queued jids are fetched from the server in batches.
 */
public class UserProfileManager {
    private final static String TAG = UserProfileManager.class.getSimpleName();

    /**
     * HIGH moves a jid to the head of the queue, even if it is already waiting; NORMAL appends it
     * only if it is not already queued.
     */
    public enum Priority {
        HIGH,
        NORMAL
    }

    static String getTag() {
        return TAG;
    }

    private static volatile UserProfileManager instance;

    public static UserProfileManager getInstance() {
        if (instance == null) {
            instance = new UserProfileManager();
        }
        return instance;
    }

    static {
        // Create the instance as soon as the class is loaded
        if (instance == null) {
            // Loading the class builds the singleton, and the constructor registers the table
            // observer, so profile change events are observed from then on.
            getInstance();
        }
    }

    /**
     * Jids waiting for a query, served from the head. Caller threads add to it and the worker
     * thread drains it, so it is a concurrent blocking deque.
     */
    final LinkedBlockingDeque<String> pendingJids = new LinkedBlockingDeque<>();
    /**
     * Handle of the running worker; null or done means no worker runs. It is read and written only
     * inside blocks synchronized on the manager.
     */
    Future<?> updateFuture = null;
    /**
     * One ProfileUpdateTask instance is reused by every submission; run() gives it a fresh batch
     * list each time it starts.
     */
    private final Runnable updateTask;
    final UserProfileObserver observer;

    /**
     * Guarded by listenersLock, because addListener and the executor thread that notifies
     * listeners can touch it at the same time.
     */
    private Set<UserProfileListener> listeners;
    private final Object listenersLock = new Object();

    private UserProfileManager() {
        updateTask = new ProfileUpdateTask(this);
        observer = new UserProfileObserver(this);
        listeners = new HashSet<>();

        // Initialize user profile event observers
        ManagedObjectContext.addListener(ElvavoTable.UserProfile, observer);
    }

    /**
     * This is entry point to sync up user profile
     * @param jid : id to query
     */
    public void requestProfile(String jid) {
        // Same as enqueue with NORMAL priority.
        enqueue(jid, null);
    }

    public void enqueue(String jid, Priority priority) {
        // Null or empty jids are dropped before they reach the queue.
        if (TextUtils.isEmpty(jid)) {
            return;
        }

        if (priority == null) {
            priority = Priority.NORMAL;
        }

        if (priority == Priority.HIGH) {
            // The existing copy is removed first, so the jid sits in the deque only once and is
            // queried only once, now ahead of all others.
            if (pendingJids.contains(jid)) {
                pendingJids.remove(jid);
            }
            pendingJids.offerFirst(jid);
        } else {
            // A NORMAL jid that is already waiting keeps its current place.
            if (!pendingJids.contains(jid)) {
                pendingJids.offerLast(jid);
            }
        }

        // Uses the same monitor that the worker holds when it decides to stop. A jid offered just
        // before the worker's final isEmpty check is seen by that worker; one offered after it
        // finds updateFuture already null here and starts a new worker.
        synchronized (this) {
            if ((updateFuture == null || updateFuture.isDone())) {
                updateFuture = ElvavoServiceExecutor.submit(updateTask);
            }
        }
    }

    /**
     * Queues a profile query for every user of the channel who has no stored profile yet: the
     * senders of its system messages and, unless onlyChannelSystemMessages, also its participants
     * and the senders of its posts. The callback (may be null) hears the queued jids on the
     * calling thread.
     */
    public void queryMissingUserProfiles(DBChannelChatRoom channel, boolean onlyChannelSystemMessages, Priority priority,
                                         ElvavoCCC$QueryMissingUserProfilesCallback callback) {
        String channelId = channel != null ? channel.getChannelId() : null;
        // A null channel or an empty channel id makes the callback report false with an empty
        // array, and nothing is queued.
        if (TextUtils.isEmpty(channelId)) {
            if (callback != null) {
                callback.onProfilesQueried(false, new String[0]);
            }
            return;
        }

        ManagedObjectContext moc = new ManagedObjectContext();
        String[] args = new String[]{channelId};
        // The LinkedHashSet removes duplicates across the three column queries and keeps
        // first-seen order, so jids are enqueued as system-message senders, then participants,
        // then post senders.
        Set<String> jids = new LinkedHashSet<>(moc.queryColumn(ElvavoTable.ChannelSystemMessage, "senderJid", "channelId=?", args));
        if (!onlyChannelSystemMessages) {
            jids.addAll(moc.queryColumn(ElvavoTable.ChatParticipant, "jid", "roomId=?", args));
            jids.addAll(moc.queryColumn(ElvavoTable.ChannelPost, "senderJid", "channelId=?", args));
        }

        List<String> missing = new ArrayList<>();
        for (String jid : jids) {
            // Only jids without a stored profile are queued. For example, if the channel yields
            // three jids and one already has a profile, two are enqueued and both are reported to
            // the callback.
            if (!TextUtils.isEmpty(jid) && ManagedObjectFactory$UserProfile.findByJid(jid) == null) {
                missing.add(jid);
                enqueue(jid, priority);
            }
        }

        if (callback != null) {
            // Success is reported even when missing is empty, which means every profile was
            // already stored.
            callback.onProfilesQueried(true, missing.toArray(new String[missing.size()]));
        }
    }

    public void addListener(UserProfileListener listener) {
        synchronized (listenersLock) {
            // The set is a HashSet, so adding the same listener again keeps a single entry.
            listeners.add(listener);
        }
    }

    private void notifyListeners(DBUserProfile profile) {
        String jid = profile.getJid();

        // Profiles without a jid cannot match any listener and are ignored.
        if (TextUtils.isEmpty(jid)) {
            return;
        }

        // Interested listeners are copied under the lock and called after it is released, so a
        // slow onProfileUpdated does not block addListener on other threads.
        List<UserProfileListener> list = findListeners(jid);

        if (list.size() > 0) {
            for (UserProfileListener listener : list) {
                listener.onProfileUpdated(profile);
            }
        }
    }

    private List<UserProfileListener> findListeners(String jid) {
        List<UserProfileListener> list = new ArrayList<>();
        synchronized (listenersLock) {
            for (UserProfileListener listener : listeners) {
                // isInterestedIn runs while listenersLock is held.
                if (listener.isInterestedIn(jid)) {
                    list.add(listener);
                }
            }
        }
        return list;
    }

    static class UserProfileObserver implements ManagedObjectContext.ManagedObjectListener {
        final UserProfileManager manager;

        UserProfileObserver(UserProfileManager manager) {
            this.manager = manager;
        }

        @Override
        public void onChanged(ManagedObject object) {
            // Changes to objects that are not DBUserProfile are ignored.
            if (object instanceof DBUserProfile) {
                final DBUserProfile profile = (DBUserProfile) object;
                // Listeners run on the executor, not on the thread that reported the database
                // change.
                ElvavoServiceExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        manager.notifyListeners(profile);
                    }
                });
            }
        }
    }

    /**
     * Serves both as the worker loop and as the IQ callback for each batch query. awaitingResponse
     * and lastError are volatile because the callbacks set them on another thread while run()
     * polls them.
     */
    static class ProfileUpdateTask implements ElvavoIQCallback, Runnable {
        final UserProfileManager manager;
        private int batchLimit;
        private long retryDelayMillis;
        private volatile boolean awaitingResponse;
        private List<String> pendingBatch;
        private volatile ElvavoError lastError;

        ProfileUpdateTask(UserProfileManager manager) {
            this.manager = manager;
            // Maximum number of jids sent in one query.
            this.batchLimit = 50;
            // Minimum time, in milliseconds, between the start of one query and the start of the
            // next.
            this.retryDelayMillis = 3000L;
            this.awaitingResponse = false;
            this.pendingBatch = null;
            this.lastError = null;
        }

        @Override
        public void run() {
            pendingBatch = new ArrayList<>();

            while (true) {
                // Reset on every pass, including passes that only add a jid to the batch.
                awaitingResponse = false;
                lastError = null;

                String jid = null;
                try {
                    // Waits up to five minutes for a jid. A timeout, or an interrupt, leaves jid
                    // null.
                    jid = manager.pendingJids.pollFirst(5, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    Log.error(TAG, e.toString(), e);
                }

                // Collect jids into one batch, giving late requests a short moment to join
                if (jid != null) {
                    // Skips a jid that is already in the current batch.
                    if (!pendingBatch.contains(jid)) {
                        pendingBatch.add(jid);
                    }

                    // Below the limit, the worker keeps collecting while the deque has more, and
                    // waits 100 ms once when it runs dry. For example, if three jids are enqueued
                    // together, three passes take them, the deque is then empty, the 100 ms wait
                    // passes with nothing new, and a batch of three is sent. At 50 jids the batch
                    // is sent at once.
                    if (pendingBatch.size() < batchLimit) {
                        if (manager.pendingJids.size() == 0) {
                            Log.debug(TAG, "wait a few milliseconds");
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                                Log.error(TAG, e.toString(), e);
                            }

                            if (manager.pendingJids.size() == 0) {
                                Log.debug(TAG, "No new incoming request, query now.");
                            } else if (manager.pendingJids.size() > 0) {
                                continue;
                            }
                        } else if (manager.pendingJids.size() > 0) {
                            continue;
                        }
                    }
                }

                if (pendingBatch.size() > 0) {
                    long startTime = System.currentTimeMillis();
                    Log.debug(TAG, "Update User Profile (Start), size:" + pendingBatch.size());

                    for (String pendingJid : pendingBatch) {
                        Log.debug(TAG, "jid:" + pendingJid);
                    }

                    try {
                        // Set before the call, so that a callback arriving before
                        // queryUserProfiles returns is not overwritten by a later true.
                        awaitingResponse = true;
                        int code = ElvavoConnectImpl.getInstance().queryUserProfiles(pendingBatch.toArray(new String[pendingBatch.size()]), this);
                        // A query that was not sent (no connection) has no callback to wait for.
                        if (code != ElvavoError.NO_ERROR.getCode()) {
                            awaitingResponse = false;
                            lastError = ElvavoError.fromCode(code);
                        }
                    } catch (Exception e) {
                        Log.error(TAG, e.toString(), e);
                        awaitingResponse = false;
                        lastError = ElvavoError.UNKNOWN;
                    }

                    // Wait until one of the IQ callbacks arrives
                    if (awaitingResponse) {
                        // Polls every 100 ms until onResult or onError clears the flag, for at
                        // most as long as the idle wait for a jid.
                        long waitDeadline = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5);
                        while (awaitingResponse) {
                            if (System.currentTimeMillis() >= waitDeadline) {
                                // Gives up after five minutes with SDK_TIMEOUT, which is one of
                                // the errors that puts the batch back in the queue below.
                                lastError = ElvavoError.SDK_TIMEOUT;
                                awaitingResponse = false;
                                break;
                            }
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                                Log.error(TAG, e.toString(), e);
                            }
                        }
                    }

                    long timeSpent = System.currentTimeMillis() - startTime;
                    if (lastError != null) {
                        Log.debug(TAG, "Update User Profile (End), timeSpent:" + timeSpent + ", error:" + lastError.name());
                    } else {
                        Log.debug(TAG, "Update User Profile (End), timeSpent:" + timeSpent + ", success");
                    }

                    // Keep at least retryDelayMillis between two queries
                    if (timeSpent < retryDelayMillis) {
                        try {
                            // For example, a query that took 1200 ms is followed by an 1800 ms
                            // sleep.
                            Thread.sleep(retryDelayMillis - timeSpent);
                        } catch (Exception e) {
                            Log.error(TAG, e.toString(), e);
                        }
                    }

                    if (lastError != null) {
                        // Queue the batch again on connection errors
                        switch (lastError) {
                            // These three errors send every jid back through requestProfile at
                            // NORMAL priority, to the tail of the deque. Because this worker is
                            // still running, enqueue starts no second one. All other errors drop
                            // the batch.
                            case SDK_TIMEOUT:
                            case NETWORK_NOT_AVAILABLE:
                            case NOT_CONNECTED_SERVER:
                                for (String pendingJid : pendingBatch) {
                                    UserProfileManager.getInstance().requestProfile(pendingJid);
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // A batch with no error is announced with a local broadcast, which is
                        // skipped when ElvavoDB has no context.
                        Context appContext = ElvavoDB.getContext();
                        if (appContext != null) {
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.elvavo.elvavo.event.user_profile.patch_update"));
                        }
                    }

                    // Emptied so the next batch starts fresh in the same list.
                    pendingBatch.clear();
                } else {
                    // Reached only when the poll returned nothing and no batch is pending, which
                    // ends the worker unless a jid arrived meanwhile.
                    synchronized (manager) {
                        if (manager.pendingJids.isEmpty()) {
                            // Cleared while holding the manager's monitor, so a concurrent enqueue
                            // either sees this worker continue or submits a new one.
                            manager.updateFuture = null;
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onResult(String id, ElvavoIQ iq) {
            // Only ends the wait; the response content is not read here.
            awaitingResponse = false;
        }

        @Override
        public void onError(ElvavoIQ iq) {
            // A missing packet error becomes UNKNOWN. lastError is written before the flag is
            // cleared, so the waiting loop sees the error as soon as it stops.
            lastError = iq.getPacketError() == null ? ElvavoError.UNKNOWN : iq.getPacketError().getError();
            awaitingResponse = false;
        }
    }

    /**
     * Listener for User Profile change events.
     */
    public interface UserProfileListener {
        /**
         * Whether this listener wants to be notified for the given user.
         *
         * @param jid User Id
         * @return true for being notified via onProfileUpdated from particular jid
         */
        boolean isInterestedIn(String jid);

        /**
         * Handle the user profile change event here.
         *
         * @param profile : User Profile.
         */
        void onProfileUpdated(DBUserProfile profile);
    }
}
