/*
 * Strategy for Oreo and later, where each notification is built on a notification channel chosen
 * per item through NotificationManager, and the channel's settings decide sound and vibration. It
 * keeps the Nougat steps for clearing superseded notifications and posting the group summary.
 * However, showItem posts each item directly and shows a popup when the app is active. A channel
 * can't vibrate only in silent mode, so for that option the vibration is played by hand through
 * the Vibrator. buildNotification builds the first item without posting it.
 */
package com.elvavo.elvavo.notification.strategy;

import android.app.Notification;
import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.elvavo.elvavo.notification.NotificationChannelType;
import com.elvavo.elvavo.notification.NotificationItem;
import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.elvavo.notification.utils.NotificationContainer;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.NotificationsPrefStore.VibrateOptions;
import com.elvavo.elvavo.utils.appbadge.AppBadgeManager;
import com.welvetra.wispiapp.R;

import java.util.List;

class OreoNotificationStrategy extends NougatNotificationStrategy {
    private static final String tag = "OreoNotificationStrategy";

    OreoNotificationStrategy(final Context context) {
        super(context);
    }

    @Override
    public void postNotifications(final NotificationContainer container) {
        super.postNotifications(container);
    }

    @Override
    public Pair<Integer, Notification> buildNotification(final NotificationContainer container) {
        prepareContainer(container);
        List<NotificationItem> notificationItems = container.getNotificationItems();
        if (notificationItems == null || notificationItems.isEmpty()) {
            cancelNotification(container.getDefaultNotificationId());
            scheduleJob(true);
            return null;
        }

        scheduleJob(false);
        NotificationItem notificationItem = notificationItems.get(0);
        NotificationCompat.Builder notificationBuilder = createBuilder(notificationItem, container.getGroupKey());
        return notificationBuilder == null ?
                null :
                new Pair<>(notificationItem.notificationId, notificationBuilder.build());
    }

    @Override
    protected void showItem(NotificationItem item, final String groupKey, final boolean isAppActive, final boolean useDefault) {
        NotificationCompat.Builder nb = createBuilder(item, groupKey);
        if (nb != null) {
            showNotification(item.notificationId, nb.build());
        }

        if (isAppActive) {
            showPopup(item.popupOption, isAppActive());
        }

        vibrateIfSilent(item);
    }

    @Override
    protected NotificationCompat.Builder createBuilder(final NotificationItem item, final String groupKey) {
        final NotificationChannelType notificationChannelType = resolveChannelType(item);
        final String channelId = NotificationManager.getInstance().getChannelId(notificationChannelType);

        // TextUtils.isEmpty covers both null and "", and either way the item gets no builder.
        if (TextUtils.isEmpty(channelId)) {
            Log.e(tag, "NotificationChannel with id: " + channelId + " does not exist!");
            return null;
        }

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context, channelId);
        nb.setContentTitle((CharSequence) item.title)
                .setContentText((CharSequence) item.contentText)
                .setSmallIcon(R.drawable.conf_notification_icon)
                .setStyle(buildStyle(item))
                .setContentIntent(item.clickIntent)
                .setAutoCancel(item.autoCancel)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setWhen(item.getTimestamp())
                .setNumber(AppBadgeManager.badgeCount.get())
                .setCategory(NotificationCompat.CATEGORY_MESSAGE);

        if (groupKey != null) {
            nb.setGroup(groupKey);
        }

        if (item.deleteIntent != null) {
            nb.setDeleteIntent(item.deleteIntent);
        }

        applyLights(item, nb);
        applyCallStyle(item, nb);
        applyLargeIcon(nb, item);
        applyActions(item, nb);

        return nb;
    }

    @Override
    void applyCallStyle(NotificationItem item, NotificationCompat.Builder nb) {
        if (!item.onlyAlertOnce) {
            notificationManager.cancel(54);
        }
    }

    /**
     * Picks the notification channel type for the item and resets that channel
     * when NotificationManager reports it as enabled.
     *
     * @param item for which need to resolve channel type
     * @return channel type
     */
    private NotificationChannelType resolveChannelType(final NotificationItem item) {
        final NotificationChannelType type;
        // Items that alert only once go to the HEADS_UP channel whatever their own channel type.
        if (item.onlyAlertOnce) {
            type = NotificationChannelType.HEADS_UP;
        } else {
            type = item.channelItem.channelType;
        }

        NotificationManager manager = NotificationManager.getInstance();

        if (manager.isChannelEnabled(type)) {
            manager.resetChannel(type);
        }

        return type;
    }

    /**
     * Plays DEFAULT's pattern once (repeat index -1) only when the item asks for ONLY_IF_SILENT
     * and the ringer is silent, because channels for that option are created with the DISABLED
     * pattern.
     */
    private void vibrateIfSilent(final NotificationItem item) {
        if (item.effects.getVibrateOptions() != VibrateOptions.ONLY_IF_SILENT || !DeviceInfoUtil.RingerMode.isSilentMode()) {
            return;
        }

        Vibrator vibrator = DeviceInfoUtil.getVibrator();
        if (vibrator != null) {
            vibrator.vibrate(VibrationEffect.createWaveform(VibrateOptions.DEFAULT.getPattern(), -1));
        }
    }
}
