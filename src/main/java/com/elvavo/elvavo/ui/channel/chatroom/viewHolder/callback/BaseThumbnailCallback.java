/*
 * Item events plus a thumbnail tap identified by its post key.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback;

public interface BaseThumbnailCallback extends BaseChannelItemCallback {
    void onThumbnailClick(String postKey);
}
