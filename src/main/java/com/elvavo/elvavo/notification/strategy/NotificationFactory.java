/*
 * Picks the notification strategy for the running Android version, checking from newest to oldest:
 * Oreo and later, Nougat, Lollipop up to Nougat, and anything older. The first match wins, so each
 * branch covers a range of versions.
 */
package com.elvavo.elvavo.notification.strategy;

import android.content.Context;
import android.os.Build;

class NotificationFactory {
    public static BaseNotificationStrategy create(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new OreoNotificationStrategy(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new NougatNotificationStrategy(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new PreNougatNotificationStrategy(context);
        } else {
            return new PreLollipopStrategy(context);
        }
    }
}
