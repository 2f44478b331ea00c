/*
 * Chooses by SDK level: NotificationChannelImpl on Android O and later, and the logging no-op
 * below that.
 */
package com.elvavo.elvavo.notification.strategy;

import android.content.Context;
import android.os.Build;

class NotificationChannelFactory {
    public static INotificationChannel create(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new NotificationChannelImpl(context);
        } else {
            return new EmptyNotificationChannelImpl();
        }
    }
}
