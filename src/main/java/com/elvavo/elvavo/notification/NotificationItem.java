package com.elvavo.elvavo.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.elvavo.elvavo.utils.NotificationsPrefStore;

import java.util.List;

/**
 * Values are stored as given, and lists are not copied. Set through NotificationItem$Builder,
 * because the constructor's order (timestamp before channelItem) differs from the field order.
 */
public class NotificationItem {
    public final int notificationId;
    public final String title;
    public final String contentText;
    public final List<String> inboxLines;
    public final PendingIntent clickIntent;
    public final List<NotificationCompat.Action> actions;
    public final String summaryText;
    public final boolean autoCancel;
    public final NotificationEffect effects;
    public final NotificationsPrefStore.PopupOptions popupOption;
    public final Bitmap largeIcon;
    public final NotificationItem$PreviewScreen previewScreen;
    public final boolean onlyAlertOnce;
    public final PendingIntent deleteIntent;
    public final NotificationChannelItem channelItem;
    public final int ledColor;
    public final int ledOnMillis;
    public final boolean ledEnabled;
    private final long timestamp;

    /**
     * Should use {@link NotificationItem$Builder} to build this object
     *
     * @param notificationId    Id for this notification for future update
     * @param title             title
     * @param contentText       content text
     * @param inboxLines        inbox lines
     * @param clickIntent       click intent
     * @param actions           action list
     * @param summaryText       summary text
     * @param autoCancel        should auto cancel when clicked
     * @param effects           notification effect
     * @param popupOption       popup option
     * @param largeIcon         large icon
     * @param previewScreen     show lock screen
     * @param onlyAlertOnce     only alert in update
     * @param deleteIntent      delete intent
     * @param timestamp         the timestamp
     * @param ledColor          Led color
     */
    public NotificationItem(int notificationId,
                               String title,
                               String contentText,
                               List<String> inboxLines,
                               PendingIntent clickIntent,
                               List<NotificationCompat.Action> actions,
                               String summaryText,
                               boolean autoCancel,
                               NotificationEffect effects,
                               NotificationsPrefStore.PopupOptions popupOption,
                               Bitmap largeIcon,
                               NotificationItem$PreviewScreen previewScreen,
                               boolean onlyAlertOnce,
                               PendingIntent deleteIntent,
                               long timestamp,
                               NotificationChannelItem channelItem,
                               int ledColor,
                               int ledOnMillis,
                               boolean ledEnabled
    ) {
        // Any argument may be null. The builder defaults only the lists and previewScreen.
        this.notificationId = notificationId;
        this.title = title;
        this.contentText = contentText;
        this.inboxLines = inboxLines;
        this.clickIntent = clickIntent;
        this.actions = actions;
        this.summaryText = summaryText;
        this.autoCancel = autoCancel;
        this.effects = effects;
        this.popupOption = popupOption;
        this.largeIcon = largeIcon;
        this.previewScreen = previewScreen;
        this.onlyAlertOnce = onlyAlertOnce;
        this.deleteIntent = deleteIntent;
        this.timestamp = timestamp;
        this.channelItem = channelItem;
        this.ledColor = ledColor;
        this.ledOnMillis = ledOnMillis;
        this.ledEnabled = ledEnabled;
    }

    /**
     * Timestamp in UTC milliseconds. It stays 0 unless the builder set it.
     */
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Only some fields are listed. The bitmap and LED settings are left out of the output.
        return "NotificationItem{" +
                "mNotificationId=" + notificationId +
                ", title='" + title + '\'' +
                ", mContentText='" + contentText + '\'' +
                ", mInboxLines=" + inboxLines +
                ", mClickIntent=" + clickIntent +
                ", mActionList=" + actions +
                ", mSummaryText='" + summaryText + '\'' +
                ", mNotificationEffects=" + effects +
                ", mPopupOption=" + popupOption +
                ", mNotificationChannelItem=" + channelItem + '\'' +
                '}';
    }
}
