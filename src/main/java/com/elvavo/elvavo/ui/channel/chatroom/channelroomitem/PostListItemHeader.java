/*
 * A header row with no post data; getTimestamp ignores the stored creation time and always returns
 * 0, so under the newest-first order of compareByDate it sorts after every item with a positive
 * timestamp.
 */
package com.elvavo.elvavo.ui.channel.chatroom.channelroomitem;

import com.elvavo.elvavo.ui.channel.postload.PostData;

/**
 * This class represents the header item of the post list.
 */
public class PostListItemHeader extends PostListItem
{
    private final long timestamp;

    public PostListItemHeader(long created)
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
        return 0L;
    }

    @Override
    public PostListItemType getType()
    {
        return PostListItemType.HEADER;
    }

    @Override
    public boolean isSameItem(PostListItem another)
    {
        // Any two HEADER rows count as the same item with the same content.
        return another.getType() == getType();
    }

    @Override
    public boolean isSameContent(PostListItem another)
    {
        return another.getType() == getType();
    }

    @Override
    public PostData getPostData()
    {
        return null;
    }
}
