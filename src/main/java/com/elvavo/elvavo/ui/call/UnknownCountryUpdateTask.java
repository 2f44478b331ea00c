/*
 * Main-thread update for a number with no parsed region. Unless the view is gone,
 * onPhoneNumberChanged gets no rate item, so the rate labels clear and the select_country flag and
 * UNKNOWN name show.
 */
package com.elvavo.elvavo.ui.call;

import com.elvavo.utils.PhoneNumberInfo;
import com.welvetra.wispiapp.R;

class UnknownCountryUpdateTask implements Runnable {
    final PhoneNumberObserver numberObserver;
    final PhoneNumberInfo numberInfo;

    UnknownCountryUpdateTask(PhoneNumberObserver numberObserver, PhoneNumberInfo numberInfo) {
        this.numberObserver = numberObserver;
        this.numberInfo = numberInfo;
    }

    @Override
    public void run() {
        if (!numberObserver.keyPadFragment.isVisible()) return;

        numberObserver.keyPadFragment.onPhoneNumberChanged(numberInfo, null, R.drawable.select_country, numberObserver.keyPadFragment.getString(R.string.UNKNOWN));
    }
}
