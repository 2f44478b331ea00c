package com.elvavo.elvavo.launch;

import android.content.ContentValues;

import com.m800.sdk.IM800Message;
import com.elvavo.database.ManagedObjectFactory$ChatMessage;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories$Application$Single;

/**
 * Logs the launch. Any message left as OUTGOING_PROCESSING becomes OUTGOING_DELIVERY_FAILED, and
 * rows with any other status are untouched.
 */
class LaunchSplashActivity$LoadingDataTask$FailedMessagesCleanupTask implements Runnable {

    final LaunchSplashActivity$LoadingDataTask task;

    LaunchSplashActivity$LoadingDataTask$FailedMessagesCleanupTask(final LaunchSplashActivity$LoadingDataTask loadingdatatask) {
        task = loadingdatatask;
    }

    @Override
    public void run() {
        Analytics.logEvent(EventCategories$Application$Single.appLaunched);
        // Outgoing messages that are still being processed are marked as failed
        ContentValues value = new ContentValues();
        // Statuses are matched by enum name, so stored values must use the same names.
        final String[] args = { IM800Message.MessageStatus.OUTGOING_PROCESSING.name() };
        value.put("status", IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED.name());
        ManagedObjectFactory$ChatMessage.updateMessages(value, "status=?", args);
    }
}
