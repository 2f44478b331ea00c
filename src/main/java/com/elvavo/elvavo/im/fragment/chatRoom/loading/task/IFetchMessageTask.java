/*
 * Contract for chat-room message fetch tasks: a caller may hand in already-loaded messages and
 * then runs fetch, which reads its scroll strategy from an IScrollExecutor.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.loading.task;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.scroll.IScrollStrategy;

import java.util.List;

public interface IFetchMessageTask {

    void onMessagesLoaded(List<RoomStateMessage> pendingMessages);

    void fetch();

    String getEndMessageId();

    void setScrollExecutor(IScrollExecutor scrollExecutor);

    int getFetchType();

    interface IScrollExecutor {
        IScrollStrategy getScrollStrategy();
    }
}
