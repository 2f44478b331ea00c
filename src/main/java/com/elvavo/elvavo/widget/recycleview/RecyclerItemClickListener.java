/*
 * Touch listener that detects taps and long presses over a RecyclerView with a GestureDetector and
 * reports the child under the touch together with its adapter position. Every event reaches the
 * detector through onInterceptTouchEvent, whose result is the detector's. A tap the listener
 * reports as handled therefore makes RecyclerView intercept that event. Long presses are reported
 * but cannot change whether the event is intercepted.
 */
package com.elvavo.elvavo.widget.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

@Deprecated
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    OnItemClickListener listener;
    GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector =
                new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // Null when the touch lands on padding or a gap between children, in which
                        // case nothing is reported.
                        View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        if (childView != null && RecyclerItemClickListener.this.listener != null) {
                            int position = recyclerView.getChildAdapterPosition(childView);
                            // NO_POSITION appears for a child that is being removed or not yet
                            // laid out, and such taps are ignored.
                            if(position != RecyclerView.NO_POSITION){
                                return RecyclerItemClickListener.this.listener.onItemClick(childView, position);
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        // onLongPress returns void, so the boolean from onItemLongClick has no
                        // effect.
                        if (childView != null && RecyclerItemClickListener.this.listener != null && recyclerView.getChildAdapterPosition(childView)!=RecyclerView.NO_POSITION) {
                            RecyclerItemClickListener.this.listener.onItemLongClick(childView,recyclerView.getChildAdapterPosition(childView));
                        }
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return gestureDetector.onTouchEvent(e);
    }

    /**
     * Left empty because all detection happens in onInterceptTouchEvent.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
