/*
 * Callbacks for adding a message to a multi-message selection and removing it, plus a query for
 * whether selection mode is on.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.events;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;

public interface IMessageSelectEvent {
    void onMessageSelected(RoomStateMessage roomStateMessage);
    void onMessageDeselected(RoomStateMessage roomStateMessage);

    boolean isSelectionMode();
}
