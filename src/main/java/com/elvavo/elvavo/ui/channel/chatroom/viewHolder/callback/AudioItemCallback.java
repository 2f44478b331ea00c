/*
 * Events for an audio post, on top of the base item and music file events.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback;

import android.support.annotation.NonNull;

import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment$ChannelPostDataState;
import com.elvavo.elvavo.ui.channel.postload.PostData;

public interface AudioItemCallback extends BaseChannelItemCallback, MusicFileItemCallback {

    /**
     * Play and stop get the post together with its current play state, and both must be non-null.
     */
    void onAudioPlayClick(@NonNull PostData postData, @NonNull  ChannelChatRoomFragment$ChannelPostDataState postDataState);

    void onAudioStop(@NonNull PostData postData, @NonNull  ChannelChatRoomFragment$ChannelPostDataState postDataState);

    void onAudioRemove(@NonNull PostData postData);

    void onAudioForward(@NonNull PostData postData);
}
