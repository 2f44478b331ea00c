/*
 * An immutable bus event carrying the id of a message, delivered by RxEventBus.
 */
package com.elvavo.elvavo.events.room;

import com.elvavo.elvavo.events.RxEvent;

public class MessageRemoveEvent extends RxEvent {
    public final String messageId;

    public MessageRemoveEvent(String messageId) {
        this.messageId = messageId;
    }
}
