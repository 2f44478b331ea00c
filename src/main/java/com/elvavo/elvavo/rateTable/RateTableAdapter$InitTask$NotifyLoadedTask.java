package com.elvavo.elvavo.rateTable;

/**
 * Runs on the main thread after ready is set. It reports the load first, then filters, so the
 * listener hears about loading before the first filter result.
 */
class RateTableAdapter$InitTask$NotifyLoadedTask implements Runnable {

    final RateTableAdapter$InitTask task;

    RateTableAdapter$InitTask$NotifyLoadedTask(RateTableAdapter$InitTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.adapter.eventListener != null) {
            task.adapter.eventListener.onCountriesLoaded();
        }
        task.adapter.applyFilter();
    }
}
