/*
 * Asset item events plus a tap on an animation, identified by its asset id.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback;

public interface AnimationItemCallback extends AssetItemCallback {

    void onAnimationClick(String assetId);

}
