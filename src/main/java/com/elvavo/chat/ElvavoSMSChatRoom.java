/*
 * A chat room variant for SMS: outgoing messages get the sms content type, chat state sending is
 * skipped, and the recipient is picked from the room's members.
 */
package com.elvavo.chat;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.database.DBChatRoom;
import com.elvavo.type.ElvavoError;

import java.util.List;

public class ElvavoSMSChatRoom extends ElvavoChatRoom {
    protected ElvavoSMSChatRoom(DBChatRoom chatRoom) {
        super(chatRoom);
    }

    @Override
    public int sendState(ElvavoMessage.MessageState state) {
        // Returns NO_ERROR so callers treat the skipped send as a success.
        Log.verbose("SMS Chatroom not sending state : " + state);
        return ElvavoError.NO_ERROR.getCode();
    }

    @Override
    protected void prepareMessage(ElvavoMessage message, ElvavoChatRoom$SendType sendType) {
        super.prepareMessage(message, sendType);

        // Assign message type to sms
        message.setContentType(IM800Message.MessageContentType.sms);
    }

    @Override
    protected void assignRecipient(ElvavoMessage message) {
        // Uses the first member who is not the current user. If every member is the current user,
        // the first member is used. With no members, the recipient is left unset.
        ElvavoChatMember otherUser = null;
        List<ElvavoChatMember> members = getMembers();

        for (ElvavoChatMember member : members) {
            if (member.isCurrentUser())
                continue;
            otherUser = member;
            break;
        }

        if (otherUser == null && !members.isEmpty()) {
            Log.debug("SMS send to self number.");
            otherUser = members.get(0);
        }

        if (otherUser == null) {
            Log.wtf("CANNOT FIND a recipient in this room");
            return;
        }

        message.setTo(otherUser.getJid());
    }
}
