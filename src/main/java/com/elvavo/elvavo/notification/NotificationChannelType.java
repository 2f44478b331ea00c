/*
 * Defines the Android notification channels, one constant per channel, each holding the id, name
 * resource, importance, LED color, vibration pattern and sound used to set it up. Defaults are
 * read from NotificationsPrefStore once, when the enum is first loaded, so the fields keep those
 * values from then on. The overloaded constructors fill an unset LED color with 0 and an unset
 * sound with null before delegating to the six-argument one. Two static checks sort the constants
 * into silent and private sets.
 */
package com.elvavo.elvavo.notification;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Build;

import com.elvavo.elvavo.utils.NotificationsPrefStore;
import com.welvetra.wispiapp.R;

/**
 * System Notification Channel
 */

@TargetApi(Build.VERSION_CODES.O)
public enum NotificationChannelType {

    /**
     * PRIVATE and IN_APP_PRIVATE take the message LED color and sound; GROUPS and IN_APP_GROUPS
     * take the group ones.
     */
    PRIVATE(
            "private_id",
            R.string.notification_channel_messages,
            NotificationManager.IMPORTANCE_HIGH,
            NotificationsPrefStore.ledColor(NotificationsPrefStore.KeyDefaultValuePair.MESSAGE_LED_COLOR.second),
            NotificationsPrefStore.VibrateOptions.DEFAULT.getPattern(),
            NotificationsPrefStore.KeyDefaultValuePair.MESSAGE_SOUND_PATH.second
    ),
    GROUPS(
            "groups_id",
            R.string.notification_channel_groups,
            NotificationManager.IMPORTANCE_HIGH,
            NotificationsPrefStore.ledColor(NotificationsPrefStore.KeyDefaultValuePair.GROUP_LED_COLOR.second),
            NotificationsPrefStore.VibrateOptions.DEFAULT.getPattern(),
            NotificationsPrefStore.KeyDefaultValuePair.GROUP_SOUND_PATH.second
    ),
    /**
     * CHANNELS reuses the group LED color and sound defaults and has no keys of its own.
     */
    CHANNELS(
            "channels_id",
            R.string.notification_channel_channels,
            NotificationManager.IMPORTANCE_HIGH,
            NotificationsPrefStore.ledColor(NotificationsPrefStore.KeyDefaultValuePair.GROUP_LED_COLOR.second),
            NotificationsPrefStore.VibrateOptions.DEFAULT.getPattern(),
            NotificationsPrefStore.KeyDefaultValuePair.GROUP_SOUND_PATH.second
    ),
    /**
     * CALLS uses the voice vibrate option and ringtone through the five-argument constructor, so
     * its LED color is 0.
     */
    CALLS(
            "calls_id",
            R.string.notification_channel_calls,
            NotificationManager.IMPORTANCE_LOW,
            NotificationsPrefStore.getVoiceVibrateOptions().getPattern(),
            NotificationsPrefStore.KeyDefaultValuePair.VOICE_RINGTONE_PATH.second
    ),

    // In-app preferences
    IN_APP_PRIVATE(
            "in_app_private_channel_id",
            R.string.notification_channel_in_app_private,
            NotificationManager.IMPORTANCE_HIGH,
            NotificationsPrefStore.ledColor(NotificationsPrefStore.KeyDefaultValuePair.MESSAGE_LED_COLOR.second),
            NotificationsPrefStore.VibrateOptions.DEFAULT.getPattern(),
            NotificationsPrefStore.KeyDefaultValuePair.MESSAGE_SOUND_PATH.second
    ),
    IN_APP_GROUPS(
            "in_app_groups_id",
            R.string.notification_channel_in_app_groups,
            NotificationManager.IMPORTANCE_HIGH,
            NotificationsPrefStore.ledColor(NotificationsPrefStore.KeyDefaultValuePair.GROUP_LED_COLOR.second),
            NotificationsPrefStore.VibrateOptions.DEFAULT.getPattern(),
            NotificationsPrefStore.KeyDefaultValuePair.GROUP_SOUND_PATH.second
    ),


    // Silent
    SMART(
            "smart_channel_id",
            R.string.notification_channel_smart,
            NotificationManager.IMPORTANCE_LOW,
            NotificationsPrefStore.ledColor(NotificationsPrefStore.LEDColorOptions.CYAN.ordinal()),
            NotificationsPrefStore.VibrateOptions.DISABLED.getPattern()
    ),
    /**
     * BACKUP and PLAYBACK give only a vibrate pattern, so their LED color is 0 and their sound is
     * null.
     */
    BACKUP(
            "backup_channel_id",
            R.string.notification_channel_backup,
            NotificationManager.IMPORTANCE_LOW,
            NotificationsPrefStore.VibrateOptions.DISABLED.getPattern()
    ),
    PLAYBACK(
            "playback_channel_id",
            R.string.notification_channel_playback,
            NotificationManager.IMPORTANCE_LOW,
            NotificationsPrefStore.VibrateOptions.DISABLED.getPattern()
    ),
    /**
     * HEADS_UP passes LED color 0 and no sound, yet has high importance.
     */
    HEADS_UP(
            "incomingcalls_channel_id",
            R.string.notification_channel_incoming_calls,
            NotificationManager.IMPORTANCE_HIGH,
            0,
            NotificationsPrefStore.VibrateOptions.DISABLED.getPattern()
    ),

    /**
     * INVALID has a null id and pattern, name resource 0 and IMPORTANCE_UNSPECIFIED; neither
     * static check below counts it.
     */
    INVALID;

    public final String channelId;
    public final int nameRes;
    public final int importance;

    public final int ledColor;

    /**
     * The array is shared by every reader, so writing into it changes this constant's pattern
     * everywhere.
     */
    public final long[] vibratePattern;
    /**
     * Null when the constant gives no sound.
     */
    public final Uri sound;

    /**
     * The full constructor, which all the other constructors call.
     */
    NotificationChannelType(String channelId,
                            int nameRes,
                            int importance,
                            int ledColor,
                            long[] vibratePattern,
                            Uri sound
    ) {
        this.channelId = channelId;
        this.nameRes = nameRes;
        this.importance = importance;
        this.ledColor = ledColor;
        this.vibratePattern = vibratePattern;
        this.sound = sound;
    }

    NotificationChannelType(String channelId,
                            int nameRes,
                            int importance,
                            int ledColor,
                            long[] vibratePattern) {
        this(channelId, nameRes, importance, ledColor, vibratePattern, null);
    }

    NotificationChannelType(String channelId,
                            int nameRes,
                            int importance,
                            long[] vibratePattern,
                            Uri sound) {
        this(channelId, nameRes, importance, 0, vibratePattern, sound);
    }

    NotificationChannelType(String channelId,
                            int nameRes,
                            int importance,
                            long[] vibratePattern) {
        this(channelId, nameRes, importance, 0, vibratePattern, null);
    }

    /**
     * Only INVALID uses this constructor.
     */
    NotificationChannelType() {
        this(null, 0, NotificationManager.IMPORTANCE_UNSPECIFIED, 0, null, null);
    }

    /**
     * A null argument throws NullPointerException, since switching on an enum dereferences it.
     * CALLS has low importance but is not counted as silent here.
     */
    public static boolean isSilentChannel(NotificationChannelType channelType) {
        switch (channelType) {
            case SMART:
            case BACKUP:
            case HEADS_UP:
            case PLAYBACK:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for the four message and group channels only; CHANNELS, CALLS and INVALID give false.
     */
    public static boolean isPrivateChannel(NotificationChannelType channelType) {
        switch (channelType) {
            case GROUPS:
            case PRIVATE:
            case IN_APP_GROUPS:
            case IN_APP_PRIVATE:
                return true;
            default:
                return false;
        }
    }
}
