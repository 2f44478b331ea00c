/*
 * Keeps one process-wide manager that turns database changes to channel chat rooms, room
 * attributes and chat participants into per-field callbacks for registered listeners, and that
 * starts channel syncs with the server. Each change is handed to the service executor, where a
 * handler reads the changed columns and calls every listener that accepts the channel id, with a
 * built-in listener first. Two Hashtable caches hold an image URL and the newest post view per
 * channel id. Retrieval and subscription sync run as executor tasks that queue
 * ChannelInfoSyncPatch and SyncLastChannelPostTask work, throttled by a stored sync time and one
 * in-flight future.
 */
package com.elvavo.utils;

import android.text.TextUtils;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoCCC$Property;
import com.elvavo.chat.ElvavoCCC$RetrieveAllChannelChatRoomCallBack;
import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.chat.ccc.ChannelInfoSyncPatch;
import com.elvavo.chat.ccc.ChannelInfoSyncPatch.SyncChannelPostMode;
import com.elvavo.chat.ccc.SyncLastChannelPostTask;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.database.DBAttribute;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBChannelPostView;
import com.elvavo.database.DBChannelSystemMessage;
import com.elvavo.database.DBChatParticipant;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.type.ElvavoError;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$Channel;

/**
 * The single instance is created by the static block at the end of the class, so the database
 * listeners are registered when the class is initialized rather than on the first getInstance
 * call.
 */
public class ChannelChatRoomManager {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * manager to other threads.
     */
    private static volatile ChannelChatRoomManager instance;

    static final String TAG = ChannelChatRoomManager.class.getSimpleName();

    public static final long DEFAULT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(25);
    public static final long SYNC_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(25);
    /**
     * Minimum gap between subscribed-channel syncs, measured from the time stored when the server
     * last returned the subscription list; one minute is 60000 ms.
     */
    public static final long SYNC_MIN_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);

    /**
     * Static handle on the running subscribed-channel sync; syncSubscribedChannels submits a new
     * task only when it is null or done, and the task sets it back to null when it finishes.
     */
    static Future<?> syncFuture;
    /**
     * Delayed retry posted to the main handler when a sync is refused as too early; while it is
     * non-null no second retry is scheduled, and it resets itself to null after running.
     */
    Runnable pendingSyncTask;

    /**
     * Built-in listener that getListeners always puts first; it accepts every channel and reacts
     * only to subscribe status changes.
     */
    private SystemMessageListener systemMessageListener = new SystemMessageListener();

    private Set<Listener> listeners = new HashSet<>();

    /**
     * Guards every read and write of listeners, because callers add and remove listeners while
     * handlers collect them on executor threads.
     */
    private final Object listenersLock = new Object();

    /**
     * Maps channel id to the image URL read through ElvavoCCC.getChannelImageUrl; Hashtable
     * rejects null values, which is why putChannelString stores an empty string instead.
     */
    private final Hashtable<String, String> channelStrings = new Hashtable<>();

    /**
     * Maps channel id to the newest known post view; putChannelPostView replaces an entry only
     * with one whose update time is equal or later, and removes it on null because Hashtable
     * cannot hold null.
     */
    private final Hashtable<String, DBChannelPostView> channelPostViews = new Hashtable<>();

    ChannelChatRoomManager.DatabaseChangeListener databaseListener =
            new ChannelChatRoomManager.DatabaseChangeListener();

    /**
     * Receivers of per-channel change events. Every dispatch path calls these methods from an
     * executor thread, not the main thread, and only for channel ids that isInterestedIn accepted
     * when the listener list was built.
     */
    public interface Listener {
        /**
         * Sent first for any database change to the room, before removal or field-specific
         * callbacks, and also on its own by notifyChannelUpdated.
         */
        void onChannelUpdated(String channelId);

        void onChannelNameChanged(String channelId, String channelName);

        void onDescriptionChanged(String channelId, String description);

        void onChannelImageChanged(String channelId, String channelImageUrl, String channelImageLocalUrl);

        void onSubscribeStatusChanged(String channelId, ElvavoCCC$SubscribeStatus subscribeStatus);

        void onUnreadCountChanged(String channelId, int unreadCount);

        void onAdminAdded(String channelId, String adminJID);

        void onAdminRemoved(String channelId, String adminJID);

        void onMuteModeChanged(String channelId, boolean isMuteMode);

        void onAlertModeChanged(String channelId, boolean isAlertMode);

        /**
         * Sent instead of all field-specific callbacks when the changed room object reports
         * isEmpty.
         */
        void onChannelRemoved(String channelId);

        void onSubscribersAddedByCreatorChanged(String channelId, long subscribersAddedByCreator);

        void onTotalSubscribersChanged(String channelId, long totalSubscribers);

        void onVerifiedChanged(String channelId, boolean isVerified);

        void onSmartNotificationChanged(String channelId, boolean isEnabled);

        /**
         * Filter consulted by getListeners for each event; returning false skips every callback
         * for that channel in that dispatch.
         */
        boolean isInterestedIn(String channelId);
    }

    /**
     * Results are always delivered on the main thread through
     * ElvavoServiceExecutor.postToMainThread.
     */
    public interface RetrieveChannelChatRoomCallback {
        void onChannelRetrieved(DBChannelChatRoom channelChatRoom);

        void onRetrieveFailed(String channelId, ElvavoError error, String errorMessage);
    }

    /**
     * Decides whether RetrieveChannelChatRoomTask queues a server sync: never, only when no usable
     * local room exists, or always after the local result has been reported.
     */
    public enum RetrieveChannelChatRoomMode {
        QUERY_LOCAL_ONLY,
        QUERY_SERVER_IF_LOCAL_NOT_FOUND,
        QUERY_LOCAL_THEN_UPDATE_FROM_SERVER
    }

    /**
     * The unsynchronized first check skips the class lock once the instance exists; the second
     * check inside the lock stops two threads that both saw null from each constructing a manager.
     */
    public static ChannelChatRoomManager getInstance() {
        if (instance == null) {
            synchronized (ChannelChatRoomManager.class) {
                if (instance == null) {
                    instance = new ChannelChatRoomManager();
                }
            }
        }
        return instance;
    }

    /**
     * One shared DatabaseChangeListener is registered for three tables; its onChanged sorts the
     * changed objects by type.
     */
    private ChannelChatRoomManager() {
        // Listen to DB changes
        ManagedObjectContext.addListener(ElvavoTable.ChannelChatRoom, databaseListener);
        ManagedObjectContext.addListener(ElvavoTable.Attribute, databaseListener);
        ManagedObjectContext.addListener(ElvavoTable.ChatParticipant, databaseListener);
    }

    /**
     * Returns the cached image URL, reloading it first when forceRefresh is true or the id is not
     * cached yet; an empty id yields an empty string. For example, getChannelString(id, false) on
     * an id already cached returns the stored value without a database read.
     */
    public String getChannelString(String channelId, boolean forceRefresh) {
        if (!TextUtils.isEmpty(channelId)) {
            refreshChannelString(channelId, !forceRefresh);
            if (channelStrings.containsKey(channelId)) {
                return channelStrings.get(channelId);
            }
        }
        return "";
    }

    public void refreshChannelString(String channelId, boolean preferCached) {
        // Reloads when a refresh is asked for on a non-empty id, or when nothing is cached for
        // this id; with preferCached true and an existing entry nothing is read.
        if ((!TextUtils.isEmpty(channelId) && !preferCached) || !channelStrings.containsKey(channelId)) {
            // A new ManagedObjectContext is created for each lookup rather than sharing one across
            // calls.
            String result = ElvavoCCC.getChannelImageUrl(new ManagedObjectContext(), channelId);
            putChannelString(channelId, result);
        }
    }

    private void putChannelString(String channelId, String value) {
        if (value == null)
            value = "";

        channelStrings.put(channelId, value);
    }

    /**
     * Same pattern as getChannelString for post views, but returns null for an empty id or when no
     * post view is cached after the refresh.
     */
    public DBChannelPostView getChannelPostView(String channelId, boolean forceRefresh) {
        if (!TextUtils.isEmpty(channelId)) {
            refreshChannelPostView(channelId, !forceRefresh);
            if (channelPostViews.containsKey(channelId)) {
                return channelPostViews.get(channelId);
            }
        }
        return null;
    }

    public void refreshChannelPostView(String channelId, boolean preferCached) {
        if ((!TextUtils.isEmpty(channelId) && !preferCached) || !channelPostViews.containsKey(channelId)) {
            DBChannelPostView result = ElvavoCCC.getLatestChannelPostView(new ManagedObjectContext(), channelId);
            // A null result from ElvavoCCC clears the cached entry through putChannelPostView
            // instead of keeping a stale view.
            putChannelPostView(channelId, result);
        }
    }

    public void putChannelPostView(String channelId, DBChannelPostView value) {
        if (!TextUtils.isEmpty(channelId)) {
            if (value != null) {
                // Example: a cached update time of 100 and a new value at 90 keeps the cached
                // view; a new value at 100 or 120 replaces it, so on equal times the latest call
                // wins.
                if (!channelPostViews.containsKey(channelId) || channelPostViews.get(channelId).getUpdateTime() <= value.getUpdateTime()) {
                    channelPostViews.put(channelId, value);
                }
            } else {
                // A null value means no post view is known any more, so the old entry is dropped.
                if (channelPostViews.containsKey(channelId)) {
                    channelPostViews.remove(channelId);
                }
            }
        }
    }

    /**
     * The lookup runs on the service executor; callback may be null, in which case only the local
     * read and any queued sync happen.
     */
    public void retrieveChannelChatRoom(final String channelId,
                                        final RetrieveChannelChatRoomMode mode,
                                        final RetrieveChannelChatRoomCallback callback) {
        if (!TextUtils.isEmpty(channelId)) {
            RetrieveChannelChatRoomTask task = new RetrieveChannelChatRoomTask(channelId, mode, callback);
            ElvavoServiceExecutor.submit(task);
        } else if (callback != null) {
            // An empty id fails at once with ElvavoError.UNKNOWN, still posted to the main thread
            // like every other result of this method.
            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onRetrieveFailed(channelId, ElvavoError.UNKNOWN, "channelId is missing");
                }
            });
        }
    }

    public void syncChannelInfo(final String channelId) {
        syncChannelInfo(channelId, null, null);
    }

    /**
     * Queues a ChannelInfoSyncPatch on ChatRoomUpdateManager with no completion callback; a null
     * status or mode leaves that part of the patch at its default, and an empty channel id does
     * nothing.
     */
    public void syncChannelInfo(final String channelId,
                                ElvavoCCC$SubscribeStatus subscribeStatus,
                                SyncChannelPostMode syncChannelPostMode) {
        if (!TextUtils.isEmpty(channelId)) {
            ChannelInfoSyncPatch patch = new ChannelInfoSyncPatch();
            patch.setRoomId(channelId);
            if (subscribeStatus != null) {
                patch.setSubscribeStatus(subscribeStatus);
            }
            if (syncChannelPostMode != null) {
                patch.setSyncPostMode(syncChannelPostMode);
            }
            ChatRoomUpdateManager.getInstance().enqueuePatch(patch);
        }
    }

    /**
     * Starts a background refresh of the subscription list, behind three gates in this order: a
     * non-empty current user value, the one-minute throttle, and at most one running task.
     */
    public void syncSubscribedChannels() {
        // No sync channels if no token
        if (TextUtils.isEmpty(ElvavoDatabase$User.currentUser.getString())) {
            return;
        }

        if (!canSyncSubscribedChannels()) {
            Log.error(TAG, "No allow sync Subscribed Channel Chat Room (Too frequent)");
            return;
        }
        //Guarded and allow only one thread to sync Subscribed Channels.
        if (syncFuture == null || syncFuture.isDone()) {
            Log.debug(TAG, "Sync Subscribed Channel Chat Room");
            syncFuture = ElvavoServiceExecutor.submit(new SubscribedChannelSyncTask());
        } else {
            Log.debug(TAG, "Task with Channel already Working! More then: " + SYNC_MIN_INTERVAL_MS);
        }
    }

    /**
     * Measures the time since the last successful list retrieval and, when it is under the
     * minimum, schedules one delayed retry for the remainder. Example: a sync 20000 ms ago gives
     * timeDiff 20000, so it returns false and posts a retry after 60000 - 20000 = 40000 ms; a
     * stored time of 0 (never synced) gives a huge timeDiff and allows the sync.
     */
    private boolean canSyncSubscribedChannels() {
        long timeDiff = System.currentTimeMillis() - ElvavoDatabase$Channel.timeSync.getLongOrDefault(0L);
        boolean isAllowSync = timeDiff >= SYNC_MIN_INTERVAL_MS;
        if (!isAllowSync && pendingSyncTask == null) {
            pendingSyncTask = new Runnable() {
                @Override
                public void run() {
                    // The retry goes back through syncSubscribedChannels, so it passes the user,
                    // throttle and single-task checks again.
                    ChannelChatRoomManager.getInstance().syncSubscribedChannels();
                    pendingSyncTask = null;
                }
            };
            Log.debug(TAG, "Adding task in Queue, for next Sync!");
            ElvavoServiceExecutor.getMainHandler().postDelayed(pendingSyncTask, (SYNC_MIN_INTERVAL_MS - timeDiff));
        }
        return isAllowSync;
    }

    /**
     * Sends onChannelUpdated to interested listeners on an executor thread without any database
     * change behind it; an empty roomId does nothing.
     */
    public void notifyChannelUpdated(final String roomId) {
        if (!TextUtils.isEmpty(roomId)) {
            ElvavoServiceExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    List<ChannelChatRoomManager.Listener> listenerList = ChannelChatRoomManager.getInstance().getListeners(roomId);
                    if (listenerList.size() > 0) {
                        for (ChannelChatRoomManager.Listener listener : listenerList) {
                            listener.onChannelUpdated(roomId);
                        }
                    }
                }
            });
        }
    }

    /**
     * Should be executed on a non-UI thread
     */
    private void handleChannelRoomChange(DBChannelChatRoom channelChatRoom) {
        if (channelChatRoom == null) {
            return;
        }

        // Called through DatabaseChangeListener for every changed room object; the id is read
        // before the isEmpty check so a removed room can still be named in callbacks.
        String channelId = channelChatRoom.getChannelId();

        // The post view cache is refreshed before listeners are looked up, so it stays current
        // whatever the listener list holds.
        if (channelChatRoom.hasChange("LAST_UPDATE")) {
            refreshChannelPostView(channelId, false);
        }

        //only Deal with the channels ChatRoomManager was assigned to listen...
        List<Listener> listenerList = getListeners(channelId);

        if (listenerList.size() <= 0) {
            return;
        }

        // onChannelUpdated goes out for every change, before removal or any field callback, so a
        // listener can treat it as a catch-all.
        for (Listener listener : listenerList) {
            listener.onChannelUpdated(channelId);
        }

        if (channelChatRoom.isEmpty()) {
            // This room has been deleted
            for (Listener listener : listenerList) {
                listener.onChannelRemoved(channelId);
            }

        } else {
            // Each hasChange check is independent: one write that changes several columns yields
            // one callback per changed column, in the fixed order below, each carrying the value
            // read from the changed object.
            if (channelChatRoom.hasChange("CHANNEL_NAME")) {
                String updatedChannelName = channelChatRoom.getChannelName();
                for (Listener listener : listenerList) {
                    listener.onChannelNameChanged(channelId, updatedChannelName);
                }
            }

            if (channelChatRoom.hasChange("DESCRIPTION")) {
                String description = channelChatRoom.getDescription();
                for (Listener listener : listenerList) {
                    listener.onDescriptionChanged(channelId, description);
                }
            }

            if (channelChatRoom.hasChange("SUBSCRIBE_STATUS")) {
                ElvavoCCC$SubscribeStatus subscriptionStatus = channelChatRoom.getSubscribeStatus();
                for (Listener listener : listenerList) {
                    listener.onSubscribeStatusChanged(channelId, subscriptionStatus);
                }
            }

            if (channelChatRoom.hasChange("SUBSCRIBERS_ADDED_BY_CREATOR")) {
                long subscribersAddedByCreator = channelChatRoom.getSubscribersAddedByCreator();
                for (Listener listener : listenerList) {
                    listener.onSubscribersAddedByCreatorChanged(channelId, subscribersAddedByCreator);
                }
            }

            if (channelChatRoom.hasChange("TOTAL_SUBSCRIBERS")) {
                long totalSubscribers = channelChatRoom.getTotalSubscribers();
                for (Listener listener : listenerList) {
                    listener.onTotalSubscribersChanged(channelId, totalSubscribers);
                }
            }

            if (channelChatRoom.hasChange("MUTE_MODE")) {
                boolean isActive = channelChatRoom.isMuteMode();
                for (Listener listener : listenerList) {
                    listener.onMuteModeChanged(channelId, isActive);
                }
            }

            if (channelChatRoom.hasChange("ALERT_MODE")) {
                boolean isActive = channelChatRoom.isAlertMode();
                for (Listener listener : listenerList) {
                    listener.onAlertModeChanged(channelId, isActive);
                }
            }

            if (channelChatRoom.hasChange("SMART_NOTIFICATION_STATUS")) {
                boolean isEnabled = channelChatRoom.isSmartNotification();
                for (Listener listener : listenerList) {
                    listener.onSmartNotificationChanged(channelId, isEnabled);
                }
            }

            if (channelChatRoom.hasChange("UNREAD_COUNT")) {
                int unreadCount = channelChatRoom.getUnreadCount();
                for (Listener listener : listenerList) {
                    listener.onUnreadCountChanged(channelId, unreadCount);
                }
            }

            if (channelChatRoom.hasChange("IS_VERIFIED")) {
                boolean isVerified = channelChatRoom.isVerified();
                for (Listener listener : listenerList) {
                    listener.onVerifiedChanged(channelId, isVerified);
                }
            }
        }
    }

    /**
     * Should be executed on a non-UI thread
     */
    private void handleAttributeChange(DBAttribute attribute) {
        if (attribute == null) {
            return;
        }

        // Only room_property attributes whose value column changed are handled; for these, extra1
        // holds the channel id and name2 the property name.
        if ("room_property".equals(attribute.getType())
                && attribute.hasChange("value")) {
            String channelId = attribute.getExtra1();

            List<Listener> listenerList = getListeners(channelId);
            if (listenerList.size() <= 0) {
                return;
            }

            String value = attribute.getValue();
            ElvavoCCC$Property property = ElvavoCCC$Property.fromPropertyName(attribute.getName2());
            // Property names that ElvavoCCC$Property does not recognise give null and are ignored.
            if (property == null) {
                return;
            }
            switch (property) {
                case channelImageUrl:
                    // The raw value goes into the image URL cache so later getChannelString calls
                    // return it without a database read.
                    putChannelString(channelId, value);
                    URI imageUri = ElvavoUriUtil.getFileServerUri();
                    String localUrl = null;
                    // A local URL is built only when a file server base URI is known and the value
                    // is non-empty, otherwise listeners receive null for it; URI.resolve keeps an
                    // absolute value unchanged and resolves a relative one against the base.
                    if (imageUri != null && !TextUtils.isEmpty(value)) {
                        localUrl = imageUri.resolve(value).toString();
                    }

                    for (Listener listener : listenerList) {
                        listener.onChannelImageChanged(channelId, value, localUrl);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Should be executed on a non-UI thread
     */
    private void handleParticipantChange(DBChatParticipant chatParticipant) {
        // Check for channel admin update
        if (chatParticipant != null && chatParticipant.getIdentityType() == ElvavoChatType.CHANNEL
                && chatParticipant.getRole() == ElvavoChatMember.Role.Admin.ordinal()
                && chatParticipant.hasChange("status")) {
            // Reached only for channel-type participants with the admin role whose status column
            // changed; the participant's active flag then picks onAdminAdded or onAdminRemoved.
            String channelId = chatParticipant.getRoomId();
            String jid = chatParticipant.getJid();

            // Both ids must be present because listeners receive them as the event keys.
            if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(jid)) {
                List<Listener> listenerList = getListeners(channelId);
                if (listenerList.size() > 0) {
                    boolean active = chatParticipant.isActive();
                    if (active) {
                        for (Listener listener : listenerList) {
                            listener.onAdminAdded(channelId, jid);
                        }
                    } else {
                        for (Listener listener : listenerList) {
                            listener.onAdminRemoved(channelId, jid);
                        }
                    }
                }
            }
        }
    }

    /**
     * Null is ignored, and a listener already in the set is not added a second time.
     */
    public void addListener(Listener listener) {
        if (listener != null) {
            synchronized (listenersLock) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    public void removeListener(Listener listener) {
        if (listener != null) {
            synchronized (listenersLock) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Builds a new list on each call, so handlers loop over a copy while the shared set may change
     * under the lock. The built-in system message listener comes first and accepts every id, so
     * the returned list is never empty.
     */
    final List<Listener> getListeners(String channelId) {
        List<Listener> result = new ArrayList<>();

        if (systemMessageListener != null && systemMessageListener.isInterestedIn(channelId)) {
            result.add(systemMessageListener);
        }

        synchronized (listenersLock) {
            for (Listener listener : listeners) {
                if (listener.isInterestedIn(channelId)) {
                    result.add(listener);
                }
            }
        }

        return result;
    }

    /**
     * Should be executed on a non-UI thread
     */
    class RetrieveChannelChatRoomTask implements ChatRoomUpdateManager.UpdatePatchCallback, Runnable {
        String channelId;
        RetrieveChannelChatRoomMode mode;
        RetrieveChannelChatRoomCallback callback;
        /**
         * Holds the local result, with a Deleted room treated as absent; onPatchResult reads it to
         * tell whether the caller still waits for an answer.
         */
        DBChannelChatRoom room;

        public RetrieveChannelChatRoomTask(String channelId,
                                           RetrieveChannelChatRoomMode mode,
                                           RetrieveChannelChatRoomCallback callback) {
            this.channelId = channelId;
            this.mode = mode;
            this.callback = callback;
        }

        @Override
        public void run() {
            // A null mode behaves as QUERY_LOCAL_ONLY.
            if (mode == null) {
                mode = RetrieveChannelChatRoomMode.QUERY_LOCAL_ONLY;
            }

            room = ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), channelId);

            // Treat deleted room as non-existent
            if (room != null && room.getSubscribeStatus() == ElvavoCCC$SubscribeStatus.Deleted) {
                room = null;
            }

            // QUERY_LOCAL_ONLY never syncs, QUERY_SERVER_IF_LOCAL_NOT_FOUND syncs only when room
            // is null, and QUERY_LOCAL_THEN_UPDATE_FROM_SERVER always syncs.
            boolean doSync = false;
            switch (mode) {
                case QUERY_LOCAL_THEN_UPDATE_FROM_SERVER:
                    doSync = true;
                    break;
                case QUERY_SERVER_IF_LOCAL_NOT_FOUND:
                    if (room == null) {
                        doSync = true;
                    }
                    break;
                default:
                    doSync = false;
                    break;
            }

            if (callback != null) {
                // When a sync follows, a missing local room is not reported here, because
                // onPatchResult later delivers the server room or an error. Example:
                // QUERY_SERVER_IF_LOCAL_NOT_FOUND with no local room posts nothing now and one
                // callback later; QUERY_LOCAL_ONLY with no room posts ITEM_NOT_FOUND now.
                final boolean suppressNotFound = doSync;
                // Make sure any cached local result is returned
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (room != null) {
                            callback.onChannelRetrieved(room);
                        } else if (!suppressNotFound) {
                            ElvavoError item_not_found = ElvavoError.ITEM_NOT_FOUND;
                            callback.onRetrieveFailed(channelId, item_not_found, "Item not found, retrieveMode:" + mode);
                        }
                    }
                });
            }

            if (doSync) {
                // Wait for server connection
                waitForServerConnection(10000L);

                ChannelInfoSyncPatch patch = new ChannelInfoSyncPatch();
                patch.setRoomId(channelId);
                // The task itself receives the patch outcome through onPatchResult.
                patch.setCompletionCallback(this);

                ChatRoomUpdateManager.getInstance().enqueuePatch(patch);
            }
        }

        @Override
        public void onPatchResult(boolean succeeded, ChatRoomUpdateManager.UpdatePatch patch) {
            // Acts only when no local room was reported; in QUERY_LOCAL_THEN_UPDATE_FROM_SERVER
            // with a local room, the caller already got onChannelRetrieved and gets no second
            // callback here.
            if (room == null) {
                ChannelInfoSyncPatch syncPatch = (ChannelInfoSyncPatch) patch;
                room = syncPatch.getRoom();

                final ElvavoError error = syncPatch.getError();
                if (callback != null) {
                    ElvavoServiceExecutor.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (room != null) {
                                callback.onChannelRetrieved(room);
                            } else {
                                // Falls back to ITEM_NOT_FOUND when the patch produced neither a
                                // room nor an error of its own.
                                ElvavoError resultError = error != null ? error : ElvavoError.ITEM_NOT_FOUND;
                                callback.onRetrieveFailed(channelId, resultError, "Item not found, retrieveMode:" + mode);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Wait for a specified time for server connection. Calling this method from UI thread is discouraged, as it may result in slow response time.
         *
         * @param timeoutInMs timeout interval in milliseconds
         * @return true - if connected. false - otherwise.
         */
        private boolean waitForServerConnection(long timeoutInMs) {
            final long startTime = System.currentTimeMillis();
            boolean isConnected = false;
            boolean isLogged = false;

            // The loop runs only while a network is reported, so with no network it returns false
            // at once, and it also stops if the network drops. It checks authentication about once
            // a second; with a 10000 ms timeout and no authentication that is roughly a dozen
            // checks before giving up.
            while (ElvavoNetworkUtil.isNetworkConnected()) {
                try {
                    ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();
                    if (channel != null && channel.isAuthenticated()) {
                        isConnected = true;
                        break;
                    } else {
                        // Logs once per wait, on the first unauthenticated check, so the closing
                        // log line also appears only when a wait actually happened.
                        if (!isLogged) {
                            Log.debug(TAG, "waitForServerConnection timeout:" + timeoutInMs);
                            isLogged = true;
                        }

                        if (System.currentTimeMillis() - startTime > timeoutInMs) {
                            break;
                        }

                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    break;
                }
            }

            if (isLogged) {
                Log.debug(TAG, "waitForServerConnection end, isConnected:" + isConnected);
            }

            return isConnected;
        }
    }

    /**
     * Should be executed on a non-UI thread
     */
    class SubscribedChannelSyncTask implements ElvavoCCC$RetrieveAllChannelChatRoomCallBack, Runnable {

        /**
         * Count of one, released by whichever of onChannelsRetrieved or onRetrieveError runs,
         * which lets run continue; success and subscriptionInfoList carry the result across
         * threads.
         */
        private CountDownLatch latch;
        private List<MessageElementFactory.ChannelSubscriptionInfo> subscriptionInfoList;
        private AtomicBoolean success;

        SubscribedChannelSyncTask() {
            latch = new CountDownLatch(1);
            success = new AtomicBoolean(false);
        }

        @Override
        public void run() {
            // Requests every subscription from the server; the answer arrives through this
            // object's callback methods.
            ElvavoCCC.retrieveAllChannelChatRooms(this);

            // Wait for the server response
            try {
                // Waits at most one minute; if neither callback has run by then, success is still
                // false and no patches are queued.
                latch.await(1, TimeUnit.MINUTES);
            } catch (Exception e) {
                success.set(false);
            }

            // Create sync task with result returned from server
            if(success.get()) {
                DBChannelChatRoom[] chatRooms = ElvavoCCC.getSubscribedChatRooms(new ManagedObjectContext());
                List<String> subscriptionStatus = new ArrayList<>();
                // Ids of the rooms the local database lists as subscribed, compared with the
                // server list below.
                for (DBChannelChatRoom chatRoom : chatRooms) {
                    subscriptionStatus.add(chatRoom.getChannelId());
                }

                List<String> subscribedChannels = new ArrayList<>();
                List<ChannelInfoSyncPatch> updateChannelInfoPatchs = new ArrayList<>();
                // Every server entry with channel data gets a patch: DELETED channels get the
                // Deleted status, all others Subscribed, and both kinds join the post sync list.
                for (MessageElementFactory.ChannelSubscriptionInfo info : subscriptionInfoList) {
                    ElvavoChatChannel channelData = info.getChannelData();
                    if (channelData != null) {
                        subscribedChannels.add(channelData.getChannelNode());

                        ChannelInfoSyncPatch channelPatch = new ChannelInfoSyncPatch(channelData);

                        if (channelData.getChannelStatus() == ElvavoChatChannel.ChannelStatus.DELETED) {
                            channelPatch.setSubscribeStatus(ElvavoCCC$SubscribeStatus.Deleted);
                        } else {
                            channelPatch.setSubscribeStatus(ElvavoCCC$SubscribeStatus.Subscribed);
                        }

                        updateChannelInfoPatchs.add(channelPatch);
                    }
                }

                // Check unsubscribed channels from local data
                for (String channelId : subscriptionStatus) {
                    // Example: local subscribed {A, B} and server {B, C} give Subscribed patches
                    // for B and C, an Unsubscribed patch for A, and post sync only for B and C.
                    if (!subscribedChannels.contains(channelId)) {
                        ChannelInfoSyncPatch channelPatch = new ChannelInfoSyncPatch();
                        channelPatch.setRoomId(channelId);
                        channelPatch.setSubscribeStatus(ElvavoCCC$SubscribeStatus.Unsubscribed);

                        updateChannelInfoPatchs.add(channelPatch);
                    }
                }

                // Issue the update
                List<List<String>> partitionedChannelList = Lists.partition(subscribedChannels, 50);
                List<SyncLastChannelPostTask> syncLastChannelPostTasks = new ArrayList<>(Collections2.transform(partitionedChannelList, new Function<List<String>, SyncLastChannelPostTask>() {
                    @Override
                    public SyncLastChannelPostTask apply(List<String> channelList) {
                        SyncLastChannelPostTask syncLastChannelPostTask = new SyncLastChannelPostTask();
                        syncLastChannelPostTask.setRoomIds(channelList.toArray(new String[channelList.size()]));
                        return syncLastChannelPostTask;
                    }
                }));

                // A missing flag counts as a first sync; on that run every post task gets
                // setOverrideResult(true) and the flag is then stored as false, so later runs do
                // not override.
                boolean isFirstSync = ElvavoDatabase$Channel.firstSync.getBooleanOrDefault(true);

                Log.debug(TAG, String.format("Complete sync of Subscribed Channel Chat Room, isFirstSync: %b UpdateChannelInfoPatchs: %s SyncChannelPostTasks: %s", isFirstSync, updateChannelInfoPatchs.size(), syncLastChannelPostTasks.size()));

                // All channel info patches are queued before any post sync task.
                for (ChannelInfoSyncPatch channelInfoSyncPatch : updateChannelInfoPatchs) {
                    ChatRoomUpdateManager.getInstance().enqueuePatch(channelInfoSyncPatch);
                }
                for (SyncLastChannelPostTask syncLastChannelPostTask : syncLastChannelPostTasks) {
                    if (isFirstSync) {
                        syncLastChannelPostTask.setOverrideResult(true);
                    }

                    ChannelPostManager.getInstance().enqueueUpdate(syncLastChannelPostTask);
                }

                if (isFirstSync) {
                    ElvavoDatabase$Channel.firstSync.setBoolean(false);
                }
            }
            // Cleared on success and failure alike so the next syncSubscribedChannels call can
            // submit a new task.
            syncFuture = null;
        }

        @Override
        public void onChannelsRetrieved(final List<MessageElementFactory.ChannelSubscriptionInfo> subscriptionInfoList) {
            Log.info("retrieveSubscribedChannelChatRooms SUCCESS. SubscriptionInfoList size : " + subscriptionInfoList.size());
            // The result fields are written before countDown, and the latch makes these writes
            // visible to the thread returning from await.
            this.subscriptionInfoList = subscriptionInfoList;
            success.set(true);
            // Only a successful retrieval stores the sync time that canSyncSubscribedChannels
            // measures the interval from; an error leaves the throttle unchanged.
            ElvavoDatabase$Channel.timeSync.setLong(System.currentTimeMillis());
            latch.countDown();
        }

        @Override
        public void onRetrieveError(final ElvavoError error, String errorMessage) {
            Log.info(String.format("retrieveSubscribedChannelChatRooms ERROR. Error: %s And message: %s", error.toString(), errorMessage));
            success.set(false);
            latch.countDown();
        }
    }

    /**
     * Accepts every channel and does nothing on any event except a subscribe status change.
     */
    private class SystemMessageListener implements Listener {
        @Override
        public boolean isInterestedIn(String channelId) {
            return true;
        }

        @Override
        public void onChannelUpdated(String channelId) {

        }

        @Override
        public void onChannelNameChanged(String channelId, String channelName) {

        }

        @Override
        public void onDescriptionChanged(String channelId, String description) {

        }

        @Override
        public void onChannelImageChanged(String channelId, String channelImageUrl, String channelImageLocalUrl) {

        }

        @Override
        public void onSubscribeStatusChanged(String channelId, ElvavoCCC$SubscribeStatus subscribeStatus) {
            // Clear the system messages on any subscribe status change
            DBChannelSystemMessage.deleteByChannel(channelId);

            switch (subscribeStatus) {
                case Subscribed:
                    //If the current subscribe status is Subscribe, we need directly sync the channel post info
                    Log.debug(TAG, "Due to current user is new subscribe to channel " + channelId + " now, so need update the channel post. status:" + subscribeStatus);
                    // A new subscription syncs the latest channel post right away, passing true to
                    // ElvavoCCC.syncLastChannelPost.
                    ElvavoCCC.syncLastChannelPost(channelId, true);
                    break;
                case Unsubscribed:
                    // Clearing messages if unsubscribed
                    Log.debug(TAG, "Due to current user is not unsubscribe channel " + channelId + " now, so clear all system message. status:" + subscribeStatus);
                    DBChannelSystemMessage.deleteByChannel(channelId);
                    break;
                case Deleted:
                    // Clearing messages if deleted
                    Log.debug(TAG, "Due to current user is not unsubscribe channel " + channelId + " now, so clear all system message. status:" + subscribeStatus);
                    DBChannelSystemMessage.deleteByChannel(channelId);
                    break;
            }
        }

        @Override
        public void onSubscribersAddedByCreatorChanged(String channelId, long subscribersAddedByCreator) {

        }

        @Override
        public void onUnreadCountChanged(String channelId, int unreadCount) {

        }

        @Override
        public void onAdminAdded(String channelId, String adminJID) {

        }

        @Override
        public void onAdminRemoved(String channelId, String adminJID) {

        }

        @Override
        public void onMuteModeChanged(String channelId, boolean isMuteMode) {

        }

        @Override
        public void onAlertModeChanged(String channelId, boolean alertMode) {

        }

        @Override
        public void onSmartNotificationChanged(String channelId, boolean isEnabled) {
        }

        @Override
        public void onChannelRemoved(String channelId) {

        }

        @Override
        public void onTotalSubscribersChanged(String channelId, long totalSubscribers) {

        }

        @Override
        public void onVerifiedChanged(String channelId, boolean isVerified) {

        }
    }

    /**
     * Each change is handed to the service executor, so the handlers that read changed columns and
     * call listeners do not run on the thread delivering onChanged; objects of other types are
     * ignored.
     */
    class DatabaseChangeListener implements ManagedObjectContext.ManagedObjectListener {
        @Override
        public void onChanged(ManagedObject o) {
            if (o instanceof DBChannelChatRoom) {
                final DBChannelChatRoom roomUpdated = (DBChannelChatRoom) o;

                ElvavoServiceExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        handleChannelRoomChange(roomUpdated);
                    }
                });
            } else if (o instanceof DBAttribute) {
                final DBAttribute attributeUpdated = (DBAttribute) o;

                ElvavoServiceExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        handleAttributeChange(attributeUpdated);
                    }
                });
            } else if (o instanceof DBChatParticipant) {
                final DBChatParticipant chatParticipantUpdated = (DBChatParticipant) o;

                ElvavoServiceExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        handleParticipantChange(chatParticipantUpdated);
                    }
                });
            }
        }
    }

    static {
        // Runs during class initialization, so the manager and its database listeners exist before
        // any explicit getInstance call.
        if (instance == null) {
            getInstance();
        }
    }
}
