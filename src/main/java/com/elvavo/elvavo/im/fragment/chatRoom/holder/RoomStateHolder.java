package com.elvavo.elvavo.im.fragment.chatRoom.holder;

import android.os.Bundle;

import com.elvavo.chat.ElvavoChatType;

/**
 * What a room screen is opened with: the room, its type, its title, and the message to jump to
 * (null to open at the latest messages). It travels in the room fragment's arguments.
 */
public class RoomStateHolder {

    private static final String KEY_ROOM_ID = "room_id";
    private static final String KEY_CHAT_TYPE = "chat_type";
    private static final String KEY_TITLE = "room_title";
    private static final String KEY_TARGET_MESSAGE_ID = "target_message_id";

    public final String roomId;
    public final ElvavoChatType chatType;
    public final String title;
    public final String targetMessageId;

    public RoomStateHolder(String roomId, ElvavoChatType chatType, String title, String targetMessageId) {
        this.roomId = roomId;
        this.chatType = chatType;
        this.title = title;
        this.targetMessageId = targetMessageId;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ROOM_ID, roomId);
        bundle.putSerializable(KEY_CHAT_TYPE, chatType);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_TARGET_MESSAGE_ID, targetMessageId);
        return bundle;
    }

    /**
     * Reads a holder written by toBundle; a missing chat type is taken as a native (one-to-one)
     * room.
     */
    public static RoomStateHolder fromBundle(Bundle bundle) {
        ElvavoChatType chatType = (ElvavoChatType) bundle.getSerializable(KEY_CHAT_TYPE);
        return new RoomStateHolder(bundle.getString(KEY_ROOM_ID),
                chatType != null ? chatType : ElvavoChatType.NATIVE,
                bundle.getString(KEY_TITLE),
                bundle.getString(KEY_TARGET_MESSAGE_ID));
    }
}
