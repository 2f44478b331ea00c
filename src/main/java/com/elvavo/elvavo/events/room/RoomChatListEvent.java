package com.elvavo.elvavo.events.room;

import com.elvavo.elvavo.events.RxEvent;

/**
 *
 * Room chat list event
 */
public class RoomChatListEvent extends RxEvent {
}
