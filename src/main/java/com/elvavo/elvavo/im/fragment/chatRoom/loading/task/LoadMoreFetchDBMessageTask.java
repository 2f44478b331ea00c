/*
 * Fetches one page of messages older than the given message, using the range fetch with no end
 * message, so its target is 50.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.loading.task;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.IDBMessageFetchListener;

public class LoadMoreFetchDBMessageTask extends LoadRangeFetchDBMessageTask {
    public LoadMoreFetchDBMessageTask(String roomId, IDBMessageFetchListener listener, String messageId) {
        super(roomId, listener, messageId);
    }
}
