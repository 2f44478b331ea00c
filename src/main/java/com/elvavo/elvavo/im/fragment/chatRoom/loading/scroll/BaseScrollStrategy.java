package com.elvavo.elvavo.im.fragment.chatRoom.loading.scroll;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;

import java.util.List;

/**
 * Shared state for scroll strategies. A scrollPosition of -1 means there is no scroll target, and
 * both load callbacks do nothing unless overridden.
 */
abstract class BaseScrollStrategy implements IScrollStrategy
{
    protected int scrollPosition = -1;
    private boolean autoScroll;

    @Override
    public int getScrollPosition()
    {
        return scrollPosition;
    }

    @Override
    public void setAutoScroll(boolean autoScroll)
    {
        this.autoScroll = autoScroll;
    }

    @Override
    public boolean isAutoScroll()
    {
        return autoScroll;
    }

    @Override
    public void onVisibleItemsChanged(int visibleItems)
    {

    }

    @Override
    public void onMessagesLoaded(List<RoomStateMessage> messages)
    {

    }
}
