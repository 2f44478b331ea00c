/*
 * Posts, updates and cancels the app's system notifications from NotificationContainer batches
 * delivered by an ElvavoNotificationFactory. The single lazily created instance asks the factory
 * for every notification type when it is built. Once subscribe() registers it as the listener,
 * each onNotificationUpdate call clears stale entries, shows each item through showItem, and then
 * posts an optional group header. showItem fills a NotificationCompat builder and applies popup,
 * vibration, priority and lights only for the item that alerts. It ends in buildAndNotify,
 * sometimes only after an asynchronous large-icon load. Sound goes on the built Notification
 * rather than the builder, and being in the foreground is passed around as isSilent.
 */
package com.elvavo.elvavo.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.notification.im.popup.NotificationPopupActivity;
import com.elvavo.elvavo.notification.utils.NotificationContainer;
import com.elvavo.elvavo.notification.utils.NotificationUtils;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.NotificationsPrefStore;
import com.elvavo.elvavo.utils.asset.ElvavoRingerUtils;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.welvetra.wispiapp.R;

import java.util.Collections;
import java.util.List;
import com.elvavo.database.ElvavoDatabase$User;

public class ElvavoNotificationManager implements ElvavoNotificationFactory.ElvavoNotificationUpdateListener {
    private static ElvavoNotificationManager instance;
    private static final String TAG = ElvavoNotificationManager.class.getSimpleName();

    /**
     * Read once when the class loads. For the life of the process it chooses between
     * messaging-style and inbox-style rendering, and it gates stale cancellation and header
     * posting.
     */
    private static final boolean messagingEnabled = DeviceInfoUtil.isMessagingStyleSupported();

    private final Context context;
    private final NotificationManager notificationManager;
    private final ElvavoNotificationFactory factory;

    /**
     * Lazy singleton. It is synchronized so that concurrent first calls build only one instance
     * and send only one initial factory request.
     */
    public static synchronized ElvavoNotificationManager getInstance() {
        if (instance == null) {
            instance = new ElvavoNotificationManager();
        }
        return instance;
    }

    private ElvavoNotificationManager() {
        context = ApplicationClass.getInstance().getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        factory = new ElvavoNotificationFactory();

        // This request is sent before any listener is registered; only subscribe() connects
        // factory updates to onNotificationUpdate.
        factory.requestNotifications(NotificationType.ALL);
    }

    /**
     * Must be called before updates can reach onNotificationUpdate, because the constructor does
     * not register this object with the factory.
     */
    public void subscribe() {
        factory.setUpdateListener(this);
    }

    /**
     * Requests notifications of the given type from the factory.
     *
     * @see ElvavoNotificationFactory#requestNotifications(NotificationType)
     */
    public void fetchNotifications(NotificationType requestType) {
        factory.requestNotifications(requestType);
    }

    /**
     * GCM maps to the fixed id 50 and goes through cancelById, so that method's check on the
     * remaining notifications also runs. ALL clears everything this app has posted, and any other
     * type is ignored.
     */
    public void cancelByType(NotificationType type) {
        switch (type) {
            case GCM:
                cancelById(50);
                break;
            case ALL:
                notificationManager.cancelAll();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNotificationUpdate(NotificationContainer container) {
        // With no signed-in user the whole update is dropped, including the re-fetch that an empty
        // list would otherwise trigger.
        if (ElvavoDatabase$User.currentUser.getString() == null) {
            Log.debug(TAG, "User is not sign in");
            return;
        }

        // Partial updates leave existing notifications alone. A full update first removes entries
        // that are no longer in the container, and the previous header, before anything is posted
        // again.
        if (messagingEnabled && !container.isPartialUpdate()) {
            cancelStaleNotifications(container);
            cancelIfValid(container.getHeaderId());
        }

        List<NotificationItem> notificationList = container.getItems();

        // A null or empty item list triggers another request for the same type and records the
        // empty state, which NotificationAlarmService and NotificationJobService read.
        if (notificationList == null || notificationList.isEmpty()) {
            fetchNotifications(container.getType());
            NotificationUtils.setEmptyState(true);
        } else {
            for (int i = 0; i < notificationList.size(); i++) {
                // Items count as prominent only when the container has no header text. Prominence
                // decides whether priority and lights are applied in applyOptions.
                boolean prominent = container.getHeaderText() == null;
                // Only the first item may alert. A batch of five items therefore sounds, vibrates
                // and may open the popup once, not five times.
                boolean playSound = (i == 0) ? container.shouldAlert() : false;
                showItem(notificationList.get(i), container.getGroupKey(), playSound, prominent);
            }
            NotificationUtils.setEmptyState(false);
        }

        // This also runs for partial updates, so the header is posted again after any update that
        // still has items.
        if (messagingEnabled) {
            showHeaderIfNeeded(container);
        }
    }

    /**
     * Nothing is posted when the item's effect is disabled. Otherwise the builder gets content,
     * group and intents, plus alert options only when playSound is true. It is then built either
     * at once or inside the large-icon callback.
     */
    private void showItem(final NotificationItem item, final String groupKey, final boolean playSound, boolean prominentNotification) {
        Log.debug(TAG, "show notification " + item);
        if (item.effect.isEnabled()) {
            Context context = ApplicationClass.getInstance().getApplicationContext();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            builder
                    .a((CharSequence) item.title)
                    .b((CharSequence) item.text)
                    .d(ContextCompat.getColor(context, R.color.primary))
                    .a(R.drawable.conf_notification_icon)
                    .setStyle(buildStyle(item))
                    .a(item.contentIntent)
                    .a(item.timestamp)
                    .d(!messagingEnabled)
                    .b(groupKey)
                    .a(item.getExtras())
                    .a("msg");

            // Calls also get PRIORITY_HIGH and a full-screen intent that reuses the content
            // intent. For a prominent alerting call, applyPriority later passes its own value to
            // the builder.
            if (item.isCall) {
                builder.c(NotificationCompat.PRIORITY_HIGH)
                        .a("call")
                        .setFullScreenIntent(item.contentIntent, true);
            }

            if (item.deleteIntent != null) {
                builder.b(item.deleteIntent);
            }

            // The item's extender, when present, is handed to the builder before the item's own
            // actions are added.
            applyActions(builder, item);

            if (item.actions.size() > 0) {
                for (NotificationCompat.Action action : item.actions) {
                    builder.addAction(action);
                }
            } else {
                builder.v.clear();
            }

            // Foreground state is passed as isSilent, so an app in front gets no popup and,
            // depending on preview settings, a lower priority.
            if (playSound) {
                applyOptions(builder, item, ApplicationClass.getInstance().isInForeground(), prominentNotification);
            }

            // Without a large icon the notification is posted synchronously. Otherwise posting
            // waits until loadIcon calls back, so the notification appears only once that callback
            // runs.
            if (item.largeIcon == null) {
                buildAndNotify(builder, item, playSound);
            } else {
                item.largeIcon.loadIcon(new ImageManager.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        applyBitmap(builder, item, playSound, bitmap);
                    }
                });
            }
        }
    }

    /**
     * A null bitmap still posts the notification, just without a large icon.
     */
    private void applyBitmap(final NotificationCompat.Builder builder, final NotificationItem item, final boolean playSound, final Bitmap bitmap) {
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }

        buildAndNotify(builder, item, playSound);
    }

    private void applyActions(NotificationCompat.Builder builder, NotificationItem item) {
        if (item.extender != null) {
            builder.a(item.extender);
        }
    }

    /**
     * Popup and vibration apply to every alerting item. Priority and lights apply only to
     * prominent ones, so an item shown under a header keeps what showItem gave it.
     */
    private void applyOptions(NotificationCompat.Builder builder, NotificationItem item, boolean isSilent, boolean prominentNotification) {
        handlePopup(item.popupOption, isSilent);
        applyVibrate(builder, item.effect.getVibrateOption());

        if (prominentNotification) {
            applyPriority(builder, item, isSilent);
            applyLights(builder, item.effect.getLightColor());
        }
    }

    /**
     * The value starts at PRIORITY_MAX. ALWAYS keeps it, and NEVER lowers it to PRIORITY_LOW. Any
     * other setting drops to PRIORITY_DEFAULT only when the app is in front with in-app preview
     * off; in the background it stays at MAX.
     */
    private void applyPriority(NotificationCompat.Builder builder, NotificationItem item, boolean isSilent) {
        int priority = NotificationCompat.PRIORITY_MAX;

        switch (item.previewScreen) {
            case ALWAYS:
                break;
            case NEVER:
                priority = NotificationCompat.PRIORITY_LOW;
                break;
            default:
                if (isSilent && !NotificationsPrefStore.isInAppPreviewEnabled()) {
                    priority = NotificationCompat.PRIORITY_DEFAULT;
                }
                break;
        }

        builder.c(priority);
    }

    private void applyLights(NotificationCompat.Builder builder, int argb) {
        // The value -2 skips lights entirely. Any other ARGB color blinks one second on and one
        // second off.
        if (argb != -2) {
            int onMs = 1000;
            int offMs = 1000;

            builder.setLights(argb, onMs, offMs);
        }
    }

    /**
     * Sound is always set in the background, but in the foreground only when in-app sound is
     * enabled. A null URI never sets a sound.
     */
    private void applySound(Notification notification, Uri soundUri, boolean isSilent) {
        if (!isSilent || NotificationsPrefStore.isInAppSoundEnabled()) {
            if (soundUri != null) {
                setSound(notification, soundUri);
            }
        }
    }

    private void setSound(Notification notification, Uri soundUri) {
        // From Lollipop on, audio attributes mark the sound as a notification sonification and
        // also carry the legacy stream type. Earlier versions only have audioStreamType.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            builder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
            builder.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION);

            notification.sound = soundUri;
            notification.audioAttributes = builder.build();
        } else {
            notification.sound = soundUri;
            //noinspection deprecation
            notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;
        }
    }

    /**
     * Only options that use the default vibration reach the DEFAULT_VIBRATE flag; every other path
     * has already set an explicit pattern.
     */
    private void applyVibrate(final NotificationCompat.Builder builder, final NotificationsPrefStore.VibrateOptions options) {
        if (applyVibrationPattern(builder, options))
            builder.b(Notification.DEFAULT_VIBRATE);
    }

    private boolean applyVibrationPattern(final NotificationCompat.Builder builder, final NotificationsPrefStore.VibrateOptions options) {
        // This check comes first: in the foreground with in-app vibration off, the disabled
        // pattern wins over any stored option.
        if (ApplicationClass.getInstance().isInForeground() && !NotificationsPrefStore.isInAppVibrateEnabled()) {
            builder.setVibrate(NotificationsPrefStore.VibrateOptions.DISABLED.getPattern());
        } else if (options.usesDefaultVibration()) {
            return true;
        } else if (options == NotificationsPrefStore.VibrateOptions.ONLY_IF_SILENT) {
            // Vibrates once through the ringer utility when the phone is silent.
            ElvavoRingerUtils.getInstance().vibrateLong();
            // The builder gets the disabled pattern, so the notification itself adds no vibration
            // after vibrateLong.
            builder.setVibrate(NotificationsPrefStore.VibrateOptions.DISABLED.getPattern());
        } else {
            builder.setVibrate(options.getPattern());
        }

        return false;
    }

    /**
     * Nothing is shown when the app is in front or no popup option is stored. Screen state is read
     * once, and the two screen-dependent options pick opposite cases.
     */
    private void handlePopup(NotificationsPrefStore.PopupOptions options, boolean isSilent) {
        if (isSilent || options == null) return;

        boolean screenOn = DeviceInfoUtil.isScreenOn(context);

        switch (options) {
            case ALWAYS_SHOW_POPUP:
                showPopupActivity();
                break;
            case ONLY_WHEN_SCREEN_OFF:
                if (!screenOn) {
                    showPopupActivity();
                }
                break;
            case ONLY_WHEN_SCREEN_ON:
                if (screenOn) {
                    showPopupActivity();
                }
                break;
            default:
                break;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context, and
     * SINGLE_TOP reuses a popup that is already on top. The broadcast then dismisses open system
     * dialogs such as the notification shade.
     */
    private void showPopupActivity() {
        Intent intent = new Intent(context, NotificationPopupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);

        Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeIntent);
    }

    /**
     * Sound is applied to the built Notification after build. notify then replaces any
     * notification already posted under the same item id.
     */
    private void buildAndNotify(NotificationCompat.Builder builder, NotificationItem item, boolean playSound) {
        Notification notification = builder.a();

        if (playSound) {
            applySound(notification, item.effect.getSound(), ApplicationClass.getInstance().isInForeground());
        }

        notificationManager.notify(item.id, notification);
    }

    /**
     * Each active notification in this container's group is cancelled unless it is the header or
     * belongs to the current batch.
     */
    private void cancelStaleNotifications(NotificationContainer currentState) {
        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
        for (StatusBarNotification notification : notifications) {
            if (isMatchingNotification(notification, currentState)) {
                cancelById(notification.getId());
            }
        }
    }

    /**
     * Cancels the notification whose id is the hash code of the chat id
     *
     * @param chatId specific {@link com.elvavo.chat.ElvavoChatRoom} id
     */
    public void cancelByTag(String chatId) {
        notificationManager.cancel(chatId.hashCode());
    }

    /**
     * On Nougat and later, the active list is read after the cancel. If exactly one notification
     * is still active, id 1 is cancelled too.
     */
    public void cancelById(int id) {
        notificationManager.cancel(id);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            if (notifications.length == 1) {
                notificationManager.cancel(1);
            }
        }
    }

    /**
     * Shows the {@link NotificationContainer} header notification
     * when the container has items, a header text and a header id.
     */
    private void showHeaderIfNeeded(NotificationContainer notification) {
        if (notification.getItems() != null && !notification.getItems().isEmpty() &&
                notification.getHeaderText() != null && notification.getHeaderId() != -1) {
            showHeader(notification);
        }
    }

    /**
     * The header takes its effect from the first item, so a disabled first item suppresses the
     * header even when later items are enabled.
     */
    private void showHeader(NotificationContainer notification) {
        Log.debug(TAG, "show header " + notification.toString());

        NotificationEffect effect = notification.getItems().get(0).effect;

        if (effect.isEnabled()) {
            Context context = ApplicationClass.getInstance().getApplicationContext();

            Intent intent = notification.getIntent();
            // The container id is the request code. FLAG_UPDATE_CURRENT replaces the extras of a
            // matching existing PendingIntent, so posting a header again refreshes its intent
            // instead of creating a second one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notification.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .c(notification.getHeaderText())
                    .d(ContextCompat.getColor(context, R.color.primary))
                    .a(R.drawable.conf_notification_icon)
                    .d(true)
                    .a(pendingIntent)
                    .b(notification.getGroupKey());

            // A previewed header alerts with high priority, lights and vibration. toggleVibrate
            // first reduces the vibration option to default or disabled.
            if (shouldShowPreview(notification)) {
                builder.c(NotificationCompat.PRIORITY_HIGH);
                applyLights(builder, effect.getLightColor());
                applyVibrate(builder, toggleVibrate(effect.getVibrateOption()));
            } else {
                builder.c(NotificationCompat.PRIORITY_LOW);
            }

            // Posted under the header id, which cancelIfValid removes at the start of the next
            // full update.
            notificationManager.notify(notification.getHeaderId(), builder.a());
        }
    }

    /**
     * Starts from the container's alert flag. A latest item set to NEVER gives false, as does the
     * foreground with in-app preview off; otherwise the alert flag decides. With no latest item,
     * the setting counts as ALWAYS.
     */
    private boolean shouldShowPreview(NotificationContainer container) {
        boolean result = container.shouldAlert();
        NotificationItem item = container.getLatestItem();
        NotificationItem.PreviewScreen previewScreenSetting = item == null ? NotificationItem.PreviewScreen.ALWAYS : item.previewScreen;

        if (previewScreenSetting == NotificationItem.PreviewScreen.NEVER) {
            return false;
        } else if (ApplicationClass.getInstance().isInForeground()) {
            if (!NotificationsPrefStore.isInAppPreviewEnabled()) {
                result = false;
            }
        }


        return result;
    }

    /**
     * Any option other than DISABLED becomes DEFAULT, so custom patterns and ONLY_IF_SILENT never
     * apply to headers.
     */
    private NotificationsPrefStore.VibrateOptions toggleVibrate(NotificationsPrefStore.VibrateOptions options) {
        return (options != NotificationsPrefStore.VibrateOptions.DISABLED) ? NotificationsPrefStore.VibrateOptions.DEFAULT : NotificationsPrefStore.VibrateOptions.DISABLED;
    }

    /**
     * A header id of -1 marks a container without a header.
     */
    private void cancelIfValid(int id) {
        if (id != -1) {
            cancelById(id);
        }
    }

    /**
     * Example: container group "g", header id 10, items 11 and 12, container id 5. An active
     * notification with id 13 whose group key contains "g" matches and is cancelled, while ids 10,
     * 11, 12 and 5 are kept. The test uses contains, so any group key that holds the container key
     * as a substring qualifies.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean isMatchingNotification(StatusBarNotification notificationBar, NotificationContainer currentState) {
        boolean isMatch = false;

        if (notificationBar.getGroupKey().contains(currentState.getGroupKey())) {
            List<NotificationItem> currentItems = currentState.getItems();
            int notificationContainerId = currentState.getId();
            int notificationBarId = notificationBar.getId();

            //Skip summary notification
            if (notificationBarId != currentState.getHeaderId()) {
                isMatch = true;

                for (NotificationItem item : currentItems) {
                    if (item.id == notificationBarId || notificationBarId == notificationContainerId) {
                        isMatch = false;
                        break;
                    }
                }
            }
        }

        return isMatch;
    }

    /**
     * With no lines, the item is shown as big text with its summary. With lines and messaging
     * support, the item's list is reversed in place and each line is added with time 0 and no
     * sender. Otherwise the lines go into an inbox style with the summary.
     */
    private NotificationCompat.Style buildStyle(NotificationItem item) {
        NotificationCompat.Style style;

        boolean isBigText = item.lines.isEmpty();

        if (isBigText) {
            style = new NotificationCompat.BigTextStyle()
                    .b(item.text)
                    .a(item.summary);
        } else if (messagingEnabled) {
            style = new NotificationCompat.MessagingStyle(null)
                    .a(item.title);
            Collections.reverse(item.lines);
            for (String inboxItem : item.lines) {
                ((NotificationCompat.MessagingStyle) style).addMessage(inboxItem, 0, null);
            }
        } else {
            style = new NotificationCompat.InboxStyle();
            for (String inboxItem : item.lines) {
                ((NotificationCompat.InboxStyle) style).b(inboxItem);
            }
            ((NotificationCompat.InboxStyle) style).a(item.summary);
        }

        return style;
    }
}
