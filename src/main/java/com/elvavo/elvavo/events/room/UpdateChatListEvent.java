/*
 * Marker event extending RxEvent that declares no fields of its own.
 */
package com.elvavo.elvavo.events.room;

import com.elvavo.elvavo.events.RxEvent;

public class UpdateChatListEvent extends RxEvent {
}
