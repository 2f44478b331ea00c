package com.elvavo.elvavo.im.share.youtube;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One pager tab: its title string res, the fragment class to create, and optional arguments that
 * may be null.
 */
final class YoutubeShareFragment$TabInfo {
  public final Class<? extends Fragment> fragmentClass;
  public final Bundle args;
  public final int titleRes;

  public YoutubeShareFragment$TabInfo(int titleRes, Class<? extends Fragment> fragmentClass, Bundle args) {
    this.fragmentClass = fragmentClass;
    this.args = args;
    this.titleRes = titleRes;
  }
}
