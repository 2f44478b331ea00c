package com.elvavo.elvavo.rateTable;

import com.welvetra.wispiapp.R;

/**
 * Constant names must match the rate keys exactly, because resolveRateName looks them up with
 * valueOf. all and allRate share one string.
 */
enum RateTableAdapter$DefinedRateName {
    smsRate(R.string.MAAIISMS),
    mobileRate(R.string.RATES_MOBILE),
    landRate(R.string.RATES_LANDLINE),
    all(R.string.CONTACT_SELECT_ALL),
    allRate(R.string.CONTACT_SELECT_ALL);

    private int stringResId;

    RateTableAdapter$DefinedRateName(int stringResId) {
        this.stringResId = stringResId;
    }

    public int getStringResId() {
        return stringResId;
    }
}
