/*
 * Turns a protobuf packet list into chat message rows plus their media, location and call log
 * rows. Participant ids for all senders are resolved once for the batch. Each packet's interaction
 * is then mapped with the current user's token, which sets each message's direction.
 */
package com.elvavo.centralized.callback;

import com.google.common.collect.Lists;
import com.m800.proto.Centralized.MessagePacket;
import com.m800.proto.Centralized.MessagePacketList;
import com.elvavo.centralized.converter.InteractionMapper;
import com.elvavo.centralized.helper.IScenarioReaction;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import com.elvavo.database.ElvavoDatabase$User;

public class ChatMessageCallback extends ReactionCallback<MessagePacket, ManagedObject> {

    public ChatMessageCallback(IScenarioReaction<MessagePacket, ManagedObject> reaction) {
        super(reaction);
    }

    @Override
    List<MessagePacket> parseStream(InputStream stream) throws IOException {
        return MessagePacketList.parseFrom(stream).getPacketsList();
    }

    @Override
    List<ManagedObject> toObjects(List<MessagePacket> packets) {
        List<ManagedObject> objects = Lists.newArrayList();

        // resolveParticipants rejects an empty list, so an empty batch returns here with no
        // objects.
        if (packets.isEmpty()) {
            return objects;
        }

        // Resolving before the loop creates any missing participant rows first, so sender lookups
        // in toMessages find an id.
        Map<String, Long> jid2ParticipantId = InteractionMapper.resolveParticipants(packets);
        final String userToken = ElvavoDatabase$User.currentUser.getString();

        for (MessagePacket packet : packets) {
            objects.addAll(InteractionMapper.toMessages(userToken, packet.getInteraction(), jid2ParticipantId));
        }

        return objects;
    }
}
