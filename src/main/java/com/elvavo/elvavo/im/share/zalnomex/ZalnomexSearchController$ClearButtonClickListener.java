package com.elvavo.elvavo.im.share.zalnomex;

import android.view.View;

class ZalnomexSearchController$ClearButtonClickListener implements View.OnClickListener {
    final ZalnomexSearchController searchController;

    ZalnomexSearchController$ClearButtonClickListener(ZalnomexSearchController controller) {
        searchController = controller;
    }

    public void onClick(View view) {
        // Clearing the text runs the text watcher, which reports an empty query and hides this
        // button.
        searchController.searchText.setText("");
    }
}
