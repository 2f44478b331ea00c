package com.elvavo.elvavo.ui.channel.chatroom;

import android.view.View;

import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.main.MainActivity;

/**
 * Opens the store without stacking a second copy of it.
 */
class ChannelChatRoomFragment$OpenStoreClickListener implements View.OnClickListener
{
  final ChannelChatRoomFragment fragment;

  ChannelChatRoomFragment$OpenStoreClickListener(ChannelChatRoomFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View view)
  {
    MainActivity activity = (MainActivity) this.fragment.getActivity();
    if (activity != null)
    {
      FragmentNavigationManager navigationManager = activity.getNavigationManager();
      // If the store is already held by the navigation manager, popBackStackTo goes back to it.
      // Otherwise it is pushed with the ADD back-stack strategy.
      if (navigationManager.hasFragment(FragmentInfo.STORE))
      {
        navigationManager.popBackStackTo(FragmentInfo.STORE);
        return;
      }
      navigationManager.beginTransaction().add(FragmentInfo.STORE).setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD).commit();
    }
  }
}
