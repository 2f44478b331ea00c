/*
 * Lets the user drag a panel downward and reports the drag to an optional callback. A down event
 * records the start point. Once movement passes the system touch slop, the panel is translated by
 * the vertical distance, never above its rest position. Release applies and reports the final
 * offset, and cancel snaps the panel back to zero.
 */
package com.elvavo.elvavo.im.ui;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class AttachmentsPanelTouchListener implements View.OnTouchListener {

    /**
     * When a drag ends, dx is always 0 because only vertical movement is tracked.
     */
    public interface OnDragListener {

        void onDragStarted(View panel);

        void onDragEnded(View panel, int dx, int dy);
    }

    private final int touchSlop;
    private final OnDragListener dragListener;

    /**
     * Screen coordinates are stored because the panel itself moves, which would shift
     * view-relative coordinates under the finger.
     */
    private Point startPoint = new Point();
    private Point currentPoint = new Point();
    private boolean isDragging = false;

    public AttachmentsPanelTouchListener(Context context, OnDragListener dragListener) {
        ViewConfiguration configuration = ViewConfiguration.get(context);

        this.touchSlop = configuration.getScaledTouchSlop();
        this.dragListener = dragListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                startPoint.x = (int) event.getRawX();
                startPoint.y = (int) event.getRawY();
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                currentPoint.x = (int) event.getRawX();
                currentPoint.y = (int) event.getRawY();

                // For example, start at (100,500) and move to (110,530): the distance is about
                // 31.6, so with a slop of 24 the drag begins and onDragStarted fires once.
                if (!isDragging) {
                    // Check if we believe user is trying to drag
                    isDragging = distance(startPoint.x, startPoint.y, currentPoint.x, currentPoint.y) > touchSlop;

                    if (isDragging && dragListener != null) {
                        dragListener.onDragStarted(v);
                    }
                }

                if (isDragging) {
                    // Move attachments panel.
                    int dy = currentPoint.y - startPoint.y;
                    // Upward movement gives a negative dy, which is clamped to 0.
                    translatePanel(v, 0, dy > 0 ? dy : 0);
                    // Events are consumed only while dragging, so taps and small moves still reach
                    // the view's other handling.
                    handled = true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (isDragging) {
                    currentPoint.x = (int) event.getRawX();
                    currentPoint.y = (int) event.getRawY();

                    float dy = currentPoint.y - startPoint.y;
                    dy = (dy > 0) ? dy : 0;
                    translatePanel(v, 0, dy);
                    isDragging = false;

                    if (dragListener != null) {
                        // For example, start y 500 and release y 620 reports 120, while releasing
                        // above the start reports 0.
                        dragListener.onDragEnded(v, 0, (int) dy);
                    }

                    handled = true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    translatePanel(v, 0, 0);

                    if (dragListener != null) {
                        dragListener.onDragEnded(v, 0, 0);
                    }

                    handled = true;
                }
                break;

        }

        return handled;
    }

    private void translatePanel(View v, float x, float y) {
        v.setTranslationX(0);
        v.setTranslationY(y > 0 ? y : 0);
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
