package com.elvavo.elvavo.im.share.youtube;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class YoutubeShareFragment$PagerAdapter extends FragmentPagerAdapter {
  private final Context context;
  private final YoutubeShareFragment$TabInfo[] tabs;
  final YoutubeShareFragment outer;

  public YoutubeShareFragment$PagerAdapter(YoutubeShareFragment fragment, Context context, FragmentManager fragmentManager, YoutubeShareFragment$TabInfo[] tabInfos)
  {
    super(fragmentManager);this.outer = fragment;
    this.context = context;
    // Null tabs mean an empty pager rather than a null array.
    this.tabs = (tabInfos == null ? new YoutubeShareFragment$TabInfo[0] : tabInfos);
  }

  @Override
  public int getCount()
  {
    return this.tabs.length;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // position must be within 0 and getCount() - 1.
    return this.context.getString(this.tabs[position].titleRes);
  }

  @Override
  public Fragment getItem(int position) {
    YoutubeShareFragment$TabInfo tabInfo = this.tabs[position];
    Bundle arguments = YoutubeShareFragment.createArguments(this.outer.broadcastAction, this.outer.sendButtonRes, null);
    // Any tab args given here are replaced by setArguments below. Every page gets the same
    // broadcast action and send button res and no chat room id.
    Fragment fragment = Fragment.instantiate(this.context, tabInfo.fragmentClass.getName(), tabInfo.args);
    fragment.setArguments(arguments);
    return fragment;
  }
}
