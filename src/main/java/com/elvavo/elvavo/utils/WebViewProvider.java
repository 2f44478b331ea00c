/*
 * Builds one hidden, non-clickable WebView and holds callers' work until that build has succeeded
 * or failed. Construction can throw, so a failed attempt is retried on a Handler after a fixed
 * delay until the retries run out, moving the shared state through INITIALIZING and
 * RETRYING_ACCESS to READY or FAIL. Tasks submitted before then wait in a queue, and each checks
 * the state only when it finally runs. Cancelling empties the queue and turns a pending retry into
 * FAIL.
 */
package com.elvavo.elvavo.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.elvavo.Log;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class WebViewProvider {

    public static final String TAG = "WebViewProvider";

    public enum WebViewAccessibility {

        UNKNOWN,
        INITIALIZING,
        RETRYING_ACCESS,
        FAIL,
        CANCELED,
        READY
    }

    /**
     * Every retry gets this same delay, so there is no backoff.
     */
    private static final long RETRY_DELAY_MS = TimeUnit.MILLISECONDS.toMillis(200);

    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    /**
     * Written by preparation, retries and cancelPending, and read by each queued wrapper at the
     * moment it runs.
     */
    WebViewAccessibility state = WebViewAccessibility.UNKNOWN;
    /**
     * Created without a Looper argument, so retries are posted to the looper of the thread that
     * builds the provider.
     */
    private final Handler handler = new Handler();

    private WebView webView;

    public void prepare(Context context, int id) {
        // Three retries after the first try allow up to four constructions, with retriesLeft 3, 2,
        // 1 and 0, and a failure at 0 ends in FAIL.
        attemptPrepare(context, id, RETRY_DELAY_MS, 3);
    }

    final void attemptPrepare(final Context c, final int id, final long delayMs, final int retriesLeft) {

        state = WebViewAccessibility.INITIALIZING;

        try {
            WebView newWebView = new WebView(c);
            newWebView.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
            newWebView.setVisibility(View.INVISIBLE);
            newWebView.setClickable(false);

            newWebView.setId(id);
            newWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

            // The field is set only on success, so getWebView returns null until the first
            // successful attempt.
            webView = newWebView;

            state = WebViewAccessibility.READY;
            // State is set before draining so that each queued wrapper sees READY and runs its
            // task.
            drainPendingTasks();

        } catch (IllegalArgumentException | AndroidRuntimeException e) {
            // A cancelled provider gets no further retry and falls through to FAIL below.
            if (retriesLeft > 0 && this.state != WebViewAccessibility.CANCELED) {
                Log.warn(TAG, "preparation error", e);

                state = WebViewAccessibility.RETRYING_ACCESS;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A provider cancelled while this retry was pending goes straight to FAIL.
                        if (state == WebViewAccessibility.CANCELED) {
                            state = WebViewAccessibility.FAIL;
                            drainPendingTasks();
                            return;
                        }
                        attemptPrepare(c, id, delayMs, retriesLeft - 1);
                    }
                }, delayMs);
            } else {
                Log.error(TAG, "preparation error", e);
                state = WebViewAccessibility.FAIL;
                drainPendingTasks();
            }
        }
    }

    /**
     * Runs queued wrappers on the calling thread in submission order, including any that are added
     * while the loop runs.
     */
    private void drainPendingTasks() {
        while (!pendingTasks.isEmpty()) {
            pendingTasks.poll().run();
        }
    }

    /**
     * Runs the given task immediately if WebView is ready, otherwise enqueue it. If WebView is not
     * available, this method simply do nothing.
     *
     * @param task task to run
     */
    public void runWhenReady(final Runnable task) {
        runWhenReadyOrElse(task, null);
    }

    /**
     * Runs the given task immediately if WebView is ready, otherwise enqueue it. If WebView is not
     * available, the given onFailure will be run.
     *
     * @param task        task to run
     * @param onFailure if WebViewProvider is unable to grant access to WebView, or the task throws,
     *                  onFailure will be run
     */
    public void runWhenReadyOrElse(final Runnable task, final Runnable onFailure) {
        final WebViewProvider provider = this;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // In any state other than FAIL or READY the wrapper does nothing.
                switch (provider.state) {
                    case FAIL:
                        Log.debug(TAG, "Cannot access WebView");
                        if (onFailure != null) {
                            onFailure.run();
                        }
                        break;
                    case READY:
                        try {
                            task.run();
                        } catch (Exception e) {
                            if (onFailure != null) {
                                onFailure.run();
                            }
                            Log.error(TAG, "Cannot run task " + task, e);
                        }
                        break;
                }
            }
        };

        // Tasks submitted in any other state are queued, including after cancelPending, where they
        // wait for a pending retry to set FAIL.
        if (state == WebViewAccessibility.FAIL || state == WebViewAccessibility.READY) {
            runnable.run();
        } else {
            pendingTasks.add(runnable);
        }
    }

    /**
     * Returns the number of discarded tasks, whose onFailure callbacks never run.
     */
    public int cancelPending() {
        state = WebViewAccessibility.CANCELED;
        int size = pendingTasks.size();
        pendingTasks.clear();
        return size;
    }

    public WebView getWebView() {
        return webView;
    }
}
