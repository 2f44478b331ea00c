package com.elvavo.elvavo.rateTable;

/**
 * Both callbacks run on the main thread. onCountriesLoaded comes before the first onFilterApplied.
 */
public interface RateTableAdapter$EventListener {

    void onCountriesLoaded();

    void onFilterApplied();
}
