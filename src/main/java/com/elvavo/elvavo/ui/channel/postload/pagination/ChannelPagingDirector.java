/*
 * Watches scrolling of a post list and, for each new edge item, either requests another page in
 * the scroll direction or reports which post is visible at that edge. A page request runs on
 * ElvavoServiceExecutor through PagingOperationProvider.loadPage, with this object passed as the
 * listener. onPagePrepared then posts non-empty results to the main thread and clears the pending
 * flag for that direction. The two AtomicBoolean flags make new requests in a direction be skipped
 * until the previous request in that direction has reported back.
 */
package com.elvavo.elvavo.ui.channel.postload.pagination;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elvavo.elvavo.ui.channel.chatroom.ChannelPostAdapter;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.ui.channel.postload.PostId;
import com.elvavo.elvavo.ui.channel.postload.PostProvider.PagePrepearingListener;
import com.elvavo.elvavo.utils.indexmap.IndexedMap;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChannelPagingDirector extends RecyclerView.OnScrollListener
        implements PagePrepearingListener {

    /*package*/ PagingOperationProvider pagingOperations;

    /**
     * Static, so one single-thread queue is shared by every instance; visibility reports run one
     * at a time in submission order.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private final LinearLayoutManager layoutManager;
    private final RecyclerView recyclerView;
    private int pageSize;

    /**
     * Adapter item ids of the edge items handled last (0 at start); a scroll event whose edge item
     * is unchanged returns early, so a row is processed once per arrival at the edge.
     */
    private long firstItemId;
    private long lastItemId;
    private final boolean enabled = true;

    private AtomicBoolean pendingForwardLoad = new AtomicBoolean(false);
    private AtomicBoolean pendingBackwardLoad = new AtomicBoolean(false);

    public ChannelPagingDirector(final RecyclerView recyclerView, int pageSize,
                                 PagingOperationProvider pagingOperations) {
        this.recyclerView = recyclerView;
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        this.pageSize = pageSize;
        this.pagingOperations = pagingOperations;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {
        if (!pagingOperations.isPagingEnabled()) {
            return;
        }
        final int firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition();
        final int lastVisibleItemIndex = layoutManager.findLastVisibleItemPosition();

        // A negative dy, meaning scrolling toward the start of the layout, is passed as forward.
        handleVisibleRange(firstVisibleItemIndex, lastVisibleItemIndex, dy < 0);
    }

    /**
     * Three pages' worth of rows; for example, a pageSize of 20 gives 60.
     */
    final int getLoadThreshold() {
        return pageSize * 3;
    }

    /**
     * Uses the last visible row as the offset when moving forward and the first visible row when
     * moving backward. A load is requested when that offset lies within the threshold of the
     * matching end of the adapter; otherwise only the visibility of the edge post is reported.
     */
    public void handleVisibleRange(int firstVisible, int lastVisible, final boolean forward) {

        // Ignore invalid positions
        if (firstVisible < 0 || lastVisible < 0) {
            return;
        }

        int offset; // can be either firstVisible or lastVisible depending on direction
        ChannelPostAdapter adapter = (ChannelPostAdapter) recyclerView.getAdapter();

        if (forward) {
            final long itemId = adapter.getItemId(lastVisible);
            if (lastItemId == itemId) {
                return;
            }
            lastItemId = itemId;
            offset = lastVisible;
        } else {
            final long itemId = recyclerView.getAdapter().getItemId(firstVisible);
            if (firstItemId == itemId) {
                return;
            }
            firstItemId = itemId;
            offset = firstVisible;
        }

        // For example, with a threshold of 60 and 100 items, a lastVisible of 45 gives 105 >= 100,
        // so a forward page is requested.
        if (forward && offset + getLoadThreshold() >= adapter.getItemCount() &&
                pagingOperations.canLoadPage(forward)) {
            // Build call to laod next set of items
            if (pendingForwardLoad.get()) {
                // Another forward load call still pending, do not execute
                return;
            }

            // The last post is the anchor for the next page; if there is none, nothing is
            // requested and the flag stays clear.
            final PostData data = adapter.getLastPost(false);
            if (data == null) {
                return;
            }
            // Set before submitting so scroll events that arrive during the load are skipped; it
            // is cleared only in onPagePrepared.
            pendingForwardLoad.set(true);
            ElvavoServiceExecutor.submit(new Runnable() {
                @Override
                public void run() {

                    pagingOperations.loadPage(data, forward, getLoadThreshold(), ChannelPagingDirector.this);
                }
            });
        } else if (!forward && offset - getLoadThreshold() <= 0 &&
                pagingOperations.canLoadPage(forward)) {
            // Build call to laod previous set of items
            if (pendingBackwardLoad.get()) {
                // Another backward load call still pending, do not execute
                return;
            }

            // Backward case: with a threshold of 60, a firstVisible of 30 gives -30 <= 0, so the
            // first post becomes the anchor for a page before it.
            final PostData data = adapter.getFirstPost(false);
            if (data == null) {
                return;
            }
            pendingBackwardLoad.set(true);
            ElvavoServiceExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    pagingOperations.loadPage(data, forward, getLoadThreshold(), ChannelPagingDirector.this);
                }
            });
        } else {
            // The return value is discarded.
            adapter.findPostNear(offset, forward, true);

            // Both edge posts are looked up on the calling thread, before the task is queued; the
            // task reports only the one on the side being scrolled toward, and skips the report if
            // it is null.
            final PostData firstVisibleData = adapter.findPostNear(firstVisible, true, true);
            final PostData lastVisibleData = adapter.findPostNear(lastVisible, false, true);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (forward && lastVisibleData != null) {
                        pagingOperations.applyPostVisibility(lastVisibleData, forward);
                    } else if (!forward && firstVisibleData != null) {
                        pagingOperations.applyPostVisibility(firstVisibleData, forward);
                    }
                }
            });
        }
    }

    @Override
    public void onPagePrepared(final boolean forward, final int position,
                               final IndexedMap<PostId, PostData> posts) {

        if (posts != null && !posts.isEmpty()) {
            // Results go to onPageLoaded on the main thread; a null or empty page is dropped
            // without a call.
            ElvavoServiceExecutor.postToMainThread(() -> pagingOperations.onPageLoaded(forward, position, posts));
        }

        // Cleared whether or not posts arrived, so a later scroll event can request this direction
        // again.
        if (forward) {
            pendingForwardLoad.set(false);
        } else {
            pendingBackwardLoad.set(false);
        }
    }
}
