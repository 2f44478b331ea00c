/*
 * Turns a protobuf packet list from an HTTP response into call log rows for ReactionCallback to
 * save. parseStream decodes the whole stream into packets, and toObjects keeps only the call
 * contents, building one row per call from the call and its interaction header.
 */
package com.elvavo.centralized.callback;

import com.google.common.collect.Lists;
import com.m800.proto.Centralized;
import com.m800.proto.Centralized.Content;
import com.m800.proto.Centralized.MessagePacket;
import com.m800.proto.Centralized.MessagePacketList;
import com.elvavo.centralized.converter.ContentTypeMapper;
import com.elvavo.centralized.converter.InteractionMapper;
import com.elvavo.centralized.helper.IScenarioReaction;
import com.elvavo.database.DBCallLogItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CallLogCallback extends ReactionCallback<MessagePacket, DBCallLogItem> {
    public CallLogCallback(IScenarioReaction<MessagePacket, DBCallLogItem> reaction) {
        super(reaction);
    }

    @Override
    List<MessagePacket> parseStream(InputStream stream) throws IOException {
        // Reads the stream to its end as one MessagePacketList; a malformed stream throws
        // IOException, which the base class catches.
        return MessagePacketList.parseFrom(stream).getPacketsList();
    }

    @Override
    List<DBCallLogItem> toObjects(List<MessagePacket> packets) {
        List<DBCallLogItem> callLogItems = Lists.newArrayList();
        for (MessagePacket packet : packets) {
            Centralized.Interaction interaction = packet.getInteraction();
            // An interaction can carry several contents, and each non-default call becomes its own
            // item built from the same header, so two calls in one interaction give two items with
            // the same call id.
            for (Content content : interaction.getContentList()) {
                final Centralized.Call call = content.getCall();
                if (ContentTypeMapper.isNonDefault(call)) {
                    callLogItems.add(InteractionMapper.toCallLogItem(interaction.getHeader(), call));
                }
            }
        }

        return callLogItems;
    }
}
