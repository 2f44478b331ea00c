/*
 * Turns a NotificationInfo into a posted system notification and records its id in the active-id
 * store. show first skips an only-once notification whose id is already active, then sets the
 * small and large icons, title and text, a content intent that opens MainActivity with the content
 * option and room id, and a delete broadcast carrying the id for NotificationRemovalManager's
 * receiver. Sound and vibration preferences are applied only when the info asks to vibrate, the
 * LED color is applied unless it is -2, and the id is stored after notify. NotificationInfo is
 * assembled through its single-use Builder.
 */
package com.elvavo.elvavo.notification.channel.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.NotificationsPrefStore;
import com.elvavo.elvavo.utils.NotificationsPrefStore.VibrateOptions;
import com.elvavo.elvavo.utils.asset.ElvavoRingerUtils;
import com.welvetra.wispiapp.R;
import com.elvavo.elvavo.main.MainActivity$SwitchContentOptions;

public class NotificationSender {

    /**
     * show asks this store whether an id is active for only-once requests and adds each id after
     * posting.
     */
    public interface ActiveNotificationIdsStore {
        void addNotificationId(int notificationId);

        void removeNotificationId(int notificationId);

        boolean isNotificationActive(int notificationId);
    }

    private Context context;
    private NotificationManager notificationManager;
    private NotificationSender.ActiveNotificationIdsStore activeIdsStore;

    /**
     * Built from the canonical class name, so the key is this class's fully qualified name
     * followed by .NOTIFICATION_ID; the receiver reads the id with the same constant.
     */
    public static final String EXTRA_NOTIFICATION_ID = NotificationSender.class.getCanonicalName() + ".NOTIFICATION_ID";

    public NotificationSender(Context context,
                              NotificationManager notificationManager,
                              ActiveNotificationIdsStore activeIdsStore) {
        this.context = context;
        this.notificationManager = notificationManager;
        this.activeIdsStore = activeIdsStore;
    }

    public void show(NotificationInfo info) {
        // Exit if show only once and notification id is already in the active list
        if (info.isOnlyOnce() && activeIdsStore.isNotificationActive(info.notificationId))
            return;

        // Build the normal notification style
        android.support.v4.app.NotificationCompat.Builder notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
        notificationBuilder.a(R.drawable.conf_notification_icon)
                .setLargeIcon(info.getIcon())
                .a(info.getTitle())
                .b(info.getText())
                .b(false);

        final Intent intent = new Intent(context, MainActivity.class);
        // Below Lollipop the activity is cleared when its task is reset; from Lollipop on it opens
        // as a new document.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }

        // The ordinal of the content option is sent, so reordering that enum changes which screen
        // opens; an info built without a content option throws NullPointerException here.
        intent.putExtra("com.elvavo.elvavo.open_slide_menu", info.getContentOption().ordinal());
        intent.putExtra("com.elvavo.elvavo.open_room", info.roomId);

        // Using the notification id as request code gives each notification its own pending
        // intent, and FLAG_UPDATE_CURRENT refreshes its extras so a reposted id opens the current
        // room.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, info.notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.a(pendingIntent);

        // Register the delete intent
        Intent deleteIntent = new Intent("com.elvavo.elvavo.notification.channel.common.NotificationSender.BROADCAST_DELETE_NOTIFICATION");
        deleteIntent.putExtra(EXTRA_NOTIFICATION_ID, info.getNotificationId());
        // FLAG_CANCEL_CURRENT replaces any earlier delete intent for this id, so the broadcast
        // carries the id of the notification just built.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, info.getNotificationId(), deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.b(deletePendingIntent);

        // Notification sound
        // Check vibrate option
        if (info.isVibrate()) {
            notificationBuilder.a(NotificationsPrefStore.getNotificationSound(true));
            VibrateOptions vibrateOption = NotificationsPrefStore.getVibrateOption(true);
            applyVibration(notificationBuilder, vibrateOption);
        }

        // Blink LED light according to the user setting
        int colorId = NotificationsPrefStore.getLedColor(true);
        // Any value other than -2 is used as the LED color with one-second on and off periods.
        if (colorId != -2) {
            notificationBuilder.setLights(colorId, 1000, 1000);
        }

        // The id is recorded only after notify returns, so a notify that throws leaves the store
        // unchanged.
        notificationManager.notify(info.getNotificationId(), notificationBuilder.a());

        // Keep track of this active notification
        activeIdsStore.addNotificationId(info.getNotificationId());
    }

    /**
     * Silent mode without alert-in-silent forces the disabled pattern. ONLY_IF_SILENT leaves
     * vibration to ElvavoRingerUtils, so the notification itself carries the disabled pattern.
     */
    private void applyVibration(android.support.v4.app.NotificationCompat.Builder builder, VibrateOptions vibrateOption) {

        // Silent mode is read from the application and the alert setting from the preference store
        // at the moment show runs.
        boolean isSlientMode = ApplicationClass.getInstance().isSilentMode() && !NotificationsPrefStore.isAlertInSilentModeEnabled();
        if (isSlientMode) {
            builder.a(VibrateOptions.DISABLED.getPattern());
        } else {
            if (vibrateOption.isEnabled()) {
                builder.b(2);
            }

            if (vibrateOption == VibrateOptions.ONLY_IF_SILENT) {
                // This vibrates the device right away while show is still building, before notify
                // posts the notification.
                ElvavoRingerUtils.getInstance().vibrateIfSilent();
                builder.a(VibrateOptions.DISABLED.getPattern());
            } else builder.a(vibrateOption.getPattern());
        }
    }

    /**
     * Has no setters; fields are written only by its Builder. Unset fields keep their defaults:
     * empty title, null text and icon, id 0, no vibration and not only-once.
     */
    public static class NotificationInfo {

        private String title = "";
        private Bitmap icon;
        private String text = null;
        private int notificationId;
        private boolean vibrate;
        private boolean onlyOnce;
        private String roomId;
        private MainActivity$SwitchContentOptions contentOption;
        private String soundName = "default";
        private Bitmap avatar;


        public String getTitle() {
            return title;
        }

        public Bitmap getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }

        public int getNotificationId() {
            return notificationId;
        }

        public boolean isVibrate() {
            return vibrate;
        }

        public boolean isOnlyOnce() {
            return onlyOnce;
        }

        public MainActivity$SwitchContentOptions getContentOption() {
            return contentOption;
        }

        public static class Builder {

            /**
             * Setters write straight into this one instance, so calling any setter after build
             * throws NullPointerException because the field is null by then.
             */
            private NotificationInfo info = new NotificationInfo();

            public Builder setTitle(String title) {
                info.title = title;
                return this;
            }

            public Builder setIcon(Bitmap icon) {
                info.icon = icon;
                return this;
            }

            public Builder setText(String text) {
                info.text = text;
                return this;
            }

            public Builder setNotificationId(int id) {
                info.notificationId = id;
                return this;
            }

            public Builder setVibrate(boolean vibrate) {
                info.vibrate = vibrate;
                return this;
            }

            public Builder setOnlyOnce(boolean onlyOnce) {
                info.onlyOnce = onlyOnce;
                return this;
            }

            public Builder setRoomId(String roomId) {
                info.roomId = roomId;
                return this;
            }

            public Builder setContentOption(MainActivity$SwitchContentOptions open) {
                info.contentOption = open;
                return this;
            }

            public Builder setAvatar(Bitmap avartar) {
                info.avatar = avartar;
                return this;
            }

            public NotificationInfo build() {
                NotificationInfo info = this.info;
                if (this.info == null)
                    throw new IllegalStateException("builder can be used once only!");
                // A second build finds the field null and throws IllegalStateException instead of
                // returning the same instance twice.
                this.info = null; // To avoid building twice
                return info;
            }
        }
    }
}
