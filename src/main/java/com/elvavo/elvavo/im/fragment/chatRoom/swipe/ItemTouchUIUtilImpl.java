/*
 * Provides two ItemTouchUIUtil implementations for drawing swiped items. BaseImpl only shifts the
 * view horizontally by dX, ignoring dY, and resets both translations in clearView. Api21Impl also
 * lifts the active view above every other child by raising its elevation. It keeps the previous
 * elevation in a view tag so clearView can restore it. That tag also acts as a flag, so elevation
 * is changed only on the first active frame.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.swipe;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchUIUtil;
import android.view.View;

import com.welvetra.wispiapp.R;

class ItemTouchUIUtilImpl {
    static class Api21Impl extends BaseImpl {
        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, View view,
                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (isCurrentlyActive) {
                Object originalElevation = view.getTag(R.id.item_touch_helper_previous_elevation);
                // Later active frames find the tag already set, so the raise does not stack frame
                // after frame.
                if (originalElevation == null) {
                    originalElevation = ViewCompat.getElevation(view);
                    // Example: if the highest other child has elevation 4, the dragged view gets
                    // 5. With no other children it gets 1.
                    float newElevation = 1f + getMaxElevation(recyclerView, view);
                    ViewCompat.setElevation(view, newElevation);
                    view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
                }
            }
            super.onDraw(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }

        private float getMaxElevation(RecyclerView recyclerView, View itemView) {
            final int childCount = recyclerView.getChildCount();
            float max = 0;
            for (int i = 0; i < childCount; i++) {
                final View child = recyclerView.getChildAt(i);
                // The item itself is skipped, so its own raised elevation is never counted on
                // later passes.
                if (child == itemView) {
                    continue;
                }
                final float elevation = ViewCompat.getElevation(child);
                if (elevation > max) {
                    max = elevation;
                }
            }
            return max;
        }

        @Override
        public void clearView(View view) {
            final Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
            // getElevation returns a float that is boxed to Float when stored. So the instanceof
            // check matches the value that onDraw saved.
            if (tag != null && tag instanceof Float) {
                ViewCompat.setElevation(view, (Float) tag);
            }
            // Clearing the tag lets the next drag record a fresh original elevation.
            view.setTag(R.id.item_touch_helper_previous_elevation, null);
            super.clearView(view);
        }
    }

    static class BaseImpl implements ItemTouchUIUtil {
        @Override
        public void clearView(View view) {
            view.setTranslationX(0f);
            view.setTranslationY(0f);
        }

        @Override
        public void onSelected(View view) {
        }

        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, View view,
                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Only horizontal movement is applied; dY is ignored.
            view.setTranslationX(dX);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView recyclerView,
                View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        }
    }
}
