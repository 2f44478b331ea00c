/*
 * On click, replaces the current screen with the store through the main activity's navigation
 * manager. Without an attached activity the click does nothing, and the host activity must be a
 * MainActivity or the cast throws.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.view.View;

import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;

class ChannelChatRoomFragment$ReplaceWithStoreClickListener implements View.OnClickListener {
  final ChannelChatRoomFragment fragment;

  ChannelChatRoomFragment$ReplaceWithStoreClickListener(ChannelChatRoomFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View view) {
    MainActivity activity = (MainActivity) this.fragment.getActivity();
    if (activity != null) {
      activity.getNavigationManager().beginTransaction().replace(FragmentInfo.STORE).commit();
    }
  }
}
