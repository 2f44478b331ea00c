/*
 * Receives debounced numbers off the main thread and works out the region and off-net rate for
 * each. It then posts a main-thread task: UnknownCountryUpdateTask when the number has no region,
 * CountryRateUpdateTask otherwise.
 */
package com.elvavo.elvavo.ui.call;

import android.text.TextUtils;

import com.elvavo.elvavo.utils.call.PhoneUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.PhoneNumberInfo;
import com.elvavo.utils.RateTableManager;
import com.elvavo.utils.RateTableManager.ChargingRateType;
import com.elvavo.utils.RateTableManager.RateInfoItem;

import rx.functions.Action1;

class PhoneNumberObserver implements Action1 {
    final KeyPadFragment keyPadFragment;

    PhoneNumberObserver(KeyPadFragment keyPadFragment) {
        this.keyPadFragment = keyPadFragment;
    }


    @Override
    public void call(Object o) {
        handleNumber((String) o);
    }

    public void handleNumber(String number) {
        // An empty field goes back to the profile country before parsing.
        if (TextUtils.isEmpty(number)) {
            keyPadFragment.loadDefaultCountry();
        }
        final PhoneNumberInfo numberInfo = new PhoneNumberInfo(number, keyPadFragment.countryCallingCode.get());
        numberInfo.parseNumber();

        // With no parsed region there is no rate lookup, and the keypad shows an unknown country.
        if (TextUtils.isEmpty(numberInfo.getRegionCode())) {
            ElvavoServiceExecutor.postToMainThread(new UnknownCountryUpdateTask(this, numberInfo));
            return;
        }

        String regionCode = keyPadFragment.countryIso.get();
        // The stored iso is kept unless it is empty, or a non-empty number fails belongsToRegion
        // for it. Then the parsed region is used for this lookup only, and countryIso is not
        // changed.
        if (TextUtils.isEmpty(regionCode) || (!TextUtils.isEmpty(numberInfo.getInputNumber()) && !numberInfo.belongsToRegion(regionCode))) {
            //fix the region code has conflict with user setting iso
            regionCode = numberInfo.getRegionCode();
        }

        String dialedNumber = PhoneUtil.stripNonDialChars(numberInfo.getFormattedNumber());
        final RateInfoItem item = RateTableManager.getRateInfo(dialedNumber, regionCode, ChargingRateType.OFFNET_CALL);

        // Nothing is posted once the fragment is detached.
        if (!keyPadFragment.isAdded()) {
            return;
        }
        ElvavoServiceExecutor.postToMainThread(new CountryRateUpdateTask(this, numberInfo, item, regionCode));
    }

}
