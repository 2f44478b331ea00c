/*
 * Service that keeps the ongoing-call notification up during a call. A start action carrying an
 * OngoingCallHolder builds the notification through the NotificationManager. On Android O and
 * later the first one goes through startForeground and later ones are posted directly; before O
 * every one is posted directly. A stop action, a missing holder or a notification that cannot be
 * built all stop the service and remove its notification.
 */
package com.elvavo.elvavo.call;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Pair;

import com.elvavo.Log;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.elvavo.notification.call.ongoingcall.CallTask;
import com.elvavo.elvavo.notification.call.ongoingcall.OngoingCallHolder;

public class ActiveCallService extends Service {
    private static final String LOG_TAG = ActiveCallService.class.getSimpleName();

    // Whether startForeground was already called for this service
    private boolean foregroundStarted;
    // Id of the last notification posted through the notification manager
    private int notificationId;

    public static Intent createStartIntent() {
        return new Intent(ApplicationClass.getInstance().getApplicationContext(), ActiveCallService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.debug(LOG_TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug(LOG_TAG, "onDestroy");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent, as delivered when the system restarts a sticky service, is ignored and
        // the service is not kept sticky.
        if (intent != null) {
            return handleCommand(intent);
        }
        return START_NOT_STICKY;
    }

    private int handleCommand(Intent intent) {
        if ("com.elvavo.elvavo.event.call.start".equals(intent.getAction())) {
            final OngoingCallHolder callHolder = intent.getParcelableExtra("com.elvavo.elvavo.event.call_status");

            showCallNotification(callHolder);

            // START_STICKY asks the system to recreate the service if it is killed during the
            // call.
            return START_STICKY;
        } else if ("com.elvavo.elvavo.event.call.stop".equals(intent.getAction())) {
            stopCallService();
        }
        // Both the stop action and any unknown action return START_NOT_STICKY.
        return START_NOT_STICKY;
    }

    private void showCallNotification(final OngoingCallHolder callHolder) {
        if (callHolder == null) {
            Log.debug(LOG_TAG, "Stopping the service because notification will not be attached!");
            stopCallService();
            return;
        }

        final CallTask callTask = new CallTask(callHolder);
        final Pair<Integer, Notification> notificationPair = NotificationManager.getInstance().buildNotification(callTask);

        if (notificationPair == null) {
            Log.debug(LOG_TAG, "Stopping the service because notification will not be attached!");
            stopCallService();
            return;
        }

        // startForeground runs at most once per service instance; after that, updates go through
        // the NotificationManager under the pair's id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !foregroundStarted) {
            foregroundStarted = true;

            startForeground(notificationPair.first, notificationPair.second);
        } else {
            // The id is remembered only on this path, so stopCallService can cancel a directly
            // posted notification; it stays 0 when only startForeground was used.
            notificationId = notificationPair.first;
            NotificationManager.getInstance().show(notificationPair.first, notificationPair.second);
        }
    }

    private void stopCallService() {
        // Also removes the foreground notification, and the one posted before Android O.
        stopForeground(true);
        NotificationManager.getInstance().cancel(notificationId);
        stopSelf();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Binding is not supported.
        return null;
    }
}
