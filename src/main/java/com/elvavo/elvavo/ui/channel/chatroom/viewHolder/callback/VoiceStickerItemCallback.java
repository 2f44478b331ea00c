/*
 * Asset events for voice stickers: play and stop get the post, its play state and the asset id.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback;

import android.support.annotation.NonNull;

import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment$ChannelPostDataState;
import com.elvavo.elvavo.ui.channel.postload.PostData;

public interface VoiceStickerItemCallback extends AssetItemCallback {

    void onVoiceStickerPlay(@NonNull  PostData postData, @NonNull  ChannelChatRoomFragment$ChannelPostDataState postDataState, String assentId);

    void onVoiceStickerStop(@NonNull  PostData postData, @NonNull  ChannelChatRoomFragment$ChannelPostDataState postDataState, String assentId);

    /**
     * The holder passes the value of getResourceId2 here, which can be null when no id is known.
     */
    void onVoiceStickerRemove(String assetId);

}
