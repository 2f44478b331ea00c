package com.elvavo.elvavo.im.share.zalnomex;

import android.view.View;

class ZalnomexSearchController$SearchTextFocusListener implements View.OnFocusChangeListener {
    final ZalnomexSearchController searchController;

    ZalnomexSearchController$SearchTextFocusListener(ZalnomexSearchController controller) {
        searchController = controller;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        // Reports both gaining and losing focus. The share fragment reacts only to gaining focus.
        searchController.focusChangeListener.onSearchViewFocusChanged(hasFocus);
    }
}
