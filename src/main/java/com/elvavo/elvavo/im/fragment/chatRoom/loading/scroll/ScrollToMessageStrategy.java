package com.elvavo.elvavo.im.fragment.chatRoom.loading.scroll;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;

import java.util.List;

class ScrollToMessageStrategy extends BaseScrollStrategy
{
    private final String messageId;

    ScrollToMessageStrategy(String messageId)
    {
        this.messageId = messageId;
    }

    @Override
    public void onMessagesLoaded(List<RoomStateMessage> messages)
    {
        int messageCount = messages.size();
        // Scans from the end, so with duplicate ids the last match wins. No match leaves the
        // position at -1.
        for (int i = messageCount - 1; i >= 0; i--)
        {
            RoomStateMessage stateMessage = messages.get(i);
            if (messageId.equals(stateMessage.messageId))
            {
                scrollPosition = i;
                return;
            }
        }
    }

    @Override
    public int getScrollPosition()
    {
        return scrollPosition;
    }
}
