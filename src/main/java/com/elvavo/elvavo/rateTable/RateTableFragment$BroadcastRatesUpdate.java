package com.elvavo.elvavo.rateTable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvavo.Log;

/**
 * Calls back into the fragment on rate table update broadcasts.
 */
class RateTableFragment$BroadcastRatesUpdate extends BroadcastReceiver {
    final RateTableFragment fragment;

    RateTableFragment$BroadcastRatesUpdate(RateTableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.debug(RateTableFragment.TAG, "BroadcastRatesUpdate receive update!");

        // Updates are ignored while the fragment is hidden.
        if (!this.fragment.isVisible())
            return;

        // Roaming state is refreshed in the background, while the cache rebuild starts at once.
        this.fragment.refreshRoamingStatus();

        // rebuild rate cache
        if (this.fragment.adapter != null)
            this.fragment.adapter.rebuildRateCache();
    }
}
