package com.elvavo.elvavo.ui.channel.chatroom.channelroomitem;

/**
 * This enum list the post list item type which is contained in the post list
 */
public enum PostListItemType
{
    /**
     * The first four are list decorations. resolveType picks only from TEXT_ITEM onward.
     */
    HEADER,
    PROGRESS,
    DATE,
    NEW_POSTS_LABEL,
    TEXT_ITEM,
    IMAGE_ITEM,
    AUDIO_ITEM,
    MUSIC_ITEM,
    VIDEO_ITEM,
    YOUTUBE_ITEM,
    STICKER_ITEM,
    VOICE_STICKER_ITEM,
    ANIMATION_ITEM,
    FILE_ITEM,
    MUSIC_FILE_ITEM
}
