/*
 * Counts down an ephemeral media item's remaining seconds and shows them in a popup. A separate
 * timer thread does the counting: it saves the new TTL to the database each second and publishes
 * it so the count text updates on the UI thread. onPreExecute starts that thread, and
 * doInBackground blocks by joining it, so onPostExecute and onTaskComplete run only after the
 * countdown ends. At the end the item's embedded data is cleared and its TTL is set to 0.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$MediaItem;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class ShowEphemeralTask extends AsyncTask<Object, Integer, Void> {

    /**
     * Entries hold tasks only weakly, so being in this map does not by itself keep a task alive.
     */
    public static final Map<String, WeakReference<ShowEphemeralTask>> activeTasks = Maps.newHashMap();

    private final PopupWindow popupWindow;
    private final View anchorView;
    private final TextView countText;
    /**
     * Starts at the constructor's TTL and is decremented by the timer thread, while showPopup and
     * waitForCountdown read it from other threads.
     */
    int remainingSeconds;
    protected String mediaId;
    final Thread timerThread;

    public ShowEphemeralTask(final int ephemearlTtl, String mediaId, PopupWindow popupWindow, TextView countText, View anchorView) {
        this.popupWindow = popupWindow;
        this.remainingSeconds = ephemearlTtl;
        this.countText = countText;
        this.anchorView = anchorView;
        this.mediaId = mediaId;

        // The thread is only built here; it starts in onPreExecute, so nothing counts down until
        // the task is executed.
        timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ManagedObjectContext ctx = new ManagedObjectContext();
                DBMediaItem mediaItem = ManagedObjectFactory$MediaItem.findByMessageId(ShowEphemeralTask.this.mediaId, ctx);
                Preconditions.checkNotNull(mediaItem);
                ctx.attach(mediaItem);

                int initialTtl = mediaItem.getEphemearlTtl();
                // A non-zero stored TTL is replaced by the constructor's value. A stored zero sets
                // remainingSeconds to 0 instead, so the loop is skipped and the item is cleared at
                // once.
                if (initialTtl != 0) {
                    mediaItem.setEphemearlTtl(remainingSeconds);
                    ctx.save();

                } else {
                    remainingSeconds = initialTtl;
                }
                // Count down once per second, persisting the remaining time
                while (mediaItem.getEphemearlTtl() > 0) {
                    try {
                        // With a TTL of 3 this publishes 2, 1 and 0 over about three seconds
                        // before the loop exits. An interrupted sleep skips that tick's decrement,
                        // and the loop tries again.
                        Thread.sleep(1000);
                        mediaItem.setEphemearlTtl(--remainingSeconds);
                        ctx.save();

                        publishProgress(remainingSeconds);
                    } catch (InterruptedException e) {
                    }

                }

                // Wakes any thread waiting on the timer thread's monitor.
                synchronized (ShowEphemeralTask.this.timerThread) {
                    ShowEphemeralTask.this.timerThread.notifyAll();
                }
                // Clearing the data and pinning the TTL to 0 go into one final save.
                mediaItem.setEmbeddedData(null);
                mediaItem.setEphemearlTtl(0);
                ctx.save();
            }
        });
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateCountdownText(values);
    }

    protected void updateCountdownText(Integer... values) {
        if (countText != null) {
            countText.setText(String.valueOf(values[0]));
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the join there has a started thread to
        // wait on.
        timerThread.start();
    }

    @Override
    protected Void doInBackground(Object... params) {
        return waitForCountdown(params);
    }

    /**
     * Blocks the background thread until the timer thread finishes. It is skipped when no time
     * remains.
     */
    protected Void waitForCountdown(Object... params) {
        // When no time remains the join is skipped and the task completes straight away; otherwise
        // onPostExecute waits for the timer thread to end.
        if (remainingSeconds > 0) {
            try {
                synchronized (timerThread) {
                    timerThread.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onTaskComplete(aVoid);
    }

    @Override
    protected abstract void onCancelled();

    protected abstract void onTaskComplete(Void aVoid);

    /**
     * Returns true only if a showing popup was actually dismissed.
     */
    public boolean dismissPopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    public void showPopup() {
        // Seeds the count text with the current value before the popup appears; onProgressUpdate
        // delivers it on the UI thread.
        publishProgress(remainingSeconds);
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }
}
