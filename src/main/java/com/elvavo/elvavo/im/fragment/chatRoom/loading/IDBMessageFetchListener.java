package com.elvavo.elvavo.im.fragment.chatRoom.loading;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.UnreadMessageInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.scroll.IScrollStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives database query results in several shapes: single message, lists, unread info, a message
 * id, and older pages, plus start and error signals.
 */
public interface IDBMessageFetchListener {

    void onFetchStarted();

    void onMessageFetched(RoomStateMessage message);

    void onUnreadInfoFetched(UnreadMessageInfo info);

    void onFetchError(String error);

    void onMessagesFetched(ArrayList<RoomStateMessage> messages);

    void onMessagesFetchedWithStrategy(ArrayList<RoomStateMessage> messages, IScrollStrategy scrollStrategy, boolean newFetch);

    void onMessagesListFetched(List<RoomStateMessage> messages);

    void onMessageIdFetched(String messageId);

    void onOlderMessagesFetched(ArrayList<RoomStateMessage> messageArrayList);
}
