package com.elvavo.elvavo.im.share.zalnomex;

import android.view.View;

class ZalnomexSearchController$SearchTextClickListener implements View.OnClickListener {
    final ZalnomexSearchController searchController;

    ZalnomexSearchController$SearchTextClickListener(ZalnomexSearchController controller) {
        searchController = controller;
    }

    public void onClick(View view) {
        // Tapping an already focused field causes no focus change, so the focus state is reported
        // again here.
        searchController.focusChangeListener.onSearchViewFocusChanged(searchController.searchText.hasFocus());
    }
}
