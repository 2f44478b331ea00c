package com.elvavo.elvavo.rateTable;

import com.elvavo.Log;

/**
 * Receives adapter load and filter events for the fragment.
 */
class RateTableFragment$RateTableAdapterEventListener implements RateTableAdapter$EventListener {
    final RateTableFragment fragment;

    RateTableFragment$RateTableAdapterEventListener(RateTableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCountriesLoaded() {
        Log.debug(RateTableFragment.TAG, "RateTableAdapterEventListener onInitialized!");

        // If the fragment is hidden when loading ends, the spinner is not stopped here.
        if (this.fragment.isVisible()) {
            this.fragment.swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onFilterApplied() {
        Log.debug(RateTableFragment.TAG, "RateTableAdapterEventListener onUpdate!");

        if (this.fragment.isVisible()) {
            // Runs after every filter, so the empty view follows the filtered count.
            this.fragment.updateEmptyView();
        }
    }
}
