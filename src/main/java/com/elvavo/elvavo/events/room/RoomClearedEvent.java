/*
 * An immutable bus event carrying one room id for subscribers.
 */
package com.elvavo.elvavo.events.room;

import com.elvavo.elvavo.events.RxEvent;

public class RoomClearedEvent extends RxEvent {

    public final String roomId;

    public RoomClearedEvent(String roomId) {
        this.roomId = roomId;
    }
}
