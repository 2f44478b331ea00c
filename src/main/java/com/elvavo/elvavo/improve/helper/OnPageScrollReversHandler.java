/*
 * Fires the next-page callback when the debounced scroll fraction falls below the threshold, for
 * paging toward the top of a list.
 */
package com.elvavo.elvavo.improve.helper;

import android.support.v7.widget.RecyclerView;

import com.elvavo.elvavo.improve.helper.OnPageScrollHandler.OnPageScrollListener;

public class OnPageScrollReversHandler extends OnPageScrollHandler {

    public OnPageScrollReversHandler(RecyclerView recyclerView, OnPageScrollListener listener, long delay, float threshold) {
        super(recyclerView, listener, delay, threshold);
    }

    @Override
    protected boolean isPastThreshold(float offset, float threshold) {
        return offset < threshold;
    }
}
