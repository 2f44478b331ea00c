/*
 * A progress-bar row with no post data and a fixed timestamp of 1; under the newest-first order it
 * sorts just before a header, whose timestamp is 0, and after every row with a larger timestamp.
 * All PROGRESS rows compare equal in identity and content.
 */
package com.elvavo.elvavo.ui.channel.chatroom.channelroomitem;

import com.elvavo.elvavo.ui.channel.postload.PostData;

/**
 * This class represents the progress bar item in the post list.
 */
public class PostListItemProgress extends PostListItem
{
    @Override
    public String getText()
    {
        return getType().toString();
    }

    @Override
    public Long getTimestamp()
    {
        return 1L;
    }

    @Override
    public PostListItemType getType()
    {
        return PostListItemType.PROGRESS;
    }

    @Override
    public boolean isSameItem(PostListItem another)
    {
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
