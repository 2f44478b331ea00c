package com.elvavo.elvavo.im.share.location;

import android.support.v4.view.MenuItemCompat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.elvavo.Log;

/**
 * Expanding search moves the list to the top and hides the choose-location row. Collapsing
 * restores the row, reloads nearby places and recenters the list. Returning true lets the item
 * change state.
 */
class ShareLocationFragment$SearchExpandListener implements MenuItemCompat.OnActionExpandListener {
    final ShareLocationFragment fragment;

    ShareLocationFragment$SearchExpandListener(ShareLocationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        Log.debug(ShareLocationFragment.LOG_TAG, "onMenuItemActionCollapse");

        this.fragment.chooseLocationLayout.setVisibility(View.VISIBLE);

        // There is nothing to reload before a location is selected.
        if (this.fragment.selectedLatLng != null) {
            this.fragment.loadVenues(this.fragment.selectedLatLng, null);
        }

        this.fragment.placesListScroll.setPosition(Gravity.CENTER, ShareLocationFragment.SCROLL_DURATION_MS);
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        Log.debug(ShareLocationFragment.LOG_TAG, "onMenuItemActionExpand");

        this.fragment.placesListScroll.setPosition(Gravity.TOP, ShareLocationFragment.SCROLL_DURATION_MS);
        this.fragment.chooseLocationLayout.setVisibility(View.GONE);
        return true;
    }
}
