package com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback;

/**
 * Callback interface for AssetItemViewHolder.
 */
public interface AssetItemCallback extends BaseThumbnailCallback {
}
