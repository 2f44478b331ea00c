/*
 * Moves a RecyclerView to a position, smoothly when the target is near and by a jump otherwise. It
 * holds the view and layout manager until release; after that, a scroll call throws
 * NullPointerException.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elvavo.Log;

class ScrollRecyclerExecutor {
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    ScrollRecyclerExecutor(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
    }

    void release() {
        recyclerView = null;
        layoutManager = null;
    }

    void scrollToPosition(final int position, final boolean withAnimation) {
        scrollTo(position, withAnimation);
    }

    private void scrollTo(int position, boolean byAnimation) {
        final int MAX_ANIMATION_DISTANCE = 30;
        // A smooth scroll happens only when animation is asked for and the target is at most 30
        // rows from the first visible one. Example: with row 100 first visible, target 125 scrolls
        // smoothly, while target 140 jumps and puts that row at the start edge with offset 0.
        if (byAnimation && Math.abs(position - layoutManager.findFirstVisibleItemPosition()) <= MAX_ANIMATION_DISTANCE) {
            Log.debug("Executing smooth scroll");
            recyclerView.smoothScrollToPosition(position);
        } else {
            Log.debug("Scroll immediately to:" + position);
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }
}
