package com.elvavo.elvavo.rateTable;

/**
 * Loads rates on the executor thread, then posts applyFilter to the main thread, because it
 * notifies the list.
 */
public class RateTableAdapter$BuildRateDataCacheTask implements Runnable {

    final RateTableAdapter adapter;

    public RateTableAdapter$BuildRateDataCacheTask(RateTableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.loadRatesForCountries();
        adapter.mainHandler.post(new RateTableAdapter$BuildRateDataCacheTask$ReapplyFilterTask(this));
    }
}
