/*
 * A bus event with a room id. ofType keeps it apart from ChatRoomLeftEvent by exact class.
 */
package com.elvavo.elvavo.events.room;

import com.elvavo.elvavo.events.RxEvent;

/**
 * Room left event
 */
public class RoomLeftEvent extends RxEvent {

    public final String roomId;

    public RoomLeftEvent(String roomId) {
        this.roomId = roomId;
    }
}
