package com.elvavo.elvavo.im.fragment.chatRoom.loading.task;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;

import java.util.List;

/**
 * No-op defaults for these tasks. The fetch type is 0 unless a subclass overrides it.
 */
public abstract class FetchLocalMessageTask implements IFetchMessageTask
{
    @Override
    public void setScrollExecutor(IScrollExecutor executor)
    {

    }

    @Override
    public int getFetchType()
    {
        return 0;
    }

    @Override
    public void onMessagesLoaded(List<RoomStateMessage> messages)
    {

    }
}
