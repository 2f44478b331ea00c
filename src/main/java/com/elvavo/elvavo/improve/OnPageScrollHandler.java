package com.elvavo.elvavo.improve;

import android.support.v7.widget.RecyclerView;

import com.elvavo.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

/**
 * Handler for Paging scroll of RecyclerView
 */
public class OnPageScrollHandler extends RecyclerView.OnScrollListener {

    private static final String TAG = OnPageScrollHandler.class.getSimpleName();

    /**
     * 300 ms; the TimeUnit conversion from milliseconds to milliseconds leaves the value
     * unchanged.
     */
    private static final long DEFAULT_DELAY_MS = TimeUnit.MILLISECONDS.toMillis(300);

    private Disposable pendingPage;
    /**
     * Starts false, so no page is requested until setActive(true) is called.
     */
    private boolean active;
    private final PublishSubject<Float> scrollSubject = PublishSubject.create();
    private final OnPageScrollListener listener;
    private final long delayMillis;
    private final float threshold;

    /**
     * Register this to a RecyclerView with given parameters
     *
     * @param recyclerView RecyclerView to which this is registered
     * @param listener     Listener of scroll event to handle
     * @param delayMillis  Delay in milliseconds applied to the scroll offset stream
     * @param threshold    Offset to indicate scroll should be triggered (range from 0.0f to 1.0f)
     */
    public OnPageScrollHandler(final RecyclerView recyclerView, final OnPageScrollListener listener, long delayMillis, float threshold) {
        this.listener = listener;
        this.delayMillis = delayMillis;
        this.threshold = threshold;
        // The constructor attaches itself to the view, so callers need no separate registration.
        recyclerView.addOnScrollListener(this);
    }

    /**
     * Register this to a RecyclerView with given parameters
     *
     * @param recyclerView RecyclerView to which this is registered
     * @param listener     Listener of scroll event to handle
     */
    public OnPageScrollHandler(final RecyclerView recyclerView, final OnPageScrollListener listener) {
        this(recyclerView, listener, DEFAULT_DELAY_MS, 0.5f);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Fraction of the scrollable distance covered. For example, offset 600 with range 2000 and
        // height 800 gives 600 / 1200 = 0.5.
        final float percentage = recyclerView.computeVerticalScrollOffset() / (float) (recyclerView.computeVerticalScrollRange() - recyclerView.getMeasuredHeight());
        scrollSubject.onNext(percentage);
    }

    /**
     * Control whether this scroll handler should be active
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Listener for scroll event
     */
    public interface OnPageScrollListener {
        void onNextPage();
    }

    /**
     * Starts observing scroll offsets; the listener is notified at most once per start
     */
    public void start() {
        // The new subscription is kept in pendingPage. shouldLoadNextPage and notifyNextPage both
        // require it to be non-null, which limits each start() to one notification. Call start()
        // again after the page has loaded to watch for the next one.
        pendingPage = scrollSubject.debounce(delayMillis, TimeUnit.MILLISECONDS)
                .filter(this::shouldLoadNextPage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyNextPage);
    }

    final boolean shouldLoadNextPage(Float percentage) throws Exception {
        // While inactive, offsets are still observed but ignored, and the subscription stays
        // pending.
        return active && isThresholdReached(percentage, threshold) && pendingPage != null;
    }

    /**
     * The subscription is disposed and cleared before the listener runs. A listener that calls
     * start() again therefore keeps its fresh subscription instead of having it nulled.
     */
    private void notifyNextPage(Float percentage) throws Exception {
        if (pendingPage != null) {
            pendingPage.dispose();
            pendingPage = null;
            Log.info(TAG, "observerNextPage called");
            listener.onNextPage();
        }
    }

    /**
     * To judge if scroll position has reached next page (by default judge if scroll offset exceeds threshold)
     *
     * @param percentage Scroll offset calculated internal
     * @param threshold  Given scroll offset threshold
     * @return If next page is reached
     */
    protected boolean isThresholdReached(float percentage, float threshold) {
        // The comparison is strict, so an offset exactly at the threshold does not trigger a page.
        return percentage > threshold;
    }
}
