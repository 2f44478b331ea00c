/*
 * A RecyclerView that asks a listener for older content when the user scrolls to the top. At
 * construction it registers one internal scroll listener with the base class. It overrides
 * add/removeOnScrollListener so outside listeners are kept in its own set and notified from that
 * internal listener. On each scroll, unless all content is marked loaded, it calls
 * onLoadMore(false) when the visible count equals the item count. Otherwise it starts loadMore
 * when position 0 is visible during a non-idle scroll and no load is pending. loadingMore is set
 * from canLoadMore in loadMore and cleared only by finishLoadMore.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.elvavo.Log;

import java.util.HashSet;
import java.util.Set;

@Deprecated
public class LoadMoreTopListView extends RecyclerView {
	private static final String logTag = LoadMoreTopListView.class.getSimpleName();
	private OnLoadMoreTopListener loadMoreListener;
	private boolean loadingMore = false;
	private int lastScrollState;
	private int highlightedPosition;
    /**
     * Created in initialize, which every constructor calls, so the overridden add/remove methods
     * can rely on it.
     */
    private Set<OnScrollListener> scrollListeners;

    private OnScrollListener internalScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Remembered so onScrolled can ignore position-0 callbacks that arrive while the list
            // is idle.
            lastScrollState = newState;

            // Iterates over a copy so a listener can add or remove listeners while being notified.
            for (OnScrollListener listener : new HashSet<>(scrollListeners)){
                listener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            for (OnScrollListener listener : new HashSet<>(scrollListeners)){
                listener.onScrolled(recyclerView, dx, dy);
            }

            int totalCount = getAdapter().getItemCount();
            int firstVisible = getFirstVisiblePosition();
            // This is last minus first, one less than the rows on screen: first 3 and last 12 give
            // 9. With no layout manager both are -1, giving 0.
            int visibleCount = getLastVisiblePosition() - firstVisible;

            if(!allIsLoaded){
                // This branch calls onLoadMore(false) on every scroll callback while the counts
                // match, whatever loadingMore holds.
                if (loadMoreListener != null && visibleCount == totalCount) {
                    loadMoreListener.onLoadMore(false);
                } else if (!loadingMore) {
                    // A load starts only when the top item is visible and the list is dragging or
                    // settling.
                    if (firstVisible == 0 && lastScrollState != RecyclerView.SCROLL_STATE_IDLE){
                        loadMore();
                    }
                }
            }
        }
    };

	private boolean allIsLoaded;

    public LoadMoreTopListView(Context context) {
        super(context);
        initialize();
    }

    public LoadMoreTopListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LoadMoreTopListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @Override
    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    public void removeOnScrollListener(OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    public int getLastVisiblePosition(){
        // Assumes a LinearLayoutManager; any other layout manager makes this cast throw
        // ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager)getLayoutManager();
        return layoutManager != null ? layoutManager.findLastVisibleItemPosition() : -1;
    }

    public int getFirstVisiblePosition(){
        LinearLayoutManager layoutManager = (LinearLayoutManager)getLayoutManager();
        return layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : -1;
    }

	public int getHighlightedPosition() {
		return highlightedPosition;
	}

	public void setHighlightedPosition(int position) {
		this.highlightedPosition = position;
	}

	public void setOnLoadMoreListener(OnLoadMoreTopListener listener) {
		this.loadMoreListener = listener;
	}

	public void loadMore(){
		Log.debug(logTag, "Load more");
		if(loadMoreListener != null){
			// Stores the listener's answer, so when canLoadMore is false the next top scroll can
			// call loadMore again.
			loadingMore = loadMoreListener.canLoadMore();
			loadMoreListener.onLoadMore(loadingMore);
		}
	}

	/**
	 * The listener must call this when its load finishes, or scrolling to the top never triggers
	 * loadMore again.
	 */
	public void finishLoadMore() {
        Log.debug(logTag, "onLoadMoreComplete");
		loadingMore = false;
	}

	public void setFooterViewVisible(boolean b) {
        if(loadMoreListener != null){
            loadMoreListener.onFooterVisibilityChanged(b);
		}
	}

	/**
	 * Aligns the given item to the top edge with zero offset; without a layout manager it only
	 * logs.
	 */
	public void scrollToPositionTop2(int selection) {
        LinearLayoutManager layoutManager = (LinearLayoutManager)getLayoutManager();
        if(layoutManager != null){
            layoutManager.scrollToPositionWithOffset(selection, 0);
        }else{
            Log.error(logTag, "LayoutManager is not set. Ignore scrollToPositionTop()");
        }
	}

	/**
	 * Setting true disables the scroll checks and immediately reports onLoadMore(false).
	 */
	public void setAllIsLoaded(boolean allLoaded) {
		this.allIsLoaded = allLoaded;
		if(allIsLoaded){
			dispatchLoadMore();
		}
	}

    private void initialize(){
        scrollListeners = new HashSet<>();
        // Calls the base method directly, because the override would only put the internal
        // listener in its own set, where nothing would call it.
        super.addOnScrollListener(internalScrollListener);
    }

	private void dispatchLoadMore(){
		if (loadMoreListener != null) {
			loadMoreListener.onLoadMore(false);
		}
	}

	public interface OnLoadMoreTopListener {
		public void onLoadMore(boolean loadingMore);
        public boolean canLoadMore();
		public void onFooterVisibilityChanged(boolean visible);
	}

}
