/*
 * A channel row for a sticker post. The asset parent does the loading and binding once told the
 * asset type is Sticker. Clicks and post state changes do nothing here.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.view.View;

import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment$ChannelPostDataState;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.StickerItemCallback;
import com.elvavo.elvavo.utils.asset.AssetUtils.AssetType;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.image.LoadImageTaskManager;

public class StickerItemViewHolder extends AssetItemViewHolder<StickerItemCallback> {
    public StickerItemViewHolder(LoadImageTaskManager imageLoader, StickerItemCallback itemCallback, View itemView) {
        super(imageLoader, itemCallback, itemView);
    }

    @Override
    protected AssetUtils.AssetType getAssetType() {
        return AssetUtils.AssetType.Sticker;
    }

    @Override
    public void onBind(int position) {
        super.onBind(position);
        // nothing
    }

    @Override
    public void onClick(View v) {
        // nothing
    }

    @Override
    public PostListItemType getItemType() {
        return PostListItemType.STICKER_ITEM;
    }

    @Override
    protected void updatePostState(ChannelChatRoomFragment$ChannelPostDataState state) {
        //sticker item doesn't need post data state
    }
}
