/*
 * Resends one stored message through the chat room it belongs to.
 */
package com.elvavo.connect.task;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMessage;

public class MessageResendTask implements ElvavoChannelTask {

    private final ElvavoMessage message;
    private final ElvavoChatRoom chatRoom;

    public MessageResendTask(ElvavoMessage message) {
        this.message = message;
        // The room is resolved once at construction, so execute uses the room found then.
        this.chatRoom = ElvavoChatRoom.getRoomByMessage(this.message);
    }

    @Override
    public void execute() {
        chatRoom.sendMessageWithOptions(message, false, null, false);
    }
}
