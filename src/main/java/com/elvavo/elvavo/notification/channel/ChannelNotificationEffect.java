/*
 * Resolves sound, vibration and LED settings for one channel's notification, using that channel's
 * chat room and the global notification preferences. Everything is computed once in the
 * constructor and only read afterwards.
 */
package com.elvavo.elvavo.notification.channel;

import android.net.Uri;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.notification.NotificationEffect;
import com.elvavo.elvavo.utils.NotificationsPrefStore;

public class ChannelNotificationEffect implements NotificationEffect {
    private final DBChannelChatRoom chatRoom;
    private final boolean soundEnabled;
    private final boolean alertsEnabled;

    public ChannelNotificationEffect(String channelId) {
        chatRoom = ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), channelId);
        // Order matters here: canPlaySound reads soundEnabled, so soundEnabled must be assigned
        // first. With no chat room, sound follows isAnyAlertEnabled; with a chat room, it follows
        // the room's mute mode.
        soundEnabled = !isRoomMuted();
        alertsEnabled = canPlaySound();
    }

    @Override
    public int getLedColor() {
        return NotificationsPrefStore.getLedColor(true);
    }

    @Override
    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    @Override
    public Uri getSound() {
        // Returns null when alerts are off, for example in a room that is not muted but is not in
        // alert mode either.
        return alertsEnabled ? NotificationsPrefStore.getSoundUri(true) : null;
    }

    @Override
    public NotificationsPrefStore.VibrateOptions getVibrateOptions() {
        return alertsEnabled ?
                NotificationsPrefStore.getVibrateOptions(true) : NotificationsPrefStore.VibrateOptions.DISABLED;
    }

    private boolean canPlaySound() {
        return soundEnabled && (chatRoom == null || chatRoom.isAlertMode());
    }

    private boolean isRoomMuted() {
        if (chatRoom == null) return !NotificationsPrefStore.isAnyAlertEnabled();

        return chatRoom != null && chatRoom.isMuteMode();
    }
}
