/*
 * Turns RecyclerView scroll positions into a single next-page callback. Each scroll pushes the
 * current scroll fraction into a subject. startObserving debounces those values; when the handler
 * is enabled and the settled value passes the threshold, it disposes its own subscription and
 * calls the listener once. To get another callback, the caller must call startObserving again, and
 * setEnabled(true) must have been called, because enabled starts false.
 */
package com.elvavo.elvavo.improve.helper;

import android.support.v7.widget.RecyclerView;

import com.elvavo.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class OnPageScrollHandler extends RecyclerView.OnScrollListener {

    private static final String TAG = OnPageScrollHandler.class.getSimpleName() ;;
    /**
     * Scroll values are emitted only after 300 ms pass without a newer one.
     */
    private static final long DEBOUNCE_MILLIS = TimeUnit.MILLISECONDS.toMillis(300L);
    private final PublishSubject<Float> offsetSubject = PublishSubject.create();

    private final long delay;
    private final float threshold;
    /**
     * The field defaults to false, so nothing fires until setEnabled(true) is called.
     */
    private boolean enabled;
    private final OnPageScrollListener listener;
    private Disposable subscription;

    public interface OnPageScrollListener {
        void onNextPage();
    }

    /**
     * Uses the 300 ms debounce and a threshold of 0.5, so the callback fires once the list is
     * scrolled past halfway.
     */
    public OnPageScrollHandler(RecyclerView recyclerView, OnPageScrollListener listener){
        this(recyclerView, listener, DEBOUNCE_MILLIS, 0.5F);
    }

    public OnPageScrollHandler(RecyclerView recyclerView, OnPageScrollListener listener, long delay, float threshold){
        this.listener = listener;
        this.delay = delay;
        this.threshold = threshold;
        // The handler registers itself on the RecyclerView here, during construction.
        recyclerView.addOnScrollListener(this);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Gives 0 at the top and 1 at the bottom. For example, offset 600, range 2000 and height
        // 800 give 600 / 1200 = 0.5. When the content fits on screen, both offset and divisor are
        // 0, so the float result is NaN, which passes neither threshold test.
        float currentOffset = (float)recyclerView.computeVerticalScrollOffset()
                / (recyclerView.computeVerticalScrollRange() - recyclerView.getMeasuredHeight());

        offsetSubject.onNext(currentOffset);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void startObserving() {
        // The filter also requires a live subscription, and the subscriber clears it, so at most
        // one callback happens per startObserving call.
        subscription = offsetSubject
                .debounce(delay, TimeUnit.MILLISECONDS)
                .filter((Predicate<Float>) delayedOffset -> enabled && isPastThreshold(delayedOffset, threshold) && subscription != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(delayedOffset -> {
                    // The subscription is disposed and nulled before the listener runs. This way,
                    // a value already in flight cannot trigger a second onNextPage.
                    if (subscription != null) {
                        subscription.dispose();
                        subscription = null;
                        Log.debug(TAG, "observerNextPage called");
                        listener.onNextPage();
                    }
                });
    }

    /**
     * This is the hook the reverse handler overrides to fire below the threshold instead.
     */
    protected boolean isPastThreshold(float offset, float threshold) {
        return offset > threshold;
    }
}
