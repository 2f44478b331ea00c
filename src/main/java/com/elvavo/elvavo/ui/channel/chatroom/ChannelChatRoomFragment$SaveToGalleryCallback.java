/*
 * File callback for saved media. Each progress value goes to MediaUtils.showErrorDialog with the
 * fragment's activity, and the final result string is ignored.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.MediaUtils;

class ChannelChatRoomFragment$SaveToGalleryCallback implements FileUtil.FileCallback {
  final ChannelChatRoomFragment fragment;

  ChannelChatRoomFragment$SaveToGalleryCallback(ChannelChatRoomFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onProgress(int value) {
    MediaUtils.showErrorDialog(this.fragment.getActivity(), value);
  }
  
  @Override
  public void onResult(String result) {}
}
