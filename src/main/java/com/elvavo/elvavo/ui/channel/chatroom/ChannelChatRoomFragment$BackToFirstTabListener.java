/*
 * When the tab host reports a back-to-first event, the share panel is returned to its first tab,
 * index 0. Plain tab selections need nothing here.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.elvavo.im.ui.MultiTabHost;
import com.elvavo.elvavo.im.ui.TabObjectBase;

class ChannelChatRoomFragment$BackToFirstTabListener implements MultiTabHost.MultiTabHostOnTabChangeListener {
  final ChannelChatRoomFragment fragment;

  ChannelChatRoomFragment$BackToFirstTabListener(ChannelChatRoomFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onBackToFirst() {
    this.fragment.sharePanelHost.setCurrentTab(0);
  }
  
  @Override
  public void onTabSelected(TabObjectBase tab) {}
}
