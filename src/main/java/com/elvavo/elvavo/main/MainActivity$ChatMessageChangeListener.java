/*
 * Reacts to each change of a stored chat message. When its action status becomes a delete, the
 * owning room recomputes its last message. Any change to its status posts a room list event on the
 * shared event bus so the chat list can redraw.
 */
package com.elvavo.elvavo.main;

import com.m800.sdk.IM800Message;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.room.RoomChatListEvent;

class MainActivity$ChatMessageChangeListener implements ManagedObjectContext.ManagedObjectListener {
    final MainActivity activity;

    MainActivity$ChatMessageChangeListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onChanged(ManagedObject managedObject) {
        if (managedObject instanceof DBChatMessage) {
            ElvavoChatRoom roomById;
            DBChatMessage dBChatMessage = (DBChatMessage) managedObject;
            if (dBChatMessage.hasChange("actionStatus")) {
                // A null room from the lookup skips the refresh. The message's direction is not
                // checked here, so incoming and outgoing deletes both pass.
                if (dBChatMessage.getActionStatus() == IM800Message.ActionStatus.DELETE && (roomById = ElvavoChatRoom.getRoomById(dBChatMessage.getRoomId())) != null) {
                    roomById.refreshLastMessage();
                }
            }
            // This check is a narrower case of the one above. A deleted outgoing message therefore
            // reaches refreshLastMessage a second time on the same room.
            if (dBChatMessage.getDirection() == IM800Message.MessageDirection.OUTGOING && dBChatMessage.hasChange("actionStatus") && dBChatMessage.getActionStatus() == IM800Message.ActionStatus.DELETE) {
                roomById = ElvavoChatRoom.getRoomById(dBChatMessage.getRoomId());
                if (roomById != null) {
                    roomById.refreshLastMessage();
                }
            }
            // A new message or a new status changes its room's row (preview, ticks, unread count).
            if (dBChatMessage.hasChange("status")) {
                // The event carries no data, so listeners must reload the room list themselves.
                RxEventBus.getInstance().post(new RoomChatListEvent());
            }
        }
    }
}
