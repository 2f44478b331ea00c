package com.elvavo.elvavo.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.elvavo.elvavo.utils.NotificationsPrefStore;

import java.util.Collections;
import java.util.List;

/**
 * Only the id, title, content text and click intent are required. Everything else falls back to
 * the defaults below.
 */
public class NotificationItem$Builder {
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
    private NotificationItem$PreviewScreen previewScreen = NotificationItem$PreviewScreen.DEFAULT;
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
    public NotificationItem$Builder(int notificationId, String title, String contentText, PendingIntent clickIntent) {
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
    public NotificationItem$Builder setInboxLines(List<String> inboxLines) {
        // Null is stored as is and replaces the empty default.
        this.inboxLines = inboxLines;
        return this;
    }

    /**
     * @param actions Actions for this notification
     */
    public NotificationItem$Builder setActions(List<NotificationCompat.Action> actions) {
        this.actions = actions;
        return this;
    }

    /**
     * @param summaryText Summary text
     */
    public NotificationItem$Builder setSummaryText(String summaryText) {
        this.summaryText = summaryText;
        return this;
    }

    /**
     * @param autoCancel Auto cancel
     */
    public NotificationItem$Builder setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    /**
     * @param effects The notification effects {@link NotificationEffect}
     */
    public NotificationItem$Builder setEffects(NotificationEffect effects) {
        this.effects = effects;
        return this;
    }

    /**
     * @param popupOption Popup screen
     */
    public NotificationItem$Builder setPopupOption(NotificationsPrefStore.PopupOptions popupOption) {
        this.popupOption = popupOption;
        return this;
    }

    /**
     * @param largeIcon Large icon
     */
    public NotificationItem$Builder setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    /**
     * @param previewScreen Preview screen
     */
    public NotificationItem$Builder setPreviewScreen(NotificationItem$PreviewScreen previewScreen) {
        this.previewScreen = previewScreen;
        return this;
    }

    /**
     * @param onlyAlertOnce Only alert once
     */
    public NotificationItem$Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
        this.onlyAlertOnce = onlyAlertOnce;
        return this;
    }

    /**
     * @param deleteIntent Delete intent
     */
    public NotificationItem$Builder setDeleteIntent(PendingIntent deleteIntent) {
        this.deleteIntent = deleteIntent;
        return this;
    }

    /**
     * @param timestamp The UTC milliseconds
     */
    public NotificationItem$Builder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * @param channelItem The {@link NotificationChannelItem}
     */
    public NotificationItem$Builder setChannelItem(NotificationChannelItem channelItem) {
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
    public NotificationItem$Builder setLed(int ledColor, int ledOnMillis, boolean ledEnabled) {
        this.ledColor = ledColor;
        this.ledOnMillis = ledOnMillis;
        this.ledEnabled = ledEnabled;
        return this;
    }
}
