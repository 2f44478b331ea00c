/*
 * Shows the time elapsed since a base instant on the elapsedRealtime clock as minutes, seconds and
 * milliseconds, and keeps it ticking with a Handler message that reposts itself. start, stop and
 * setStarted record whether the caller wants it running, and the window callbacks track
 * visibility. updateRunning combines the two, so the clock ticks only while it is both started and
 * visible. setBase and each tick redraw the text through updateText.
 */
package com.elvavo.elvavo.im.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

public class ChronometerEx extends TextView
{
    private long base;
    long interval = 200;
    boolean running;
    private boolean started;
    private boolean windowVisible;

    /**
     * Each message with what 2 redraws the text and posts the next one interval ms later. The loop
     * ends once running is false or updateRunning removes the pending messages. The no-argument
     * Handler binds to the looper of the thread that creates the view.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message m) {

            if (running) {
                updateText(SystemClock.elapsedRealtime());
                sendMessageDelayed(Message.obtain(this, 2), interval);
            }
        }
    };

    public ChronometerEx(final Context context, final AttributeSet attrs, final int defStyle) {
    	super(context, attrs, defStyle);

        resetDisplay();
    }

    public ChronometerEx(final Context context) {
        this(context, null, 0);
    }

    public ChronometerEx(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setInterval(final long interval) {
        this.interval = interval;
    }

    private void resetDisplay() {
        this.setText("00:00.000");
    }

    public void setBase(final long base) {
        this.base = base;
        updateText(SystemClock.elapsedRealtime());
    }

    public long getBase() {
        return base;
    }

    /**
     * Moves the base to now, so the display restarts from zero; setStarted keeps the current base
     * instead.
     */
    public void start() {
        started = true;

        setBase(SystemClock.elapsedRealtime());

        updateRunning();
    }

    public void stop() {
        started = false;
        updateRunning();
    }

    public void setStarted(final boolean started) {
        this.started = started;
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        windowVisible = false;
        updateRunning();
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);

        windowVisible = (visibility == VISIBLE);
        updateRunning();
    }

    final synchronized void updateText(final long now) {
        long millis = (now - base);
        long seconds = millis / 1000;
        // For example, 75,250 ms since base gives 75 seconds, shown as 01:15,250; minutes are not
        // wrapped at 60.
        final String text = String.format("%02d:%02d,%03d", seconds / 60, seconds % 60, millis % 1000);

        this.setText(text);
    }

    /**
     * Acts only when the combined state flips, so repeated calls never queue a second tick loop.
     */
    private void updateRunning() {

        boolean running = windowVisible && started;
        if (running != this.running) {
            if (running) {
                updateText(SystemClock.elapsedRealtime());
                handler.sendMessageDelayed(Message.obtain(handler, 2), interval);
            } else {
                handler.removeMessages(2);
            }
            this.running = running;
        }
    }

}
