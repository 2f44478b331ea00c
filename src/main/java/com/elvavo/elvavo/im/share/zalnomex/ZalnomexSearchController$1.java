package com.elvavo.elvavo.im.share.zalnomex;

import android.view.View;

class ZalnomexSearchController$1 implements View.OnClickListener {
    final ZalnomexSearchController searchController;

    ZalnomexSearchController$1(ZalnomexSearchController controller) {
        searchController = controller;
    }

    public void onClick(View view) {
        // Clearing the text runs the text watcher, which reports an empty query and hides this
        // button.
        searchController.searchText.setText("");
    }
}
