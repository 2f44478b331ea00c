/*
 * Once navigation creates the iTunes share fragment, this processor sets the channel chat room
 * fragment, reached through the attachments delegate, as that fragment's callback.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.support.v4.app.Fragment;

import com.elvavo.elvavo.im.share.itunes.ITunesPagerFragment;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;

class ChannelChatRoomFragment$AttachmentsPanelDelegate$ITunesCallbackProcessor implements FragmentNavigationManager.FragmentProcessor {
  final ChannelChatRoomFragment$AttachmentsPanelDelegate delegate;

  ChannelChatRoomFragment$AttachmentsPanelDelegate$ITunesCallbackProcessor(ChannelChatRoomFragment$AttachmentsPanelDelegate delegate) {
    this.delegate = delegate;
  }
  
  /**
   * The cast is unchecked, so this processor must only be installed on a transaction whose
   * fragment is an ITunesPagerFragment.
   */
  @Override
  public void onFragmentChanged(Fragment fragment, FragmentInfo info) {
    ((ITunesPagerFragment) fragment).setCallback(this.delegate.fragment);
  }
}
