package com.elvavo.elvavo.ui.channel.chatroom;

/**
 * Opens the share panel after the 200 ms wait set by the record listener.
 */
class ChannelChatRoomFragment$16$1 implements Runnable {
  final ChannelChatRoomFragment$16 listener;

  ChannelChatRoomFragment$16$1(ChannelChatRoomFragment$16 listener) {
    this.listener = listener;
  }
  
  @Override
  public void run() {
    // The fragment may have been detached during the wait, and then nothing is touched.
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
