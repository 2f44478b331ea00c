/*
 * Completes file-share preparation for the fragment. Success and error both dismiss the loading
 * dialog first. Then success sends the prepared file, and error shows the error for the source
 * URI. Start events and the reported size are ignored.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.net.Uri;

import com.elvavo.elvavo.im.fragment.chatRoom.PrepareFileShareTask;

import java.io.File;

class ChannelChatRoomFragment$PrepareFileShareListener implements PrepareFileShareTask.EventListener {
  final ChannelChatRoomFragment fragment;

  ChannelChatRoomFragment$PrepareFileShareListener(ChannelChatRoomFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onPrepareError(Uri uri, PrepareFileShareTask.Error error) {
    this.fragment.dismissLoadingDialog();
    this.fragment.showFileShareError(uri, error);
  }
  
  @Override
  public void onPrepareStart(Uri uri) {}
  
  @Override
  public void onPrepareSuccess(File file, long size) {
    this.fragment.dismissLoadingDialog();
    this.fragment.sendFile(file);
  }
}
