/*
 * An immutable bus event with a chat room id, received through RxEventBus.ofType.
 */
package com.elvavo.elvavo.events.room;

import com.elvavo.elvavo.events.RxEvent;

/**
 * Chat room is left event
 */
public class ChatRoomLeftEvent extends RxEvent {

    public final String roomId;

    public ChatRoomLeftEvent(String roomId) {
        this.roomId = roomId;
    }
}
