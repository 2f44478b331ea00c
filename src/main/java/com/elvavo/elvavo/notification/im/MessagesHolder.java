package com.elvavo.elvavo.notification.im;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pending messages keyed by room, plus the room for a single-room notification. That room must be
 * a key with a non-empty list.
 */
public class MessagesHolder {

    Map<ElvavoChatRoom, List<ElvavoMessage>> roomMessages = new HashMap<ElvavoChatRoom, List<ElvavoMessage>>();
    ElvavoChatRoom room;

    public MessagesHolder(Map<ElvavoChatRoom, List<ElvavoMessage>> roomMessages, ElvavoChatRoom room) {
        this.roomMessages =  roomMessages;
        this.room = room;
    }

}
