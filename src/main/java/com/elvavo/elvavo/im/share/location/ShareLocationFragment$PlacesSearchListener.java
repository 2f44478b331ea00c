package com.elvavo.elvavo.im.share.location;

import android.view.View;

import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.elvavo.im.share.location.helper.OnSearchPlacesListener;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.List;

/**
 * Callbacks post their view work to the main thread and drop it when the fragment is no longer
 * visible, because results come from a search worker.
 */
class ShareLocationFragment$PlacesSearchListener implements OnSearchPlacesListener {
    final ShareLocationFragment fragment;

    ShareLocationFragment$PlacesSearchListener(ShareLocationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearchStarted() {
        Log.error(ShareLocationFragment.LOG_TAG, "onError");

        ElvavoServiceExecutor.postToMainThread(() -> {
            if (!this.fragment.isVisible()) {
                return;
            }

            this.fragment.hideChooseLocation();

            this.fragment.progressView.setVisibility(View.GONE);
            this.fragment.showEmptyError();
            // Clears old results so stale places cannot be picked after an error.
            this.fragment.placesAdapter.setItems(Lists.newArrayList());
        });
    }

    @Override
    public void onPlacesLoaded(final List<PlacesItem> placesItems) {
        // placesItems must be non-null, since its size is read before the post.
        Log.debug(ShareLocationFragment.LOG_TAG, "onSearchVenues: " + placesItems.size());

        ElvavoServiceExecutor.postToMainThread(() -> {
            if (!this.fragment.isVisible()) {
                return;
            }

            if (placesItems.isEmpty()) {
                this.fragment.emptyView.setText(this.fragment.getString(R.string.No_result));
                this.fragment.emptyView.setVisibility(View.VISIBLE);
                this.fragment.hideChooseLocation();

            } else {
                this.fragment.emptyView.setVisibility(View.GONE);
            }

            // Progress is hidden in both branches, empty or not.
            this.fragment.progressView.setVisibility(View.GONE);
            this.fragment.placesAdapter.setItems(placesItems);
        });
    }
}
