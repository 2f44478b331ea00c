package com.elvavo.elvavo.im.share.youtube;

import android.support.v4.app.Fragment;

import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;

class YoutubeShareFragment$SearchQueryListener$SearchResultArgsProcessor implements FragmentNavigationManager.FragmentProcessor {
  final YoutubeShareFragment$SearchQueryListener outer;
  final String query;

  YoutubeShareFragment$SearchQueryListener$SearchResultArgsProcessor(YoutubeShareFragment$SearchQueryListener listener, String query)
  {
    this.outer = listener;this.query = query ;
  }
  @Override
  public void onFragmentChanged(Fragment fragment, FragmentInfo fragmentInfo) {
    // Runs when navigation opens the search result fragment. It passes this fragment's broadcast
    // action and send button res together with the entered query.
    fragment.setArguments(YoutubeSearchResultFragment.createArguments(this.outer.fragment.broadcastAction, this.outer.fragment.sendButtonRes, this.query));
  }
}
