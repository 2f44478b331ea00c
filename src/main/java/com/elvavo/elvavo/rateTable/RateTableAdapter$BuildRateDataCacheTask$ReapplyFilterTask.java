package com.elvavo.elvavo.rateTable;

/**
 * Runs on the main thread and reapplies the filter with the reloaded rates.
 */
class RateTableAdapter$BuildRateDataCacheTask$ReapplyFilterTask implements Runnable {

    final RateTableAdapter$BuildRateDataCacheTask task;

    RateTableAdapter$BuildRateDataCacheTask$ReapplyFilterTask(RateTableAdapter$BuildRateDataCacheTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.adapter.applyFilter();
    }
}
