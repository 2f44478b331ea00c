/*
 * Delayed step that opens the attachments panel. It hides the share panel first, anchors the new
 * panel to the attach button and clears the emoji toggle.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

class ChannelChatRoomFragment$InputBarRecordListener$ShowAttachmentsPanelRunnable implements Runnable {
  final ChannelChatRoomFragment$InputBarRecordListener listener;

  ChannelChatRoomFragment$InputBarRecordListener$ShowAttachmentsPanelRunnable(ChannelChatRoomFragment$InputBarRecordListener listener) {
    this.listener = listener;
  }
  
  @Override
  public void run() {
    // The runnable runs 200 ms after it is posted, so the fragment may have been detached by then.
    if (!this.listener.fragment.isAdded()) {
      return;
    }
    this.listener.fragment.hideSharePanel();
    this.listener.fragment.attachmentsPanel.open(this.listener.fragment.getAttachButton(), false);
    this.listener.fragment.inputBar.setEmojiSelected(false);
  }
}
