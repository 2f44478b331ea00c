/*
 * A date label row that keeps the time passed to its constructor as its sort timestamp; it carries
 * no post data, and its text is the enum name DATE.
 */
package com.elvavo.elvavo.ui.channel.chatroom.channelroomitem;

import com.elvavo.elvavo.ui.channel.postload.PostData;

/**
 * This class represents a Date label in the post list.
 */
public class PostListItemDate extends PostListItem
{
    private final long timestamp;

    public PostListItemDate(long created)
    {
        super();
        timestamp = created;
    }

    @Override
    public String getText()
    {
        return getType().toString();
    }

    @Override
    public Long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public PostListItemType getType()
    {
        return PostListItemType.DATE;
    }

    @Override
    public boolean isSameItem(PostListItem another)
    {
        // Matches only another DATE row with an equal timestamp; the other item's Long is unboxed,
        // so the compare is by value, e.g. 3000 against 3000 is true.
        return another.getType() == getType() && timestamp == another.getTimestamp();
    }

    @Override
    public boolean isSameContent(PostListItem another)
    {
        // The row holds nothing beyond its type and timestamp, so content equality is the same as
        // identity.
        return isSameItem(another);
    }

    @Override
    public PostData getPostData()
    {
        return null;
    }
}
