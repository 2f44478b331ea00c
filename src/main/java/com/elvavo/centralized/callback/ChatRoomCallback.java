/*
 * Turns a protobuf packet list into chat room rows, one per packet, built from each interaction's
 * header only.
 */
package com.elvavo.centralized.callback;

import com.google.common.collect.Lists;
import com.m800.proto.Centralized.MessagePacket;
import com.m800.proto.Centralized.MessagePacketList;
import com.elvavo.centralized.converter.InteractionMapper;
import com.elvavo.centralized.helper.IScenarioReaction;
import com.elvavo.database.DBChatRoom;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ChatRoomCallback extends ReactionCallback<MessagePacket, DBChatRoom> {

    public ChatRoomCallback(IScenarioReaction<MessagePacket, DBChatRoom> reaction) {
        super(reaction);
    }

    @Override
    List<MessagePacket> parseStream(InputStream stream) throws IOException {
        return MessagePacketList.parseFrom(stream).getPacketsList();
    }

    @Override
    List<DBChatRoom> toObjects(List<MessagePacket> packets) {
        List<DBChatRoom> chatRooms = Lists.newArrayList();
        for (MessagePacket packet : packets) {
            // Nothing is de-duplicated here: two packets for the same room give two room rows for
            // the base class to attach and save.
            chatRooms.add(InteractionMapper.toChatRoom(packet.getInteraction()));
        }

        return chatRooms;
    }

}
