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

/**
 * Singleton that runs channel post work on two queues, one for update tasks and one for server
 * requests, and passes post changes to listeners chosen by channel.
 */
public class ChannelPostManager {

    static final String TAG = ChannelPostManager.class.getSimpleName();

    private static volatile ChannelPostManager instance = null;

    /**
     * Update tasks run one at a time, in arrival order, on a single runner submitted to
     * ElvavoServiceExecutor. updateFuture is that runner, or null once it has drained the queue.
     */
    final LinkedBlockingDeque<ChannelPostManager$UpdateTask> updateQueue = new LinkedBlockingDeque<>();
    Future<?> updateFuture = null;
    private final Runnable updateRunnable = new ChannelPostManager$UpdateTaskRunner(this);

    /**
     * Server requests use their own queue and runner, so a long update does not hold up a publish,
     * edit or delete.
     */
    final LinkedBlockingDeque<ChannelPostManager$ChannelPostRequestTask> requestQueue = new LinkedBlockingDeque<>();
    Future<?> requestFuture = null;
    private final Runnable requestRunnable = new ChannelPostManager$RequestTask(this);

    /**
     * Set while a scan of pending posts is in flight; the scan clears it when it ends.
     */
    AtomicBoolean isUpdating = new AtomicBoolean(false);

    private Set<ChannelPostManager$Listener> listeners = new HashSet<>();
    private Set<ChannelPostManager$PushListener> pushListeners = new HashSet<>();

    private final Object listenerLock = new Object();
    private final Object pushListenerLock = new Object();

    /**
     * Registered in the constructor, so every saved change to a ChannelPost row reaches the
     * listeners.
     */
    ChannelPostManager$ChannelPostDbListener dbListener = new ChannelPostManager$ChannelPostDbListener(this);

    static {
        // The singleton is created eagerly when the class is loaded
        if (instance == null) {
            getInstance();
        }
    }

    /**
     * Lets the notifyPostsReceived runnable reach the private findListeners.
     */
    static List findChannelListeners(ChannelPostManager manager, String channelId) {
        return manager.findListeners(channelId);
    }

    /**
     * Lets the database listener's runnable reach the private notifyListeners.
     */
    static void notifyPostListeners(ChannelPostManager manager, DBChannelPost post) {
        manager.notifyListeners(post);
    }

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
        // Without a current user there are no posts to settle, so nothing is scheduled.
        if (TextUtils.isEmpty(ElvavoDatabase$User.currentUser.getString())) {
            return;
        }

        if (isUpdating.compareAndSet(false, true)) {

            // The scan runs on an executor thread and resets isUpdating when it ends, even after
            // an error.
            ElvavoServiceExecutor.submit(new ChannelPostManager$SettlePendingPostsRunnable(this));
        }

    }

    /**
     * Null patches and patches without a room id are dropped. An equal patch already waiting is
     * not queued twice.
     */
    public void enqueueUpdate(ChannelPostManager$UpdateTask patch){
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
            // A runner is started only when none is alive; a live runner picks the new patch up
            // from the queue.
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
     * Every push listener gets the same list and type; there is no per-channel filter.
     */
    public void notifyPushListeners(String channelServerId, List<ChannelPostData> channelPostData, ElvavoPushNotificationType notificationType) {
        List<ChannelPostManager$PushListener> snapshot;
        synchronized (pushListenerLock) {
            snapshot = new ArrayList<>(pushListeners);
        }
        for(ChannelPostManager$PushListener listener : snapshot){
            listener.onPushReceived(channelServerId, channelPostData, notificationType);
        }
    }

    public void publishPost(String postLocalId, ElvavoCCC$PublishMessageResponseCallBack callBack) {
        enqueueRequest(new ChannelPostManager$PublishPostRequestTask(postLocalId, callBack));
    }

    /**
     * A resend is a publish with no callback, so the caller is not told the outcome.
     */
    public void resendPost(String postLocalId) {
        enqueueRequest(new ChannelPostManager$PublishPostRequestTask(postLocalId, null));
    }

    public void editPost(String postLocalId, String text, ElvavoCCC$PublishMessageResponseCallBack callBack) {
        enqueueRequest(new ChannelPostManager$EditPostRequestTask(postLocalId, text, callBack));
    }

    public void deletePosts(String channelId, List<String> postLocalIds, ElvavoCCC$DeletePostResponseCallBack callBack) {
        enqueueRequest(new ChannelPostManager$DeletePostRequestTask(channelId, postLocalIds, callBack));
    }

    /**
     * The request takes a list of channels, so the single channel is wrapped in a one-element
     * list.
     */
    public void retrieveParticularPost(final String postId, final String channelId, PostRequestCallback<RetrieveParticularChannelPostTask> callback) {
        RetrieveParticularChannelPostTask task = new RetrieveParticularChannelPostTask();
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
        RetrieveChannelPostUpdatesTask task = new RetrieveChannelPostUpdatesTask(previous);
        task.setPostId(postId);
        task.setChannelIds(Collections.singletonList(id));
        task.setSinceTime(timeStamp);
        task.setLimit(limit);
        task.setCallback(callback);
        enqueueRequest(task);
    }

    /**
     * Null requests and ones already waiting are ignored. A queued request runs after all earlier
     * ones.
     */
    public void enqueueRequest(ChannelPostManager$ChannelPostRequestTask request) {
        if (request == null || requestQueue.contains(request)) return;

        requestQueue.offerLast(request);

        synchronized (requestQueue) {
            if (requestFuture == null || requestFuture.isDone()) {
                requestFuture = ElvavoServiceExecutor.submit(requestRunnable);
            }
        }
    }

    /**
     * Only listeners whose matchesChannel accepts the post's channel are told.
     */
    private void notifyListeners(DBChannelPost post) {
        if (post != null) {
            List<ChannelPostManager$Listener> candidates = findListeners(post.getChannelId());

            if (candidates.size() > 0) {
                for (ChannelPostManager$Listener candidate : candidates) {
                    candidate.onPostChanged(post);
                }
            }
        }
    }

    /**
     * Null or empty lists are dropped; otherwise listeners are told on an executor thread, not the
     * caller's.
     */
    public void notifyPostsReceived(final String channelId, final boolean remote, final List<DBChannelPost> posts) {
        if (posts != null && posts.size() > 0) {
            ElvavoServiceExecutor.submit(new ChannelPostManager$NotifyPostsReceivedRunnable(this, channelId, posts, remote));
        }
    }

    /**
     * Listeners are kept in a set, so adding one twice still notifies it once.
     */
    public void addListener(ChannelPostManager$Listener listener) {
        synchronized (listenerLock) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ChannelPostManager$Listener listener) {
        if (listener != null) {
            synchronized (listenerLock) {
                listeners.remove(listener);
            }
        }
    }

    public void addPushListener(ChannelPostManager$PushListener listener) {
        synchronized (pushListenerLock) {
            if (listener != null && !pushListeners.contains(listener)) {
                pushListeners.add(listener);
            }
        }
    }

    public void removePushListener(ChannelPostManager$PushListener listener) {
        synchronized (pushListenerLock) {
            if (listener != null) {
                pushListeners.remove(listener);
            }
        }
    }

    /**
     * Matching listeners are copied under the lock, so callbacks run outside it and may add or
     * remove listeners without a concurrent modification.
     */
    private List<ChannelPostManager$Listener> findListeners(String channelId) {
        List<ChannelPostManager$Listener> candidates = new ArrayList<>();



        synchronized (listenerLock) {
            for (ChannelPostManager$Listener listener : listeners) {
                if (listener.matchesChannel(channelId)) {
                    candidates.add(listener);
                }
            }
        }

        return candidates;
    }
}
