/*
 * Wraps a chat message view with an optional linked view, forward-post info and text, treating
 * holders as equal when their messages share a message id and ordering them by message timestamp.
 * Equality needs a view with a message on both sides and a non-null id on this side. Ordering
 * compares the two timestamps with Long.compare, and a holder whose view or message is missing
 * ranks after this one.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.loading;

import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.ForwardPostInfo;

public class MessageHolder implements Comparable {
    public DBChatMessageView messageView;
    public DBChatMessageView linkedMessageView;
    public ForwardPostInfo forwardPostInfo;
    public String text;

    public MessageHolder() {
    }

    @Override
    public int compareTo(Object o) {
        // The argument is cast directly, so comparing with an object that is not a MessageHolder
        // throws ClassCastException.
        return compareWith((MessageHolder) o);
    }

    public boolean hasLinkedView() { return linkedMessageView != null; }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof MessageHolder)) {
            return false;
        }

        MessageHolder messageHolder = (MessageHolder) o;

        if (messageHolder.messageView == null || messageView == null)
            return false;

        DBChatMessage dbChatMessage = messageView.getMessage();

        if (dbChatMessage == null)
            return false;

        DBChatMessage messageHolderMessage = messageHolder.messageView.getMessage();

        if (messageHolderMessage == null)
            return false;

        // Two holders whose message ids are both null are unequal, because a null id on this side
        // returns false.
        String messageId = dbChatMessage.getMessageId();
        if (messageId == null) {
            return false;
        }

        return messageId.equals(messageHolderMessage.getMessageId());
    }

    public int compareWith(MessageHolder messageHolder) {
        // An argument with no view or no message gets -1, so it ranks after this holder.
        if (messageHolder.messageView == null || messageHolder.messageView.getMessage() == null) {
            return -1;
        }

        return compareTimestamp(messageHolder);
    }

    private int compareTimestamp(MessageHolder messageHolder) {
        long ts1 = messageView.getMessage().getTimestamp();
        long ts2 = messageHolder.messageView.getMessage().getTimestamp();
        // Ascending by timestamp: 1000 against 2000 gives a negative result, so the older message
        // comes first.
        return Long.compare(ts1, ts2);
    }
}
