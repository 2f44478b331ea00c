package com.elvavo.elvavo.im.fragment.chatRoom.loading.scroll;

import com.google.common.base.Preconditions;
import com.m800.sdk.IM800Message;

public class ScrollStrategyFactory
{
    /**
     * A null end message id only works for type 14. Type 16 fails its null check, and type 15 is
     * rejected.
     */
    public static IScrollStrategy createStrategy(int fetchType)
    {
        return createStrategyForType(fetchType, (String) null);
    }

    public static IScrollStrategy createNewMessageStrategy(int fetchType, IM800Message.MessageDirection messageDirection)
    {
        // 15: new message fetch type
        if (15 != fetchType)
        {
            throw new IllegalArgumentException("This getter require new message type: " + fetchType);
        }

        return new NewMessageScrollStrategy(messageDirection);
    }

    public static IScrollStrategy createStrategyForType(int fetchType, String endMessageId)
    {
        switch (fetchType)
        {
            // first load
            case 14:
                return new FirstLoadScrollStrategy();
            // new message
            case 15:
                throw new IllegalArgumentException("Use another getter for this method");
            // scroll to a given message
            case 16:
                Preconditions.checkNotNull(endMessageId);
                return new ScrollToMessageStrategy(endMessageId);
        }

        throw new IllegalArgumentException("Wrong argument: " + fetchType);
    }
}
