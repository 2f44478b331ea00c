/*
 * A row marking where new posts start; it keeps its constructor time for sorting and carries no
 * post data, and its text is the enum name NEW_POSTS_LABEL.
 */
package com.elvavo.elvavo.ui.channel.chatroom.channelroomitem;

import com.elvavo.elvavo.ui.channel.postload.PostData;

/**
 * This class represents the label marking new posts in the post list.
 */
public class PostListItemNewPosts extends PostListItem
{
    private final long timestamp;

    public PostListItemNewPosts(long created)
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
        return PostListItemType.NEW_POSTS_LABEL;
    }

    @Override
    public boolean isSameItem(PostListItem another)
    {
        // Timestamps are ignored here, so a label moved to a different time still counts as the
        // same item with the same content as any other NEW_POSTS_LABEL row.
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
