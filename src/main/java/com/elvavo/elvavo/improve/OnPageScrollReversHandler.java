/*
 * A paging scroll handler with the threshold test reversed: the next page is requested once the
 * scroll fraction falls below the threshold instead of rising above it.
 */
package com.elvavo.elvavo.improve;

import android.support.v7.widget.RecyclerView;

public class OnPageScrollReversHandler extends OnPageScrollHandler {

    public OnPageScrollReversHandler(RecyclerView recyclerView, OnPageScrollListener listener, long delayMillis, float threshold) {
        super(recyclerView, listener, delayMillis, threshold);
    }

    @Override
    protected boolean isThresholdReached(float percentage, float threshold) {
        return percentage < threshold;
    }
}
