/*
 * Shows an animation asset row by reusing the asset loading of AssetItemViewHolder with the
 * Animation asset type, and on click passes the embedded resource id to the callback's
 * onAnimationClick.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.view.View;

import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment$ChannelPostDataState;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.AnimationItemCallback;
import com.elvavo.elvavo.utils.asset.AssetUtils.AssetType;
import com.elvavo.elvavo.utils.image.LoadImageTaskManager;

public class AnimationItemViewHolder extends AssetItemViewHolder<AnimationItemCallback> {

    public AnimationItemViewHolder(LoadImageTaskManager taskManager, AnimationItemCallback callback, View itemView) {
        super(taskManager, callback, itemView);
    }

    @Override
    protected void updatePostState(ChannelChatRoomFragment$ChannelPostDataState state) {
        //Do nothing
    }

    @Override
    protected AssetType getAssetType() {
        return AssetType.Animation;
    }

    @Override
    public void onBind(int position) {
        super.onBind(position);
    }

    @Override
    public PostListItemType getItemType() {
        // Reports ANIMATION_ITEM, the same type PostListItemPost.resolveType gives to animation
        // content.
        return PostListItemType.ANIMATION_ITEM;
    }

    @Override
    public void onClick(View v) {
        // Reads resourceId from the embedded resource, which may not be set yet, as in
        // AssetItemViewHolder.onBind.
        if (getPostData().getEmbeddedResource() == null) {
            return;
        }
        getCallback().onAnimationClick(getPostData().getEmbeddedResource().resourceId);
    }
}
