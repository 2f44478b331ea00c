/*
 * Supplies the call-log notification's LED colour, sound and vibration from
 * NotificationsPrefStore, passing false to each getter. Sound is always reported as enabled. Each
 * getter reads the preferences on every call, so later changes take effect without rebuilding.
 */
package com.elvavo.elvavo.notification.call.calllog;

import android.net.Uri;

import com.elvavo.elvavo.notification.NotificationEffect;
import com.elvavo.elvavo.utils.NotificationsPrefStore;
import com.elvavo.elvavo.utils.NotificationsPrefStore.VibrateOptions;

public class NotificationCallLogEffect implements NotificationEffect {

    @Override
    public int getLedColor() {
        return NotificationsPrefStore.getLedColor(false);
    }

    @Override
    public boolean isSoundEnabled() {
        return true;
    }

    @Override
    public Uri getSound() {
        return NotificationsPrefStore.getSoundUri(false);
    }

    @Override
    public VibrateOptions getVibrateOptions() {
        return NotificationsPrefStore.getVibrateOptions(false);
    }

    @Override
    public String toString() {
        // Calls each getter, so the text shows the preference values at the time it is called.
        return "NotificationCallLogEffect{" +
                "ledColor=" + getLedColor() +
                ", enabled=" + isSoundEnabled() +
                ", notificationSound=" + getSound() +
                ", vibrate=" + getVibrateOptions() +
                '}';
    }

}
