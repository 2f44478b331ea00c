/*
 * Carries the channel settings to change. Importance and LED color start at -1, the vibrate
 * pattern at null and the sound at Uri.EMPTY until a setter runs. equals and hashCode compare the
 * vibrate array by its contents.
 */
package com.elvavo.elvavo.notification;

import android.net.Uri;

import java.util.Arrays;
import java.util.Objects;

public class NotificationChannelUpdateParam {
    private int importance = -1;
    private int ledColor = -1;
    private long[] vibratePattern = null;
    /**
     * The default is Uri.EMPTY, not null, so a param given setSound(null) does not equal a fresh
     * one.
     */
    private Uri sound = Uri.EMPTY;

    public int getImportance() {
        return importance;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    public int getLedColor() {
        return ledColor;
    }

    public void setLedColor(int ledColor) {
        this.ledColor = ledColor;
    }

    public long[] getVibratePattern() {
        return vibratePattern;
    }

    public void setVibratePattern(long[] vibratePattern) {
        this.vibratePattern = vibratePattern;
    }

    public Uri getSound() {
        return sound;
    }

    public void setSound(Uri sound) {
        this.sound = sound;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NotificationChannelUpdateParam that = (NotificationChannelUpdateParam) o;
        return importance == that.importance && ledColor == that.ledColor
                && Arrays.equals(vibratePattern, that.vibratePattern)
                && Objects.equals(sound, that.sound);
    }

    @Override
    public int hashCode() {
        // Two params whose patterns are {0, 250} in separate arrays hash alike, because
        // Arrays.hashCode reads the elements.
        return Objects.hash(importance, ledColor, sound) * 31 + Arrays.hashCode(vibratePattern);
    }

}
