/*
 * Pairs a message with its event so both pass through the debouncer to listener delivery as one
 * item.
 */
package com.elvavo.chat;

import com.elvavo.connect.object.IMessageListener;

class PendingMessage {
    ElvavoMessage message;
    IMessageListener.MessageEvent event;

    public PendingMessage(ElvavoMessage message, IMessageListener.MessageEvent event) {
        this.message = message;
        this.event = event;
    }
}
