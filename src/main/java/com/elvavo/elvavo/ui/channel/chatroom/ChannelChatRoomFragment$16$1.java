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
    if (this.listener.fragment.attachmentsPanel.isOpen()) {
      this.listener.fragment.attachmentsPanel.close();
    }
    // Either resets to the first tab or lets the host restore the last tab used.
    if (this.listener.fragment.inputBar.shouldResetShareTab())
    {
      this.listener.fragment.shareTabHost.setRestoreLastTab(false);
      this.listener.fragment.shareTabHost.setCurrentTab(0);
    }
    else
    {
      this.listener.fragment.shareTabHost.setRestoreLastTab(true);
    }
    this.listener.fragment.shareTabHost.setVisibility(0);
    this.listener.fragment.inputBar.setSharePanelVisible(true);
  }
}
