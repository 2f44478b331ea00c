/*
 * Jumps to a target message by first checking the messages already handed in through
 * onMessagesLoaded. If one has the end id, onMessageIdFetched is called at once with no query;
 * otherwise the range load back to the end message runs.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.loading.task;

import com.elvavo.Log;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.IDBMessageFetchListener;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;

import java.util.List;

public class LoadToFetchDBMessageTask extends LoadRangeFetchDBMessageTask {

    private List<RoomStateMessage> pendingMessages;

    public LoadToFetchDBMessageTask(String roomId, IDBMessageFetchListener listener, String startMessageId, String endMessageId) {
        super(roomId, listener, startMessageId, endMessageId);
    }

    @Override
    public void onMessagesLoaded(List<RoomStateMessage> messages) {
        super.onMessagesLoaded(messages);
        pendingMessages = messages;
    }

    @Override
    public void fetch() {
        // onMessagesLoaded must run before fetch, since pendingMessages is iterated without a null
        // check.
        for (RoomStateMessage message : pendingMessages) {
            if (message.messageId.equals(endMessageId)) {
                listener.onMessageIdFetched(endMessageId);
                Log.debug("Target message found in lacal list, executing scroll to: " + endMessageId);
                return;
            }
        }
        super.fetch();
    }
}
