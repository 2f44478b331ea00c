package com.elvavo.elvavo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that can zoom out as a whole ("zoom mode"): the pager shrinks so the pages show as
 * cards that are flipped through, and grows back when zoom mode ends. The OnZoomListener hears
 * when a zoom change has finished. Out of zoom mode, a drag is taken for paging only when the
 * current page's tag (a PoliteGentlemanListener) allows it.
 */
public class ZoomableViewPager extends ViewPager {

    /** Scale of the pager in zoom mode. */
    private static final float ZOOMED_SCALE = 0.7f;
    private static final long ZOOM_DURATION_MILLIS = 250;

    public interface OnZoomListener {
        /**
         * A zoom change finished: the pager went from initialScale to currentScale (smaller means
         * zoom mode was entered).
         */
        void onZoomComplete(float initialScale, float currentScale);
    }

    private OnZoomListener onZoomListener;
    private boolean zoomMode;

    public ZoomableViewPager(Context context) {
        super(context);
    }

    public ZoomableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnZoomListener(OnZoomListener listener) {
        this.onZoomListener = listener;
    }

    /** Enters (true) or leaves (false) zoom mode around the pager's centre. */
    public void setZoomMode(boolean inNotOut) {
        setPivotX(getWidth() / 2f);
        setPivotY(getHeight() / 2f);
        animateZoom(inNotOut);
    }

    /** Enters or leaves zoom mode, moving to the page at pagePosition. */
    public void setZoomMode(boolean inNotOut, int pagePosition) {
        setCurrentItem(pagePosition, true);
        setZoomMode(inNotOut);
    }

    /** Enters or leaves zoom mode around the focus point (view coordinates). */
    public void setZoomMode(boolean inNotOut, int focusX, int focusY) {
        setPivotX(focusX);
        setPivotY(focusY);
        animateZoom(inNotOut);
    }

    private void animateZoom(boolean inNotOut) {
        zoomMode = inNotOut;
        final float initialScale = getScaleX();
        final float targetScale = inNotOut ? ZOOMED_SCALE : 1f;
        animate().cancel();
        animate().scaleX(targetScale).scaleY(targetScale).setDuration(ZOOM_DURATION_MILLIS)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean cancelled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A zoom change replaced by a newer one reports nothing.
                        if (!cancelled && onZoomListener != null) {
                            onZoomListener.onZoomComplete(initialScale, targetScale);
                        }
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!zoomMode && !currentPageAllowsTouch(ev)) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // A multi-touch gesture that began on the page can leave the pager without its
            // pointer; the event is then left to the page.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Asks the current page's tag; pages without one always allow paging. */
    private boolean currentPageAllowsTouch(MotionEvent ev) {
        int scrollX = getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLeft() <= scrollX && scrollX < child.getRight()) {
                Object tag = child.getTag();
                if (tag instanceof PoliteGentlemanListener) {
                    return ((PoliteGentlemanListener) tag).allowsPagerTouch(ev);
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Implemented by the object a page's view carries as its tag: it tells the ZoomableViewPager
     * whether a touch may be taken for paging (false while the page uses it, e.g. to pan an image).
     */
    public interface PoliteGentlemanListener {

        boolean allowsPagerTouch(MotionEvent ev);
    }
}
