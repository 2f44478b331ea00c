package com.elvavo.elvavo.im.fragment.chatRoom.holder;

import android.os.Bundle;

import com.elvavo.chat.ElvavoChatType;
import com.elvavo.elvavo.main.MainActivity;

/**
 * What a room screen is opened with: the room, its type, its title, and the message to jump to
 * (null to open at the latest messages). It travels in the room fragment's arguments, under the
 * keys MainActivity.openRoomFragment writes them with (the chat type as its name).
 */
public class RoomStateHolder {

    private static final String KEY_ROOM_ID = MainActivity.ARG_ROOM_ID;
    private static final String KEY_CHAT_TYPE = MainActivity.ARG_CHAT_TYPE;
    private static final String KEY_TITLE = MainActivity.ARG_TITLE;
    private static final String KEY_TARGET_MESSAGE_ID = MainActivity.ARG_MESSAGE_ID;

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

    /**
     * Reads the arguments MainActivity.openRoomFragment writes; a missing chat type is
     * taken as a native (one-to-one) room.
     */
    public static RoomStateHolder fromBundle(Bundle bundle) {
        String typeName = bundle.getString(KEY_CHAT_TYPE);
        ElvavoChatType chatType = typeName != null ? ElvavoChatType.valueOf(typeName) : null;
        return new RoomStateHolder(bundle.getString(KEY_ROOM_ID),
                chatType != null ? chatType : ElvavoChatType.NATIVE,
                bundle.getString(KEY_TITLE),
                bundle.getString(KEY_TARGET_MESSAGE_ID));
    }
}
