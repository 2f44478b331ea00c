/*
 * Shared base for strategies that turn a NotificationContainer into Android notifications.
 * postNotifications hands every item to the subclass's showItem, while buildNotification builds
 * only the first item into a Notification. Both cancel the container's default notification when
 * there are no items, and both schedule a job with a flag that tells whether any messages remain.
 * createBuilder assembles the common builder, and the apply and post helpers then add progress,
 * call style, icons, actions, vibration, popups, priority, lights and sound, driven by
 * NotificationItem fields and NotificationsPrefStore settings.
 */
package com.elvavo.elvavo.notification.strategy;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Pair;

import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.notification.NotificationItem;
import com.elvavo.elvavo.notification.NotificationType;
import com.elvavo.elvavo.notification.im.popup.NotificationPopupActivity;
import com.elvavo.elvavo.notification.utils.NotificationContainer;
import com.elvavo.elvavo.notification.utils.NotificationUtils;
import com.elvavo.elvavo.scheduler.ScheduleManager;
import com.elvavo.elvavo.scheduler.jobs.JobTaskFactory;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.NotificationsPrefStore;
import com.elvavo.elvavo.utils.NotificationsPrefStore.PopupOptions;
import com.elvavo.elvavo.utils.NotificationsPrefStore.VibrateOptions;
import com.elvavo.elvavo.utils.asset.ElvavoRingerUtils;
import com.welvetra.wispiapp.R;

import java.util.Collections;
import java.util.List;

abstract class BaseNotificationStrategy {

    final NotificationManager notificationManager;
    final Context context;

    BaseNotificationStrategy(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager)
                this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * postNotifications sets firstNewItem only for index 0 of a container with new content, and
     * sets hasSummary to true when the container's header is null.
     */
    abstract void showItem(NotificationItem item,
                           String groupKey,
                           boolean firstNewItem,
                           boolean hasSummary);

    public void postNotifications(@NonNull NotificationContainer container) {
        final List<NotificationItem> items = container.getNotificationItems();
        // The empty flag is recorded before branching, so it is updated on both the empty and the
        // non-empty path.
        NotificationUtils.setEmptyState(items == null || items.isEmpty());
        if (items == null || items.isEmpty()) {
            // just remove the main notification
            cancelNotification(container.getDefaultNotificationId());
            scheduleJob(true);
            return;
        }
        // Example: three items with new content give showItem firstNewItem true for the first and
        // false for the other two; all three share the container's group key.
        for (int i = 0; i < items.size(); ++i) {
            final NotificationItem item = items.get(i);
            showItem(item,
                    container.getGroupKey(),
                    i == 0 && container.isNewContent(),
                    container.getHeader() == null);
        }
        scheduleJob(false);
    }

    public Pair<Integer, Notification> buildNotification(@NonNull NotificationContainer container) {
        // The prepareContainer hook runs before the items are read, so a subclass can change the
        // list; here it does nothing.
        prepareContainer(container);
        final List<NotificationItem> items = container.getNotificationItems();
        if (items == null || items.isEmpty()) {
            // just remove the main notification
            cancelNotification(container.getDefaultNotificationId());
            scheduleJob(true);
            return null;
        }
        scheduleJob(false);
        // Only the first item is built, and any others are not shown by this path. The pair
        // carries that item's own notification id for a later showNotification call.
        final NotificationItem item = items.get(0);
        final NotificationCompat.Builder builder = createBuilder(item, container.getGroupKey());
        //noinspection ConstantConditions
        return builder == null ? null : new Pair<>(item.notificationId, builder.build());
    }

    protected void prepareContainer(NotificationContainer container) {
        // do nothing
    }

    public void showNotification(int id, Notification notification) {
        notificationManager.notify(id, notification);
    }

    /**
     * GCM cancels the fixed id 50 and ALL cancels every notification of this app; any other type
     * is ignored.
     */
    public void cancelByType(NotificationType type) {
        switch (type) {
            case GCM:
                cancelNotification(50);
                break;
            case ALL:
                notificationManager.cancelAll();
                break;
        }
    }

    @Nullable
    protected NotificationCompat.Builder createBuilder(@NonNull NotificationItem item,
                                                       @Nullable String groupKey) {
        // The channel id comes from the item's channel type, so on Android O and later that
        // channel must exist for the notification to appear.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                item.channelItem.channelType.channelId)
                .setContentTitle((CharSequence) item.title)
                .setContentText((CharSequence) item.contentText)
                .setColor(ContextCompat.getColor(context, R.color.primary))
                .setSmallIcon(R.drawable.conf_notification_icon)
                .setStyle(buildStyle(item))
                .setContentIntent(item.clickIntent)
                .setAutoCancel(item.autoCancel)
                .setShowWhen(true)
                .setGroup(groupKey)
                .setWhen(item.getTimestamp())
                .setCategory(NotificationCompat.CATEGORY_MESSAGE);
        if (groupKey != null) {
            builder.setGroup(groupKey);
        }
        if (item.deleteIntent != null) {
            builder.setDeleteIntent(item.deleteIntent);
        }
        // The apply steps run after the base fields, so applyCallStyle's call category replaces
        // the message category set above.
        applyLights(item, builder);
        applyCallStyle(item, builder);
        applyLargeIcon(builder, item);
        applyActions(item, builder);
        return builder;
    }

    public void cancelNotification(int id) {
        notificationManager.cancel(id);
    }

    /**
     * Any option other than DISABLED becomes DEFAULT; DISABLED stays DISABLED.
     */
    NotificationsPrefStore.VibrateOptions nextVibrateOptions(VibrateOptions popupOption) {
        return popupOption != VibrateOptions.DISABLED ? VibrateOptions.DEFAULT : VibrateOptions.DISABLED;
    }

    boolean isAppActive() {
        return ApplicationClass.getInstance().hasVisibleActivity();
    }

    void scheduleJob(boolean noMoreMessage) {
        final ScheduleManager manager = ScheduleManager.getInstance(context);
        // A job created with argument 0 is scheduled after every post or build; noMoreMessage is
        // true only on the empty-container paths.
        manager.schedule(JobTaskFactory.create(0), noMoreMessage);
    }

    void notifyWithSound(NotificationCompat.Builder notificationBuilder,
                         NotificationItem item, boolean postNotification) {
        // The notification is built before the sound step so that applySoundUri acts on the built
        // object. When postNotification is false the sound step is skipped, but the notification
        // is still shown.
        final Notification notification = notificationBuilder.build();
        if (postNotification) {
            playSound(notification, item.effects.getSound(), isAppActive());
        }
        showNotification(item.notificationId, notification);
    }

    void applyCallStyle(NotificationItem item, NotificationCompat.Builder notificationBuilder) {
        // An item flagged onlyAlertOnce is shown as an incoming call, with high priority, the call
        // category and a full-screen intent that reuses the click intent.
        if (item.onlyAlertOnce) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            notificationBuilder.setCategory(NotificationCompat.CATEGORY_CALL);
            notificationBuilder.setFullScreenIntent(item.clickIntent, true);
        }
    }

    void applyActions(NotificationItem item, NotificationCompat.Builder builder) {
        // An empty action list clears the builder's mActions, which removes any actions already
        // added. Otherwise the actions are appended in the item's order without clearing the old
        // ones.
        if (item.actions.isEmpty()) {
            // clear all actions
            builder.mActions.clear();
        } else {
            for (NotificationCompat.Action action: item.actions) {
                builder.addAction(action);
            }
        }
    }

    void applyLargeIcon(NotificationCompat.Builder builder, NotificationItem item) {
        if (item.largeIcon != null) {
            builder.setLargeIcon(item.largeIcon);
        }
    }

    void postItemNotification(NotificationCompat.Builder notificationBuilder,
                              NotificationItem item,
                              boolean silent,
                              boolean postSummary) {

        // The popup and vibration run for every item; priority and LED lights are added only when
        // postSummary is true.
        showPopup(item.popupOption, silent);
        applyVibrate(notificationBuilder, item.effects.getVibrateOptions());
        if (!postSummary) {
            return;
        }
        applyPriority(notificationBuilder, item, silent);
        applyLightColor(notificationBuilder, item.effects.getLedColor());
    }

    void applyVibrate(NotificationCompat.Builder notificationBuilder,
                      NotificationsPrefStore.VibrateOptions vibrateOptions) {
        // resolveVibrate may set an explicit pattern itself. It returns true only for a
        // default-enabled option, and only then is DEFAULT_VIBRATE set.
        if (resolveVibrate(notificationBuilder, vibrateOptions)) {
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
    }

    void applyLights(NotificationItem item, NotificationCompat.Builder notificationBuilder) {
        // The "led" values are the progress bar: maximum, current value, indeterminate. A value of
        // -1 in either of the first two leaves the progress bar unset.
        if (item.ledColor != -1 && item.ledOnMillis != -1) {
            notificationBuilder.setProgress(item.ledColor, item.ledOnMillis, item.ledEnabled);
        }
    }

    private boolean resolveVibrate(NotificationCompat.Builder notificationBuilder,
                                   VibrateOptions vibrateOptions) {
        // Checked in order. First, an active app with in-app vibration off gets the DISABLED
        // pattern whatever the option. Next, a default-enabled option defers to the system
        // default. ONLY_IF_SILENT vibrates once at once through ElvavoRingerUtils and leaves the
        // notification's pattern disabled. Any other option uses its own pattern.
        if (isAppActive() && !NotificationsPrefStore.isInAppVibrateEnabled()) {
            notificationBuilder.setVibrate(VibrateOptions.DISABLED.getPattern());
            return false;
        }
        if (vibrateOptions.isEnabledByDefault()) {
            return true;
        }
        if (vibrateOptions == VibrateOptions.ONLY_IF_SILENT) {
            ElvavoRingerUtils.getInstance().vibrateLong();
            notificationBuilder.setVibrate(VibrateOptions.DISABLED.getPattern());
            return false;
        }
        notificationBuilder.setVibrate(vibrateOptions.getPattern());
        return false;
    }

    protected void showPopup(PopupOptions option, boolean silent) {
        // A silent post or a missing option never opens the popup.
        if (silent || option == null) {
            return;
        }
        // Example: with ONLY_WHEN_SCREEN_OFF, the popup starts only when isDeviceLockedOrAsleep
        // returns true; with ONLY_WHEN_SCREEN_ON, only when it returns false.
        final boolean isScreenOff = DeviceInfoUtil.isDeviceLockedOrAsleep(context);
        switch (option) {
            case ALWAYS_SHOW_POPUP:
                startPopupActivity();
                break;
            case ONLY_WHEN_SCREEN_OFF:
                if (isScreenOff) {
                    startPopupActivity();
                }
                break;
            case ONLY_WHEN_SCREEN_ON:
                if (!isScreenOff) {
                    startPopupActivity();
                }
                break;
            default:
                // Do nothing.
                break;
        }
    }

    private void startPopupActivity() {

        final Intent intent = new Intent(context, NotificationPopupActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context, and SINGLE_TOP
        // reuses a popup already on top instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);

        // Close the notification shade and other system dialogs.
        Intent systemIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(systemIntent);
    }

    void applyLightColor(NotificationCompat.Builder notificationBuilder, int color) {
        // A color of 0 leaves the LED unset; any other color blinks one second on and one second
        // off.
        if (color != 0) {
            notificationBuilder.setLights(color, 1000, 1000);
        }
    }

    private void playSound(Notification notification, Uri soundUri, boolean appActive) {
        // Sound is skipped when the app is in the foreground and in-app sound is off, or when the
        // item has no sound URI.
        if (appActive && !NotificationsPrefStore.isInAppSoundEnabled()) {
            return;
        }
        if (soundUri != null) {
            applySoundUri(notification, soundUri);
        }
    }

    /**
     * Hook with an empty body here; playSound calls it only with a non-null URI.
     */
    void applySoundUri(Notification notification, Uri soundUri) {
    }

    private void applyPriority(NotificationCompat.Builder notificationBuilder,
                               NotificationItem item,
                               boolean postSilent) {
        // check in-app notification preview preference
        final int priority;
        // ALWAYS gives PRIORITY_MAX and NEVER gives PRIORITY_LOW. Any other preview setting gives
        // PRIORITY_DEFAULT only for a silent post with in-app preview disabled, and PRIORITY_MAX
        // otherwise.
        switch (item.previewScreen) {
            case ALWAYS:
                priority = NotificationCompat.PRIORITY_MAX;
                break;
            case NEVER:
                priority = NotificationCompat.PRIORITY_LOW;
                break;
            default:
                priority = postSilent && !NotificationsPrefStore.isInAppPreviewEnabled()
                        ? NotificationCompat.PRIORITY_DEFAULT
                        : NotificationCompat.PRIORITY_MAX;
                break;
        }
        notificationBuilder.setPriority(priority);
    }

    /**
     * Apply proper {@code NotificationStyle} to the notification.
     *
     * @param item target data to apply to member.
     * @return {@code NotificationStyle} fit for input {@code item}.
     */
    @NonNull
    protected NotificationCompat.Style buildStyle(@NonNull final NotificationItem item) {
        final NotificationCompat.Style style;
        // Without inbox lines, the big-text style shows the full content text with the summary
        // text below it.
        if (item.inboxLines.isEmpty()) {
            style = new NotificationCompat.BigTextStyle()
                    .bigText(item.contentText)
                    .setSummaryText(item.summaryText);
        } else {
            // Android P and later refuse a MessagingStyle whose user has no name. The lines come
            // from the item's conversation, named by its title: lines from the user ("You"), or a
            // conversation title beside a sender, would title it "title: sender".
            final NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(context.getString(R.string.YOU));

            // Reverses the item's own list in place, so the lines are added in the opposite order,
            // and a second call on the same item flips them back.
            Collections.reverse(item.inboxLines);
            for (String s : item.inboxLines) {
                // Every line gets timestamp 0 and the item's title as its sender.
                messagingStyle.addMessage(s, 0, (CharSequence) item.title);
            }

            style = messagingStyle;
        }
        return style;
    }
}
