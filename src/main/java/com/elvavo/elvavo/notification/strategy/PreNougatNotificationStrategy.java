/*
 * Posting strategy for Lollipop up to Nougat. It shows items in the same order as the pre-Lollipop
 * strategy and skips those with sound disabled, but attaches the tone with notification audio
 * attributes. It also picks an expanded style for each item.
 */
package com.elvavo.elvavo.notification.strategy;

import android.app.Notification;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.elvavo.elvavo.notification.NotificationEffect;
import com.elvavo.elvavo.notification.NotificationItem;

class PreNougatNotificationStrategy extends BaseNotificationStrategy {
    PreNougatNotificationStrategy(Context context) {
        super(context);
    }

    @Override
    protected void showItem(NotificationItem item, final String groupKey, final boolean isAppActive, final boolean useDefault) {
        final NotificationEffect effect = item.effects;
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
    protected NotificationCompat.Style buildStyle(NotificationItem item) {
        NotificationCompat.Style s;
        if (item.inboxLines.isEmpty()) {
            NotificationCompat.BigTextStyle bts = new NotificationCompat.BigTextStyle()
                    .bigText(item.contentText);
            s = bts.setSummaryText(item.summaryText);
        } else {
            NotificationCompat.InboxStyle its = new NotificationCompat.InboxStyle();
            for (String line : item.inboxLines) {
                its.addLine(line);
            }
            its.setSummaryText(item.summaryText);
            s = its;
        }
        return s;
    }

    @Override
    protected void applySoundUri(final Notification notification, final Uri tone) {
        AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
        audioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        audioAttributesBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
        audioAttributesBuilder.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION);
        // A null tone leaves the notification without sound, while the attributes are still set.
        notification.sound = tone;
        notification.audioAttributes = audioAttributesBuilder.build();
    }
}
