/*
 * Turns touches on URL spans in a TextView into link events posted on the app event bus, sorted
 * into a tap (action 0) or a long press (action 1). Each event goes first to a GestureDetector,
 * which sets longPressed and fires the long-press event. The switch then tracks the gesture: a
 * touch down that lands on a span stores its URL, and a touch up sends a tap unless the gesture
 * was cancelled, used more than one finger, or was a long press. The superclass is never called,
 * so tapping a span does not run its own onClick.
 */
package com.elvavo.elvavo.ui.textlink;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.linkify.ElvavoLinkify;
import com.elvavo.utils.ElvavoServiceExecutor;

public class TagLinkMovementMethod extends LinkMovementMethod {
    /**
     * URL under the last touch down, or null when that touch missed every span.
     */
    String linkUrl;
    boolean longPressed = false;
    private boolean handled;
    private boolean multiTouch = false;
    private boolean cancelled = false;
    /**
     * Uses the application context, so the detector does not keep a reference to any one screen.
     */
    private final GestureDetector gestureDetector = new GestureDetector(ApplicationClass.getInstance().getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            longPressed = true;
            Log.debug("onLongPress - try to handle longClink click");
            if (linkUrl != null) {
                dispatchLinkEvent(1);
            }
        }
    });

    /**
     * Sets the flag after the reset, so the next touch up takes the not-idle branch and sends no
     * tap.
     */
    public void cancel() {
        resetState();
        cancelled = true;
    }

    private void resetState() {
        cancelled = multiTouch = longPressed = false;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Fed before the switch so a long press can fire while the finger is still down.
        gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                linkUrl = getUrlAt(buffer, getOffsetAt(widget, event));
                if (linkUrl != null) {
                    setHandled(true);
                    // With a URL found the earlier flags are left as they are; only a touch down
                    // that misses every span clears them.
                    return false;
                } else {
                    resetState();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isIdle()) {
                    resetState();
                    return false;
                }
                if (longPressed) {
                    // The clear is posted to the main thread, so it takes effect after the current
                    // event; getHandled still reads true while this event is handled.
                    ElvavoServiceExecutor.postToMainThread(() -> setHandled(false));
                    resetState();
                    return false;
                }
                Log.debug("MotionEvent.ACTION_UP - try to handle link click");
                if (linkUrl != null) {
                    dispatchLinkEvent(0);
                    ElvavoServiceExecutor.postToMainThread(() -> setHandled(false));
                    // linkUrl is not cleared here, so it keeps the tapped URL until the next touch
                    // down.
                    return false;
                } else {
                    return true;
                }
            case MotionEvent.ACTION_POINTER_DOWN:
                // If multiple fingers are detected, treat it as a transformation gesture
                // Do not fire link click event
                longPressed = false;
                multiTouch = true;
                return true;
        }

        return true;
    }

    /**
     * Type code 0 is for tel: and internal links, 1 for in-app action links, 2 for everything
     * else; the tel: prefix is tested first.
     */
    private void dispatchLinkEvent(final int action) {
        final RxEventBus bus = RxEventBus.getInstance();
        if (linkUrl.startsWith("tel:") ||
                ElvavoLinkify.isInternalLink(linkUrl)) {
            bus.post(new TagLinkEvent(action, 0, linkUrl));
        } else if (ElvavoLinkify.isInAppActionLink(linkUrl)) {
            bus.post(new TagLinkEvent(action, 1, linkUrl));
        } else {
            bus.post(new TagLinkEvent(action, 2, linkUrl));
        }
    }

    private String getUrlAt(Spannable buffer, int off) {
        // A zero-width range returns the spans covering that offset; if several overlap, the first
        // one returned wins.
        URLSpan[] spans = buffer.getSpans(off, off, URLSpan.class);
        if (spans.length > 0)
            return spans[0].getURL();
        else
            return null;
    }

    /**
     * Maps the touch point into layout coordinates: for example x=120 with a left padding of 20
     * and scrollX 0 gives 100, which the layout turns into a line and a character offset.
     */
    private int getOffsetAt(TextView widget, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        return layout.getOffsetForHorizontal(line, x);
    }

    private boolean isIdle() {
        return !cancelled && !multiTouch;
    }

    public boolean getHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
