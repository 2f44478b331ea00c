/*
 * Static helpers that build the PendingIntents attached to the app's notifications, plus a
 * process-wide empty-state flag and a late-night check. Content intents open MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and an int extra holding the ordinal of a
 * MainActivity$SwitchContentOptions value, with extras naming a room or missed-call target. Action
 * intents go to NotificationActionService or NotificationsDismissBroadcastReceiver instead. Every
 * helper except createLaunchPendingIntent takes the application context from the ApplicationClass
 * singleton. Request codes are offset per kind, since the system treats PendingIntents with the
 * same request code and matching intent as one.
 */
package com.elvavo.elvavo.notification.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.elvavo.elvavo.call.NotificationCallAction;
import com.elvavo.elvavo.calllog.CallMedia;
import com.elvavo.elvavo.launch.LaunchSplashActivity;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.notification.NotificationAction;
import com.elvavo.elvavo.notification.NotificationsDismissBroadcastReceiver;
import com.elvavo.elvavo.notification.im.popup.NotificationPopupActivity;
import com.elvavo.elvavo.notification.service.NotificationActionService;

import java.util.Calendar;
import com.elvavo.elvavo.main.MainActivity$SwitchContentOptions;

public class NotificationUtils {

    /**
     * How long the notification job waits before it refreshes the notifications again.
     */
    public static final long UPDATE_INTERVAL = java.util.concurrent.TimeUnit.HOURS.toMillis(1);

    /**
     * True when the last posted container had no items; set by the strategies on every post.
     */
    private static volatile boolean emptyState;

    public static boolean isEmptyState() {
        return emptyState;
    }

    public static void setEmptyState(boolean empty) {
        emptyState = empty;
    }

    public static PendingIntent createContentPendingIntent(int requestCode, MainActivity$SwitchContentOptions contentOptions) {
        Context applicationContext = ApplicationClass.getInstance().getApplicationContext();
        // FLAG_UPDATE_CURRENT makes a later call with the same requestCode reuse the existing
        // PendingIntent and replace its extras, so the newest option ordinal wins.
        return PendingIntent.getActivity(applicationContext, requestCode, createMainActivityIntent(applicationContext, contentOptions), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Intent createMainActivityIntent(Context context, MainActivity$SwitchContentOptions contentOptions) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra carries an ordinal, so reordering the enum's constants changes what an already
        // issued intent opens.
        intent.putExtra("com.elvavo.elvavo.open_slide_menu", contentOptions.ordinal());
        return intent;
    }

    public static PendingIntent createReplyPendingIntent(String conversationId, int notificationId) {
        Context applicationContext = ApplicationClass.getInstance().getApplicationContext();
        // Below API 24 (N), reply opens the popup activity with fixed request code 147 and
        // FLAG_ONE_SHOT, ignoring both arguments, so it fires at most once. From N on, it goes to
        // the action service with the id and room.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Intent intent = new Intent(applicationContext, NotificationPopupActivity.class);
            return PendingIntent.getActivity(applicationContext, 147, intent, PendingIntent.FLAG_ONE_SHOT);
        } else {
            // New API level, uses PendingIntent.get[xxx]
            Intent intent = new Intent(applicationContext, NotificationActionService.class);
            intent.putExtra("com.elvavo.elvavo.notification_id", notificationId);
            intent.setAction("com.elvavo.elvavo.notification_action.reply");
            intent.putExtra("com.elvavo.elvavo.notification_action", NotificationAction.REPLY);
            intent.putExtra("com.elvavo.elvavo.room", conversationId);
            // Request code is notificationId + 147, e.g. id 10 gives 157. Okay uses + 148, so
            // reply for id 11 and okay for id 10 share 158, yet they stay separate PendingIntents
            // because their actions differ.
            return PendingIntent.getService(applicationContext,
                    notificationId + 147,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    public static PendingIntent createOkayPendingIntent(String conversationId, int notificationId) {
        Context applicationContext = ApplicationClass.getInstance().getApplicationContext();
        Intent intent = new Intent(applicationContext, NotificationActionService.class);
        intent.putExtra("com.elvavo.elvavo.notification_id", notificationId);
        intent.setAction("com.elvavo.elvavo.notification_action.okay");
        intent.putExtra("com.elvavo.elvavo.notification_action", NotificationAction.OKAY);
        intent.putExtra("com.elvavo.elvavo.room", conversationId);
        return PendingIntent.getService(applicationContext,
                notificationId + 148,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createMissedChatPendingIntent(String id) {
        Context applicationContext = ApplicationClass.getInstance().getApplicationContext();
        Intent intent = createMainActivityIntent(applicationContext, MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CHATS);
        // An empty open_room value is sent alongside the jid; id must be non-null because its
        // hashCode is used below.
        intent.putExtra("com.elvavo.elvavo.open_room", "");
        intent.putExtra("com.elvavo.elvavo.missed_call.jid", id);
        // hashCode() + 154 may wrap past Integer.MAX_VALUE under int arithmetic. Ids whose codes
        // collide share one PendingIntent and its latest extras.
        return PendingIntent.getActivity(applicationContext, id.hashCode() + 154, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createMissedCallPendingIntent(String id, CallMedia media) {
        Context applicationContext = ApplicationClass.getInstance().getApplicationContext();
        Intent intent = createMainActivityIntent(applicationContext, MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CALL_HISTORY);
        intent.putExtra("com.elvavo.elvavo.missed_call.jid", id);

        String callMediaName = null;
        if (media != null) {
            callMediaName = media.name();
        }
        // A null media puts a null string extra instead of leaving the key out.
        intent.putExtra("com.elvavo.elvavo.missed_call.media", callMediaName);
        // Offset 153, against 154 for missed chats, keeps a missed call and a missed chat for the
        // same id apart, since both intents otherwise target MainActivity without an action.
        return PendingIntent.getActivity(applicationContext, id.hashCode() + 153, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createOpenRoomPendingIntent(int requestCode, String id) {
        Context applicationContext = ApplicationClass.getInstance().getApplicationContext();
        Intent intent = new Intent(applicationContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.elvavo.elvavo.open_slide_menu", MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CHATS.ordinal());
        // A null or empty id leaves open_room out, so only the chats menu opens.
        if (!Strings.isNullOrEmpty(id)) {
            intent.putExtra("com.elvavo.elvavo.open_room", id);
        }
        return PendingIntent.getActivity(applicationContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createOpenChatOrChannelPendingIntent(int requestCode, String id) {
        Context applicationContext = ApplicationClass.getInstance().getApplicationContext();
        Intent intent = new Intent(applicationContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null or empty id opens the chat list in the chats menu; otherwise the channel menu
        // opens the given room.
        if (TextUtils.isEmpty(id)) {
            intent.putExtra("com.elvavo.elvavo.open_slide_menu", MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CHATS.ordinal());
            intent.putExtra("com.elvavo.elvavo.open_chatlist", true);
        } else {
            intent.putExtra("com.elvavo.elvavo.open_slide_menu", MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CHANNEL.ordinal());
            intent.putExtra("com.elvavo.elvavo.open_room", id);
        }
        return PendingIntent.getActivity(applicationContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createMutePendingIntent(int notificationId, String roomId) {
        Context applicationContext = ApplicationClass.getInstance().getApplicationContext();
        Intent intent = new Intent(applicationContext, NotificationActionService.class);
        intent.putExtra("com.elvavo.elvavo.notification_id", notificationId);
        intent.putExtra("com.elvavo.elvavo.notification_action", NotificationAction.MUTE);
        intent.putExtra("com.elvavo.elvavo.room", roomId);
        // The request code is the bare notificationId and no action is set, so calls for the same
        // id reuse one PendingIntent carrying the latest room.
        return PendingIntent.getService(applicationContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createCallScreenPendingIntent(int requestCode, NotificationCallAction action) {
        Context applicationContext = ApplicationClass.getInstance().getApplicationContext();
        Intent intent = createMainActivityIntent(applicationContext, MainActivity$SwitchContentOptions.OPEN_CALL_SCREEN);

        if (action != null) {
            intent.putExtra("com.elvavo.elvavo.call.action.extra", action);
        }
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code, so copies
        // handed out before stop working and only the new extras apply.
        return PendingIntent.getActivity(applicationContext, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent createDismissPendingIntent(int requestCode, String action, long messageId) {
        Context applicationContext = ApplicationClass.getInstance().getApplicationContext();
        Intent intent = new Intent(applicationContext, NotificationsDismissBroadcastReceiver.class);
        // The caller's action string separates dismiss intents that share a requestCode; messageId
        // goes under the notification.time key.
        intent.setAction(action);
        intent.putExtra("com.elvavo.elvavo.notification.time", messageId);
        return PendingIntent.getBroadcast(applicationContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createLaunchPendingIntent(Context context, int requestCode, int launchType) {
        // launchType 0 opens MainActivity on the backup option; any other value opens
        // LaunchSplashActivity with no extras. Unlike the other helpers, it uses the passed
        // context.
        Intent launchIntent = new Intent(context, (launchType == 0 ? MainActivity.class : LaunchSplashActivity.class));
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (launchType == 0) {
            launchIntent.putExtra("com.elvavo.elvavo.open_slide_menu", MainActivity$SwitchContentOptions.OPEN_BACKUP.ordinal());
        }
        return PendingIntent.getActivity(context, requestCode, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static NotificationCompat.Action.Builder createActionBuilder(int icon, PendingIntent intent, String message) {
        // Reorders the arguments into the icon, title, intent order that the compat builder takes.
        return new NotificationCompat.Action.Builder(icon, message, intent);
    }

    public static final boolean isLateNight() {
        // Uses the default time zone, and hours 1 through 6 count, so 01:00 to 06:59 is late night
        // while 00:30 (hour 0) and 07:00 are not.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return (hour >= 1) && (hour <= 6);
    }
}
