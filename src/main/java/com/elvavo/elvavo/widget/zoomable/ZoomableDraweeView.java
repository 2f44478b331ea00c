/*
 * Routes each touch event through three gesture detectors: taps, double taps and long presses
 * always go to the replaceable tap listener, while pinch and drag change the shared
 * ZoomableController only when zooming is on. The controller holds the zoom and pan state. Gesture
 * callbacks change it and call invalidate, and onDraw applies its transform to the canvas before
 * the superclass draws, so the picture appears scaled and moved. The controller gets the view size
 * from onSizeChanged, and its scroll answers back canScrollHorizontally, canScrollVertically and
 * the slide-edge check in a.
 */
package com.elvavo.elvavo.widget.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.elvavo.elvavo.widget.ElvavoImageView;
import com.r0adkll.slidr.model.SlidrPosition;
import com.r0adkll.slidr.widget.slidraware.SlidrAwareScrollable;

/**
 * An image view that can be pinch-zoomed and panned (when setZoomable(true)). Taps go to the tap
 * listener (see DoubleTapGestureListener). While zoomed, the parent may take the touch only when
 * setAllowTouchInterceptionWhileZoomed(true), and then only once the picture is panned to its
 * edge (canScrollHorizontally), so a pager turns the page from the edge of a zoomed picture.
 */
public class ZoomableDraweeView extends ElvavoImageView implements SlidrAwareScrollable {

    /**
     * One instance owned by this view and handed out by getZoomableController; the gesture
     * callbacks, onDraw, onTouchEvent and the scroll checks all read or change this same object.
     */
    private final ZoomableController zoomableController = new ZoomableController();
    private final GestureDetector tapDetector;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector panDetector;

    private boolean zoomable;
    private boolean allowTouchInterceptionWhileZoomed = true;
    /**
     * Never null: setTapListener swaps null for an empty listener, so the forwarding callbacks
     * below call it without checks.
     */
    private GestureDetector.SimpleOnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener();

    public ZoomableDraweeView(Context context) {
        this(context, null);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes tapDetector.onTouchEvent return true for ACTION_DOWN, so
                // the view is handed the rest of the gesture even when zooming is off, and later
                // taps can be confirmed.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return tapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return tapListener.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return tapListener.onDoubleTapEvent(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                tapListener.onLongPress(e);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the previous scale event, not since the pinch
                // began, so each call passes one step around the current pinch focus.
                zoomableController.zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to move the picture with the finger: a drag 30 pixels to the right
                // gives distanceX -30 and panBy(30, ...). The view is redrawn only when panBy
                // returns true.
                if (zoomableController.panBy(-distanceX, -distanceY)) {
                    invalidate();
                }
                return true;
            }
        });
        // A held finger would otherwise put this detector into long-press mode, after which
        // GestureDetector stops reporting onScroll and a slow pan would freeze. tapDetector alone
        // handles long press, under setIsLongpressEnabled.
        panDetector.setIsLongpressEnabled(false);
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        // Turning zoom off also drops the current zoom and pan, so the picture is not left zoomed
        // with its gestures disabled.
        if (!zoomable) {
            resetZoom();
        }
    }

    public void setAllowTouchInterceptionWhileZoomed(boolean allow) {
        this.allowTouchInterceptionWhileZoomed = allow;
    }

    public void setIsLongpressEnabled(boolean enabled) {
        tapDetector.setIsLongpressEnabled(enabled);
    }

    /** Single and double taps on the picture (a null listener ignores them). */
    public void setTapListener(GestureDetector.SimpleOnGestureListener listener) {
        this.tapListener = listener != null ? listener : new GestureDetector.SimpleOnGestureListener();
    }

    public ZoomableController getZoomableController() {
        return zoomableController;
    }

    public void resetZoom() {
        zoomableController.reset();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The controller learns the view size only here, on each size change including the first
        // layout.
        zoomableController.setViewBounds(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Keeping the save count lets restoreToCount undo exactly this concat, even if the
        // superclass leaves saves of its own, so the zoom transform does not reach later drawing.
        int saved = canvas.save();
        canvas.concat(zoomableController.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap detector sees every event whether or not zooming is on, so taps work on an
        // unzoomed picture too.
        boolean handled = tapDetector.onTouchEvent(event);
        if (zoomable) {
            scaleDetector.onTouchEvent(event);
            // Panning is skipped while a pinch runs, so two-finger movement is not also applied as
            // a drag.
            if (!scaleDetector.isInProgress()) {
                panDetector.onTouchEvent(event);
            }
            // While zoomable the view claims every event, so the detectors keep getting the whole
            // gesture.
            handled = true;
            ViewParent parent = getParent();
            // Blocks the parent only while zoomed with interception disallowed; otherwise the
            // parent may still take the gesture, guided by canScrollHorizontally.
            if (parent != null && !zoomableController.isIdentity() && !allowTouchInterceptionWhileZoomed) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        // super.onTouchEvent runs only when nothing above handled the event, since ||
        // short-circuits.
        return handled || super.onTouchEvent(event);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return zoomableController.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return zoomableController.canScrollVertically(direction);
    }

    /** True when the picture is at its edge on that side, so a slide from there may close. */
    @Override
    public boolean a(SlidrPosition position) {
        switch (position) {
            case LEFT:
                return !canScrollHorizontally(-1);
            case RIGHT:
                return !canScrollHorizontally(1);
            case TOP:
                return !canScrollVertically(-1);
            case BOTTOM:
                return !canScrollVertically(1);
            case VERTICAL:
                // VERTICAL and HORIZONTAL need the picture at both edges of that axis at once.
                return !canScrollVertically(-1) && !canScrollVertically(1);
            case HORIZONTAL:
                return !canScrollHorizontally(-1) && !canScrollHorizontally(1);
            default:
                // Any other position allows the slide.
                return true;
        }
    }
}
