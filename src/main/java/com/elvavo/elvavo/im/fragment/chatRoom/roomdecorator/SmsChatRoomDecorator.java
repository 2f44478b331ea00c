/*
 * Keeps every behaviour of SimpleChatRoomDecorator except the delete-dialog flag, which is never
 * set for these rooms.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.roomdecorator;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.im.fragment.chatRoom.base.IRoomView;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;

import java.util.List;

class SmsChatRoomDecorator extends SimpleChatRoomDecorator {

    SmsChatRoomDecorator(ElvavoChatRoom chatRoom, IRoomView roomView) {
        super(chatRoom, roomView);
    }

    @Override
    boolean isStateListVisible(List<RoomStateMessage> overflowStateMessages) {
        return false;
    }
}
