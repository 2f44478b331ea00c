package com.elvavo.elvavo.im.share.zalnomex;

import android.text.Editable;
import android.text.TextWatcher;

class ZalnomexSearchController$SearchTextWatcher implements TextWatcher {
    final ZalnomexSearchController searchController;

    ZalnomexSearchController$SearchTextWatcher(ZalnomexSearchController controller) {
        searchController = controller;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charsequence, int start, int before, int count) {
        // Fires on every edit, including setText from setSearchQuery and the clear button.
        searchController.searchListener.onQueryTextChange(charsequence.toString());
        // The clear button is visible exactly when the text is non-empty.
        searchController.setClearButtonVisible(charsequence.length() != 0);
    }
}
