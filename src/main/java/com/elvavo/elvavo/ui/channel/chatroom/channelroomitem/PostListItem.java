/*
 * Defines the common shape of every row in the channel post list: a type, display text, optional
 * post data, a timestamp, and separate identity and content checks; rows sort newest first.
 */
package com.elvavo.elvavo.ui.channel.chatroom.channelroomitem;

import com.elvavo.elvavo.ui.channel.postload.PostData;

public abstract class PostListItem implements Comparable
{
    @Override
    public int compareTo(Object o)
    {
        return compareByDate((PostListItem) o);
    }

    /**
     * Compares the other item's timestamp against this one, reversing natural order: with
     * timestamps 9 and 5, the item with 9 sorts first.
     */
    public int compareByDate(PostListItem another)
    {
        return another.getTimestamp().compareTo(getTimestamp());
    }

    public abstract PostListItemType getType();

    public abstract String getText();

    public abstract PostData getPostData();

    public abstract Long getTimestamp();

    public abstract boolean isSameItem(PostListItem another);

    public abstract boolean isSameContent(PostListItem another);

}
