/*
 * Once navigation creates the web video share fragment, this processor gives it its arguments: the
 * chat room's input bar tag and the post-in-channel string.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.support.v4.app.Fragment;

import com.elvavo.elvavo.im.share.youtube.YoutubeShareFragment;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.welvetra.wispiapp.R;

class ChannelChatRoomFragment$AttachmentsPanelDelegate$YoutubeShareArgumentsProcessor implements FragmentNavigationManager.FragmentProcessor {
  final ChannelChatRoomFragment$AttachmentsPanelDelegate delegate;

  ChannelChatRoomFragment$AttachmentsPanelDelegate$YoutubeShareArgumentsProcessor(ChannelChatRoomFragment$AttachmentsPanelDelegate delegate) {
    this.delegate = delegate;
  }
  
  @Override
  public void onFragmentChanged(Fragment fragment, FragmentInfo info) {
    // The input bar tag is read from the chat room fragment when the share fragment is created,
    // not when the delegate was built. The new bundle replaces any arguments the fragment had.
    fragment.setArguments(YoutubeShareFragment.createArguments(this.delegate.fragment.getInputBarTag(), R.string.post_in_channel, null));
  }
}
