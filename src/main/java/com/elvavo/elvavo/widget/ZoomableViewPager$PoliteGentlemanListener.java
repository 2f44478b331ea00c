package com.elvavo.elvavo.widget;

import android.view.MotionEvent;

/**
 * Implemented by the object a page's view carries as its tag: it tells the ZoomableViewPager
 * whether a touch may be taken for paging (false while the page uses it, e.g. to pan an image).
 */
public interface ZoomableViewPager$PoliteGentlemanListener {

    boolean allowsPagerTouch(MotionEvent ev);
}
