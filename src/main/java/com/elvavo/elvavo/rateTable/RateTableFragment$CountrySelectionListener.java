package com.elvavo.elvavo.rateTable;

import com.elvavo.utils.RateTableManager;

public interface RateTableFragment$CountrySelectionListener {
    /**
     * The fragment passes the item's ISO code, dial code and section key as the first three
     * arguments, whatever their names say.
     */
    void onCountrySelected(String countryCode, String countryName, String extraData, RateTableManager.ChargingRateType chargingRateType, int flagId);
}
