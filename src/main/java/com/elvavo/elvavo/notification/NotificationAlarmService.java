/*
 * Refreshes every notification type through NotificationManager whenever an intent arrives, but
 * only while NotificationUtils does not record an empty state.
 */
package com.elvavo.elvavo.notification;

import android.app.IntentService;
import android.content.Intent;

import com.elvavo.elvavo.notification.utils.NotificationUtils;

public class NotificationAlarmService extends IntentService {
    public NotificationAlarmService() {
        super(NotificationAlarmService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!NotificationUtils.isEmptyState()) {
            NotificationManager.getInstance().update(NotificationType.ALL);
        }
    }
}
