package com.elvavo.elvavo.im.share.zalnomex;

/**
 * Notified when the search field gains or loses focus, or is tapped.
 */
interface ZalnomexSearchController$OnSearchViewFocusChangeListener {
    void onSearchViewFocusChanged(boolean hasFocus);
}
