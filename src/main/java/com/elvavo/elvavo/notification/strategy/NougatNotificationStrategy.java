/*
 * Posting strategy for Nougat, and the base of the Oreo strategy, that groups a container's
 * notifications under a summary. postNotifications first clears stale notifications of the group
 * and the old summary, then lets the base class post the items, then posts a new summary. The
 * summary's priority, light and vibration follow the first item's effects and whether the content
 * is new. In this class, items and summaries are skipped when their effects have sound disabled.
 * Sound is set on each notification with audio attributes for the notification stream.
 */
package com.elvavo.elvavo.notification.strategy;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.elvavo.elvavo.notification.NotificationEffect;
import com.elvavo.elvavo.notification.NotificationItem;
import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.elvavo.notification.utils.NotificationContainer;
import com.elvavo.elvavo.utils.NotificationsPrefStore;
import com.elvavo.elvavo.utils.SystemTools;
import com.welvetra.wispiapp.R;

import java.util.List;

class NougatNotificationStrategy extends BaseNotificationStrategy {
    NougatNotificationStrategy(Context context) {
        super(context);
    }

    @Override
    public void postNotifications(final NotificationContainer container) {
        // Clearing runs before the base class posts, and it also cancels the old summary, which
        // handleGroupSummary posts again afterwards.
        prepareContainer(container);
        super.postNotifications(container);
        handleGroupSummary(container);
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

        applyLights(item, nb);
        notifyWithSound(nb, item, isAppActive);
    }

    @Override
    protected void applySoundUri(final Notification notification, final Uri tone) {
        AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
        audioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        audioAttributesBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
        audioAttributesBuilder.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION);
        notification.sound = tone;
        notification.audioAttributes = audioAttributesBuilder.build();
    }

    void handleGroupSummary(final NotificationContainer container) {
        if (container.getNotificationItems() == null || container.getNotificationItems().isEmpty()) {
            return;
        }

        // A header id of -1 marks a container without a summary, so nothing is posted for it.
        if (container.getHeader() == null || container.getHeaderNotificationId() == -1) {
            return;
        }

        postGroupSummary(container);
    }

    /**
     * Prepares the container to be showed.
     * Clears all superseded notifications and the group summary,
     * unless SystemTools reports a Xiaomi device or the container is the default notification.
     */
    @Override
    protected void prepareContainer(NotificationContainer container) {
        if (SystemTools.isXiaomiDevice() || container.isDefaultNotification()) {
            return;
        }
        cancelSupersededNotifications(container);
        cancelNotification2(container.getHeaderNotificationId());
    }

    private void cancelNotification2(int headerNotificationId) {
        if (headerNotificationId == -1) {
            return;
        }
        cancelNotification(headerNotificationId);
    }

    /**
     * Looks at the notifications this app currently shows and cancels those that isSupersededBy
     * picks, such as an earlier notification of the same group that is no longer in the container.
     */
    private void cancelSupersededNotifications(NotificationContainer container) {
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
        for (StatusBarNotification notification : activeNotifications) {
            if (isSupersededBy(notification, container)) {
                cancelNotification(notification.getId());
            }
        }
    }

    /**
     * Uses the first item's effects; if its sound is disabled, no summary is posted.
     */
    private void postGroupSummary(NotificationContainer container) {
        final NotificationEffect effect = container.getNotificationItems().get(0).effects;
        if (!effect.isSoundEnabled()) {
            return;
        }

        // The group notification id is the request code, so each group keeps its own
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its header intent.
        PendingIntent mainIntent = PendingIntent.getActivity(context,
                container.getGroupNotificationId(),
                container.getHeaderIntent(),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The summary goes in its first item's channel (Android O and later post nothing without one).
        String channelId = NotificationManager.getInstance().getChannelId(container.getNotificationItems().get(0).channelItem.channelType);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(container.getHeader())
                .setColor(ContextCompat.getColor(context, R.color.primary))
                .setSmallIcon(R.drawable.conf_notification_icon)
                .setGroupSummary(true)
                .setContentIntent(mainIntent)
                .setGroup(container.getGroupKey());

        // An alerting summary gets high priority plus the first item's light and vibration;
        // otherwise it gets low priority.
        if (shouldAlert(container)) {
            builder.setPriority(Notification.PRIORITY_HIGH);
            applyLightColor(builder, effect.getLedColor());
            applyVibrate(builder, nextVibrateOptions(effect.getVibrateOptions()));
        } else {
            builder.setPriority(Notification.PRIORITY_LOW);
        }

        // Posted under the header id, the same id prepareContainer cancels before the next post.
        showNotification(container.getHeaderNotificationId(), builder.build());
    }

    /**
     * Alerts only for new content. It never alerts when the first item's preview is NEVER, and it
     * doesn't alert while the app is active with in-app preview turned off. An empty container is
     * treated as preview ALWAYS.
     */
    private boolean shouldAlert(NotificationContainer container) {
        final boolean isNewItem = container.isNewContent();
        final NotificationItem firstNotificationItem = container.getFirstNotificationItem();
        final NotificationItem.PreviewScreen previewScreen = firstNotificationItem == null ?
                NotificationItem.PreviewScreen.ALWAYS :
                firstNotificationItem.previewScreen;

        if (previewScreen == NotificationItem.PreviewScreen.NEVER) {
            return false;
        }

        boolean isActive = isAppActive();
        if (isActive && !NotificationsPrefStore.isInAppPreviewEnabled()) {
            return false;
        }

        return isNewItem;
    }

    /**
     * An active notification is superseded when its group key contains the container's group key
     * and its id is neither the header id, the group id, nor any item id in the container. For
     * example, with container key "g" and items 5 and 6, an active notification 7 whose key
     * contains "g" is cancelled, while 5 is kept. Because the check is on substrings, keys that
     * merely include the container's key also match.
     */
    private boolean isSupersededBy(StatusBarNotification notification, NotificationContainer container) {
        String notificationKey = notification.getGroupKey();
        String containerKey = container.getGroupKey();
        if (!notificationKey.contains(containerKey)) {
            return false;
        }

        List<NotificationItem> notificationItems = container.getNotificationItems();
        int headerNotificationId = container.getGroupNotificationId();
        int notificationId = notification.getId();

        if (notificationId == container.getHeaderNotificationId()) {
            return false;
        }

        for (NotificationItem item : notificationItems) {
            if (notificationId == item.notificationId || notificationId == headerNotificationId)
                return false;
        }

        return true;
    }
}
