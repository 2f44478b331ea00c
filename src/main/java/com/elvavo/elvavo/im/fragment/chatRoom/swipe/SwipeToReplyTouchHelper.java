package com.elvavo.elvavo.im.fragment.chatRoom.swipe;

import android.graphics.Canvas;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.helper.ItemTouchUIUtil;

import com.elvavo.elvavo.im.fragment.chatRoom.bubbles.ChatRoomBubble;

/**
 * Swipe handling for the chat list, where only message bubbles (ChatRoomBubble) can be swiped, and
 * a swipe is not a dismissal: the bubble slides back, and the callback learns when the finger was
 * lifted (onSwipeEnded) so it can act on how far the bubble had gone.
 */
public class SwipeToReplyTouchHelper extends ItemTouchHelper {

    public SwipeToReplyTouchHelper(SimpleCallback callback) {
        super(callback);
    }

    /**
     * A callback that sees bubbles as ChatRoomBubble. Other view holders (headers, the loading
     * footer) cannot be swiped.
     */
    public abstract static class SimpleCallback extends ItemTouchHelper.SimpleCallback {

        /**
         * Moves a swiped bubble only sideways, and lifts it above its neighbours on Lollipop and
         * later.
         */
        private static final ItemTouchUIUtil UI_UTIL = Build.VERSION.SDK_INT >= 21
                ? new ItemTouchUIUtilImpl.Api21Impl() : new ItemTouchUIUtilImpl.BaseImpl();

        public SimpleCallback(int dragDirs, int swipeDirs) {
            super(dragDirs, swipeDirs);
        }

        // No flick swipes a bubble out: it slides back as after a slow drag, and the reply fires.
        @Override
        public float getSwipeEscapeVelocity(float defaultValue) {
            return Float.MAX_VALUE;
        }

        @Override
        public final int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (!(viewHolder instanceof ChatRoomBubble)) {
                return 0;
            }
            return getSwipeDirs(recyclerView, (ChatRoomBubble) viewHolder);
        }

        public int getSwipeDirs(RecyclerView recyclerView, ChatRoomBubble viewHolder) {
            return super.getSwipeDirs(recyclerView, viewHolder);
        }

        @Override
        public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                      float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (viewHolder instanceof ChatRoomBubble) {
                onChildDraw(c, recyclerView, (ChatRoomBubble) viewHolder, dX, dY, actionState, isCurrentlyActive);
            } else {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        public void onChildDraw(Canvas c, RecyclerView recyclerView, ChatRoomBubble viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            UI_UTIL.onDraw(c, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
            UI_UTIL.onDrawOver(c, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            UI_UTIL.clearView(viewHolder.itemView);
        }

        /**
         * The selection goes back to idle when the finger is lifted, before the bubble animates
         * back to its place.
         */
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (viewHolder != null) {
                UI_UTIL.onSelected(viewHolder.itemView);
            }
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                onSwipeEnded();
            }
        }

        /**
         * The finger was lifted (or the swipe cancelled); the bubble now returns to its place.
         */
        public abstract void onSwipeEnded();
    }
}
