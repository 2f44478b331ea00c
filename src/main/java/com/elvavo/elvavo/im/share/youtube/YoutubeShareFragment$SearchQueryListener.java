package com.elvavo.elvavo.im.share.youtube;

import android.support.v7.widget.SearchView;
import android.text.TextUtils;

import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;

class YoutubeShareFragment$SearchQueryListener
  implements SearchView.OnQueryTextListener
{
  final YoutubeShareFragment fragment;

  YoutubeShareFragment$SearchQueryListener(YoutubeShareFragment fragment)
  {
    this.fragment = fragment;
  }
  @Override
  public boolean onQueryTextSubmit(String query) {
    MainActivity mainActivity = MainActivity.getActiveInstance();
    // Results are shared through the broadcast action, so without one, or without an active
    // MainActivity, the query is dropped. Returns true in every case.
    if ((mainActivity != null) && (!TextUtils.isEmpty(this.fragment.broadcastAction))) {
      mainActivity.getNavigationManager().beginTransaction().replace(FragmentInfo.YOUTUBE_SEARCH_RESULT).setFragmentProcessor(new YoutubeShareFragment$SearchQueryListener$SearchResultArgsProcessor(this, query)).commit();
    }

    return true;
  }

  @Override
  public boolean onQueryTextChange(String newText)
  {
    return false;
  }
}
