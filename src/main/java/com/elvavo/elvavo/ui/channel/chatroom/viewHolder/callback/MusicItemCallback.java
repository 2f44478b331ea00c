/*
 * Events for a music post. Start, seek and stop take the post along with its current play state,
 * both non-null, while delete and share take only the post.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback;

import android.support.annotation.NonNull;

import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment$ChannelPostDataState;
import com.elvavo.elvavo.ui.channel.postload.PostData;

public interface MusicItemCallback extends BaseChannelItemCallback {

    void onMusicStart( @NonNull PostData postData, @NonNull ChannelChatRoomFragment$ChannelPostDataState postDataState);

    void onMusicSeek(@NonNull PostData postData, @NonNull ChannelChatRoomFragment$ChannelPostDataState postDataState);

    void onMusicStop( @NonNull PostData postData, @NonNull ChannelChatRoomFragment$ChannelPostDataState postDataState);

    void onMusicDelete(PostData postData);

    void onMusicShare(PostData postData);
}
