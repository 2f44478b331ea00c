package com.elvavo.elvavo.im.fragment.chatRoom.loading.scroll;

import com.m800.sdk.IM800Message;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;

import java.util.List;

public class FirstLoadScrollStrategy extends BaseScrollStrategy
{
    /**
     * If the last message is unread, targets its index. Otherwise targets the first message with a
     * positive position. An empty list or no match leaves -1.
     */
    @Override
    public void onMessagesLoaded(List<RoomStateMessage> messages)
    {
        if (messages.isEmpty())
        {
            return;
        }

        int size = messages.size();
        int lastIndex = size - 1;
        RoomStateMessage message = messages.get(lastIndex);
        if (IM800Message.MessageStatus.INCOMING_UNREAD != message.status)
        {
            //Find the start of activity message
            for (int i = 0; i < size; i++)
            {
                if (messages.get(i).getPosition() > 0)
                {
                    scrollPosition = i;
                    return;
                }
            }

            return;
        }

        scrollPosition = lastIndex;
    }

    @Override
    public int getScrollPosition()
    {
        return scrollPosition;
    }
}
