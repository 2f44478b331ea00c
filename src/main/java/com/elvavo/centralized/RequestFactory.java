/*
 * Static entry points for the three history requests: rooms, messages and call logs. Each builds
 * its request, sends it asynchronously through the shared client and wraps the caller's reaction
 * in the matching callback. Each method returns at once. Results and failures reach the reaction
 * only through that callback, on the client's dispatcher threads.
 */
package com.elvavo.centralized;

import com.m800.proto.Centralized;
import com.elvavo.centralized.callback.CallLogCallback;
import com.elvavo.centralized.callback.ChatMessageCallback;
import com.elvavo.centralized.callback.ChatRoomCallback;
import com.elvavo.centralized.helper.IScenarioReaction;
import com.elvavo.centralized.request.CallHistoryRequest;
import com.elvavo.centralized.request.ChatRoomHistoryRequest;
import com.elvavo.centralized.request.RecordHistoryRequest;
import com.elvavo.database.DBCallLogItem;
import com.elvavo.database.DBChatRoom;
import com.elvavo.database.ManagedObject;

import proguard.annotation.Keep;

@Keep
public class RequestFactory {

    public static void loadRooms(IScenarioReaction<Centralized.MessagePacket, DBChatRoom> reaction,
                                 String anchorId, int count) {
        // The room restorer passes null as anchor for the first page, then the last room id it has
        // collected.
        HttpClientProvider.getClient()
            .newCall(new ChatRoomHistoryRequest(anchorId, count).buildRequest())
            .enqueue(new ChatRoomCallback(reaction));
    }

    public static void loadMessages(IScenarioReaction<Centralized.MessagePacket, ManagedObject> reaction,
                                    String anchorId, int count, String roomId) {
        // The message restorer passes a room id from its queue as anchorId and null as roomId,
        // with a count of 100.
        HttpClientProvider.getClient()
            .newCall(new RecordHistoryRequest(anchorId, count, roomId).buildRequest())
            .enqueue(new ChatMessageCallback(reaction));
    }

    public static void loadCallLogs(IScenarioReaction<Centralized.MessagePacket, DBCallLogItem> reaction,
                                    String anchorId, int count, String callId) {
        // The call-log restorer always passes null for both anchorId and callId.
        HttpClientProvider.getClient()
            .newCall(new CallHistoryRequest(anchorId, count, callId).buildRequest())
            .enqueue(new CallLogCallback(reaction));
    }
}
