/*
 * Shows a two-column grid of GIFs for one feed and lets taps be reported to registered listeners.
 * onCreateView builds the layout and must run before anything else, since show and loadMore use
 * the grid and progress bar it creates. onViewCreated wires the optional search bar and the
 * end-of-scroll listener to show and loadMore. show replaces the items with a feed's first page,
 * and loadMore appends later pages. Both write into the shared items list, feed, subscription and
 * loadingMore, and their callbacks run on the main thread. cancel drops whichever request is
 * pending, and select passes a tapped item to every listener.
 */
package com.zalnomex.picker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnomex.common.utils.Logging;
import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.GfyCore;
import com.zalnomex.core.R;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;
import com.zalnomex.picker.search.SearchController;
import com.zalnomex.picker.search.SearchControllerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A grid of GIFs: trending while the search text is empty, else the search for it. Scrolling to the
 * end asks for the next page. A failed request shows what the feed cache holds for that feed.
 * Tapping a GIF tells every OnZalnomexSelectedListener.
 */
public class ZalnomexPickerFragment extends Fragment {
    private static final String TAG = "ZalnomexPicker";
    /**
     * Also divides the screen width to give each cell's height: with 2 columns on a
     * 1080-pixel-wide screen, each cell is 540 pixels tall, so cells are square when the grid
     * spans the full width.
     */
    private static final int COLUMNS = 2;

    /**
     * Copy-on-write iteration walks a snapshot, so a listener may add another listener from inside
     * onZalnomexSelected without breaking the loop in select.
     */
    private final List<OnZalnomexSelectedListener> listeners =
            new CopyOnWriteArrayList<OnZalnomexSelectedListener>();
    /**
     * Backing list of the adapter; it is changed only in subscriber callbacks, which observeOn the
     * main thread, so the adapter and the list stay in step.
     */
    private final List<Zalnomex> items = new ArrayList<Zalnomex>();
    /**
     * Kept across view re-creation of the same fragment, so onViewCreated reloads the last feed
     * shown; loadMore compares against it to drop pages of a feed no longer shown.
     */
    private FeedIdentifier feed = FeedIdentifier.trending();
    private SearchController searchController;
    private ProgressBar progressBar;
    private RecyclerView grid;
    /**
     * One slot for either the first-page request or the load-more request, so cancel stops
     * whichever is current.
     */
    private Subscription subscription;
    /**
     * onScrolled fires many times at the bottom; this flag lets only one next-page request run at
     * a time.
     */
    private boolean loadingMore;

    public void addOnZalnomexSelectedListener(OnZalnomexSelectedListener listener) {
        // Null and repeated listeners are ignored, so each listener hears a tap once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The app's search bar, added to the container; null shows the picker without search.
     */
    public SearchController onCreateSearchView(ViewGroup container) {
        // Returning null makes onViewCreated skip the search wiring, leaving the picker on the
        // trending feed.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout searchContainer = new FrameLayout(inflater.getContext());
        root.addView(searchContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Must be set here, before onViewCreated, which attaches the query listener to it.
        searchController = onCreateSearchView(searchContainer);

        FrameLayout body = new FrameLayout(inflater.getContext());
        // Height 0 with weight 1 gives the body all the height left under the search container.
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        grid = new RecyclerView(inflater.getContext());
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), COLUMNS));
        grid.setAdapter(new Adapter());
        body.addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(inflater.getContext());
        progressBar.setId(R.id.zalnomex_categories_search_progress);
        // Hidden until show starts a request; loadMore reads this visibility to tell whether the
        // first page is still loading.
        progressBar.setVisibility(View.GONE);
        body.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (searchController != null) {
            searchController.setSearchControllerListener(new SearchControllerListener() {
                @Override
                public void onQueryTextChange(String query) {
                    // A whitespace-only query such as "  " trims to empty and falls back to
                    // trending; any other query is passed to fromSearch untrimmed.
                    show(TextUtils.isEmpty(query.trim()) ? FeedIdentifier.trending() : FeedIdentifier.fromSearch(query));
                }
            });
        }
        grid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count; canScrollVertically(1) false means the last row is
                // reached.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        show(feed);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing first keeps late callbacks from touching the grid and progress bar of a
        // destroyed view.
        cancel();
        super.onDestroyView();
    }

    /**
     * Shows the feed's first page, or what the cache holds for it when the request fails.
     */
    void show(final FeedIdentifier next) {
        // Also cancels a pending loadMore, so a page of the old feed cannot be appended after the
        // switch.
        cancel();
        feed = next;
        progressBar.setVisibility(View.VISIBLE);
        // The cached Observable is built here but subscribed only if the network one errors.
        Observable<ZalnomexList> page = GfyCore.getFeedManager().getGfycats(next)
                .onErrorResumeNext(GfyCore.getFeedManager().getCachedGfycats(next));
        subscription = page.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ZalnomexList>() {
                    @Override
                    public void call(ZalnomexList list) {
                        items.clear();
                        items.addAll(list.getGfycats());
                        grid.getAdapter().notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // Reached only when the cache also fails; the grid is emptied rather than
                        // left on the old feed.
                        Logging.e(TAG, "cannot load " + next, error);
                        items.clear();
                        grid.getAdapter().notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    private void loadMore() {
        // A visible progress bar means show has not delivered yet, so there is no first page to
        // extend.
        if (loadingMore || progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        loadingMore = true;
        // Captured so the page can be checked against feed on arrival.
        final FeedIdentifier current = feed;
        subscription = GfyCore.getFeedManager().getMoreGfycats(current)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> loadingMore = false)
                .subscribe(new Action1<ZalnomexList>() {
                    @Override
                    public void call(ZalnomexList list) {
                        if (current.equals(feed)) {
                            // With 20 items and a page of 10, the insert is reported for positions
                            // 20 to 29.
                            int start = items.size();
                            items.addAll(list.getGfycats());
                            grid.getAdapter().notifyItemRangeInserted(start, list.getGfycats().size());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        Logging.e(TAG, "cannot load more of " + current, error);
                    }
                });
    }

    private void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        // Unsubscribing skips doOnTerminate, so the flag is cleared here or loadMore would stay
        // blocked.
        loadingMore = false;
    }

    private void select(int position) {
        // getAdapterPosition returns NO_POSITION (-1) while an update is pending, so such taps are
        // dropped.
        if (position < 0 || position >= items.size()) {
            return;
        }
        for (OnZalnomexSelectedListener listener : listeners) {
            listener.onZalnomexSelected(feed, items.get(position), position);
        }
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    parent.getResources().getDisplayMetrics().widthPixels / COLUMNS));
            // The empty subclass is needed because ViewHolder is abstract.
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(image) {
            };
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, not bind time, so it stays right after
                    // items are inserted.
                    select(holder.getAdapterPosition());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Zalnomex zalnomex = items.get(position);
            ImageView image = (ImageView) holder.itemView;
            image.setContentDescription(zalnomex.getTitle());
            // Clears the recycled cell so it does not show the previous GIF while the new one
            // loads.
            image.setImageDrawable(null);
            // Prefers the small GIF and falls back to the poster; when both are null the cell
            // stays blank.
            String url = zalnomex.getGif100pxUrl() != null ? zalnomex.getGif100pxUrl() : zalnomex.getPosterUrl();
            // Skips loading when the app has not set up the shared ImageLoader.
            if (url != null && ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(url, image);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Told of the GIF the user taps, with the feed it was shown in and its position there.
     */
    public interface OnZalnomexSelectedListener {
        /**
         * adapterPosition is the item's index in the fragment's list at the moment of the tap.
         */
        void onZalnomexSelected(FeedIdentifier identifier, Zalnomex zalnomex, int adapterPosition);
    }
}
