package com.elvavo.elvavo.ui.channel.inputbar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView showing the time elapsed since a base as minutes, seconds and
 * milliseconds. It updates every {@code interval} milliseconds while it is
 * both started and visible in its window.
 */
public class ChronometerEx extends TextView {
    private long base;
    boolean ticking;
    private boolean visible;
    private boolean started;
    long interval = 1000;

    private static final int TICK_WHAT = 2;
    /**
     * Created without a Looper, so it runs on the thread that built the view. It reposts itself
     * each tick only while ticking is true.
     */
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            if (ticking) {
                updateDisplay(SystemClock.elapsedRealtime());
                sendMessageDelayed(Message.obtain(this, TICK_WHAT), interval);
            }
        }
    };

    public ChronometerEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resetDisplay();
    }

    public ChronometerEx(Context context) {
        this(context, null, 0);
    }

    public ChronometerEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    private void resetDisplay() {
        setText("00:00.000");
    }

    /**
     * Set the time that the count-up timer is in reference to.
     *
     * @param base Use the {@link SystemClock#elapsedRealtime} time base.
     */
    public void setBase(long base) {
        this.base = base;
        // Refreshes the text at once, even when the timer is stopped.
        updateDisplay(SystemClock.elapsedRealtime());
    }

    /**
     * Return the base time as set through {@link #setBase}.
     */
    public long getBase() {
        return base;
    }

    /**
     * Start or stop counting up.
     */
    public void setStarted(boolean started) {
        this.started = started;
        refreshTicking();
    }

    /**
     * Counts up from zero, starting now.
     */
    public void startCounting() {
        setBase(SystemClock.elapsedRealtime());
        setStarted(true);
    }

    /**
     * Stops counting; the last time stays shown.
     */
    public void stopCounting() {
        setStarted(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once detached the view is never visible, which stops the tick chain.
        visible = false;
        refreshTicking();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        refreshTicking();
    }

    final synchronized void updateDisplay(long now) {
        // A base later than now gives a negative time and negative fields.
        long time = now - base;
        long seconds = time / 1000;
        // Example: 75250 ms elapsed gives "01:15,250". Minutes are not wrapped at the hour, so
        // 3600000 ms shows "60:00,000".
        setText(String.format("%02d:%02d,%03d", seconds / 60, seconds % 60, time % 1000));
    }

    private void refreshTicking() {
        boolean shouldTick = visible && started;
        // Acts only when the state changes, so at most one tick chain is ever queued.
        if (shouldTick != ticking) {
            if (shouldTick) {
                updateDisplay(SystemClock.elapsedRealtime());
                tickHandler.sendMessageDelayed(Message.obtain(tickHandler, TICK_WHAT), interval);
            } else {
                // Drops the pending tick so the handler stops reposting.
                tickHandler.removeMessages(TICK_WHAT);
            }
            ticking = shouldTick;
        }
    }
}
