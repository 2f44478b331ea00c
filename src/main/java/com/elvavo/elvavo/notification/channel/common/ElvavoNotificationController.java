/*
 * Base for notification controllers that run their setup once and schedule requests on the main
 * thread. start calls the subclass onStart hook on its first call only, and postRequest debounces
 * requests through a handler on the main looper. Subclasses get the context, the shared
 * NotificationSender and the notification id given at construction.
 */
package com.elvavo.elvavo.notification.channel.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class ElvavoNotificationController {

    private Handler handler;
    private Runnable pendingRunnable;
    private boolean started = false;
    private int notificationId = 0;

    protected Context context;
    protected NotificationSender sender;

    public ElvavoNotificationController(Context context, int notificationId, NotificationSender sender) {
        // Binding to the main looper means each posted request's execute2 starts on the main
        // thread, whichever thread called postRequest.
        handler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.notificationId = notificationId;
        this.sender = sender;
    }

    public final void start() {
        // Later start calls find started set and return without calling onStart again.
        if (!started) {
            started = true;
            onStart(context);
        }
    }

    // Replaces any pending request, so only the latest one runs after a short delay
    public final void postRequest(final NotificationRequest request) {
        handler.removeCallbacks(pendingRunnable);
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                request.execute2();
            }
        };
        // The 100 ms delay is the debounce window: a request posted within it cancels this one, so
        // a burst of posts runs only the last.
        handler.postDelayed(pendingRunnable, 100);
    }

    protected abstract void onStart(Context context);

    protected int getNotificationId() {
        return notificationId;
    }
}
