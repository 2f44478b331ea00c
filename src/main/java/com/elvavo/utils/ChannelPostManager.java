package com.elvavo.utils;

import android.database.Cursor;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ccc.RetrieveChannelPostTask;
import com.elvavo.chat.ccc.RetrieveChannelPostUpdatesTask;
import com.elvavo.chat.ccc.RetrieveParticularChannelPostTask;
import com.elvavo.chat.ccc.RetrieveRecentChannelPostTask;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.notification.ElvavoPushNotificationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.chat.ElvavoCCC$PublishMessageResponseCallBack;
import com.elvavo.chat.ElvavoCCC$DeletePostResponseCallBack;
import com.elvavo.chat.ElvavoCCC$HandleEditMessageResponseCallBack;

/**
 * This class is the manager to process CCC post.
 */
public class ChannelPostManager {
    private static final String TAG = ChannelPostManager.class.getSimpleName();

    /**
     * Set once by the static block below during class initialization.
     */
    private volatile static ChannelPostManager instance = null;

    private final LinkedBlockingDeque<UpdateTask> updateQueue = new LinkedBlockingDeque<>();
    private Future<?> updateFuture = null;
    private final Runnable updateRunnable = new UpdateTaskWorker();

    private final LinkedBlockingDeque<PostTask> sendQueue = new LinkedBlockingDeque<>();
    private Future<?> sendFuture = null;
    private final Runnable sendRunnable = new PostTaskWorker();

    private AtomicBoolean syncing = new AtomicBoolean(false);


    private Set<Listener> listeners = new HashSet<>();
    private Set<PushListener> pushListeners = new HashSet<>();

    private final Object listenerLock = new Object();
    private final Object pushListenerLock = new Object();

    /**
     * Instance field initializers run before the constructor body, so this is non-null when the
     * constructor registers it.
     */
    DbObjectListener dbObjectListener = new DbObjectListener();

    private class DbObjectListener implements ManagedObjectContext.ManagedObjectListener {

        @Override
        public void onManagedObjectChanged(ManagedObject mo) {
            if (mo instanceof DBChannelPost) {
                final DBChannelPost post = (DBChannelPost)mo;

                // Listeners are notified on the executor, not on the thread that saved the post.
                ElvavoServiceExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        notifyListeners(post);
                    }
                });
            }
        }
    }

    static {
        // This block must stay below the declaration of instance; static initializers run in text
        // order, and an earlier block would have its instance overwritten by the "= null"
        // initializer.
        if (instance == null) {
            getInstance();
        }
    }


    private ChannelPostManager() {
        // Every change to a ChannelPost row is routed through dbObjectListener for the lifetime of
        // the singleton.
        ManagedObjectContext.registerListener(ElvavoTable.ChannelPost, dbObjectListener);
    }

    public static ChannelPostManager getInstance() {
        if (instance == null) {
            instance = new ChannelPostManager();
        }

        return instance;
    }

    /**
     * Sync post with server side if local with some status is not synced yet.
     */
    public void sync() {
        // Does nothing without a current user. The syncing flag set here is cleared only at the
        // end of the submitted runnable.
        if (!TextUtils.isEmpty(ElvavoDatabase$User.CURRENT_USER.getValue()) && syncing.compareAndSet(false, true)) {
            ElvavoServiceExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // Matches posts that are neither OUTGOING_DELIVERY_FAILED nor
                    // OUTGOING_DELIVERED and whose serverId is the empty string or NULL.
                    String selection = "SELECT * FROM " + ElvavoTable.ChannelPost.getTableName() + " WHERE (status <> ? " + " AND status <> ?) AND (serverId = ? OR serverId IS NULL)";
                    String[] conditions = new String[]{IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED.name(), IM800Message.MessageStatus.OUTGOING_DELIVERED.name(), ""};

                    Cursor cursor = null;

                    try {
                        cursor = ElvavoCursorFactory.rawQuery(selection, conditions);
                        if (cursor != null && !cursor.isClosed()) {
                            List<DBChannelPost> posts = DBChannelPost.listFromCursor(ElvavoTable.ChannelPost, cursor);
                            if (posts.size() > 0) {
                                ManagedObjectContext moc = new ManagedObjectContext();

                                for (DBChannelPost post : posts) {
                                    // TextUtils.isEmpty treats both null and "" as empty.
                                    if (TextUtils.isEmpty(post.getServerId())) {
                                        Log.info(TAG, "Dead Send Channel Post Request found id:" + post.getChannelId());
                                        // A post with no serverId was never acknowledged by the
                                        // server, so it is marked failed instead of being left
                                        // pending.
                                        post.setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED);
                                    } else {
                                        post.setStatus(IM800Message.MessageStatus.OUTGOING_SERVER_RECEIVED);
                                    }

                                    moc.addManagedObject(post);
                                }

                                moc.saveContext();
                            }
                        }
                    } catch (Exception e) {
                        Log.warn(TAG, e.toString(), e);
                    }

                    // The close sits outside the try so the cursor is closed whether the query
                    // succeeded or threw.
                    if (cursor != null && !cursor.isClosed()) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            Log.warn(TAG, e.toString(), e);
                        }
                    }

                    // Every Exception above is caught, so the flag is cleared on failed runs too
                    // and the next sync can start.
                    syncing.set(false);
                }
            });
        }
    }

    /**
     * Enqueue update patch into the queue,
     * then the worker will poll the patch and apply all the channel post from server side.
     *
     * @param updateTask The patch request to update.
     */
    public void enqueueUpdate(UpdateTask updateTask) {
        if (updateTask != null) {
            // Tasks with a null or empty roomId are dropped without calling their callback.
            if (!TextUtils.isEmpty(updateTask.getRoomId())) {
                // UpdateTask does not override equals, so unless a subclass does, this only
                // rejects the same instance queued twice.
                if (!updateQueue.contains(updateTask)) {
                    updateQueue.offerLast(updateTask);

                    // A worker is submitted only when none is running. The worker sets
                    // updateFuture to null when it idles out.
                    synchronized (updateQueue) {
                        if (updateFuture == null || updateFuture.isDone()) {
                            updateFuture = ElvavoServiceExecutor.submit(updateRunnable);
                        }
                    }
                } else {
                    Log.info(TAG, "This patch is already added into the update queue.");
                }
            } else {
                Log.info(TAG, "This roomId of patch is null, apply patch failure.");
            }
        }
    }

    /**
     * Pass push notification data to the push listeners.
     *
     * @param channelId Channel ID from Push channel
     * @param posts List of rich data of posts
     * @param notificationType ElvavoPushNotificationType of providing data
     */
    public void notifyPushListeners(String channelId, List<DBChannelPost> posts, ElvavoPushNotificationType notificationType) {
        // Push listeners are called on the caller's thread, in HashSet order.
        List<PushListener> pushListenersCopy;
        synchronized (pushListenerLock) {
            pushListenersCopy = new ArrayList<>(pushListeners);
        }
        for (PushListener pushListener : pushListenersCopy) {
            pushListener.onPushNotification(channelId, posts, notificationType);
        }
    }

    /**
     * Send post to server side.
     *
     * @param localPostId LocalPostId of post to be send to server
     * @param callBack Stub for {@link ElvavoCCC#publishPost(DBChannelPost, ElvavoCCC$PublishMessageResponseCallBack)} API call
     */
    public void sendPost(final String localPostId, final ElvavoCCC$PublishMessageResponseCallBack callBack) {
        enqueuePostTask(new SendPostTask(localPostId, callBack));
    }

    /**
     * Send post to server side without callback actions.
     *
     * @param localPostId LocalPostId of post to be send to server
     */
    public void sendPostSilently(final String localPostId) {
        enqueuePostTask(new SendPostTask(localPostId, null));
    }

    /**
     * Edit post
     *
     * @param localPostId LocalPostId of post to be send to server
     * @param newContent New content of the post.
     * @param callBack Callback of the edit request
     */
    public void editPost(String localPostId, String newContent, final ElvavoCCC$PublishMessageResponseCallBack callBack) {
        enqueuePostTask(new EditPostTask(localPostId, newContent, callBack));
    }

    /**
     *
     * @param roomId Channel ID to delete posts.
     * @param localIds List of ids of posts to be deleted
     * @param callBack Stub for {@link ElvavoCCC#deletePosts} API call.
     */
    public void deletePosts(String roomId, List<String> localIds, final ElvavoCCC$DeletePostResponseCallBack callBack) {
        enqueuePostTask(new DeletePostTask(roomId, localIds, callBack));
    }

    /**
     * Enqueue send patch into the queue, then the worker will poll the patch and update to server side.
     *
     * @param sendPostTask The patch request to update.
     */
    private void enqueuePostTask(PostTask sendPostTask) {
        // Null tasks are dropped. The post task classes do not override equals, so the duplicate
        // check compares by identity.
        if (sendPostTask != null && !sendQueue.contains(sendPostTask)) {
            sendQueue.offerLast(sendPostTask);

            synchronized (sendQueue) {
                if (sendFuture == null || sendFuture.isDone()) {
                    sendFuture = ElvavoServiceExecutor.submit(sendRunnable);
                }
            }
        }
    }

    /**
     * To retrieve particular channel posts from server side base on the post id.
     *
     * @param roomId Room Id of the retrieving post.
     * @param serverId Server ID to retrieve
     * @param callback the update task callback
     */
    public void retrieveParticularPosts(String roomId, String serverId, UpdateTaskCallback callback) {
        RetrieveParticularChannelPostTask updateTask = new RetrieveParticularChannelPostTask(serverId);
        // setRoomId lowercases the id and makes it the only channelId.
        updateTask.setRoomId(roomId);
        updateTask.setCallback(callback);
        enqueueUpdate(updateTask);
    }

    /**
     * To retrieve recently updated channel posts from server side.
     *
     * @param roomId Room Id of the retrieving post.
     * @param maxPosts max posts to be pull from server
     * @param callback the update task callback
     */
    public void retrieveRecentPosts(String roomId, int maxPosts, final UpdateTaskCallback callback) {
        RetrieveRecentChannelPostTask updateTask = new RetrieveRecentChannelPostTask();
        updateTask.setRoomId(roomId);
        updateTask.setMaxPosts(maxPosts);
        updateTask.setCallback(callback);
        enqueueUpdate(updateTask);
    }

    /**
     * To retrieve channel posts from server side with post id.
     *
     * @param roomId         Room Id of the retrieving post.
     * @param lastPostId     Last post ID of a channel post
     * @param maxPosts       max posts to be pull from server
     * @param descendingRead Read order flag passed to the task
     * @param callback       the update task callback
     */
    public void retrieveChannelPosts(String roomId, String lastPostId, int maxPosts, boolean descendingRead, final UpdateTaskCallback callback) {
        RetrieveChannelPostTask updateTask = new RetrieveChannelPostTask(descendingRead);
        updateTask.setRoomId(roomId);
        updateTask.setPostId(lastPostId);
        updateTask.setMaxPosts(maxPosts);
        updateTask.setCallback(callback);
        enqueueUpdate(updateTask);
    }

    /**
     * To retrieve channel posts from server side with time stamp.
     *
     * @param roomId Room Id of the retrieving post.
     * @param cacheId Cache ID of a channel post
     * @param lastUpdateTimeStamp Last post update time stamp to be retrieve
     * @param maxPosts max posts to be pull from server
     * @param descendingRead Read order flag passed to the task
     * @param callback the update task callback
     */
    public void retrieveChannelPostUpdates(String roomId, String cacheId, long lastUpdateTimeStamp, int maxPosts, boolean descendingRead, final UpdateTaskCallback callback) {
        RetrieveChannelPostUpdatesTask updateTask = new RetrieveChannelPostUpdatesTask(descendingRead);
        updateTask.setRoomId(roomId);
        updateTask.setPostId(cacheId);
        updateTask.setLastUpdateTimestamp(lastUpdateTimeStamp);
        updateTask.setMaxPosts(maxPosts);
        updateTask.setCallback(callback);
        enqueueUpdate(updateTask);
    }

    /**
     * Notify relevant listeners upon a CCC post is changed.
     *
     * @param post The channel post which is changed.
     */
    private void notifyListeners(DBChannelPost post) {
        // A null post is ignored.
        if (post != null) {
            String channelId = post.getChannelId();

            // Matching listeners are snapshotted under listenerLock, so callbacks run without the
            // lock and may add or remove listeners.
            List<Listener> listeners = getListenersFor(channelId);

            if (listeners.size() > 0) {
                for (Listener listener : listeners) {
                    listener.onPostChanged(post);
                }
            }
        }
    }

    /**
     * Notify relevant listeners upon a list of CCC post(s) is ready at a particular channel room.
     *
     * @param roomId The ID where this post is from.
     * @param isServerSyncRetrieve Whether the posts come from a server retrieve.
     * @param posts All posts are to be notified to UI.
     */
    public void notifyListenersOfPosts(final String roomId, final boolean isServerSyncRetrieve, final List<DBChannelPost> posts) {
        // A null or empty list produces no callback and no executor task.
        if (posts != null && posts.size() > 0) {
            ElvavoServiceExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    List<Listener> listeners = getListenersFor(roomId);

                    if (listeners.size() > 0) {
                        for (Listener listener : listeners) {
                            listener.onPostsReceived(posts, isServerSyncRetrieve, roomId);
                        }
                    }
                }
            });
        }
    }

    /**
     * Register listener to relay data.
     *
     * @param listener Listener to UI
     */
    public void addListener(Listener listener) {
        if (listener != null) {
            synchronized (listenerLock) {
                // Sets already ignore duplicates; the contains check only skips the add.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    /**
     * Remove listener if it no longer to receive data.
     *
     * @param listener Listener of UI
     */
    public void removeListener(Listener listener) {
        if (listener != null) {
            synchronized (listenerLock) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Register push listener to relay data.
     *
     * @param pushListener Listener to UI
     */
    public void addPushListener(PushListener pushListener) {
        if (pushListener != null) {
            synchronized (pushListenerLock) {
                if (!pushListeners.contains(pushListener)) {
                    pushListeners.add(pushListener);
                }
            }
        }
    }

    /**
     * Remove push listener if it no longer to receive data.
     *
     * @param pushListener Listener of UI
     */
    public void removePushListener(PushListener pushListener) {
        if (pushListener != null) {
            synchronized (pushListenerLock) {
                pushListeners.remove(pushListener);
            }
        }
    }

    /**
     * Get matching channel listeners to update UI info.
     *
     * @param channelId ID of the room channel that is receiving data.
     * @return A list of matching channel listeners to show CCC posts
     */
    private List<Listener> getListenersFor(String channelId) {
        // Copied under the lock so callers can iterate it without holding listenerLock.
        final List<Listener> final_listeners = new ArrayList<>();

        synchronized (listenerLock) {
            for (Listener listener : listeners) {
                if (listener.matchesChannel(channelId)) {
                    final_listeners.add(listener);
                }
            }
        }

        return final_listeners;
    }

    /**
     * The listener interface for receiving channel post related events.
     */
    public interface Listener {
        /**
         * Match to the room ID to filter messages for this acceptor.
         *
         * @param matches The room ID to match with
         * @return True if this listener accepts posts of the room
         */
        boolean matchesChannel(String matches);

        /**
         * Process the posts received for a channel.
         *
         * @param postsData List of rich posts.
         * @param isServerRetrieve Is it a server request return.
         * @param channelId The channel ID of posts belongs to.
         */
        void onPostsReceived(List<DBChannelPost> postsData, boolean isServerRetrieve, final String channelId);

        /**
         * Process the changed post info.
         *
         * @param modifiedPost modified post details
         */
        void onPostChanged(DBChannelPost modifiedPost);
    }

    /**
     * A second listener (in addition to {@link Listener}) for channel post data from push notifications.
     */
    public interface PushListener {
        /**
         * Process channel post data from Push-Notification.
         *
         * @param postsData List of rich posts.
         * @param channelId The channel ID of posts belongs to.
         * @param notificationType Type of push notification received
         */
        void onPushNotification(String channelId, List<DBChannelPost> postsData,
                                ElvavoPushNotificationType notificationType);
    }

    /**
     * The listener interface for response after update task is done
     */
    public interface UpdateTaskCallback {
        /**
         * Called after the patch was executed.
         *
         * @param success True if the task succeeded.
         * @param patch The patch which was executed.
         */
        void onTaskComplete(boolean success, UpdateTask patch);
    }

    /**
     * This task defines the "task" that the task queue will process.
     * Override the execute method to implement the task.
     */
    public static class UpdateTask {
        private String name;

        private String roomId;
        private String[] channelIds;
        private UpdateTaskCallback callback;
        private Boolean forced;

        /**
         * getName always returns "UpdateTask", even for subclasses, because name is private and
         * has no setter here.
         */
        public UpdateTask() {
            this.name = UpdateTask.class.getSimpleName();
            this.roomId = null;
            this.channelIds = null;
            this.callback = null;
            this.forced = null;
        }

        /**
         * Provide human readable task name for the patch to print log if necessary.
         *
         * @return Task name
         */
        public String getName() {
            return name;
        }

        /**
         * Set the roomId for the patch, which also becomes its only channelId.
         *
         * @param roomId The roomId which this patch will be applied to.
         */
        public void setRoomId(String roomId) {
            if (roomId != null) {
                // For example "AbC" becomes roomId "abc" and channelIds {"abc"}.
                this.roomId = roomId.toLowerCase();
                channelIds = new String[]{this.roomId};
            } else {
                this.roomId = null;
                channelIds = null;
            }
        }

        /**
         * Get the roomId for the patch.
         *
         * @return roomId The roomId.
         */
        public String getRoomId() {
            return roomId;
        }

        /**
         * Set the channelIds for the patch.
         *
         * @param channelIds The array of groupIds/roomId for this patch.
         */
        public void setChannelIds(String[] channelIds) {
            // The array is stored as given, not copied, and its entries are not lowercased:
            // {"AbC","x"} gives roomId "AbC".
            this.channelIds = channelIds;

            if (this.channelIds != null && this.channelIds.length > 0) {
                roomId = this.channelIds[0];
            } else {
                roomId = null;
            }
        }

        /**
         * Get the channelIds for the patch.
         *
         * @return channelIds The array of groupId/roomId for this patch.
         */
        public String[] getChannelIds() {
            // This never returns null; an unset value yields an empty array.
            return channelIds != null ? channelIds : new String[0];
        }

        /**
         * null means isApplicable runs its checks; TRUE or FALSE replaces them.
         */
        public void setForced(Boolean forced) {
            this.forced = forced;
        }

        /**
         * Check if the patch should be applied for a roomId.
         * A forced value, when set, overrides the check.
         *
         * @param roomId String room to store data from server
         * @param roomSequenceNumber Sequence number of the post
         * @param lastSynced Lastly synced number
         * @return receive the update or not
         */
        protected boolean isApplicable(final String roomId, final long roomSequenceNumber, final long lastSynced) {
            if (forced == null) {
                // Unforced, the task applies to an empty or default room, a non-positive sequence,
                // or one already synced. Seq 5 with lastSynced 7 gives true; seq 9 with lastSynced
                // 7 gives false.
                return (TextUtils.isEmpty(roomId) || roomId.equals(ElvavoCCC.getDefaultRoomId()) || roomSequenceNumber <= 0 || roomSequenceNumber <= lastSynced);
            } else {
                return forced.booleanValue();
            }
        }

        /**
          * Provide a method to get the real callback method to
          *  receive after patch is executed.
          *
          * @return Real callback
          */
        public UpdateTaskCallback getCallback() {
            return callback;
        }

        /**
         * Provide a method to set up the real callback method to
         *  receive after patch is executed.
         *
         * @param callback The real callback.
         */
        public void setCallback(UpdateTaskCallback callback) {
            this.callback = callback;
        }

        /**
         * The execute method is used to process the "task". You must override
         * it to implement the procedure that the "task" do.
         *
         * @return True if success.
         */
        public boolean execute() {
            // A plain UpdateTask always reports failure to its callback.
            return false;
        }
    }

    /**
     * A generic post task such as:
     * <ul>
     * <li>send post</li>
     * <li>edit post</li>
     * <li>delete post</li>
     * </ul>
     */
    private interface PostTask {

        /**
         * A control procedure to do the real controlled job.
         */
        void execute();
    }

    /**
     * A generic patch used to send post to server side, which has post id and callback in this case
     */
    private static abstract class BasePostTask implements PostTask {

        final String localPostId;
        final ElvavoCCC$PublishMessageResponseCallBack callback;

        BasePostTask(final String localPostId, final ElvavoCCC$PublishMessageResponseCallBack callback) {
            this.localPostId = localPostId;
            this.callback = callback;
        }

        DBChannelPost findPost() {
            DBChannelPost post = null;

            // An empty or null id yields null, so the calling task does nothing.
            if (TextUtils.isEmpty(localPostId)) {
                Log.info(TAG, getLogTag() + ": mLocalPostId is empty!");
            } else {
                ManagedObjectContext moc = new ManagedObjectContext();
                post = ElvavoCCC.findPostByLocalId(moc, localPostId);
                if (post == null) {
                    Log.info(TAG, TAG + ": Channel post " + localPostId + " is not found");
                }
            }

            return post;
        }

        /**
         * Obtain the tag of the task class. This is used for logging purpose.
         *
         * @return the tag of the class instance
         */
        abstract String getLogTag();
    }

    /**
     * A control type patch used to send a local post to server side
     */
    private static class SendPostTask extends BasePostTask {
        private static final String TAG = SendPostTask.class.getSimpleName();

        private SendPostTask(final String localPostId, final ElvavoCCC$PublishMessageResponseCallBack callback) {
            super(localPostId, callback);
        }

        @Override
        public void execute() {
            DBChannelPost post = findPost();

            if (post != null) {
                String serverId = post.getServerId();

                if (!TextUtils.isEmpty(serverId)) {
                    // This is only logged; the post is still published below.
                    Log.info(ChannelPostManager.TAG, TAG + ": Channel post " + localPostId + " is already sent, serverId:" + serverId);
                }

                Log.info(ChannelPostManager.TAG, TAG + ":Channel post " + localPostId + " will arrange to send");
                ElvavoCCC.publishPost(post, callback);
            }
        }

        @Override
        protected String getLogTag() {
            return TAG;
        }
    }

    /**
     * A control type patch used to edit existing post with editing content
     */
    private static class EditPostTask extends BasePostTask {
        private static final String TAG = EditPostTask.class.getSimpleName();

        private final String newContent;

        private EditPostTask(final String localPostId, final String newContent, final ElvavoCCC$PublishMessageResponseCallBack callback) {
            super(localPostId, callback);

            this.newContent = newContent;
        }

        @Override
        public void execute() {
            DBChannelPost post = findPost();

            // The edit is published only for an existing post that is not normal text or has
            // non-empty new content; otherwise the callback gets newContent back.
            if (post != null && (post.getContentType() != IM800Message.MessageContentType.normal || !TextUtils.isEmpty(newContent))) {
                ElvavoCCC.publishPost(post, new ElvavoCCC$HandleEditMessageResponseCallBack(post, newContent, callback));
            } else if (callback != null) {
                // No post found, or a normal post with empty content: report back without editing
                callback.onResponse(newContent);
            }
        }

        @Override
        protected String getLogTag() {
            return TAG;
        }
    }

    /**
     * A control type patch used to delete posts of a room
     */
    private static class DeletePostTask implements PostTask {
        private static final String TAG = DeletePostTask.class.getSimpleName();

        private final List<String> localIds;
        private final ElvavoCCC$DeletePostResponseCallBack callback;
        private final String roomId;

        private DeletePostTask(final String roomId, final List<String> localIds, final ElvavoCCC$DeletePostResponseCallBack callback) {
            // The caller's list is copied, so later changes to it do not affect the task. A null
            // list throws NullPointerException here, on the enqueuing thread.
            this.localIds = new CopyOnWriteArrayList<>(localIds);
            this.callback = callback;
            this.roomId = roomId;
        }

        @Override
        public void execute() {
            if (!localIds.isEmpty()) {
                ElvavoCCC.deletePosts(roomId, localIds, callback);
            } else {
                Log.info(ChannelPostManager.TAG, TAG + ": mLocalIds is empty!");
            }
        }
    }

    /**
     * This is a worker to process send post tasks in the queue if any.
     */
    private class PostTaskWorker implements Runnable {

        @Override
        public void run() {
            while (true) {
                PostTask mainEventTask = null;

                // The worker thread stays alive for up to five idle minutes before exiting.
                try {
                    // Pull the task from the front of the queue, waiting up to five minutes for one.
                    mainEventTask = sendQueue.pollFirst(5, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    // An interrupt leaves the task null, so the loop below ends and clears
                    // sendFuture unless tasks remain.
                    Log.warn(TAG, e.toString(), e);
                }

                // If still got nothing, break the loop.
                if (mainEventTask == null) {
                    // no more, clean up the Future instance (mark the worker as stopped)
                    synchronized (sendQueue) {
                        if (sendQueue.isEmpty()) {
                            sendFuture = null;
                            break;
                        }
                    }
                    continue;
                }

                // An exception from execute is logged and the worker moves on to the next task.
                try {
                    mainEventTask.execute();
                } catch (Exception e) {
                    Log.warn(TAG, e.toString(), e);
                }
            }
        }
    }

    /**
     * This is a worker to process channel post update tasks in the queue if any.
     */
    private class UpdateTaskWorker implements Runnable {

        @Override
        public void run() {
            while (true) {
                UpdateTask updateTask = null;
                try {
                    // Pull the task from the front of the queue, waiting up to five minutes for one.
                    updateTask = updateQueue.pollFirst(5, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    // An interrupt leaves the task null, so the loop ends and clears updateFuture
                    // unless tasks remain.
                    Log.warn(TAG, e.toString(), e);
                }

                // If still got nothing, break the loop.
                if (updateTask == null) {
                    // no more, clean up the Future instance (mark the worker as stopped)
                    synchronized (updateQueue) {
                        if (updateQueue.isEmpty()) {
                            updateFuture = null;
                            break;
                        }
                    }
                    continue;
                }

                // Holding result value of each task, which will be sent to callback function whether exception.
                boolean taskResult = false;

                try {
                    // If there is no channel id, don't do the update.
                    String[] channelIds = updateTask.getChannelIds();

                    // getChannelIds never returns null. A task with no channel ids is skipped, and
                    // its callback gets false.
                    if (channelIds != null && channelIds.length > 0) {
                        long startTime = System.currentTimeMillis();
                        String channelInfo = Arrays.toString(channelIds);
                        // The patch name logged here is always "UpdateTask", as set in the
                        // UpdateTask constructor.
                        Log.info(TAG, "Update Channel Post (Start), channelId:" + channelInfo + ",patchName:" + updateTask.getName());
                        taskResult = updateTask.execute();

                        long timeSpent = System.currentTimeMillis() - startTime;
                        Log.info(TAG, "Update Channel Post (End), channelId:" + channelInfo + ", result:" + taskResult + ", timeSpent:" + timeSpent);
                    }
                } catch (Exception e) {
                    taskResult = false;
                    Log.error("Cannot handle response. Error : " + e);
                } finally {
                    // The callback runs in finally, so it fires once per task, with false on
                    // exception or skip.
                    UpdateTaskCallback callback = updateTask.getCallback();
                    if (callback != null) {
                        try {
                            // A callback exception is caught so it cannot stop the worker loop.
                            callback.onTaskComplete(taskResult, updateTask);
                        } catch (Exception e) {
                            Log.warn(TAG, e.toString(), e);
                        }
                    }
                }
            }
        }
    }
}
