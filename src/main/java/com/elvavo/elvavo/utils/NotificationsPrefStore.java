/*
 * Reads notification settings from PrefStore and turns the stored values into URIs, colours and
 * enum options. KeyDefaultValuePair holds the key and the default value for each setting. Integer
 * settings are stored as enum ordinals, so the getters index the option enums with the stored
 * number, and the enum orders must stay fixed. Group and message chats share most getters, which
 * pick the group or the message pair by a boolean. resetToDefaults removes the stored keys so the
 * getters fall back to their defaults. When there is no network it instead sets a pending flag,
 * and resetIfPending later retries the reset.
 */
package com.elvavo.elvavo.utils;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.elvavo.Log;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.Arrays;

/**
 * This class provides wrapper methods to read variables related to notifications
 * from the prefstore. It also resets all notifications settings to default values.
 */
public class NotificationsPrefStore {

    /**
     * These are resolved from resources once, when the class is first initialised, so
     * ApplicationClass.getInstance() must already return the application by then. The defaults
     * here feed the KeyDefaultValuePair entries, so touching that interface also needs the
     * application.
     */
    public final static String defaultThemeName = ApplicationClass.getInstance().getString(R.string.THEME_DEFAULT);
    public final static String noSoundName = ApplicationClass.getInstance().getString(R.string.no_sound_notification);
    /**
     * Raw-resource URIs used as the default sound for both message and group chats, and as the
     * default voice ringtone.
     */
    public final static Uri defaultMessageSoundUri = FileUriUtils.getRawResourceUri(R.raw.dt_im);
    public final static Uri defaultRingtoneUri = FileUriUtils.getRawResourceUri(R.raw.ring_1);

    public static VibrateOptions getVoiceVibrateOptions() {
        // The stored int is a VibrateOptions ordinal and indexes values() directly, so it must lie
        // in 0..4. With nothing stored it is DEFAULT (1).
        int identifier = PrefStore.getIntOrDefault(KeyDefaultValuePair.VOICE_VIBRATE.first, KeyDefaultValuePair.VOICE_VIBRATE.second);
        return VibrateOptions.values()[identifier];
    }

    public static Uri getVoiceRingtoneUri() {
        // URIs are stored in their string form. The default is defaultRingtoneUri turned into a
        // string, which is then parsed back into a Uri.
        String uriString = PrefStore.getStringOrDefault(KeyDefaultValuePair.VOICE_RINGTONE_PATH.first, KeyDefaultValuePair.VOICE_RINGTONE_PATH.second.toString());
        return Uri.parse(uriString);
    }

    public static boolean isResetPending() {
        // resetToDefaults sets this flag to true when it finds no network, and to false once it
        // goes ahead. It reads false if it was never written.
        return PrefStore.getBoolean2("com.elvavo.setting.notification.reset.pending", false);
    }

    public static VibrateOptions getVibrateOptions(final boolean isGroup) {
        // Group chats read the GROUP_ key and all other chats read the MESSAGE_ key. Both default
        // to VibrateOptions.DEFAULT.
        final Pair<String, Integer> pair = isGroup ? KeyDefaultValuePair.GROUP_VIBRATE : KeyDefaultValuePair.MESSAGE_VIBRATE;
        final int identifier = PrefStore.getIntOrDefault(pair.first, pair.second);
        return VibrateOptions.values()[identifier];
    }

    public static Uri getSoundUri(final boolean isGroup) {
        final Pair<String, Uri> pair = isGroup ? KeyDefaultValuePair.GROUP_SOUND_PATH : KeyDefaultValuePair.MESSAGE_SOUND_PATH;
        // This string is stored in place of a sound path to mean silence, and a stored value equal
        // to it yields null, so callers must treat null as no sound. Any other string, such as the
        // default message sound in string form, is parsed into a Uri.
        final String noSoundUri = "com.elvavo.setting.notification.NOTIFICATION_SOUND_SILENT";
        String uri = PrefStore.getStringOrDefault(pair.first, pair.second.toString());
        return !noSoundUri.equals(uri) ? Uri.parse(uri) : null;
    }

    public static int getLedColor(final boolean isGroup) {
        final Pair<String, Integer> pair = isGroup ? KeyDefaultValuePair.GROUP_LED_COLOR : KeyDefaultValuePair.MESSAGE_LED_COLOR;
        int lightOptionColorIndex = PrefStore.getIntOrDefault(pair.first, pair.second);
        // Only indexes 1 to 8 pass this check. A stored 0, or an index of 9 or more, is logged and
        // yields 0 instead of a colour. With nothing stored, the index is BLUE's ordinal 5, which
        // ledColor resolves to the led_blue colour.
        if (isColorOptionInvalid(lightOptionColorIndex)) {
            Log.error("Wrong color Options! Returning default!");
            return 0;
        } else {
            return ledColor(lightOptionColorIndex);
        }
    }

    /**
     * The colour of the LED option at this index.
     */
    public static int ledColor(int option) {
        // Looks the option up by ordinal and resolves its colour resource against the application
        // context. option must lie in 0..8, or the array lookup throws.
        return ContextCompat.getColor(ApplicationClass.getInstance(), LEDColorOptions.values()[option].getIdResColor());
    }

    public static boolean isColorOptionInvalid(int lightOptionColorIndex) {
        // LEDColorOptions has nine values, so this returns true for any index outside 1..8,
        // including 0.
        return lightOptionColorIndex <= 0 || lightOptionColorIndex >= LEDColorOptions.values().length;
    }

    public static boolean isAlertEnabled(final boolean isGroup) {
        final Pair<String, Boolean> message = KeyDefaultValuePair.MESSAGE_ALERT;
        final Pair<String, Boolean> group = KeyDefaultValuePair.GROUP_ALERT;
        // The message alert setting is read even for group chats, because it can act as a switch
        // for both types.
        final boolean isAlertEnabled = PrefStore.getBoolean2(message.first, message.second);

        // When the device has separate notification alerts, each type reads only its own key.
        // Otherwise a disabled message alert turns off both types: with message off and group on,
        // isAlertEnabled(true) returns false. With message on, each type still reads its own key.
        if (DeviceInfoUtil.hasSeparateNotificationAlerts()) {
            return resolveBoolean(isGroup, message, group);
        } else if (!isAlertEnabled) {
            return false;
        }
        return resolveBoolean(isGroup, message, group);
    }

    /**
     * Reads the group or the message preference, depending on isGroup.
     */
    private static boolean resolveBoolean(boolean isGroup, Pair<String, Boolean> message, Pair<String, Boolean> group) {
        // Both alert keys default to true when they are unset.
        return isGroup ? PrefStore.getBoolean2(group.first, group.second) :
                PrefStore.getBoolean2(message.first, message.second);
    }

    public static boolean isAnyAlertEnabled() {
        // Returns true if either type would alert, so it follows the same message-alert switch
        // rule as isAlertEnabled.
        return isAlertEnabled(true) || isAlertEnabled(false);
    }

    public static PopupOptions getPopupOptions(final boolean isGroup) {
        final Pair<String, Integer> pair = isGroup ? KeyDefaultValuePair.GROUP_POPUP : KeyDefaultValuePair.MESSAGE_POPUP;
        // The stored value is a PopupOptions ordinal and must lie in 0..3. The default is NO_POPUP
        // (0).
        return PopupOptions.values()[PrefStore.getIntOrDefault(pair.first, pair.second)];
    }

    public static boolean isPreviewEnabled(final boolean isGroup) {
        final Pair<String, Boolean> pair = isGroup ? KeyDefaultValuePair.GROUP_PREVIEW : KeyDefaultValuePair.MESSAGE_PREVIEW;
        // Previews default to true for both group and message chats.
        return PrefStore.getBoolean2(pair.first, pair.second);
    }

    public static boolean isInAppPreviewEnabled() {
        final Pair<String, Boolean> pair = KeyDefaultValuePair.INAPP_PREVIEW;
        // Each of the in-app and in-chat toggles below reads one boolean key that defaults to
        // true.
        return PrefStore.getBoolean2(pair.first, pair.second);
    }

    public static boolean isInAppVibrateEnabled() {
        Pair<String, Boolean> pair = KeyDefaultValuePair.INAPP_VIBRATE;
        return PrefStore.getBoolean2(pair.first, pair.second);
    }

    public static boolean isInAppSoundEnabled() {
        Pair<String, Boolean> pair = KeyDefaultValuePair.INAPP_SOUNDS;
        return PrefStore.getBoolean2(pair.first, pair.second);
    }

    public static boolean isInChatSoundEnabled() {
        Pair<String, Boolean> pair = KeyDefaultValuePair.INCHAT_SOUND;
        return PrefStore.getBoolean2(pair.first, pair.second);
    }

    /* Resets all notifications-related settings to their defaults. */
    public static synchronized boolean resetToDefaults() {
        // Do not proceed when we don't have internet to reset our cloud settings; mark the reset as pending
        if (!ElvavoNetworkUtil.isNetworkConnected()) {
            // The flag keeps the unfinished reset in storage so resetIfPending can run it later.
            // Returning false tells the caller that nothing was changed.
            PrefStore.putBoolean("com.elvavo.setting.notification.reset.pending", true);
            return false;
        } else {
            // The flag is cleared before the work starts, so resetIfPending does not run again a
            // reset that is already under way.
            PrefStore.putBoolean("com.elvavo.setting.notification.reset.pending", false);
        }

        // Removing the keys, rather than writing values, makes each getter fall back to its
        // KeyDefaultValuePair default on its next read. The sound and ringtone name keys and the
        // priority keys are removed as well, although no getter here reads them.
        PrefStore.remove("com.elvavo.setting.notification.group.alert");
        PrefStore.remove("com.elvavo.setting.notification.group.led.color");
        PrefStore.remove("com.elvavo.setting.notification.group.popup");
        PrefStore.remove("com.elvavo.setting.notification.group.preview");
        PrefStore.remove("com.elvavo.setting.notification.group.priority");
        PrefStore.remove("com.elvavo.setting.notification.group.sound.name");
        PrefStore.remove("com.elvavo.setting.notification.group.sound.path");
        PrefStore.remove("com.elvavo.setting.notification.group.vibrate");

        PrefStore.remove("com.elvavo.setting.notification.message.alert");
        PrefStore.remove("com.elvavo.setting.notification.message.led.color");
        PrefStore.remove("com.elvavo.setting.notification.message.popup");
        PrefStore.remove("com.elvavo.setting.notification.message.preview");
        PrefStore.remove("com.elvavo.setting.notification.message.priority");
        PrefStore.remove("com.elvavo.setting.notification.message.sound.name");
        PrefStore.remove("com.elvavo.setting.notification.message.sound.path");
        PrefStore.remove("com.elvavo.setting.notification.message.vibrate");

        PrefStore.remove("com.elvavo.setting.notification.voice.ringtone.name");
        PrefStore.remove("com.elvavo.setting.notification.voice.ringtone.path");
        PrefStore.remove("com.elvavo.setting.notification.voice.vibrate");

        PrefStore.remove("com.elvavo.setting.notification.inapp.preview");
        PrefStore.remove("com.elvavo.setting.notification.inapp.priority");
        PrefStore.remove("com.elvavo.setting.notification.inapp.sounds");
        PrefStore.remove("com.elvavo.setting.notification.inapp.vibrate");
        PrefStore.remove("com.elvavo.setting.notification.inchat.sound");

        // Clear all notifications
        NotificationManager.getInstance().clearAll();

        // Enable Joiner & Promotional notifications
        ElvavoConnectMassMarketImpl.ClientPreference.joinerNotification.setType(
                ElvavoConnectMassMarketImpl.ClientPreference.Notification.NotificationType.BOTH);
        // Both client preferences are set in memory first; the commit below then saves them
        // together.
        ElvavoConnectMassMarketImpl.ClientPreference.promotionalNotification.setType(
                ElvavoConnectMassMarketImpl.ClientPreference.Notification.NotificationType.BOTH);
        // The reset broadcast is sent from the commit callback whatever result it reports, and
        // only when the application instance exists. Receivers of this local broadcast therefore
        // hear of the reset only after the commit reports back.
        ElvavoConnectMassMarketImpl.ClientPreference.commit(new ElvavoConnectMassMarketImpl.ClientPreference.ClientPreferenceCallback() {
            @Override
            public void onResult(boolean result) {
                final ApplicationClass ac = ApplicationClass.getInstance();
                if (ac != null) {
                    LocalBroadcastManager.getInstance(ac).sendBroadcast(
                            new Intent("com.elvavo.setting.notification.broadcast.reset"));
                }
            }
        });
        // Returns true once the local keys are removed and the commit has been issued. The
        // commit's own result is not part of this return value.
        return true;
    }

    /**
     * Runs the reset on ElvavoServiceExecutor, not on the caller's thread. If the network is still
     * down, resetToDefaults sets the flag again and a later call retries.
     */
    public static void resetIfPending() {
        // do nothing if this is not pending
        if (!isResetPending()) {
            return;
        }

        // The task calls the synchronized resetToDefaults, so a reset already running on another
        // thread finishes before this one starts.
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                resetToDefaults();
            }
        });
    }

    /**
     * This interface is used to store key-value pair constants related to notification setting options
     */
    public interface KeyDefaultValuePair {
        //Message type options
        Pair<String, Boolean> MESSAGE_ALERT = new
                Pair<>("com.elvavo.setting.notification.message.alert", true);
        /**
         * Interface fields are implicitly public static final. In each pair, first is the
         * PrefStore key and second is the default used when that key is absent.
         */
        Pair<String, Boolean> MESSAGE_PREVIEW = new
                Pair<>("com.elvavo.setting.notification.message.preview", true);
        /**
         * Integer entries store enum ordinals: BLUE is 5, VibrateOptions.DEFAULT is 1,
         * PriorityOptions.DEFAULT is 0 and PopupOptions.NO_POPUP is 0.
         */
        Pair<String, Integer> MESSAGE_LED_COLOR = new
                Pair<>("com.elvavo.setting.notification.message.led.color", LEDColorOptions.BLUE.ordinal());
        Pair<String, Integer> MESSAGE_VIBRATE = new
                Pair<>("com.elvavo.setting.notification.message.vibrate", VibrateOptions.DEFAULT.ordinal());
        Pair<String, Integer> MESSAGE_PRIORITY = new
                Pair<>("com.elvavo.setting.notification.message.priority", PriorityOptions.DEFAULT.ordinal());
        Pair<String, Integer> MESSAGE_POPUP = new
                Pair<>("com.elvavo.setting.notification.message.popup", PopupOptions.NO_POPUP.ordinal());
        Pair<String, String> MESSAGE_SOUND_NAME = new
                Pair<>("com.elvavo.setting.notification.message.sound.name", defaultThemeName);
        /**
         * Uri defaults live here as Uri objects, but readers pass second.toString() as the
         * default, because PrefStore holds these values as strings.
         */
        Pair<String, Uri> MESSAGE_SOUND_PATH = new
                Pair<>("com.elvavo.setting.notification.message.sound.path", defaultMessageSoundUri);
        Pair<String, Integer> MESSAGE_ADVANCED = new
                Pair<>("com.elvavo.setting.notification.message.advanced", -1);
        //Group type options
        Pair<String, Boolean> GROUP_ALERT = new
                Pair<>("com.elvavo.setting.notification.group.alert", true);
        Pair<String, Boolean> GROUP_PREVIEW = new
                Pair<>("com.elvavo.setting.notification.group.preview", true);
        /**
         * The group entries repeat the message defaults, so both chat types start with the same
         * settings.
         */
        Pair<String, Integer> GROUP_LED_COLOR = new
                Pair<>("com.elvavo.setting.notification.group.led.color", LEDColorOptions.BLUE.ordinal());
        Pair<String, Integer> GROUP_VIBRATE = new
                Pair<>("com.elvavo.setting.notification.group.vibrate", VibrateOptions.DEFAULT.ordinal());
        Pair<String, Integer> GROUP_PRIORITY = new
                Pair<>("com.elvavo.setting.notification.group.priority", PriorityOptions.DEFAULT.ordinal());
        Pair<String, Integer> GROUP_POPUP = new
                Pair<>("com.elvavo.setting.notification.group.popup", PopupOptions.NO_POPUP.ordinal());
        Pair<String, String> GROUP_SOUND_NAME = new
                Pair<>("com.elvavo.setting.notification.group.sound.name", defaultThemeName);
        Pair<String, Uri> GROUP_SOUND_PATH = new
                Pair<>("com.elvavo.setting.notification.group.sound.path", defaultMessageSoundUri);
        Pair<String, Integer> GROUP_ADVANCED = new
                Pair<>("com.elvavo.setting.notification.group.advanced", -1);
        // In-app notification options
        Pair<String, Boolean> INAPP_SOUNDS = new
                Pair<>("com.elvavo.setting.notification.inapp.sounds", true);
        Pair<String, Boolean> INAPP_VIBRATE = new
                Pair<>("com.elvavo.setting.notification.inapp.vibrate", true);
        Pair<String, Boolean> INAPP_PREVIEW = new
                Pair<>("com.elvavo.setting.notification.inapp.preview", true);
        Pair<String, Boolean> INCHAT_SOUND = new
                Pair<>("com.elvavo.setting.notification.inchat.sound", true);
        Pair<String, Boolean> INAPP_PRIORITY = new
                Pair<>("com.elvavo.setting.notification.inapp.priority", true);
        // Voice notification options
        Pair<String, String> VOICE_RINGTONE_NAME = new
                Pair<>("com.elvavo.setting.notification.voice.ringtone.name", defaultThemeName);
        /**
         * Voice calls default to the ringtone resource, not to the message sound.
         */
        Pair<String, Uri> VOICE_RINGTONE_PATH = new
                Pair<>("com.elvavo.setting.notification.voice.ringtone.path", defaultRingtoneUri);
        Pair<String, Integer> VOICE_VIBRATE = new
                Pair<>("com.elvavo.setting.notification.voice.vibrate", VibrateOptions.DEFAULT.ordinal());
    }

    /**
     * This enum class is used to store LED color options as well as
     * their labels for user experience in various options regarding when
     * setting notification LED color.
     */
    public enum LEDColorOptions {
        /**
         * Saved LED settings hold these ordinals, from RED (0) to WHITE (8), so inserting or
         * reordering values changes what saved settings mean.
         */
        RED(R.color.led_red, R.string.red),
        ORANGE(R.color.led_orange, R.string.orange),
        YELLOW(R.color.led_yellow, R.string.yellow),
        GREEN(R.color.led_green, R.string.green),
        CYAN(R.color.led_cyan, R.string.cyan),
        BLUE(R.color.led_blue, R.string.blue),
        VIOLET(R.color.led_violet, R.string.violet),
        PINK(R.color.led_pink, R.string.pink),
        WHITE(R.color.led_white, R.string.white);

        private int colorResId;
        private int nameResId;
        /**
         * Stored colour value that fromColorOrDefault compares against to map a colour int back to
         * its option.
         */
        private int resolvedColor;

        LEDColorOptions(final int colorResId,
                        final int nameResId) {
            this.colorResId = colorResId;
            this.nameResId = nameResId;
            // The colour is resolved while the enum is being initialised, so
            // ApplicationClass.getInstance() must be usable the first time the enum is touched.
            this.resolvedColor =
                    ContextCompat.getColor(ApplicationClass.getInstance(), this.colorResId);
        }

        public int getIdResColor() {
            return colorResId;
        }

        public int getIdResName() {
            return nameResId;
        }

        public static LEDColorOptions fromColorOrDefault(int ledColor, int defaultIndex) {
            // 0 stands for no colour and maps to null, not to the default option.
            if (ledColor == 0) {
                return null;
            }
            // The first option whose resolved colour equals ledColor is returned. If none matches,
            // the option at defaultIndex is returned, so defaultIndex must lie in 0..8.
            for(LEDColorOptions option : LEDColorOptions.values()) {
                if (option.resolvedColor == ledColor) {
                    return option;
                }
            }
            return LEDColorOptions.values()[defaultIndex];
        }
    }

    /**
     * This enum class is used to store pop-up options for various options
     * regarding when setting notification pop-up.
     */
    public enum PopupOptions {
        /**
         * Popup settings store these ordinals, so the order must stay fixed. NO_POPUP (0) is the
         * default.
         */
        NO_POPUP(R.string.no_pop_up),
        ONLY_WHEN_SCREEN_ON(R.string.only_when_screen_on),
        ONLY_WHEN_SCREEN_OFF(R.string.only_when_screen_off),
        ALWAYS_SHOW_POPUP(R.string.always_pop_up);

        private int stringResId;

        PopupOptions(int stringResId) {
            this.stringResId = stringResId;
        }

        public int getStringResId() {
            return stringResId;
        }
    }

    /**
     * This enum class is used to store Priority options for various options
     * regarding when setting notification Priority.
     */
    public enum PriorityOptions {
        /**
         * Priority settings store these ordinals. DEFAULT (0) is the default for both chat types.
         */
        DEFAULT(R.string.THEME_DEFAULT),
        HIGH(R.string.settings_video_quality_high),
        MAX(R.string.max);

        private int stringResId;

        PriorityOptions(int stringResId) {
            this.stringResId = stringResId;
        }

        public int getStringResId() {
            return stringResId;
        }
    }

    /**
     * This enum class is used to store vibration options as well as
     * their labels for user experience in various options regarding when
     * setting notification vibration.
     */
    public enum VibrateOptions {
        /**
         * Vibrate settings store these ordinals, and DEFAULT (1) is the default for every type.
         * DEFAULT is also the only option whose enabledByDefault is true.
         */
        DISABLED(R.string.disable_notification, new long[]{0, 0}, false),
        DEFAULT(R.string.THEME_DEFAULT, new long[]{150, 350, 150, 350}, true),
        SHORT(R.string.short_notification_vibrate, new long[]{0, 100, 0, 100}, false),
        LONG(R.string.long_notification_vibrate, new long[]{0, 1000}, false),
        ONLY_IF_SILENT(R.string.only_silent, new long[]{0}, false);

        private int stringResId;
        private final long[] pattern;
        private boolean enabledByDefault;
        VibrateOptions(int stringResId,
                       long[] pattern,
                       boolean enabledByDefault) {
            this.stringResId = stringResId;
            this.pattern = pattern;
            this.enabledByDefault = enabledByDefault;
        }

        public int getStringResId() {
            return stringResId;
        }

        public long[] getPattern() {
            return pattern;
        }

        public boolean isEnabledByDefault() {
            return enabledByDefault;
        }

        public static VibrateOptions fromPattern(long[] vibration, VibrateOptions defaultOption) {
            // Compares array contents with Arrays.equals, so a newly built {0, 1000} matches LONG.
            // Any array that matches no option, including null, gives defaultOption.
            for (VibrateOptions option : VibrateOptions.values()) {
                if (Arrays.equals(option.pattern, vibration)) {
                    return option;
                }
            }
            return defaultOption;
        }
    }
}
