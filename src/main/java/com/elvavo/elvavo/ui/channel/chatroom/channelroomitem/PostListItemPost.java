/*
 * Wraps one PostData as a list row, taking its text from the post key value and its timestamp from
 * the post. The row type is worked out once in the constructor from the post's content type and
 * kept in a final field, so the choice of view type depends on the content type at construction
 * time.
 */
package com.elvavo.elvavo.ui.channel.chatroom.channelroomitem;

import com.m800.sdk.IM800Message.MessageContentType;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.utils.FileUtil.FileType;

public class PostListItemPost extends PostListItem
{
    private final PostData postData;
    private final PostListItemType type;

    public PostListItemPost(PostData data)
    {
        postData = data;
        // Because type is fixed here, a later change to the data's content type does not change
        // getType for this row.
        type = resolveType(data);
    }

    /**
     * Null data or a null content type gives TEXT_ITEM, as does any content type not listed; e.g.
     * image gives IMAGE_ITEM, itunes gives MUSIC_ITEM.
     */
    public static PostListItemType resolveType(PostData data)
    {
        MessageContentType contentType = data != null ? data.getContentType() : null;
        PostListItemType type = PostListItemType.TEXT_ITEM;
        if (contentType != null)
        {
            switch (contentType)
            {
                case image:
                    type = PostListItemType.IMAGE_ITEM;
                    break;
                case audio:
                    type = PostListItemType.AUDIO_ITEM;
                    break;
                case itunes:
                    type = PostListItemType.MUSIC_ITEM;
                    break;
                case video:
                    type = PostListItemType.VIDEO_ITEM;
                    break;
                case youtube:
                    type = PostListItemType.YOUTUBE_ITEM;
                    break;
                case sticker:
                    type = PostListItemType.STICKER_ITEM;
                    break;
                case voice_sticker:
                    type = PostListItemType.VOICE_STICKER_ITEM;
                    break;
                case animation:
                    type = PostListItemType.ANIMATION_ITEM;
                    break;
                case file:
                    // File posts split by file type: an Audio file becomes MUSIC_FILE_ITEM, any
                    // other file type FILE_ITEM.
                    type = data.getFileType() == FileType.Audio ? PostListItemType.MUSIC_FILE_ITEM : PostListItemType.FILE_ITEM;
                    break;
                default:
                    type = PostListItemType.TEXT_ITEM;
            }
        }
        return type;
    }

    @Override
    public String getText()
    {
        return postData.getPostKeyValue();
    }

    @Override
    public Long getTimestamp()
    {
        // Sorting through compareByDate uses this value, so rows order by the post's own
        // timestamp.
        return postData.getTimestamp();
    }

    @Override
    public PostListItemType getType()
    {
        return this.type;
    }

    @Override
    public PostData getPostData()
    {
        return postData;
    }

    /**
     * Identity uses PostData.isContentEqual. Content uses type, post key value and what the post
     * shows (PostData.isSameAs), so a changed post is bound again. A null postData, or a null key
     * on this item, throws.
     */
    @Override
    public boolean isSameItem(PostListItem another)
    {
        return another.getType() == getType() && postData.isContentEqual(another.getPostData());
    }

    @Override
    public boolean isSameContent(PostListItem another)
    {
        return another.getType() == getType() && getText().equals(another.getText()) && postData.isSameAs(another.getPostData());
    }

}
