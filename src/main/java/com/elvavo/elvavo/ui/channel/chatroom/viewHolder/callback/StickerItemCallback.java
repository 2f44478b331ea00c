/*
 * An asset item callback that adds no methods.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback;

public interface StickerItemCallback extends AssetItemCallback {
}
