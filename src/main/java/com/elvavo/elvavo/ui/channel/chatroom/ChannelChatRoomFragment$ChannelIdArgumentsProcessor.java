/*
 * Once navigation creates a fragment opened from the channel chat room, this processor gives it an
 * argument bundle holding the room's channel id under the key CHANNEL_ID.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;

class ChannelChatRoomFragment$ChannelIdArgumentsProcessor implements FragmentNavigationManager.FragmentProcessor {
  final ChannelChatRoomFragment fragment;

  ChannelChatRoomFragment$ChannelIdArgumentsProcessor(ChannelChatRoomFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onFragmentChanged(Fragment target, FragmentInfo info) {
    // A new bundle replaces any arguments the target already had, so the channel id is its only
    // argument. A null channelId is stored as null.
    Bundle arguments = new Bundle();
    arguments.putString("CHANNEL_ID", this.fragment.channelId);
    target.setArguments(arguments);
  }
}
