package com.elvavo.elvavo.notification;

import android.net.Uri;

import com.elvavo.elvavo.utils.NotificationsPrefStore;

/**
 * Effects for the notifications
 */
public interface NotificationEffect {

    /**
     * Indicates the sound we should play
     *
     * @return sound
     */
    Uri getSound();

    /**
     * Indicates the option for vibrating
     *
     * @return VibrateOption
     */
    NotificationsPrefStore.VibrateOptions getVibrateOptions();

    /**
     * Indicates the option for playing sound
     *
     * @return Whether sound is enabled
     */
    boolean isSoundEnabled();

    /**
     * Indicates the LED option
     *
     * @return LED color
     */
    int getLedColor();
}
