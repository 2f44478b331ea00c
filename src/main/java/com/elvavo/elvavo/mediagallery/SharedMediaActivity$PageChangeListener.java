package com.elvavo.elvavo.mediagallery;

import android.support.v4.view.ViewPager;

import com.elvavo.Log;

/**
 * Keeps the caption, sender line and counter in step with the pager.
 */
class SharedMediaActivity$PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final SharedMediaActivity activity;

    SharedMediaActivity$PageChangeListener(SharedMediaActivity activity) {
        this.activity = activity;
    }

    /**
     * Refreshes the page info first, then fetches the image for the page now current.
     */
    @Override
    public void onPageSelected(int position) {
        Log.debug("onPageSelected position: " + position);
        activity.updatePageInfo();
        activity.loadCurrentImage();
    }
}
