/*
 * Serves one channel's posts as pages for a list screen, combining local database reads with
 * server requests and turning every result into an IndexedMap keyed by PostId. Pages, pushed posts
 * and post changes all converge on notifyCacheUpdated, which turns each map into an ADD/REMOVE
 * diff and hands it to the cache callbacks on the main thread, while the load callbacks hear when
 * loads start and finish. The constructor registers with the app's connect listeners and with the
 * post manager's push and change listeners, and release() must be called to remove them. start()
 * runs the initial load around an unread or requested post, after which paging through loadPage
 * and applyPostVisibility is enabled. Which directions may still load is tracked in three pairs of
 * flags (server history, DB, refresh) plus the edge posts topPost and bottomPost, and view counts
 * are requested for each delivered page.
 */
package com.elvavo.elvavo.ui.channel.postload;

import android.support.annotation.Keep;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ccc.PostRequestCallback;
import com.elvavo.chat.ccc.RetrieveChannelPostTask;
import com.elvavo.chat.ccc.RetrieveChannelPostUpdatesTask;
import com.elvavo.chat.ccc.RetrieveChannelPostViewsTask;
import com.elvavo.chat.ccc.RetrieveRecentChannelPostTask;
import com.elvavo.chat.ccc.TrackChannelPostViewsTask;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.impl.ApplicationDaemon;
import com.elvavo.database.ChannelPostActionType;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostView;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelPostAdapter;
import com.elvavo.elvavo.ui.channel.postload.pagination.PagingOperationProvider;
import com.elvavo.elvavo.utils.indexmap.IndexedMap;
import com.elvavo.elvavo.utils.indexmap.Indexer;
import com.elvavo.notification.ElvavoPushNotificationType;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import com.elvavo.elvavo.main.ApplicationClass$IElvavoConnectListener;

/**
 * provide data source
 */
public class PostProvider
        implements ChannelPostManager.PushListener, ApplicationClass$IElvavoConnectListener, PagingOperationProvider
{
    @Keep
    private static final int BUFFER_PAGE_COUNT = 3;
    /**
     * Receivers of the ADD/REMOVE diff lists. Access is synchronized on this list itself in
     * addCacheCallback and in the main-thread delivery inside notifyCacheUpdated, and
     * addCacheCallback refuses null and duplicates.
     */
    private final ArrayList<PostCacheUpdateCallback> cacheCallbacks = new ArrayList<>();
    /**
     * The channel this provider serves. Push events and received posts for any other channel are
     * dropped by comparing against it.
     */
    String channelId;
    /**
     * Newest-to-oldest edges of what the remote refresh has covered: applyPostVisibility uses
     * topPost as the limit going backward and bottomPost going forward. Both are set by
     * updateEdgePosts and by the applyPostVisibility listener, and both are cleared to null on
     * reconnect, so the next refresh starts from the visible item.
     */
    PostData topPost;
    PostData bottomPost;
    /**
     * Set only once, in prepareInitialView, from the first unread post (with index 1); later
     * start() calls keep the first value.
     */
    private PostData recentPost;
    /**
     * The anchor chosen by prepareInitialView, either the unread post or the post named by postId.
     */
    private PostData viewPost;
    /**
     * Seeded from the chat room's unread count in prepareInitialView and lowered by each REMOVE
     * that notifyCacheUpdated counts, never below zero.
     */
    private int totalCount = 0;
    private boolean recentOnly;
    /**
     * Optional post to open at; when non-null it replaces the unread post as the initial anchor.
     */
    private PostId postId;
    /**
     * Becomes true when the initial load's callback runs and is never reset; isPagingEnabled
     * returns it.
     */
    private boolean initialized;
    /**
     * Completion flags for the two halves of the initial load around an anchor, so the half that
     * finishes second is the one that fires onInitialized.
     */
    private AtomicBoolean backwardLoaded = new AtomicBoolean();
    private AtomicBoolean forwardLoaded = new AtomicBoolean();
    /**
     * Receives view counts keyed by local id. The listener is read when each response arrives, so
     * a listener set later still receives answers to earlier requests.
     */
    AtomicReference<NumberOfViewsListener> numberOfViewsListener = new AtomicReference<>();
    /**
     * Written from the calling thread, from executor tasks and from request callbacks;
     * loadAroundVisible and applyPostVisibility skip work while it is UPDATING.
     */
    State state = State.IDLE;

    /**
     * Cleared by applyPostVisibility when a refresh beyond the edge post returns nothing, which
     * stops further refreshes in that direction; onServiceConnected sets both back to true.
     */
    private boolean cacheHasMoreBackward = true;
    private boolean cacheHasMoreForward = true;
    /**
     * Whether the server may hold more posts in each direction. fetchPostPage sets both from its
     * results, and loadLocalPosts can only clear the backward one. canLoadPage ORs each with its
     * DB flag.
     */
    boolean hasMoreBackward = true;
    boolean hasMoreForward = true;

    /**
     * Whether the last DB page query in that direction returned its extra row, i.e. more rows
     * exist beyond the page.
     */
    private boolean dbHasMoreBackward = true;
    private boolean dbHasMoreForward = true;
    /**
     * Weak references, so registering does not keep a callback alive. Each add wraps the callback
     * in a new reference, so registering the same callback twice makes it notified twice. The
     * copy-on-write set lets the main-thread loops iterate while removeLoadCallback removes
     * entries.
     */
    final CopyOnWriteArraySet<WeakReference<PostLoadCallback>> loadCallbacks = new CopyOnWriteArraySet<>();
    /**
     * Single PostLoadCallback that fans each event out to loadCallbacks on the main thread; the
     * provider and the image helper report through it.
     */
    final PostLoadCallbackDelegate loadCallbackDelegate = new PostLoadCallbackDelegate(this);

    private void clearPendingState()
    {
        // Intentionally empty.
    }

    /**
     * Receives post changes and post batches from the post manager for the current channel.
     */
    private ChannelPostManager.Listener pushListener = new ChannelPostManager.Listener()
    {
        @Override
        public boolean matchesChannel(String channel)
        {
            // False while channelId is null or empty, so no channel matches before one is set.
            return !TextUtils.isEmpty(channelId)
                    && channelId.equals(channel);
        }

        @Override
        public void onPostChanged(final DBChannelPost post)
        {
            // Only a status change, a local removal that left the post removed, or a
            // lastActionTime change is reported; changes to any other field are ignored.
            boolean handled = post.hasChange("status") || (post.hasChange("removedLocally") && post.isRemovedLocally()) || post.hasChange("lastActionTime");
            if (handled)
            {
                // The post is reloaded as its view row by local id and sent as a one-post
                // METADATA_UPDATE, so listeners get the view's fields rather than the raw post.
                ManagedObjectContext context = new ManagedObjectContext();
                DBChannelPostView view = ElvavoCCC.getChannelPostViewByLocalId(context, post.getLocalId());
                notifyCacheUpdated(PostLoadCallback.LoadingType.METADATA_UPDATE, false, 1, toPostMapFromViews(Collections.singletonList(view)));
            }
        }

        @Override
        public void onPostsReceived(final List<DBChannelPost> posts, boolean isCached, String channel)
        {
            // Batches for another channel, or arriving while channelId is null, are ignored.
            if (channelId == null
                    || !channelId.equals(channel)) {
                return;
            }

            final ManagedObjectContext context = new ManagedObjectContext();
            // Collections2.transform is a lazy view, so apply runs when the ArrayList copy below
            // is built, once per post and with the context captured here. Each post is marked
            // DELETE before it is wrapped with its media item, so notifyCacheUpdated reports every
            // post of the batch as REMOVE and lowers totalCount by the batch size.
            Collection<ChannelPostData> transform = Collections2.transform(posts, new Function<DBChannelPost, ChannelPostData>()
            {
                @Override
                public ChannelPostData apply(DBChannelPost post)
                {
                    post.setLastAction(ChannelPostActionType.DELETE);
                    return new ChannelPostData(post, ElvavoCCC.getChannelPostMediaItem(context, post.getLocalId()));
                }
            });
            notifyCacheUpdated(PostLoadCallback.LoadingType.METADATA_UPDATE, false, posts.size(), PostProvider.toPostMap(new ArrayList<>(transform)));
        }
    };

    /**
     * The helper caches post media; posts whose media gets cached are reported back through the
     * load callback delegate.
     */
    final PostImageCacheHelper imageCacheHelper = new PostImageCacheHelper(PostProvider.this);

    /**
     * Registers with three app-wide listener sources, which keep this provider reachable until
     * release() removes it. The state stays IDLE until start().
     */
    public PostProvider(final String channelId, PostId postId)
    {
        // The helper holds only a weak reference, but the delegate is a final field of this
        // provider, so it stays reachable as long as the provider does.
        imageCacheHelper.setCallback(new WeakReference<PostLoadCallback>(loadCallbackDelegate));
        this.channelId = channelId;
        this.postId = postId;
        this.state = State.IDLE;

        ApplicationClass.getInstance().addConnectListener(this);

        ChannelPostManager.getInstance().addPushListener(this);
        ChannelPostManager.getInstance().addListener(pushListener);
    }

    /**
     * Replaces any previous listener; only one listener is held.
     */
    public void setViewsListener(NumberOfViewsListener listener)
    {
        numberOfViewsListener.set(listener);
    }

    @Override
    public void onServiceCreated()
    {
        Log.debug("onServiceCreated");
    }

    /**
     * After a (re)connect the forward server and DB flags, both refresh flags and both edge posts
     * are reset, so paging may try the server again. hasMoreBackward and dbHasMoreBackward keep
     * their values.
     */
    @Override
    public void onServiceConnected(IElvavoConnect service)
    {
        Log.debug("onServiceConnected");
        hasMoreForward = true;
        dbHasMoreForward = true;
        cacheHasMoreForward = true;
        cacheHasMoreBackward = true;
        bottomPost = null;
        topPost = null;
    }

    @Override
    public void onServiceDisconnected()
    {
        Log.debug("onServiceDisconnected");
    }

    /**
     * Pushed posts for this channel get view counts requested and are reported as a PUSH diff
     * whose page size is the number of pushed posts.
     */
    @Override
    public void onPushReceived(String channelId, List<ChannelPostData> newPosts, ElvavoPushNotificationType notificationType)
    {
        if (!TextUtils.equals(this.channelId, channelId)) {
            return;
        }

        final IndexedMap<PostId, PostData> newPostData = toPostMap(newPosts);

        queueViewCounts(newPostData);

        notifyCacheUpdated(PostLoadCallback.LoadingType.PUSH, false, newPosts.size(), newPostData);
    }

    /**
     * Builds the map and notifies on the service executor; the reported page size is 1 whatever
     * the list length.
     */
    public void addPushedPosts(final List<ChannelPostData> data)
    {
        ElvavoServiceExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                notifyCacheUpdated(PostLoadCallback.LoadingType.PUSH, false, 1, toPostMap(data));
            }
        });
    }

    /**
     * Looks the local ids up in the DB and keeps the server ids of posts that exist and have one,
     * so the result can be shorter than the input. Order follows what the DB lookup returns.
     */
    private List<String> toServerIds(List<String> localIds)
    {
        return Lists.newArrayList(Iterables.transform(
                Iterables.filter(
                        ElvavoCCC.getChannelPostsByLocalIds(
                                new ManagedObjectContext(),
                                localIds),
                        new Predicate<DBChannelPost>()
                        {
                            @Override
                            public boolean apply(DBChannelPost input)
                            {
                                return input != null && input.getServerId() != null;
                            }
                        }),
                new Function<DBChannelPost, String>()
                {
                    @Override
                    public String apply(DBChannelPost input)
                    {
                        return input.getServerId();
                    }
                }));
    }

    /**
     * Reports views of the given local ids to the server, then hands the returned counts, keyed by
     * local id, to the views listener. Only positive counts are included: two posts with 3 and 0
     * views give a map with one entry of 3.
     */
    public void trackViews(List<String> channelIds)
    {
        ChannelPostManager.getInstance().trackPostViews(channelId, toServerIds(channelIds), new PostRequestCallback<TrackChannelPostViewsTask>()
        {
            @Override
            public void onSuccess(TrackChannelPostViewsTask task)
            {
                Log.debug("Post VIew Tracked : " + task.getChannelIds());
                HashMap<String, Integer> viewsMap = new HashMap<>();
                List<String> postIds = task.getChannelIds();
                // Posts of the response keyed by the ids listed in getChannelIds, which the loop
                // uses to look each one up.
                HashMap<String, DBChannelPost> allPosts = task.getPostsById();
                for (String postId : postIds)
                {
                    DBChannelPost post = allPosts.get(postId);
                    int numViews = post.getNumberOfViews();
                    if (numViews > 0)
                    {
                        viewsMap.put(post.getLocalId(), numViews);
                    }
                }
                numberOfViewsListener.get().onViewsCounted(viewsMap);
                Log.debug("Post VIew Tracked : " + task.getChannelIds());
            }

            @Override
            public void onFailure(TrackChannelPostViewsTask task, ElvavoError error)
            {
                Log.debug("Post VIew Tracking error : " + task.getChannelIds() + " error " + task.getError());
            }
        });
    }

    /**
     * Converts local ids to server ids, loads those posts keyed by server id, and asks the server
     * for views of that key set. Posts missing from the DB drop out before the request. The answer
     * is keyed by local id again and, as in trackViews, holds only counts above zero.
     */
    final void fetchViewCounts(List<String> allKeys)
    {
        HashMap<String, DBChannelPost> allPosts = ElvavoCCC.getChannelPostMapByServerId(
                new ManagedObjectContext(),
                toServerIds(allKeys));

        ChannelPostManager.getInstance().retrieveChannelPostViews(
                channelId,
                new ArrayList<>(allPosts.keySet()),
                new PostRequestCallback<RetrieveChannelPostViewsTask>()
                {
                    @Override
                    public void onSuccess(RetrieveChannelPostViewsTask task)
                    {
                        Log.debug("Post VIew Tracked : " + task.getChannelIds());
                        HashMap<String, Integer> viewsMap = new HashMap<>();
                        for (DBChannelPost post : task.getPostsById().values())
                        {
                            int numViews = post.getNumberOfViews();
                            if (post != null && numViews > 0)
                            {
                                viewsMap.put(post.getLocalId(), numViews);
                            }
                        }
                        numberOfViewsListener.get().onViewsCounted(viewsMap);
                    }

                    @Override
                    public void onFailure(RetrieveChannelPostViewsTask task, ElvavoError error)
                    {
                        Log.debug("Post VIew Tracking error : " + task.getChannelIds() + " error " + task.getError());
                    }
                });
    }

    /**
     * Re-fetches updates for the visible range. The adapter is asked for the post nearest to the
     * first and last visible positions, and the page size is their distance: positions 4 to 10
     * give 6. Nothing happens unless both posts are found, no update is running and the service is
     * connected.
     */
    public void loadAroundVisible(RecyclerView recyclerView)
    {
        final ChannelPostAdapter adapter = (ChannelPostAdapter) recyclerView.getAdapter();
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

        final PostData firstVisibleItem = adapter.findPostNear(firstVisiblePosition, true, true);
        final PostData lastVisibleItem = adapter.findPostNear(lastVisiblePosition, false, true);

        final int pageSize = lastVisiblePosition - firstVisiblePosition;

        if (firstVisibleItem != null
                && lastVisibleItem != null
                && state != State.UPDATING && isConnected())
        {
            // Set before the task is queued, so a second call made before the load ends returns
            // early.
            state = State.UPDATING;
            ElvavoServiceExecutor.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    // Anchored at the first visible post with the last visible post's time as
                    // justBefore. The result is reported as REMOTE_PAGE_FORWARD while passing the
                    // backward flag through, the reported edges are moved to the page's ends, and
                    // the state goes back to READY.
                    loadPageAround(firstVisibleItem,
                            lastVisibleItem.getTimestamp(),
                            true,
                            pageSize,
                            new IndexedMap<PostId, PostData>(),
                            new PagePrepearingListener()
                            {
                                @Override
                                public void onPagePrepared(boolean backward, int pageSize,
                                                                         IndexedMap<PostId, PostData> posts)
                                {
                                    updateEdgePosts(posts);
                                    notifyCacheUpdated(PostLoadCallback.LoadingType.REMOTE_PAGE_FORWARD, backward, pageSize, posts);

                                    state = State.READY;

                                }
                            });
                }
            });

        }
    }

    /**
     * Takes the first and last cells of the page as the new top and bottom posts; a null or empty
     * map, or a null cell, leaves the old edge in place.
     */
    private void updateEdgePosts(IndexedMap<PostId, PostData> posts) {
        if (posts == null || posts.isEmpty()) {
            return;
        }

        PostData topPost = posts.getCellAt(0);
        PostData bottomPost = posts.getCellAt(posts.size() - 1);

        if (topPost != null) {
            this.topPost = topPost;
        }

        if (bottomPost != null) {
            this.bottomPost = bottomPost;
        }
    }

    /**
     * The load runs on the service executor, but the state becomes READY as soon as it is queued,
     * not when it ends. The callback is invoked later on the main thread.
     */
    public void start(boolean recentOnly, final InitCallback callback)
    {
        clearPendingState();

        if (this.recentOnly != recentOnly)
        {
            this.recentOnly = recentOnly;
        }

        ElvavoServiceExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                loadInitialPosts(callback);
            }
        });

        state = State.READY;
    }

    /**
     * After this, cache and load notifications reach no one, because both callback lists are
     * empty; the callback passed to start() is held separately and can still be invoked.
     */
    public void release()
    {
        loadCallbacks.clear();
        cacheCallbacks.clear();

        ApplicationClass.getInstance().removeConnectListener(this);
        ChannelPostManager.getInstance().removePushListener(this);
        ChannelPostManager.getInstance().removeListener(pushListener);
    }

    /**
     * Makes the same helper call as onThumbnailClick: it asks for the post's media to be loaded.
     */
    public void evictImage(String posId) {
        imageCacheHelper.loadPostImage(posId);
    }

    /**
     * A post whose thumbnail could not be shown asks for its media; the post is reported again
     * once the media is cached.
     */
    public void onThumbnailClick(String postKey) {
        imageCacheHelper.loadPostImage(postKey);
    }

    /**
     * The wrapper marks the provider initialized, queues view counts and posts the caller's
     * callback to the main thread. With an anchor, 15 posts before and 15 after it load at the
     * same time into pendingMap, each half sending its own cache update. Without one, the 15 most
     * recent posts load from the server, falling back to the DB on failure, and onInitialized gets
     * a null anchor id.
     */
    private void loadInitialPosts(final InitCallback callback)
    {
        InitCallback loadCallback = new InitCallback()
        {
            @Override
            public void onInitialized(final boolean success, final String anchorId, final IndexedMap<PostId, PostData> posts)
            {
                initialized = true;

                queueViewCounts(posts);

                ElvavoServiceExecutor.postToMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.warn("onInitialized main thread access");
                        callback.onInitialized(success, anchorId, posts);
                    }
                });
            }
        };

        final DBChannelPostView unreadPost = prepareInitialView();

        if (unreadPost != null)
        {
            // The anchor is a PostData built from the view row, with index 0.
            final PostData anchor = new PostData(0, new ChannelPostData(unreadPost));

            // Shared by both halves; whichever half completes second passes the combined posts to
            // onInitialized.
            final IndexedMap<PostId, PostData> pendingMap = new IndexedMap<>();

            loadPage(anchor, true, 15, new PagePrepearingListener()
            {
                @Override
                public void onPagePrepared(boolean backward, int pageSize, IndexedMap<PostId, PostData> posts)
                {
                    notifyCacheUpdated(PostLoadCallback.LoadingType.REMOTE_PAGE_BACKWARD, backward, pageSize, posts);
                    // Each half sets its own flag before checking the other's, so the later half
                    // sees both flags set.
                    backwardLoaded.set(true);
                    pendingMap.putAll(posts);
                    if (forwardLoaded.get())
                    {
                        loadCallback.onInitialized(true, unreadPost.getLocalId(), pendingMap);
                    }
                }
            });
            loadPage(anchor, false, 15, new PagePrepearingListener()
            {
                @Override
                public void onPagePrepared(boolean backward, int pageSize, IndexedMap<PostId, PostData> posts)
                {
                    notifyCacheUpdated(PostLoadCallback.LoadingType.REMOTE_PAGE_FORWARD, backward, pageSize, posts);
                    forwardLoaded.set(true);
                    pendingMap.putAll(posts);
                    if (backwardLoaded.get())
                    {
                        loadCallback.onInitialized(true, unreadPost.getLocalId(), pendingMap);
                    }
                }
            });
        }
        else
        {
            loadPage(null, true, 15, new PagePrepearingListener()
            {
                @Override
                public void onPagePrepared(final boolean backward, final int pageSize, final IndexedMap<PostId, PostData> posts)
                {
                    // Both calls below post to the main thread in turn, so cache callbacks get the
                    // REMOTE_PAGE_RECENT diff before the caller's onInitialized runs.
                    ElvavoServiceExecutor.postToMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Log.warn("scan recent update main thread access");
                            notifyCacheUpdated(PostLoadCallback.LoadingType.REMOTE_PAGE_RECENT, backward, pageSize, posts);
                            loadCallback.onInitialized(true, null, posts);
                        }
                    });
                }
            });
        }
    }

    /**
     * Posts whose action type is DELETE become REMOVE and all others ADD, in the map's value
     * order. The diff and totalCount are computed on the calling thread, and only delivery runs on
     * the main thread. Example: 5 posts with 2 DELETE and totalCount 1 give 3 ADD, 2 REMOVE and
     * totalCount max(0, -1) = 0.
     */
    private void notifyCacheUpdated(final PostLoadCallback.LoadingType type, final boolean backward, final int pageSize, final IndexedMap<PostId, PostData> posts)
    {
        List<Pair<PostChangeActionType, PostData>> diffList = new ArrayList<>();
        int removeCount = 0;
        for (PostData data : posts.values())
        {
            PostChangeActionType changeType = ChannelPostActionType.DELETE.equals(data.getActionType()) ?
                    PostChangeActionType.REMOVE : PostChangeActionType.ADD;
            if (changeType == PostChangeActionType.REMOVE)
            {
                removeCount++;
            }
            diffList.add(new Pair<>(changeType, data));
        }
        if (removeCount > 0)
        {
            totalCount = Math.max(0, totalCount - removeCount);
        }
        ElvavoServiceExecutor.postToMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (cacheCallbacks)
                {
                    for (PostCacheUpdateCallback cacheCallback : cacheCallbacks)
                    {
                        Log.warn("update main thread access");
                        cacheCallback.onCacheUpdated(type, backward, pageSize, diffList);
                    }
                }
            }
        });
    }

    /**
     * Picks the initial anchor. The unread post counts only on the first call, while recentPost is
     * still null; later it is discarded. A non-null postId then overrides either result. Example:
     * first start with unread post U and no postId returns U, sets recentPost and takes totalCount
     * from the room's unread count; a second start returns null, so the recent page loads instead.
     */
    private DBChannelPostView prepareInitialView()
    {
        DBChannelPostView unreadPost = null;
        ManagedObjectContext context = new ManagedObjectContext();
        if (channelId != null)
        {
            unreadPost = ElvavoCCC.getUnreadChannelPostView(
                    context,
                    channelId,
                    false);
        }
        // recentPost and totalCount are taken only when both are possible; the chat room lookup
        // can be absent, leaving totalCount as it was.
        if (recentPost == null && unreadPost != null)
        {
            recentPost = new PostData(1, new ChannelPostData(unreadPost));
            DBChannelChatRoom chatRoom = ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), channelId);
            if (chatRoom != null)
            {
                totalCount = chatRoom.getUnreadCount();
            }
        }
        else
        {
            // Clearing the result here is what makes later starts without a postId fall back to
            // the recent page.
            unreadPost = null;
        }

        if (postId != null)
        {
            unreadPost = ElvavoCCC.getChannelPostViewByLocalId(
                    new ManagedObjectContext(),
                    postId.getId());
        }

        // viewPost follows the final choice, so a requested post wins over the unread one.
        if (unreadPost != null)
        {
            viewPost = new PostData(0, new ChannelPostData(unreadPost));
        }
        return unreadPost;
    }

    /**
     * Passes backward as false, so the recent DB page updates dbHasMoreForward.
     */
    private IndexedMap<PostId, PostData> loadLocalRecentPage(int pageSize)
    {
        return loadLocalPosts(null, false, pageSize, false);
    }

    /**
     * Reads up to pageSize + 1 view rows, the recent ones when there is no anchor and otherwise
     * those next to the anchor in the given direction. The extra row only shows whether more
     * exist. Loading is announced before the read and its end after it, with hasData true for a
     * non-empty page. The map is returned on the calling thread.
     */
    public IndexedMap<PostId, PostData> loadLocalPosts(PostId anchor, boolean backward, int pageSize, boolean strict)
    {
        Log.warn("anchor : " + anchor + (backward ? " back" : " forward"));
        IndexedMap<PostId, PostData> localMap;
        PostLoadCallback.LoadingType loadingType;
        List<DBChannelPostView> viewList;

        // The state covers only this synchronous read; it is READY again before the method
        // returns.
        state = State.LOADING_DB;
        if (anchor == null)
        {
            loadingType = PostLoadCallback.LoadingType.LOCAL_PAGE_RECENT;
            loadCallbackDelegate.notifyLoading(loadingType);
            viewList = ElvavoCCC.getChannelPostViews(
                    new ManagedObjectContext(),
                    channelId,
                    false,
                    pageSize + 1);

        }
        else
        {
            loadingType = backward ? PostLoadCallback.LoadingType.LOCAL_PAGE_BACKWARD : PostLoadCallback.LoadingType.LOCAL_PAGE_FORWARD;
            loadCallbackDelegate.notifyLoading(loadingType);
            viewList = ElvavoCCC.getChannelPostViewsAround(
                    anchor.getId(),
                    channelId,
                    backward,
                    pageSize + 1,
                    strict);
        }

        // Going forward, a row is kept only if its previous server id is the last kept server id;
        // going backward, only if its server id is the last kept row's previous server id. The
        // first row, and any row without a server id, is always kept. Example forward: A, B (prev
        // A), D (prev C) keep A and B and skip D. At most pageSize rows are examined, so skips
        // shorten the page.
        String lastId = null;

        List<DBChannelPostView> finalList = new ArrayList<>();
        for (int i = 0; i < Math.min(viewList.size(), pageSize); i++)
        {
            DBChannelPostView view = viewList.get(i);
            if (lastId == null
                    || view.getServerId() == null
                    || (!backward && lastId.equals(view.getPreviousServerId()))
                    || (backward && lastId.equals(view.getServerId())))
            {
                finalList.add(view);
                lastId = backward ? view.getPreviousServerId() : view.getServerId();
            }
        }

        // Each kept view becomes a PostData with index 0 in an IndexedMap keyed by its PostId.
        localMap = toPostMapFromViews(finalList);

        if (!viewList.isEmpty())
        {
            // Example with pageSize 15: 16 rows mean more exist, 9 rows mean the DB is exhausted.
            // An empty read leaves both flags unchanged.
            boolean dbHasMore = viewList.size() == pageSize + 1;

            if (backward)
            {
                dbHasMoreBackward = dbHasMore;
            }
            else
            {
                dbHasMoreForward = dbHasMore;
            }
        }

        // A top post with a server id but no previous server id is the channel's first post, the
        // start of the backward history. Here hasMoreBackward is only ever cleared, never set back.
        if (!localMap.isEmpty()) {
            PostData topPost = localMap.getCellAt(0);
            if (backward && topPost != null) {
                if (topPost.getSenderName() != null && topPost.getPreviousServerId() == null) {
                    hasMoreBackward = false;
                }
            }
        }

        // Media caching is queued on the executor and does not delay the return.
        preloadImages(new ArrayList<>(localMap.values()));

        state = State.READY;

        loadCallbackDelegate.onLoadFinished(!localMap.isEmpty(), loadingType);

        return localMap;
    }

    /**
     * Fetches posts changed since sinceTime next to the anchor. An empty local id, a post not in
     * the DB, or a post without a server id gets onFailure(null, null), so callbacks must accept
     * a null task and error. The state stays
     * UPDATING until the server answers.
     */
    public void fetchPostUpdates(PostId anchor, long sinceTime, boolean backward, int pageSize, final PostRequestCallback<RetrieveChannelPostUpdatesTask> callback)
    {
        Log.warn("anchor : " + anchor + (backward ? " back" : " forward"));
        // The anchor must be non-null; only its local id is read here and resolved to a server id
        // below.
        String anchorLocalId = anchor.getId();
        if (!TextUtils.isEmpty(anchorLocalId))
        {
            DBChannelPost dbPost = ElvavoCCC.getChannelPostByLocalId(new ManagedObjectContext(), anchorLocalId);
            if (dbPost == null)
            {
                if (callback != null)
                {
                    callback.onFailure(null, null);
                }
                Log.error("Trying to retrieve posts from non existed item");
                return;
            }
            String anchorId = dbPost.getServerId();
            if (anchorId == null)
            {
                if (callback != null)
                {
                    callback.onFailure(null, null);
                }
                Log.error("Cannot fetch updates from the post without serverId");
                return;
            }

            // Set only once both lookups succeed, so the early failures leave the state as it was.
            state = State.UPDATING;

            ChannelPostManager.getInstance().retrieveChannelPostUpdates(
                    channelId,
                    anchorId,
                    sinceTime,
                    pageSize,
                    backward,
                    new PostRequestCallback<RetrieveChannelPostUpdatesTask>()
                    {
                        @Override
                        public void onSuccess(RetrieveChannelPostUpdatesTask task)
                        {
                            // The state goes back to READY before the caller's callback runs, so
                            // the callback sees READY.
                            state = State.READY;
                            if (callback != null)
                            {
                                callback.onSuccess(task);
                            }
                        }

                        @Override
                        public void onFailure(RetrieveChannelPostUpdatesTask task, ElvavoError error)
                        {
                            state = State.READY;
                            if (callback != null)
                            {
                                callback.onFailure(task, error);
                            }
                        }
                    });
        }
        else if (callback != null)
        {
            callback.onFailure(null, null);
        }
    }

    /**
     * The anchor rules of fetchPostUpdates apply, except that an empty local id or a post not in
     * the DB runs no callback. The state is FETCHING for the request's
     * lifetime, and loading is announced to the load callbacks before the request starts.
     */
    public void fetchPostPage(PostId anchor, final boolean backward, int pageSize, final PostRequestCallback<RetrieveChannelPostTask> callback)
    {
        Log.warn("anchor : " + anchor + (backward ? " back" : " forward"));
        String anchorLocalId = anchor.getId();
        if (!TextUtils.isEmpty(anchorLocalId))
        {
            DBChannelPost dbPost = ElvavoCCC.getChannelPostByLocalId(
                    new ManagedObjectContext(),
                    anchorLocalId);
            if (dbPost == null)
            {
                Log.error("Trying to retrieve posts from non existed item");
                return;
            }
            final String anchorId = dbPost.getServerId();
            if (anchorId == null)
            {
                if (callback != null)
                {
                    callback.onFailure(null, null);
                }
                Log.error("Cannot fetch from the post without serverId");
                return;
            }

            // This loading type is used both for the start announcement and for the finish report,
            // in success and failure alike.
            final PostLoadCallback.LoadingType loadingType = backward ? PostLoadCallback.LoadingType.REMOTE_PAGE_BACKWARD : PostLoadCallback.LoadingType.REMOTE_PAGE_FORWARD;

            state = State.FETCHING;

            // Posted to the main thread before the request is sent, so listeners see the start
            // before any finish for this request.
            loadCallbackDelegate.notifyLoading(loadingType);

            ChannelPostManager.getInstance().retrieveChannelPosts(
                    channelId,
                    anchorId,
                    pageSize,
                    backward,
                    new PostRequestCallback<RetrieveChannelPostTask>()
                    {
                        @Override
                        public void onSuccess(RetrieveChannelPostTask task)
                        {
                            state = State.READY;

                            // The results become a map only for the flag updates, image preloading
                            // and emptiness report below; the caller's callback receives the raw
                            // task.
                            ArrayList<ChannelPostData> results = task.getResults();

                            IndexedMap<PostId, PostData> postMap = toPostMap(results);

                            // Backward: an empty result ends the history. Otherwise the flag
                            // changes only when the top post has a server id (getSenderName), and
                            // more remain while it links to a previous post. Forward: any non-empty
                            // result means more may follow.
                            if (backward) {
                                if (!results.isEmpty()) {
                                    PostData topPost = postMap.getCellAt(0);
                                    if (topPost != null) {
                                        if (topPost.getSenderName() != null) {
                                            hasMoreBackward = topPost.getPreviousServerId() != null;
                                        }
                                    }
                                }
                                else {
                                    hasMoreBackward = false;
                                }
                            }
                            else {
                                hasMoreForward = !results.isEmpty();
                            }

                            final Set<PostId> keySet = postMap.keySet();
                            preloadImages(new ArrayList<>(postMap.values()));

                            List<PostId> postList = new ArrayList<>();
                            postList.addAll(keySet);

                            // The caller's callback runs here on the callback thread, while
                            // onLoadFinished is posted to the main thread afterward.
                            if (callback != null)
                            {
                                callback.onSuccess(task);
                            }

                            loadCallbackDelegate.onLoadFinished(!postList.isEmpty(), loadingType);
                        }

                        @Override
                        public void onFailure(RetrieveChannelPostTask task, ElvavoError error)
                        {
                            // A failure is reported to load callbacks as finished without data,
                            // before the caller's callback runs.
                            state = State.READY;
                            loadCallbackDelegate.onLoadFinished(false, loadingType);
                            if (callback != null)
                            {
                                callback.onFailure(task, error);
                            }
                        }
                    });
        }
    }

    /**
     * Runs on the service executor. Only image and video posts with a resource id and no file URL
     * are handed to the helper for caching; null entries and other content types are skipped.
     */
    private void preloadImages(final ArrayList<PostData> results)
    {
        if (results == null || results.isEmpty()) {
            return;
        }

        ElvavoServiceExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                for (PostData data : results)
                {
                    IM800Message.MessageContentType contentType = data != null ? data.getContentType() : null;
                    if ((contentType == IM800Message.MessageContentType.image ||
                            contentType == IM800Message.MessageContentType.video))
                    {
                        String resourceId = data.getResourceId();
                        if (data.getFileUrl() == null && resourceId != null)
                        {
                            imageCacheHelper.cacheImage(data);
                        }
                    }
                }
            }
        });
    }

    /**
     * The state is FETCHING until the server answers. Unlike fetchPostPage, no loading start is
     * announced; the finish reports data only for a non-null, non-empty result, after the caller's
     * callback has run.
     */
    public void fetchRecentPosts(int pageSize, final PostRequestCallback<RetrieveRecentChannelPostTask> callback)
    {
        Log.warn("pageSize : " + pageSize);
        state = State.FETCHING;
        ChannelPostManager.getInstance().retrieveRecentPosts(
                channelId,
                pageSize,
                new PostRequestCallback<RetrieveRecentChannelPostTask>()
                {
                    @Override
                    public void onSuccess(RetrieveRecentChannelPostTask task)
                    {
                        state = State.READY;
                        ArrayList<ChannelPostData> results = task.getResults();
                        if (callback != null)
                        {
                            callback.onSuccess(task);
                        }

                        loadCallbackDelegate.onLoadFinished(results != null && !results.isEmpty(), PostLoadCallback.LoadingType.REMOTE_PAGE_RECENT);

                    }

                    @Override
                    public void onFailure(RetrieveRecentChannelPostTask task, ElvavoError error)
                    {
                        state = State.READY;
                        if (callback != null)
                        {
                            callback.onFailure(task, error);
                        }

                        loadCallbackDelegate.onLoadFinished(false, PostLoadCallback.LoadingType.REMOTE_PAGE_RECENT);
                    }
                });
    }

    /**
     * The callback is referenced weakly, so the caller must keep its own strong reference for it
     * to keep receiving events.
     */
    public void addLoadCallback(PostLoadCallback loadCallback)
    {
        loadCallbacks.add(new WeakReference<PostLoadCallback>(loadCallback));
    }

    /**
     * Removes every entry pointing at this callback, so a callback added twice is fully removed.
     */
    public void removeLoadCallback(PostLoadCallback loadCallback)
    {
        // References compare by identity, so match on the referenced callback
        for (WeakReference<PostLoadCallback> reference : loadCallbacks)
        {
            if (reference.get() == loadCallback)
            {
                loadCallbacks.remove(reference);
            }
        }
    }

    /**
     * False until the initial load has reported, so paging does not start before the first page
     * exists.
     */
    @Override
    public boolean isPagingEnabled()
    {
        return initialized;
    }

    /**
     * Pages delivered through the paging operations are reported with the remote loading type for
     * their direction, and their view counts are requested.
     */
    @Override
    public void onPageLoaded(boolean backward, int pageSize, IndexedMap<PostId, PostData> posts)
    {
        notifyCacheUpdated(backward ? PostLoadCallback.LoadingType.REMOTE_PAGE_BACKWARD : PostLoadCallback.LoadingType.REMOTE_PAGE_FORWARD, backward, pageSize, posts);
        queueViewCounts(posts);
    }

    /**
     * Refreshes the range beyond the edge post when a post becomes visible. It returns early while
     * the item is still inside the covered range: going backward with topPost at time 1000, an
     * item at 1200 returns and one at 900 continues. It also returns once the refresh flag for
     * that direction is cleared.
     */
    @Override
    public void applyPostVisibility(PostData visibleItem, boolean backward)
    {
        PostData limitPost = backward ? topPost : bottomPost;

        if (visibleItem != null) {
            if (limitPost != null &&
                ((backward && visibleItem.getTimestamp() > limitPost.getTimestamp())
                    || (!backward && visibleItem.getTimestamp() < limitPost.getTimestamp())))
            {
                return;
            }
            if ((backward && !cacheHasMoreBackward) || (!backward && !cacheHasMoreForward)) {
                return;
            }

            // Oldest update time among the 15 posts beyond the edge, or 0 without an edge; the
            // refresh runs only if that is older than the daemon's last sync time, while not
            // UPDATING and while connected.
            long previousItemTime = limitPost == null ? 0 : ElvavoCCC.getMinUpdateTime(channelId, limitPost.getTimestamp(), backward, 15);

            if (state != State.UPDATING && isConnected() && previousItemTime < ApplicationDaemon.getLastSyncTime())
            {
                // With justBefore -1 the full-page branch in loadPageAround is not taken for
                // non-negative timestamps, so the listener gets the update results as they are.
                loadPageAround(
                        limitPost == null ? visibleItem : limitPost,
                        -1,
                        backward,
                        15,
                        new IndexedMap<PostId, PostData>(),
                        new PagePrepearingListener()
                        {
                            @Override
                            public void onPagePrepared(boolean loadedBackward,
                                                                     int pageSize,
                                                                     IndexedMap<PostId, PostData> posts)
                            {
                                // An empty refresh clears that direction's refresh flag until a
                                // reconnect; a non-empty one moves only the edge on the loaded
                                // side.
                                if (posts.isEmpty()) {
                                    if (loadedBackward) {
                                        cacheHasMoreBackward = false;
                                    }
                                    else {
                                        cacheHasMoreForward = false;
                                    }
                                }
                                else {
                                    if (backward) {
                                        PostData topPost = posts.getCellAt(0);
                                        if (topPost != null) {
                                            PostProvider.this.topPost = topPost;
                                        }
                                    }
                                    else {
                                        PostData bottomPost = posts.getCellAt(posts.size() - 1);
                                        if (bottomPost != null) {
                                            PostProvider.this.bottomPost = bottomPost;
                                        }
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * True only while an update or page request is running and backward history may remain; once
     * hasMoreBackward is false it reports false even during a request.
     */
    public boolean isRemoteBusy()
    {
        return hasMoreBackward
                && (state == State.UPDATING || state == State.FETCHING);
    }

    public PostData getRecentPost() {
        return recentPost;
    }

    /**
     * Unread count seeded at the initial load, minus the removals reported since.
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Unlike load callbacks these are held strongly and compared with equals, so a registered
     * callback stays until release().
     */
    public void addCacheCallback(PostCacheUpdateCallback callback)
    {
        synchronized (cacheCallbacks)
        {
            if (callback != null && !cacheCallbacks.contains(callback))
            {
                cacheCallbacks.add(callback);
            }
        }
    }

    /**
     * Main paging entry. Without an anchor the recent page comes from the server and falls back to
     * the DB on failure. With an anchor, the DB page is used when more than pageSize posts are
     * available locally beyond the anchor's time; otherwise the server is asked for a full page.
     * Example with pageSize 15: 20 local posts take the local branch, 15 take the server branch.
     */
    @Override
    public void loadPage(final PostData anchor, final boolean backward, final int pageSize, final PagePrepearingListener pageListener)
    {
        Log.warn("anchor : " + anchor + (backward ? " back" : " forward"));
        if (anchor == null)
        {
            fetchRecentPosts(pageSize, new PostRequestCallback<RetrieveRecentChannelPostTask>()
            {
                @Override
                public void onSuccess(RetrieveRecentChannelPostTask task)
                {
                    IndexedMap<PostId, PostData> postsMap = toPostMap(task.getResults());
                    notifyPageListener(pageListener, backward, pageSize, postsMap);
                }

                @Override
                public void onFailure(RetrieveRecentChannelPostTask task, ElvavoError error)
                {
                    IndexedMap<PostId, PostData> localPosts = loadLocalRecentPage(pageSize);
                    notifyPageListener(pageListener, backward, pageSize, localPosts);
                }
            });
        }
        else
        {
            PostId anchorId = anchor.getPostId();
            long timestamp = anchor.getTimestamp();
            // The adjacent post and the number of local posts found beyond the timestamp in the
            // given direction; null means none.
            Pair<DBChannelPost, Integer> adjacentMiminalPost = ElvavoCCC.findAdjacentPost(channelId, timestamp, backward);
            int availablePosts = adjacentMiminalPost == null ?
                                 0 : adjacentMiminalPost.second;

            boolean minimalPageReached = adjacentMiminalPost != null && adjacentMiminalPost.first.getPreviousServerId() == null && pageSize < availablePosts;

            if (pageSize < availablePosts || minimalPageReached)
            {
                IndexedMap<PostId, PostData> localPosts = loadLocalPosts(anchorId, backward, pageSize, true);

                // Oldest update time among the next pageSize local posts, compared with the last
                // sync time to decide whether the page may be stale.
                long localMinTimeStamp = ElvavoCCC.getMinUpdateTime(
                        channelId,
                        timestamp,
                        backward,
                        pageSize);

                // The listener gets the DB page at once; if the refresh below runs, it is called a
                // second time with the server result.
                notifyPageListener(pageListener, backward, pageSize, localPosts);

                if (isConnected() && localMinTimeStamp < ApplicationDaemon.getLastSyncTime())
                {
                    // justBefore is the timestamp of the page's far edge (its first cell going
                    // backward, its last going forward), or -1 for an empty page.
                    PostData cell = backward ? localPosts.getCellAt(0) : localPosts.getCellAt(localPosts.size() - 1);
                    loadPageAround(anchor,
                            cell != null ? cell.getTimestamp() : -1,
                            backward,
                            pageSize,
                            localPosts,
                            pageListener);
                }
            }
            else
            {
                IndexedMap<PostId, PostData> localPosts = loadLocalPosts(anchorId, backward, pageSize, true);

                // Forward pages always ask the server when connected; backward pages only while
                // hasMoreBackward holds. Otherwise the DB page alone is delivered.
                if (isConnected() && (!backward || hasMoreBackward))
                {
                    loadPageWithListener(anchor, backward, pageSize, localPosts, pageListener);
                }
                else
                {
                    notifyPageListener(pageListener, backward, pageSize, localPosts);
                }
            }
        }
    }

    /**
     * Runs on the service executor: it takes the local id of each key in the map and requests
     * their view counts.
     */
    private void queueViewCounts(final IndexedMap<PostId, PostData> newPostData)
    {
        ElvavoServiceExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                Iterable<String> keys = Iterables.transform(newPostData.keySet(),
                        new Function<PostId, String>()
                        {
                            @Override
                            public String apply(PostId input)
                            {
                                return input.getId();
                            }
                        });
                fetchViewCounts(Lists.newArrayList(keys));
            }
        });
    }

    /**
     * Asks the server for posts changed since justBefore next to the anchor. An anchor without a
     * server id (a null sender name) is replaced by the DB post nearest its time in the opposite
     * direction; if there is none, the listener gets accumulatedMap. If fetchPostUpdates finds no
     * usable anchor it runs onFailure, so the listener again gets accumulatedMap.
     */
    final void loadPageAround(final PostData anchor,
                        final long justBefore,
                        final boolean backward,
                        final int pageSize,
                        final IndexedMap<PostId, PostData> accumulatedMap,
                        final PagePrepearingListener pageListener)
    {
        PostData anchorData = anchor;

        if (anchor.getSenderName() == null) {
            DBChannelPostView view = ElvavoCCC.getChannelPostViewByDate(new ManagedObjectContext(), channelId, anchor.getTimestamp(), !backward);
            if (view != null) {
                anchorData = new PostData(0, new ChannelPostData(view));
            }
            else {
                notifyPageListener(pageListener, backward, pageSize, accumulatedMap);
                return;
            }
        }

        final PostData resolvedAnchor = anchorData;

        fetchPostUpdates(
                anchorData.getPostId(),
                justBefore,
                backward,
                pageSize,
                new PostRequestCallback<RetrieveChannelPostUpdatesTask>()
                {
                    @Override
                    public void onSuccess(RetrieveChannelPostUpdatesTask task)
                    {
                        ArrayList<ChannelPostData> results = task.getResults();
                        IndexedMap<PostId, PostData> postDataIndexedMap = toPostMap(results);
                        // A full page of updates whose first post is older than justBefore
                        // (backward), or newer when justBefore is positive (forward), leads to a
                        // full page fetch merged into accumulatedMap. Example backward: justBefore
                        // 5000, pageSize 15 and 15 results starting at 4000 fetch a page; 10
                        // results are delivered as they are.
                        if (postDataIndexedMap.size() > 0)
                        {
                            PostData old = postDataIndexedMap.getCellAt(0);
                            if (old != null
                                    && ((backward && old.getTimestamp() < justBefore)
                                    || (!backward && justBefore > 0 && justBefore > old.getTimestamp()))
                                    && results.size() == pageSize)
                            {
                                loadPageWithListener(resolvedAnchor, backward, pageSize, accumulatedMap, pageListener);
                            }
                            else
                            {
                                // Only the update results are delivered here; accumulatedMap is
                                // not merged in.
                                notifyPageListener(pageListener, backward, pageSize, postDataIndexedMap);
                            }
                        }
                        else
                        {
                            notifyPageListener(pageListener, backward, pageSize, postDataIndexedMap);
                        }
                    }

                    @Override
                    public void onFailure(RetrieveChannelPostUpdatesTask task, ElvavoError error)
                    {
                        notifyPageListener(pageListener, backward, pageSize, accumulatedMap);
                    }
                });
    }

    /**
     * A null listener is skipped. The listener runs on the calling thread, with no switch to the
     * main thread.
     */
    private void notifyPageListener(PagePrepearingListener pageListener, boolean backward, int pageSize, IndexedMap<PostId, PostData> posts)
    {
        if (pageListener != null)
        {
            pageListener.onPagePrepared(backward, pageSize, posts);
        }
    }

    private boolean isConnected()
    {
        return ApplicationClass.getInstance().getElvavoConnect().isConnected();
    }

    /**
     * Resolves an anchor without a server id as loadPageAround does, then fetches a full page and
     * merges it into accumulatedMap, changing the caller's map (the DB page in loadPage). On
     * failure the listener gets the map unchanged. When fetchPostPage finds an empty local id or
     * no DB post, it returns without a callback, so the listener is not called.
     */
    private void loadPageWithListener(PostData anchor, boolean backward, final int pageSize, final IndexedMap<PostId, PostData> accumulatedMap, final PagePrepearingListener pageListener)
    {
        PostData anchorData = anchor;

        if (anchor.getSenderName() == null) {
            DBChannelPostView view = ElvavoCCC.getChannelPostViewByDate(new ManagedObjectContext(), channelId, anchor.getTimestamp(), !backward);
            if (view != null) {
                anchorData = new PostData(0, new ChannelPostData(view));
            }
            else {
                notifyPageListener(pageListener, backward, pageSize, accumulatedMap);
                return;
            }
        }

        final PostData resolvedAnchor = anchorData;

        final boolean finalBackward = backward;
        fetchPostPage(anchorData.getPostId(), backward, pageSize, new PostRequestCallback<RetrieveChannelPostTask>()
        {
            @Override
            public void onSuccess(RetrieveChannelPostTask task)
            {
                IndexedMap<PostId, PostData> postDataIndexedMap = toPostMap(task.getResults());
                accumulatedMap.putAll(postDataIndexedMap);
                notifyPageListener(pageListener, finalBackward, pageSize, accumulatedMap);
            }

            @Override
            public void onFailure(RetrieveChannelPostTask task, ElvavoError error)
            {
                notifyPageListener(pageListener, finalBackward, pageSize, accumulatedMap);
            }
        });
    }

    /**
     * A direction may load while either the server or the DB may hold more; with the DB exhausted
     * backward but hasMoreBackward true, the answer is still true.
     */
    @Override
    public boolean canLoadPage(boolean backward)
    {
        return backward ? hasMoreBackward || dbHasMoreBackward : hasMoreForward || dbHasMoreForward;
    }

    /**
     * Each post becomes a PostData with index 0, keyed by its PostId in an IndexedMap built with
     * Indexer(true). A null or empty list gives an empty map, never null.
     */
    public static IndexedMap<PostId, PostData> toPostMap(List<ChannelPostData> postList)
    {
        IndexedMap<PostId, PostData> postMap = new IndexedMap<>(new Indexer(true));
        if (postList == null || postList.isEmpty())
        {
            return postMap;
        }

        for (ChannelPostData originData : postList)
        {
            PostData postData = new PostData(0, originData);
            postMap.putCell(postData.getPostId(), postData);
        }

        return postMap;
    }

    /**
     * Same as toPostMap, but each view row is first wrapped in a ChannelPostData.
     */
    public static IndexedMap<PostId, PostData> toPostMapFromViews(List<DBChannelPostView> postList)
    {
        IndexedMap<PostId, PostData> postMap = new IndexedMap<>(new Indexer(true));
        if (postList == null || postList.isEmpty())
        {
            return postMap;
        }

        for (DBChannelPostView view : postList)
        {
            PostData data = new PostData(0, new ChannelPostData(view));
            postMap.putCell(data.getPostId(), data);
        }
        return postMap;
    }

    /**
     * Delivered on the main thread; anchorId is the anchor's local id, or null when the recent
     * page was loaded.
     */
    public interface InitCallback
    {
        void onInitialized(boolean success, String anchorId, IndexedMap<PostId, PostData> posts);
    }

    /**
     * Keys are local post ids, and only counts above zero are present.
     */
    public interface NumberOfViewsListener
    {
        void onViewsCounted(HashMap<String, Integer> stringIntegerHashMap);
    }

    /**
     * Called on whatever thread produced the page. For one loadPage call it can run twice, once
     * with DB posts and once with server results.
     */
    public interface PagePrepearingListener
    {
        void onPagePrepared(boolean backward, int pageSize, IndexedMap<PostId, PostData> posts);
    }

    /**
     * IDLE until start(), LOADING_DB during a DB page read, UPDATING during update requests and
     * loadAroundVisible, FETCHING during page and recent fetches, and READY otherwise.
     */
    public enum State
    {
        IDLE,
        READY,
        LOADING_DB,
        UPDATING,
        FETCHING,
    }

    /**
     * Each event is posted to the main thread and passed to every callback still reachable in the
     * provider's set; cleared references are skipped but stay in the set.
     */
    static class PostLoadCallbackDelegate implements PostLoadCallback {
        final PostProvider provider;

        private final AtomicBoolean pending;

        PostLoadCallbackDelegate(PostProvider provider) {
            this.provider = provider;
            this.pending = new AtomicBoolean(false);
        }

        /**
         * Announces a load of the given type before its data arrives.
         */
        @Override
        public void notifyLoading(final LoadingType type)
        {
            ElvavoServiceExecutor.postToMainThread(() -> {
                for (WeakReference<PostLoadCallback> callbackWeakReference : provider.loadCallbacks)
                {
                    PostLoadCallback callback = callbackWeakReference.get();
                    if (callback != null)
                    {
                        Log.warn("onDataLoading main thread access");
                        callback.notifyLoading(type);
                    }
                }
            });
        }

        /**
         * hasData tells whether the finished load produced any posts.
         */
        @Override
        public void onLoadFinished(final boolean hasData, final LoadingType type)
        {
            ElvavoServiceExecutor.postToMainThread(() -> {
                for (WeakReference<PostLoadCallback> callbackWeakReference : provider.loadCallbacks)
                {
                    PostLoadCallback callback = callbackWeakReference.get();
                    if (callback != null)
                    {
                        Log.warn("onDataLoadComplete main thread access");
                        callback.onLoadFinished(hasData, type);
                    }
                }
            });
        }

        /**
         * Reached through the image helper, which reports a post again once its media is cached.
         */
        @Override
        public void onPostLoaded(final String channelId, final PostData postData) {
            ElvavoServiceExecutor.postToMainThread(() -> {
                Log.warn("onImageThumbnailUpdated main thread access");
                for (WeakReference<PostLoadCallback> callbackWeakReference : provider.loadCallbacks) {
                    PostLoadCallback callback = callbackWeakReference.get();
                    if (callback != null) {
                        callback.onPostLoaded(channelId, postData);
                    }
                }
            });
        }
    }
}
