/*
 * Delayed step that shows the share panel host, closing the attachments panel first if it is open,
 * and marks the emoji toggle as selected.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

class ChannelChatRoomFragment$InputBarRecordListener$ShowSharePanelRunnable implements Runnable {
  final ChannelChatRoomFragment$InputBarRecordListener listener;

  ChannelChatRoomFragment$InputBarRecordListener$ShowSharePanelRunnable(ChannelChatRoomFragment$InputBarRecordListener listener) {
    this.listener = listener;
  }
  
  @Override
  public void run() {
    // Nothing is touched if the fragment was detached during the delay.
    if (!this.listener.fragment.isAdded()) {
      return;
    }
    if (this.listener.fragment.attachmentsPanel.isOpened()) {
      this.listener.fragment.attachmentsPanel.close();
    }
    // The host keeps the tab used last.
    this.listener.fragment.sharePanelHost.setVisibility(0);
    this.listener.fragment.inputBar.setEmojiSelected(true);
  }
}
