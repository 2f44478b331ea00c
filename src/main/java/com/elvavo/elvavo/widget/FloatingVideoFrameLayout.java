/*
 * Lets a floating video frame be dragged by touch and settle against a side edge. A callback
 * supplies the frame's current rectangle and the allowed bounds, and it receives each new top-left
 * position; the layout never moves the frame itself. A touch down records where the finger sits
 * inside the frame. Moves past a 10-pixel threshold start a drag that repositions the frame with
 * clamping, and lifting or cancelling a drag animates the frame to the nearer left or right edge.
 * Setting the callback or calling refresh also snaps it, and starting a new animation always
 * cancels the running one.
 */
package com.elvavo.elvavo.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FloatingVideoFrameLayout extends FrameLayout {
    private static final String TAG = FloatingVideoFrameLayout.class.getSimpleName();

    @SuppressWarnings("WeakerAccess")
    FloatingVideoViewCallback callback;

    /**
     * Raw screen coordinates of the last touch down, used to tell whether a move has passed the
     * drag threshold.
     */
    private int downX;
    private int downY;
    /**
     * Distance from the frame's top-left corner to the finger at touch down, kept so the frame
     * does not jump under the finger while dragging.
     */
    private int offsetX;
    private int offsetY;
    private AnimatorSet animatorSet;
    private boolean dragging;

    public FloatingVideoFrameLayout(Context context) {
        this(context, null);
    }

    public FloatingVideoFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingVideoFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FloatingVideoFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (callback != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    Rect frame = callback.getFrame();
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    // Example: a touch at raw x 500 on a frame whose left is 420 gives offsetX 80,
                    // so later moves place the left edge 80 pixels left of the finger.
                    offsetX = downX - frame.left;
                    offsetY = downY - frame.top;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A tap without a drag falls through to the superclass, so normal click
                    // handling still runs.
                    if (dragging) {
                        snapToEdge();
                        dragging = false;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once dragging has started, every move is consumed and not passed to the
                    // superclass.
                    if (dragging) {
                        dragTo((int) event.getRawX(), (int) event.getRawY());
                        return true;
                    } else {
                        int deltaX = (int) event.getRawX() - downX;
                        int deltaY = (int) event.getRawY() - downY;

                        // Dragging starts once the finger moved more than 10 pixels
                        dragging = Math.abs(deltaX) > 10 || Math.abs(deltaY) > 10;
                        if (dragging) {
                            return true;
                        }
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @SuppressWarnings({"unused"})
    public void setCallback(FloatingVideoViewCallback floatingVideoViewCallback) {
        // Cancelling first stops a running animation from pushing positions to the old callback.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        this.callback = floatingVideoViewCallback;
        refresh();
    }

    @SuppressWarnings("unused")
    public void refresh() {
        if (callback == null) {
            return;
        }
        snapToEdge();
    }

    private void animateTo(Rect frame, int toX, int toY) {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (frame.left == toX && frame.top == toY) {
            return;
        }
        final ValueAnimator animatorX = ValueAnimator.ofInt(frame.left, toX);
        final ValueAnimator animatorY = ValueAnimator.ofInt(frame.top, toY);
        // Only the X animator has a listener, and it reads the Y animator's current value; this
        // works because both run in one set with the same duration.
        animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                callback.updatePosition((Integer) animation.getAnimatedValue(), (Integer)animatorY.getAnimatedValue());
            }
        });

        animatorSet = new AnimatorSet();
        animatorSet.setDuration(128);
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.start();
    }

    private void dragTo(int curX, int curY) {
        Rect frame = callback.getFrame();
        Rect bounds = callback.getBounds();

        int minX = bounds.left;
        int maxX = bounds.width() - frame.width();
        int minY = bounds.top;
        int maxY = bounds.height() - frame.height();

        // Clamps the finger-derived corner into the allowed range. Example: bounds 1080 wide,
        // frame 300 wide, offsetX 50 and the finger at 1100 give 1050, which is clamped to maxX
        // 780.
        int toX = Math.max(Math.min(curX - offsetX, maxX), minX);
        int toY = Math.max(Math.min(curY - offsetY, maxY), minY);

        callback.updatePosition(toX, toY);
    }

    private void snapToEdge() {
        if(callback == null){
            return;
        }
        Rect frame = callback.getFrame();
        Rect bounds = callback.getBounds();

        int toX;
        int toY = bounds.top;

        // Picks the side by the frame's horizontal center. Example: left 400 and width 300 give a
        // center of 550, which is not below a bounds center of 540, so the frame goes right to
        // 1080 minus 300, which is 780.
        if (frame.left + frame.width() / 2 < bounds.centerX()) {
            toX = bounds.left;
        } else {
            toX = bounds.width() - frame.width();
        }

        // The vertical position is kept but clamped between bounds.top and maxY. With bounds 1920
        // high and a frame 200 high, a top of 1800 becomes 1720, and a top of -20 becomes 0 when
        // bounds.top is 0.
        int maxY = bounds.height() - frame.height();
        if (frame.top > maxY) {
            toY = maxY;
        } else {
            toY = frame.top >= toY ? frame.top : toY;
        }

        animateTo(frame, toX, toY);
    }

    public interface FloatingVideoViewCallback {
        Rect getFrame();

        Rect getBounds();

        void updatePosition(int x, int y);
    }

}
