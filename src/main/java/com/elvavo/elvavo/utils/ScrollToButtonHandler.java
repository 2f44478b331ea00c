package com.elvavo.elvavo.utils;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The floating "jump" button of a message list: shown while the list is scrolled away from its
 * newest end (the top when toTop, else the bottom), hidden at that end; a tap scrolls there (or
 * runs the given click listener instead). It follows the list between attach and detach; release
 * drops the list and button.
 */
public class ScrollToButtonHandler {

    private RecyclerView recyclerView;
    private FloatingActionButton button;
    private final View.OnClickListener clickListener;
    private final boolean toTop;

    private final RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            update(!view.canScrollVertically(toTop ? -1 : 1));
        }
    };

    public ScrollToButtonHandler(RecyclerView recyclerView, FloatingActionButton button,
                                 View.OnClickListener clickListener, boolean toTop) {
        this.recyclerView = recyclerView;
        this.button = button;
        this.clickListener = clickListener;
        this.toTop = toTop;
        setupButton();
    }

    public ScrollToButtonHandler(RecyclerView recyclerView, FloatingActionButton button, boolean toTop) {
        this(recyclerView, button, null, toTop);
    }

    private void setupButton() {
        if (button == null) {
            return;
        }
        button.hide();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                } else {
                    scrollToEnd();
                }
            }
        });
    }

    final void scrollToEnd() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            int count = recyclerView.getAdapter().getItemCount();
            recyclerView.smoothScrollToPosition(toTop || count == 0 ? 0 : count - 1);
        }
    }

    final void update(boolean atEnd) {
        if (button == null) {
            return;
        }
        if (atEnd) {
            button.hide();
        } else {
            button.show();
        }
    }

    public void attach() {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(recyclerScrollListener);
        }
    }

    public void detach() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(recyclerScrollListener);
        }
    }

    public void release() {
        detach();
        if (button != null) {
            button.setOnClickListener(null);
        }
        recyclerView = null;
        button = null;
    }
}
