package com.elvavo.elvavo.notification.im;

import android.graphics.Color;
import android.net.Uri;

import com.m800.sdk.IM800Room;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.notification.NotificationEffect;
import com.elvavo.elvavo.utils.NotificationsPrefStore;

public class NotificationMessageEffect implements NotificationEffect {

    private final ElvavoChatRoom chatRoom;
    private final IM800Room.RoomType roomType;

    private final int messageCount;

    private int ledColor = Color.TRANSPARENT;
    private boolean enabled = true;
    private boolean isGroup;

    private Uri sound;
    private NotificationsPrefStore.VibrateOptions vibrate = NotificationsPrefStore.VibrateOptions.DISABLED;

    /**
     * The settings are read once, at construction. Later changes go only through the setters used
     * when merging.
     */
    public NotificationMessageEffect(ElvavoChatRoom chatRoom, int messageCount) {
        this.chatRoom = chatRoom;
        this.messageCount = messageCount;
        roomType = this.chatRoom.getRoomType();

        isGroup = roomType == IM800Room.RoomType.GROUP;
        loadSettings();
    }

    @Override
    public int getLedColor() {
        return ledColor;
    }

    @Override
    public boolean isSoundEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Uri getSound() {
        return sound;
    }

    @Override
    public NotificationsPrefStore.VibrateOptions getVibrateOptions() {
        return vibrate;
    }

    public boolean isGroup(){
        return isGroup;
    }

    @Override
    public String toString() {
        return "NotificationMessageEffect{" +
                "mChatRoom=" + chatRoom +
                ", mRoomType=" + roomType +
                ", mLedColor=" + ledColor +
                ", mIsEnabled=" + enabled +
                ", mIsGroup=" + isGroup +
                ", mNotificationSound=" + sound +
                ", mVibrate=" + vibrate +
                '}';
    }

    /**
     * Setter methods
     */

    void setSound(Uri sound) {
        this.sound = sound;
    }

    void setVibrate(NotificationsPrefStore.VibrateOptions vibrateOptions) {
        vibrate = vibrateOptions;
    }

    // Util Methods

    private void loadSettings() {
        // A muted or alert-disabled room stops here, keeping a transparent LED, null sound and
        // DISABLED vibration.
        loadEnabled();
        if (!isSoundEnabled()) { return; }

        loadLedColor();

        // Sound and vibration are loaded for private rooms, and for group rooms only when
        // isNotificationOn is false.
        if (!isGroup || !chatRoom.isNotificationOn()) {
            loadSound();
            loadVibrate();
        }
    }

    private void loadLedColor() {
        if (shouldLoadSettings()) {
            ledColor =  NotificationsPrefStore.getLedColor(isGroup);
        }
    }

    private void loadEnabled() {
        if (chatRoom.isMuteNotification()) {
            enabled = false;
        } else {
            enabled = NotificationsPrefStore.isAlertEnabled(isGroup);
        }
    }

    private void loadSound() {
        if (shouldLoadSettings()) {
            sound = NotificationsPrefStore.getSoundUri(isGroup);
        } else {
        	sound = null;
        }
    }

    private void loadVibrate() {
        if (shouldLoadSettings()) {
            vibrate = NotificationsPrefStore.getVibrateOptions(isGroup);
        } else {
            vibrate = NotificationsPrefStore.VibrateOptions.DISABLED;
        }
    }

    /**
     * This is false only for a smart group with 2 or more messages. Such a group gets no LED,
     * sound or vibration, while the same group with 1 message loads them. Unlike MessagesFactory's
     * threshold, the 2 applies on every OS version.
     */
    private boolean shouldLoadSettings() {
        return !isGroup || !(isSmartGroup() && messageCount >= 2);
    }

    private boolean isSmartGroup() {
        return isGroup && chatRoom.isGroupEnabled();
    }

}
