/*
 * Queues channel post work and tells listeners about post changes. Send, edit and delete requests,
 * and the retrieve and track requests, go onto one deque and run one by one on a single background
 * runner. UpdateTask objects use a second deque with its own runner. Database changes to the
 * channel post table reach each registered Listener through ElvavoServiceExecutor, filtered by
 * that listener's matchesChannel check. resendUnsentPosts settles posts left in a pending status,
 * and isUpdating lets only one such pass run at a time. Each runner exits after a five minute wait
 * finds its queue empty, and the next enqueue call submits a new one.
 */
package com.elvavo.chat;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.chat.ccc.PostRequestCallback;
import com.elvavo.chat.ccc.RetrieveChannelPostTask;
import com.elvavo.chat.ccc.RetrieveChannelPostUpdatesTask;
import com.elvavo.chat.ccc.RetrieveChannelPostViewsTask;
import com.elvavo.chat.ccc.RetrieveParticularChannelPostTask;
import com.elvavo.chat.ccc.RetrieveRecentChannelPostTask;
import com.elvavo.chat.ccc.TrackChannelPostViewsTask;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.notification.ElvavoPushNotificationType;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import com.elvavo.database.ManagedObject;
import java.util.concurrent.CopyOnWriteArrayList;
import com.m800.sdk.IM800Message;
import com.elvavo.database.DBChannelPostMediaItem;
import java.util.concurrent.TimeUnit;
import android.database.Cursor;
import com.elvavo.database.ElvavoCursorFactory;
import java.util.Arrays;

public class ChannelPostManager {

    static final String TAG = ChannelPostManager.class.getSimpleName();

    /**
     * The shared manager. The static block below fills it when the class loads, so getInstance
     * normally returns it without constructing anything.
     */
    private static volatile ChannelPostManager instance = null;

    /**
     * Update tasks run one at a time, in arrival order, on a single runner submitted to
     * ElvavoServiceExecutor. updateFuture is that runner, or null once it has drained the queue.
     */
    final LinkedBlockingDeque<UpdateTask> updateQueue = new LinkedBlockingDeque<>();
    Future<?> updateFuture = null;
    /**
     * One runner object is reused for every submission, so each new submission drains the same
     * updateQueue.
     */
    private final Runnable updateRunnable = new UpdateTaskRunner(this);

    /**
     * Holds requests from the publish, edit, delete, retrieve and track methods, run in arrival
     * order by requestRunnable. requestFuture is the live runner, or null once that runner has
     * exited while idle.
     */
    final LinkedBlockingDeque<ChannelPostRequestTask> requestQueue = new LinkedBlockingDeque<>();
    Future<?> requestFuture = null;
    private final Runnable requestRunnable = new RequestTask(this);

    /**
     * resendUnsentPosts sets this and SettlePendingPostsRunnable clears it, so a call made while a
     * settle pass is running does nothing.
     */
    AtomicBoolean isUpdating = new AtomicBoolean(false);

    /**
     * Guarded by listenerLock. Channel-filtered listeners for database changes and for received
     * posts.
     */
    private Set<Listener> listeners = new HashSet<>();
    /**
     * Guarded by pushListenerLock. Unfiltered listeners for pushed posts.
     */
    private Set<PushListener> pushListeners = new HashSet<>();

    private final Object listenerLock = new Object();
    private final Object pushListenerLock = new Object();

    /**
     * Registered for the ChannelPost table in the constructor. It forwards each changed
     * DBChannelPost to notifyListeners.
     */
    ChannelPostDbListener dbListener = new ChannelPostDbListener(this);

    static {
        // The singleton is created eagerly when the class is loaded
        if (instance == null) {
            getInstance();
        }
    }

    /**
     * Returns the shared manager and creates it if the field is still null.
     */
    public static ChannelPostManager getInstance() {
        if (instance == null) {
          instance = new ChannelPostManager();
        }
        return instance;
    }

    private ChannelPostManager() {
        // Listen for changes of channel posts in the database
        ManagedObjectContext.addListener(ElvavoTable.ChannelPost, dbListener);
    }

    /**
     * Marks channel posts left in a pending state as failed or as received by the server.
     */
    public void resendUnsentPosts() {
        // Without a current user (an empty or null value) nothing is settled, and isUpdating stays
        // unchanged.
        if (TextUtils.isEmpty(ElvavoDatabase$User.currentUser.getString())) {
            return;
        }

        // compareAndSet lets only one caller start a pass. Later calls are ignored until
        // SettlePendingPostsRunnable sets the flag back to false at its end.
        if (isUpdating.compareAndSet(false, true)) {

            ElvavoServiceExecutor.submit(new SettlePendingPostsRunnable(this));
        }

    }

    /**
     * Drops a null task, a task whose roomId is empty, and a task already waiting in the queue.
     * contains compares with equals, which for the shown UpdateTask means the same instance. A
     * task that the runner has already taken off the queue can be queued again.
     */
    public void enqueueUpdate(UpdateTask patch){
        if(patch == null){
            return;
        }
        String roomId = patch.getRoomId();
        if(TextUtils.isEmpty(roomId)){
            Log.debug(TAG, "This roomId of patch is null, apply patch failure.");
            return;
        }

        if(!updateQueue.contains(patch)){
            updateQueue.offerLast(patch);
            // The check-and-submit holds the same lock that UpdateTaskRunner holds when it checks
            // for an empty queue and exits. So a task offered just as the runner gives up is
            // either seen by that runner, or finds updateFuture null and starts a new runner.
            synchronized (updateQueue) {
                if(updateFuture == null || updateFuture.isDone()){
                    updateFuture = ElvavoServiceExecutor.submit(updateRunnable);
                }
            }
        } else{
            Log.debug(TAG, "This patch is already added into the update queue.");
        }
    }

    /**
     * Copies the set under the lock and calls the listeners outside it, so a listener can add or
     * remove push listeners from inside its callback. The calls run on the caller's thread.
     */
    public void notifyPushListeners(String channelServerId, List<ChannelPostData> channelPostData, ElvavoPushNotificationType notificationType) {
        List<PushListener> snapshot;
        synchronized (pushListenerLock) {
            snapshot = new ArrayList<>(pushListeners);
        }
        for(PushListener listener : snapshot){
            listener.onPushReceived(channelServerId, channelPostData, notificationType);
        }
    }

    public void publishPost(String postLocalId, ElvavoCCC$PublishMessageResponseCallBack callBack) {
        // The callback is handed on to ElvavoCCC.publishChannelPost. It is not called when the
        // local post cannot be found.
        enqueueRequest(new PublishPostRequestTask(postLocalId, callBack));
    }

    public void resendPost(String postLocalId) {
        // Same as publishPost but without a callback, so nothing reports the outcome.
        enqueueRequest(new PublishPostRequestTask(postLocalId, null));
    }

    public void editPost(String postLocalId, String text, ElvavoCCC$PublishMessageResponseCallBack callBack) {
        // The new text is checked and applied when the request runs, not when it is queued.
        enqueueRequest(new EditPostRequestTask(postLocalId, text, callBack));
    }

    public void deletePosts(String channelId, List<String> postLocalIds, ElvavoCCC$DeletePostResponseCallBack callBack) {
        // DeletePostRequestTask copies the id list, so later changes the caller makes to
        // postLocalIds do not affect the queued request.
        enqueueRequest(new DeletePostRequestTask(channelId, postLocalIds, callBack));
    }

    public void retrieveParticularPost(final String postId, final String channelId, PostRequestCallback<RetrieveParticularChannelPostTask> callback) {
        RetrieveParticularChannelPostTask task = new RetrieveParticularChannelPostTask();
        // The single channel id is wrapped in a one-element list, because the task takes a list of
        // channel ids.
        task.setChannelIds(Collections.singletonList(channelId));
        task.setPostId(postId);
        task.setCallback(callback);
        enqueueRequest(task);
    }

    public void retrieveRecentPosts(final String postId, final int limit, PostRequestCallback<RetrieveRecentChannelPostTask> callback) {
        RetrieveRecentChannelPostTask task = new RetrieveRecentChannelPostTask();
        task.setPostId(postId);
        task.setLimit(limit);
        task.setCallback(callback);
        enqueueRequest(task);
    }

    public void retrieveChannelPosts(final String postId, String id, final int limit, final boolean previous, PostRequestCallback<RetrieveChannelPostTask> callback) {
        // previous goes to the task constructor. The id, channel, limit and callback are set
        // before the task is queued.
        RetrieveChannelPostTask task = new RetrieveChannelPostTask(previous);
        task.setPostId(postId);
        task.setChannelId(id);
        task.setLimit(limit);
        task.setPostId(postId);
        task.setCallback(callback);
        enqueueRequest(task);
    }

    public void trackPostViews(final String postId, List<String> ids, PostRequestCallback<TrackChannelPostViewsTask> callback) {
        TrackChannelPostViewsTask task = new TrackChannelPostViewsTask();
        task.setPostId(postId);
        task.setChannelIds(ids);
        task.setCallback(callback);
        enqueueRequest(task);
    }

    public void retrieveChannelPostViews(final String postId, List<String> ids, PostRequestCallback<RetrieveChannelPostViewsTask> callback) {
        RetrieveChannelPostViewsTask task = new RetrieveChannelPostViewsTask();
        task.setPostId(postId);
        task.setChannelIds(ids);
        task.setCallback(callback);
        enqueueRequest(task);
    }

    public void retrieveChannelPostUpdates(final String postId, String id, final long timeStamp, final int limit, final boolean previous, PostRequestCallback<RetrieveChannelPostUpdatesTask> callback) {
        // timeStamp becomes the task's since time, and the single channel id is wrapped in a
        // one-element list.
        RetrieveChannelPostUpdatesTask task = new RetrieveChannelPostUpdatesTask(previous);
        task.setPostId(postId);
        task.setChannelIds(Collections.singletonList(id));
        task.setSinceTime(timeStamp);
        task.setLimit(limit);
        task.setCallback(callback);
        enqueueRequest(task);
    }

    /**
     * Null requests and requests already waiting in the queue (by equals) are dropped. Otherwise
     * the request goes to the tail, and the same lock handoff as in enqueueUpdate makes sure a
     * runner is alive to take it.
     */
    public void enqueueRequest(ChannelPostRequestTask request) {
        if (request == null || requestQueue.contains(request)) return;

        requestQueue.offerLast(request);

        synchronized (requestQueue) {
            if (requestFuture == null || requestFuture.isDone()) {
                requestFuture = ElvavoServiceExecutor.submit(requestRunnable);
            }
        }
    }

    /**
     * Runs on an executor thread by way of NotifyPostChangedRunnable. Only listeners whose
     * matchesChannel accepts the post's channel id are called, and a null post reaches no one.
     */
    private void notifyListeners(DBChannelPost post) {
        if (post != null) {
            List<Listener> candidates = findListeners(post.getChannelId());

            if (candidates.size() > 0) {
                for (Listener candidate : candidates) {
                    candidate.onPostChanged(post);
                }
            }
        }
    }

    /**
     * Delivery happens on an executor thread, not the caller's. A null or empty list sends
     * nothing.
     */
    public void notifyPostsReceived(final String channelId, final boolean remote, final List<DBChannelPost> posts) {
        if (posts != null && posts.size() > 0) {
            ElvavoServiceExecutor.submit(new NotifyPostsReceivedRunnable(this, channelId, posts, remote));
        }
    }

    public void addListener(Listener listener) {
        // A null listener, or one already in the set, leaves the set unchanged.
        synchronized (listenerLock) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(Listener listener) {
        if (listener != null) {
            synchronized (listenerLock) {
                listeners.remove(listener);
            }
        }
    }

    public void addPushListener(PushListener listener) {
        synchronized (pushListenerLock) {
            if (listener != null && !pushListeners.contains(listener)) {
                pushListeners.add(listener);
            }
        }
    }

    public void removePushListener(PushListener listener) {
        synchronized (pushListenerLock) {
            if (listener != null) {
                pushListeners.remove(listener);
            }
        }
    }

    /**
     * Builds a new list of matching listeners while holding listenerLock. Callers call the
     * listeners after the lock is released, so a callback may register or unregister listeners
     * without deadlocking.
     */
    private List<Listener> findListeners(String channelId) {
        List<Listener> candidates = new ArrayList<>();



        synchronized (listenerLock) {
            for (Listener listener : listeners) {
                if (listener.matchesChannel(channelId)) {
                    candidates.add(listener);
                }
            }
        }

        return candidates;
    }

    /**
     * Takes change events for the ChannelPost table and submits each post to the executor, so
     * listener callbacks do not run on the thread that reported the change.
     */
    static class ChannelPostDbListener implements ManagedObjectContext.ManagedObjectListener {

            final ChannelPostManager manager;

            ChannelPostDbListener(ChannelPostManager manager) {
                this.manager = manager;
            }

            @Override
            public void onChanged(ManagedObject managedObject) {
                // Other managed object types are ignored.
                if(managedObject instanceof DBChannelPost){
                    final DBChannelPost post = (DBChannelPost)managedObject;
                    ElvavoServiceExecutor.submit(new ChannelPostDbListener.NotifyPostChangedRunnable(this, post));
                }
            }

        static class NotifyPostChangedRunnable implements Runnable {

            final ChannelPostDbListener owner;
            final DBChannelPost post;

            NotifyPostChangedRunnable(ChannelPostDbListener owner, DBChannelPost post) {
                this.owner = owner;
                this.post = post;
            }

            @Override
            public void run() {
                owner.manager.notifyListeners(post);
            }
        }
    }

    /**
     * One unit of work for the request runner. RequestTask logs a RuntimeException thrown from
     * execute and moves on to the next request.
     */
    public interface ChannelPostRequestTask {
            void execute();
        }

    static class DeletePostRequestTask implements ChannelPostRequestTask {

            private static final String TAG = ChannelPostManager.TAG + "$b";

            private final List<String> localIds;
            private final ElvavoCCC$DeletePostResponseCallBack callback;
            private final String roomId;

            DeletePostRequestTask(String roomId, List<String> localIds, ElvavoCCC$DeletePostResponseCallBack callBack) {
                this.localIds = new CopyOnWriteArrayList<>(localIds);
                this.callback = callBack;
                this.roomId = roomId;
            }

            @Override
            public void execute() {
                // An empty id list sends no delete and never calls the callback.
                if (localIds.isEmpty()) {
                    Log.debug(ChannelPostManager.TAG, TAG + ": mLocalIds is empty!");
                    return;
                }

                ElvavoCCC.deleteChannelPosts(roomId, localIds, callback);
            }
        }

    /**
         * Edits a local channel post, or reports back at once when there is nothing to edit.
         */

        static class EditPostRequestTask extends LocalPostRequestTask {

            private static final String TAG = ChannelPostManager.TAG + "$c";

            private final String text;

            EditPostRequestTask(String localPostId, String text, ElvavoCCC$PublishMessageResponseCallBack callback) {
                super(localPostId, callback);
                this.text = text;
            }

            @Override
            public void execute() {
                ChannelPostData data = buildPostData();

                // The edit is not sent when the post is missing, or when a post with normal
                // content type would get empty text. In both cases the callback gets onPublished
                // with the requested text right away.
                if (data == null || (data.post.getContentType() == IM800Message.MessageContentType.normal && TextUtils.isEmpty(text))) {
                    if (callback != null) {
                        callback.onPublished(text);
                    }

                    return;
                }

                // The response handler gets the post, the new text and the caller's callback, so
                // it can apply the edit and report back.
                ElvavoCCC.editChannelPost(data.post, new ElvavoCCC$HandleEditMessageResponseCallBack(data.post, text, callback));
            }

            @Override
            protected String getLogTag() {
                return TAG;
            }
        }

    /**
     * Listener callbacks run on executor threads. matchesChannel decides which channel's posts
     * reach the listener.
     */
    public interface Listener {
            boolean matchesChannel(String channelId);

            void onPostsReceived(List<DBChannelPost> posts, boolean remote, String channelId);

            void onPostChanged(DBChannelPost post);
    }

    static abstract class LocalPostRequestTask implements ChannelPostRequestTask {
            final String localPostId;
            final ElvavoCCC$PublishMessageResponseCallBack callback;

            LocalPostRequestTask(String localPostId, ElvavoCCC$PublishMessageResponseCallBack callback) {
                this.localPostId = localPostId;
                this.callback = callback;
            }

            /**
             * Loads the post and its media item by local id through a new ManagedObjectContext.
             * Returns null when the id is empty or no post is found. The media item result is kept
             * as returned.
             */
            ChannelPostData buildPostData() {
                if (TextUtils.isEmpty(localPostId)) {
                    Log.debug(ChannelPostManager.TAG, getLogTag() + ": mLocalPostId is empty!");
                    return null;
                }

                ManagedObjectContext context = new ManagedObjectContext();
                DBChannelPost post = ElvavoCCC.getChannelPostByLocalId(context, localPostId);
                DBChannelPostMediaItem mediaItem = ElvavoCCC.getChannelPostMediaItem(context, localPostId);

                if (post == null) {
                    Log.debug(ChannelPostManager.TAG, ChannelPostManager.TAG + ": Channel post " + localPostId + " is not found");
                    return null;
                } else {
                    return new ChannelPostData(post, mediaItem);
                }
            }

            abstract String getLogTag();
        }

    static class NotifyPostsReceivedRunnable implements Runnable {

        final ChannelPostManager manager;
        final String channelId;
        /**
         * A raw List, so the posts reach Listener.onPostsReceived without an element type check.
         */
        final List posts;
        final boolean isRemote;

        NotifyPostsReceivedRunnable(ChannelPostManager manager, String channelId, List posts, boolean isRemote) {
            this.manager = manager;
            this.channelId = channelId;
            this.posts = posts;
            this.isRemote = isRemote;
        }

        @Override
        public void run() {
            // The listener set is read when this runs on the executor, not when
            // notifyPostsReceived is called.
            List<Listener> candidates = manager.findListeners(channelId);
            if (candidates.size() > 0) {
                for (Listener candidate : candidates) {
                    candidate.onPostsReceived(posts, isRemote, channelId);
                }
            }
        }
    }

    /**
         * Sends a local channel post to the server.
         */
        static class PublishPostRequestTask extends LocalPostRequestTask {

            private static final String TAG = ChannelPostManager.TAG + "$f";

            PublishPostRequestTask(String localPostId, ElvavoCCC$PublishMessageResponseCallBack callback) {
                super(localPostId, callback);
            }

            @Override
            public void execute() {
                // A missing post ends the task with only a log line, and the callback is never
                // called.
                ChannelPostData data = buildPostData();

                if (data == null) {
                    return;
                }

                String serverId = data.post.getServerId();
                if (!TextUtils.isEmpty(serverId)) {
                    Log.debug(ChannelPostManager.TAG, TAG + ": Channel post " + localPostId + " is already sent, serverId:" + serverId);
                }

                Log.debug(ChannelPostManager.TAG, TAG + ":Channel post " + localPostId + " will arrange to send");

                ElvavoCCC.publishChannelPost(new ChannelPostData(data.post, data.mediaItem), callback);
            }

            @Override
            protected String getLogTag() {
                return TAG;
            }
        }

    /**
     * Called on whatever thread calls notifyPushListeners. There is no channel filtering, so each
     * push listener sees every push.
     */
    public interface PushListener {
            void onPushReceived(String channelServerId, List<ChannelPostData> posts, ElvavoPushNotificationType notificationType);
    }

    /**
     * Drains requestQueue one request at a time and waits up to five minutes for each next one. It
     * exits only when a wait ends empty-handed and the queue is still empty under its lock. It
     * then clears requestFuture so that the next enqueueRequest submits a new runner.
     */
    public static class RequestTask implements Runnable {

        final ChannelPostManager manager;

        public RequestTask(ChannelPostManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            while (true) {
                ChannelPostRequestTask next = null;

                try {
                    // An interrupt leaves next null, which ends the runner like a timeout, unless
                    // requests remain.
                    next = manager.requestQueue.pollFirst(5l, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    Log.error(ChannelPostManager.TAG, e.toString(), e);
                }

                if (next == null) {
                    // No request left, so end the loop
                    synchronized (manager.requestQueue) {
                        if (manager.requestQueue.isEmpty()) {
                            manager.requestFuture = null;
                            return;
                        }
                    }
                    // A request arrived between the empty wait and taking the lock, so the loop
                    // goes on rather than exiting.
                    continue;
                }

                // Only RuntimeExceptions are caught here, so one failing request is logged and the
                // loop carries on with the next.
                try {
                    next.execute();
                } catch (RuntimeException e) {
                    Log.error(ChannelPostManager.TAG, e.toString(), e);
                }
            }

        }

    }

    static class SettlePendingPostsRunnable implements Runnable {

        final ChannelPostManager manager;

        SettlePendingPostsRunnable(ChannelPostManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            // Selects posts whose status is neither delivery-failed nor delivered and whose
            // serverId is an empty string or NULL.
            String selectSql = "SELECT * FROM " + ElvavoTable.ChannelPost.getTableName()
                    + " WHERE (status <> ? "
                    + " AND status <> ?) "
                    + "AND (serverId = ? "
                    + "OR serverId IS NULL)";

            // The arguments fill the placeholders in order: the two excluded statuses as enum
            // names, then the empty string compared with serverId.
            String[] selectionArgs = new String[]{IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED.name()
                    , IM800Message.MessageStatus.OUTGOING_DELIVERED.name(),
                    ""};

            Cursor cursor = null;
            try {
                cursor = ElvavoCursorFactory.rawQuery(selectSql, selectionArgs);
                if (cursor != null && !cursor.isClosed()) {
                    List<DBChannelPost> posts = DBChannelPost.listFromCursor(ElvavoTable.ChannelPost, cursor);
                    int size = posts.size();
                    if (size > 0) {
                        // One context collects every changed post, so all of them are written in a
                        // single save.
                        ManagedObjectContext context = new ManagedObjectContext();
                        for (DBChannelPost post : posts) {
                            if (TextUtils.isEmpty(post.getServerId())) {
                                Log.debug(ChannelPostManager.TAG, "Dead Send Channel Post Request found id:" + post.getChannelId());
                                post.setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED);
                            } else {
                                post.setStatus(IM800Message.MessageStatus.OUTGOING_SERVER_RECEIVED);
                            }
                            context.attach(post);
                        }
                        context.save();
                    }
                }

            } catch (Exception e) {
                Log.error(ChannelPostManager.TAG, e.toString(), e);
            }

            // Closing happens after the try block, so the cursor is still closed when reading or
            // saving throws.
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.error(ChannelPostManager.TAG, e.toString(), e);
                }
            }

            // Clearing the flag last lets the next resendUnsentPosts start a new pass. It is
            // reached even after a failed query or save, because those exceptions are caught
            // above.
            manager.isUpdating.set(false);
        }
    }

    /**
     * The base unit for the update queue. performUpdate returns false here, so a plain UpdateTask
     * always reports false to its callback.
     */
    public static class UpdateTask {
            private String name = UpdateTask.class.getSimpleName();
            private String roomId = null;
            private String[] roomIds = null;
            private UpdateTaskCallback callback = null;
            private Boolean overrideResult = null;

            public String getName() {
                return name;
            }

            /**
             * Stores the id in lower case and makes it the only element of roomIds. For example,
             * "Room@X" gives roomId "room@x" and roomIds ["room@x"]. null clears both fields.
             */
            public void setRoomId(String roomId) {
                if (roomId != null) {
                    this.roomId = roomId.toLowerCase();

                    this.roomIds = new String[]{this.roomId};
                } else {
                    this.roomId = null;
                    this.roomIds = null;
                }

            }

            public String getRoomId() {
                return roomId;
            }

            /**
             * Keeps the array as given, without lower-casing it, and takes its first element as
             * roomId. A null or empty array clears roomId, which makes enqueueUpdate reject the
             * task.
             */
            public void setRoomIds(String[] roomIds) {
                this.roomIds = roomIds;

                if (this.roomIds != null && this.roomIds.length > 0) {
                    this.roomId = this.roomIds[0];
                } else {
                    this.roomId = null;
                }

            }

            public String[] getRoomIds() {
                // Never returns null. An empty array makes UpdateTaskRunner skip performUpdate.
                return roomIds != null ? roomIds : new String[0];
            }

            public void setOverrideResult(Boolean overrideResult) {
                this.overrideResult = overrideResult;
            }

            /**
             * Implementations should override this if a more precise check is needed
             */
            protected boolean shouldUpdate(String id, long updateTimestamp, long lastUpdateTimestamp) {
                // With no override, returns true when the id is empty, equals the pending channel
                // id, the update timestamp is zero or less, or the update is not newer than the
                // last one. For example, 100 against a last timestamp of 100 gives true. A
                // non-null override replaces the whole check.
                return overrideResult == null ?
                        TextUtils.isEmpty(id) || (id.equals(ElvavoCCC.getPendingChannelId())) || updateTimestamp <= 0 || updateTimestamp <= lastUpdateTimestamp
                        : overrideResult;
            }

            public UpdateTaskCallback getCallback() {
                return callback;
            }

            public void setCallback(UpdateTaskCallback callback) {
                this.callback = callback;
            }

            public boolean performUpdate() {
                return false;
            }
        }

    public interface UpdateTaskCallback {
            void onUpdateFinished(boolean result, UpdateTask task);
        }

    /**
     * The same idle-exit loop as RequestTask, with two differences: it catches every Exception
     * from performUpdate, and it reports each dequeued task to that task's callback.
     */
    static class UpdateTaskRunner implements Runnable {

            final ChannelPostManager manager;

            UpdateTaskRunner(ChannelPostManager manager) {
                this.manager = manager;
            }

            @Override
            public void run() {

                while (true) {
                    UpdateTask next = null;

                    try {
                        // An interrupt leaves next null and ends the runner as if idle, unless
                        // updates remain.
                        next = manager.updateQueue.pollFirst(5l, TimeUnit.MINUTES);
                    } catch (InterruptedException e) {
                        Log.error(ChannelPostManager.TAG, e.toString(), e);
                    }

                    if (next == null) {
                        // No update left, so end the loop
                        synchronized (manager.updateQueue) {
                            if (manager.updateQueue.isEmpty()) {
                                manager.updateFuture = null;
                                return;
                            }
                        }
                        continue;
                    }

                    boolean succeeded = false;
                    try {
                        String[] roomIds = next.getRoomIds();
                        // A task without room ids is not performed, but its callback still gets
                        // false.
                        if(roomIds!=null && roomIds.length>0) {
                            String roomIdStr = Arrays.toString(roomIds);
                            long startTime = System.currentTimeMillis();
                            Log.debug(ChannelPostManager.TAG, "Update Channel Post (Start), channelId:" + roomIdStr + ",patchName:" + next.getName());
                            succeeded = next.performUpdate();
                            Log.debug(ChannelPostManager.TAG, "Update Channel Post (End), channelId:"+roomIdStr
                                    + ", result:"+succeeded + ", timeSpent:"+(System.currentTimeMillis() - startTime));
                        }
                    } catch (final Exception ex) {
                        Log.error("Cannot handle response. Error : " + ex);
                        succeeded = false;
                    } finally {
                        // The finally block reports the result for every task taken from the
                        // queue, including tasks that threw. An exception thrown by the callback
                        // is logged, so it cannot stop the runner.
                        UpdateTaskCallback callback = next.getCallback();
                        if(callback!=null) {
                            try{
                                callback.onUpdateFinished(succeeded, next);
                            } catch(Exception e){
                                Log.error(ChannelPostManager.TAG, e.toString(), e);
                            }
                        }
                    }
                }
            }

        }
}
