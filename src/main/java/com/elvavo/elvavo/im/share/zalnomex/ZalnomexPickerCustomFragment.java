/*
 * Replaces the picker's stock search view with a ZalnomexSearchController and keeps a reference to
 * it, so the hosting fragment can attach a focus listener later.
 */
package com.elvavo.elvavo.im.share.zalnomex;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zalnomex.picker.ZalnomexPickerFragment;
import com.zalnomex.picker.search.SearchController;
import com.welvetra.wispiapp.R;

public class ZalnomexPickerCustomFragment extends ZalnomexPickerFragment {

    private ZalnomexSearchController searchView;

    @Override
    public SearchController onCreateSearchView(ViewGroup container) {
        searchView = new ZalnomexSearchController(container.getContext());
        container.addView(searchView);

        return searchView;
    }

    /**
     * Works only after onCreateSearchView has run, because searchView is null until then.
     */
    public void setSearchViewFocusListener(ZalnomexSearchController.OnSearchViewFocusChangeListener listener) {
        searchView.setOnTouchSearchViewListener(listener);
    }

    /**
     * Raises the search progress bar above its siblings so that other views in that parent do not
     * draw over it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View searchProgressBar = view.findViewById(R.id.zalnomex_categories_search_progress);
        searchProgressBar.bringToFront();
    }
}
