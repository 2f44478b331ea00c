package com.elvavo.elvavo.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.elvavo.elvavo.utils.NotificationsPrefStore;

import java.util.List;
import java.util.Collections;

/**
 * Values are stored as given, and lists are not copied. Set through Builder,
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
    public final PreviewScreen previewScreen;
    public final boolean onlyAlertOnce;
    public final PendingIntent deleteIntent;
    public final NotificationChannelItem channelItem;
    public final int ledColor;
    public final int ledOnMillis;
    public final boolean ledEnabled;
    private final long timestamp;

    /**
     * Should use {@link Builder} to build this object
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
                               PreviewScreen previewScreen,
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

    /**
     * Only the id, title, content text and click intent are required. Everything else falls back to
     * the defaults below.
     */
    public static class Builder {
        private int notificationId;
        private String title;
        private String contentText;
        /**
         * These defaults are immutable empty lists, so adding to the list of a built item throws. Pass
         * your own list to change it.
         */
        private List<String> inboxLines = Collections.<String>emptyList();
        private PendingIntent clickIntent;
        private List<NotificationCompat.Action> actions = Collections.emptyList();
        private String summaryText;
        private boolean autoCancel;
        private NotificationEffect effects;
        private NotificationsPrefStore.PopupOptions popupOption;
        private Bitmap largeIcon;
        /**
         * Defaults are DEFAULT preview, no alert-once, and timestamp 0. Effects, popup option, channel
         * item and delete intent stay null, and the LED is off with colour 0 and 0 ms.
         */
        private PreviewScreen previewScreen = PreviewScreen.DEFAULT;
        private boolean onlyAlertOnce = false;
        private PendingIntent deleteIntent;
        private long timestamp;
        private NotificationChannelItem channelItem;
        private int ledColor;
        private int ledOnMillis;
        private boolean ledEnabled;

        /**
         * @param notificationId Notification ID
         * @param title          Title text
         * @param contentText    Content text
         * @param clickIntent    Pending intent
         */
        public Builder(int notificationId, String title, String contentText, PendingIntent clickIntent) {
            this.notificationId = notificationId;
            this.title = title;
            this.contentText = contentText;
            this.clickIntent = clickIntent;
        }

        /**
         * Can be called more than once. Each built item shares the same list instances and bitmap held
         * by this builder.
         */
        public NotificationItem build() {
            return new NotificationItem(
                    this.notificationId,
                    this.title,
                    this.contentText,
                    this.inboxLines,
                    this.clickIntent,
                    this.actions,
                    this.summaryText,
                    this.autoCancel,
                    this.effects,
                    this.popupOption,
                    this.largeIcon,
                    this.previewScreen,
                    this.onlyAlertOnce,
                    this.deleteIntent,
                    this.timestamp,
                    this.channelItem,
                    this.ledColor,
                    this.ledOnMillis,
                    this.ledEnabled
            );
        }

        /**
         * @param inboxLines Inbox text
         */
        public Builder setInboxLines(List<String> inboxLines) {
            // Null is stored as is and replaces the empty default.
            this.inboxLines = inboxLines;
            return this;
        }

        /**
         * @param actions Actions for this notification
         */
        public Builder setActions(List<NotificationCompat.Action> actions) {
            this.actions = actions;
            return this;
        }

        /**
         * @param summaryText Summary text
         */
        public Builder setSummaryText(String summaryText) {
            this.summaryText = summaryText;
            return this;
        }

        /**
         * @param autoCancel Auto cancel
         */
        public Builder setAutoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
            return this;
        }

        /**
         * @param effects The notification effects {@link NotificationEffect}
         */
        public Builder setEffects(NotificationEffect effects) {
            this.effects = effects;
            return this;
        }

        /**
         * @param popupOption Popup screen
         */
        public Builder setPopupOption(NotificationsPrefStore.PopupOptions popupOption) {
            this.popupOption = popupOption;
            return this;
        }

        /**
         * @param largeIcon Large icon
         */
        public Builder setLargeIcon(Bitmap largeIcon) {
            this.largeIcon = largeIcon;
            return this;
        }

        /**
         * @param previewScreen Preview screen
         */
        public Builder setPreviewScreen(PreviewScreen previewScreen) {
            this.previewScreen = previewScreen;
            return this;
        }

        /**
         * @param onlyAlertOnce Only alert once
         */
        public Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
            this.onlyAlertOnce = onlyAlertOnce;
            return this;
        }

        /**
         * @param deleteIntent Delete intent
         */
        public Builder setDeleteIntent(PendingIntent deleteIntent) {
            this.deleteIntent = deleteIntent;
            return this;
        }

        /**
         * @param timestamp The UTC milliseconds
         */
        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * @param channelItem The {@link NotificationChannelItem}
         */
        public Builder setChannelItem(NotificationChannelItem channelItem) {
            this.channelItem = channelItem;
            return this;
        }

        /**
         * Set LED options
         *
         * @param ledColor     LED color value
         * @param ledOnMillis  LED on time in milliseconds
         * @param ledEnabled   whether the LED is enabled
         */
        public Builder setLed(int ledColor, int ledOnMillis, boolean ledEnabled) {
            this.ledColor = ledColor;
            this.ledOnMillis = ledOnMillis;
            this.ledEnabled = ledEnabled;
            return this;
        }
    }

    /**
     * Lock-screen visibility for an item. The builder uses DEFAULT unless told otherwise.
     */
    public enum PreviewScreen {
        /**
         * This item should never show in lock screen
         */
        NEVER,

        /**
         * This item should always show in lock screen
         */
        ALWAYS,

        /**
         * Use the default behaviour
         */
        DEFAULT
    }
}
