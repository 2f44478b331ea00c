/*
 * Extends the support DrawerLayout to filter touches, defer drawer moves until a pending layout
 * finishes, and pin lock modes per edge. While a touch lock is on, or when a gesture began between
 * lock start and lock end, gestures are intercepted and consumed. A gesture whose down lands in
 * the dead zone bypasses the drawer entirely until it ends. Open and close requests made after
 * requestLayout are queued, then posted once onLayout runs. Edges registered through
 * setDrawerLocked reject later setDrawerLockMode calls.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elvavo.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ElvavoDrawerLayout extends DrawerLayout {

    final static String TAG = ElvavoDrawerLayout.class.getSimpleName();

    /**
     * Uptime millis recorded on lock transitions; MotionEvent down times share this time base, so
     * the two can be compared directly.
     */
    private long touchLockStartTime;
    private long touchLockEndTime;

    /**
     * Screen coordinates, since it is tested against raw touch positions.
     */
    private Rect deadZone;
    private boolean inDeadZone;
    /**
     * Set when intercept swallows a gesture, so onTouchEvent keeps consuming that gesture's later
     * events until up or cancel.
     */
    private boolean touchBlocked;

    private List<Runnable> pendingActions = new ArrayList<>();
    private boolean layoutPending;

    /**
     * Run once the next time a drawer finishes closing, then cleared.
     */
    Runnable pendingCloseAction = null;

    private boolean touchLocked = false;

    /**
     * Exact gravity values, so LEFT and START count as different keys.
     */
    private final Set<Integer> lockedGravities = new HashSet<>();

    public ElvavoDrawerLayout(Context context) {
        this(context, null);
    }

    public ElvavoDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElvavoDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Set the superclass's minimum drawer margin to zero via reflection.
        try
        {
            // If the field is missing, the exception is logged and the default margin stays; zero
            // lets a drawer be measured as wide as the layout.
            Field field = getClass().getSuperclass().getDeclaredField("mMinDrawerMargin");
            field.setAccessible(true);
            field.setInt(this, 1 * 0);
        }
        catch (Exception ex) {
            Log.error(TAG, "YIKES!", ex);
        }

        addDrawerListener(drawerListener);
    }

    public void setDeadZone(Rect value) {
        deadZone = value;
    }

    public void setTouchLockEnabled(boolean value) {
        Log.debug(TAG, "setTouchLockEnabled " + value);

        // Only transitions record times, so repeated true calls keep the first start time.
        if (!touchLocked && value) {
            touchLockStartTime = SystemClock.uptimeMillis();
            Log.debug(TAG, "touch lock start time: " + touchLockStartTime);
        }

        if (touchLocked && !value) {
            touchLockEndTime = SystemClock.uptimeMillis();
            Log.debug(TAG, "touch lock end time: " + touchLockEndTime);
        }

        touchLocked = value;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean processEvent = false;

        //if event time is between lock start time and lock end time
        if (event.getDownTime() > touchLockStartTime &&
                event.getDownTime() < touchLockEndTime) {
            processEvent = true;
        }

        if (processEvent) {
            Log.verbose(TAG, "touch during lock!");
        }

        if (touchLocked || processEvent) {
            touchBlocked = true;
        }

        if (touchLocked || processEvent) {
            return true;
        }

        // The dead zone is checked only on the down that starts a gesture; the flag lasts until up
        // or cancel.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (deadZone != null) {
                int xPoint = (int)event.getRawX();
                int yPoint = (int)event.getRawY();

                if (deadZone.contains(xPoint, yPoint)) {
                    inDeadZone = true;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_UP){
            inDeadZone = false;
            touchBlocked = false;
        }

        // Skipping super keeps the drawer's drag handling from seeing the gesture, so children
        // receive it.
        if (inDeadZone) {
            return false;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Captured before the reset below so the final up of a dead-zone gesture is still dropped.
        boolean dropEvent = inDeadZone;

        if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_UP){
            inDeadZone = false;
            touchBlocked = false;
        }

        if (touchBlocked) {
            return true;
        }

        if (touchLocked) {
            return true;
        }

        if (dropEvent) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported unhandled, so the drawer does not close on it and other handlers get
        // the key.
        return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyUp(keyCode, event);
    }

    @Override
    public void requestLayout() {
        // Flag set first so drawer calls made right after this queue until the layout pass.
        layoutPending = true;
        super.requestLayout();
    }

    @Override
    public void openDrawer(final View drawerView) {
        Log.debug(TAG, "open drawer request");

        // Drawer motion depends on measured child positions, so the request waits for onLayout.
        if (layoutPending) {
            pendingActions.add(new Runnable() {
                @Override
                public void run() {
                    openDrawerNow(drawerView);
                }
            });
        } else {
            openDrawerNow(drawerView);
        }
    }

    // Opens the drawer right away, bypassing the pending-layout queue.
    final void openDrawerNow(View drawerView) {
        Log.debug(TAG, "open drawer execute");
        super.openDrawer(drawerView);
    }

    @Override
    public void closeDrawer(final View drawerView) {
        Log.debug(TAG, "close drawer request");

        if (layoutPending) {
            pendingActions.add(new Runnable() {
                @Override
                public void run() {
                    closeDrawerNow(drawerView);
                }
            });
        } else {
            closeDrawerNow(drawerView);
        }
    }

    // Closes the drawer right away, bypassing the pending-layout queue.
    final void closeDrawerNow(View drawerView) {
        Log.debug(TAG, "close drawer execute");
        super.closeDrawer(drawerView);
    }

    /**
     * Execute pending drawer open/close action requests.
     */
    private void runPendingActions() {
        // Posting runs each action after the current layout pass, in request order.
        for (Runnable runnable : pendingActions) {
            post(runnable);
        }

        pendingActions.clear();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Cleared only after a layout that followed a request, so earlier layouts leave the queue
        // alone.
        if (layoutPending) {
            runPendingActions();
            layoutPending = false;
        }
    }

    private DrawerListener drawerListener = new DrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            Log.debug(TAG, "onDrawerOpened");
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            Log.debug(TAG, "onDrawerClosed");

            if (pendingCloseAction != null) {
                pendingCloseAction.run();
                pendingCloseAction = null;
            }
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            Log.debug(TAG, "onDrawerStateChanged");
        }
    };

    @Override
    public void setDrawerLockMode(int lockMode, int edgeGravity) {
        // If we are already holding a lock, ignore other attempts to set it
        if (lockedGravities.contains(edgeGravity)) {
            return;
        }

        super.setDrawerLockMode(lockMode, edgeGravity);
    }

    /**
     * Updates the held set, then applies the mode through super directly, so it still takes effect
     * while the edge is held.
     */
    public void setDrawerLocked(boolean value, int lockMode, int edgeGravity) {
        if (value) {
            lockedGravities.add(edgeGravity);
        } else {
            lockedGravities.remove(edgeGravity);
        }

        super.setDrawerLockMode(lockMode, edgeGravity);
    }
}
