package com.elvavo.elvavo.im.fragment.chatRoom.loading.scroll;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;

import java.util.List;

/**
 * Reports the list index to scroll to after messages load or the visible item count changes.
 */
public interface IScrollStrategy
{
    int getScrollPosition();

    void onVisibleItemsChanged(int visibleItems);

    void onMessagesLoaded(List<RoomStateMessage> messages);

    void setAutoScroll(boolean autoScroll);

    boolean isAutoScroll();
}
