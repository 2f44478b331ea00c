/*
 * Posting strategy for versions before Lollipop. Items whose effects have sound disabled are not
 * shown. Otherwise the item is built, passed to postItemNotification when the app is active, and
 * finished by notifyWithSound. The tone is attached through the notification's legacy audio stream
 * field, as no audio attributes are set.
 */
package com.elvavo.elvavo.notification.strategy;

import android.app.Notification;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.elvavo.elvavo.notification.NotificationEffect;
import com.elvavo.elvavo.notification.NotificationItem;

class PreLollipopStrategy extends BaseNotificationStrategy {
    PreLollipopStrategy(final Context context) {
        super(context);
    }

    @Override
    protected void showItem(NotificationItem item, final String groupKey, final boolean isAppActive, final boolean useDefault) {
        NotificationEffect effect = item.effects;
        if (!effect.isSoundEnabled()) {
            return;
        }

        NotificationCompat.Builder nb = createBuilder(item, groupKey);
        if (isAppActive) {
            postItemNotification(nb, item, isAppActive(), useDefault);
        }

        notifyWithSound(nb, item, isAppActive);
    }

    @Override
    protected void applySoundUri(final Notification notification, final Uri tone) {
        notification.sound = tone;
        notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;
    }
}
