/*
 * When the share panel's visibility becomes 8 (View.GONE), the input bar's emoji toggle is
 * cleared. Any other visibility value leaves it alone.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.elvavo.im.ui.MultiTabHost;

class ChannelChatRoomFragment$SharePanelVisibilityListener implements MultiTabHost.VisibilityChangeListener {
  final ChannelChatRoomFragment fragment;

  ChannelChatRoomFragment$SharePanelVisibilityListener(ChannelChatRoomFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onVisibilityChanged(int visibility) {
    if (visibility == 8) {
      this.fragment.inputBar.setEmojiSelected(false);
    }
  }
}
