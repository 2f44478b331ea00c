package com.elvavo.elvavo.im.fragment.chatRoom.loading.scroll;

import com.m800.sdk.IM800Message;

class NewMessageScrollStrategy extends BaseScrollStrategy
{
    private final IM800Message.MessageDirection direction;

    /**
     * Starts at index 0 so the new message scrolls into view.
     */
    NewMessageScrollStrategy(IM800Message.MessageDirection direction)
    {
        this.direction = direction;
        this.scrollPosition = 0;
    }

    @Override
    public void onVisibleItemsChanged(int visibleItems)
    {
        //Force scroll for OUTGOING messages
        if (IM800Message.MessageDirection.OUTGOING == direction)
        {
            return;
        }

        // For incoming messages, two or more visible items cancel the scroll by resetting the
        // target to -1.
        if (2 <= visibleItems)
        {
            scrollPosition = -1;
        }
    }

    @Override
    public int getScrollPosition()
    {
        return scrollPosition;
    }
}
