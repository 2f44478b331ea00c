/*
 * Main-thread step after PhoneNumberObserver has found a region and a rate. It resolves the flag
 * and country name for that region and passes everything to onPhoneNumberChanged.
 */
package com.elvavo.elvavo.ui.call;

import com.elvavo.utils.PhoneNumberInfo;
import com.elvavo.utils.RateTableManager.RateInfoItem;
import com.welvetra.wispiapp.R;

class CountryRateUpdateTask implements Runnable {
    final PhoneNumberObserver numberObserver;
    final PhoneNumberInfo numberInfo;
    final RateInfoItem rateItem;
    final String regionCode;

    CountryRateUpdateTask(PhoneNumberObserver numberObserver, PhoneNumberInfo numberInfo, RateInfoItem rateItem, String regionCode) {
        this.numberObserver = numberObserver;
        this.numberInfo = numberInfo;
        this.rateItem = rateItem;
        this.regionCode = regionCode;
    }

    @Override
    public void run() {
        // The lookup finished off the main thread, so the view may already be gone.
        if (!numberObserver.keyPadFragment.isVisible()) return;

        // When no flag exists the select_country drawable is used, and the UNKNOWN string is used
        // when no name is found.
        numberObserver.keyPadFragment.onPhoneNumberChanged(numberInfo, rateItem, numberObserver.keyPadFragment.getFlagResource(regionCode, R.drawable.select_country),
                numberObserver.keyPadFragment.getCountryName(regionCode, numberObserver.keyPadFragment.getString(R.string.UNKNOWN)));
    }
}
