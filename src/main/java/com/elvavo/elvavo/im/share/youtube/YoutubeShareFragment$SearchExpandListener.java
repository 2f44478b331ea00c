package com.elvavo.elvavo.im.share.youtube;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

/**
 * Listener for the search menu item, bound to the search view created with it. Both callbacks
 * return true, which lets the item expand or collapse.
 */
class YoutubeShareFragment$SearchExpandListener implements MenuItemCompat.OnActionExpandListener {
  final SearchView searchView;
  final YoutubeShareFragment fragment;

  YoutubeShareFragment$SearchExpandListener(YoutubeShareFragment fragment, SearchView searchView)
  {
    this.fragment = fragment;
    this.searchView = searchView ;
  }

  @Override
  public boolean onMenuItemActionExpand(MenuItem item) {
    this.searchView.onActionViewExpanded();
    return true;
  }

  @Override
  public boolean onMenuItemActionCollapse(MenuItem item) {
    // false keeps the cleared text from being submitted as a query.
    this.searchView.setQuery("", false);
    this.searchView.onActionViewCollapsed();
    return true;
  }
}
