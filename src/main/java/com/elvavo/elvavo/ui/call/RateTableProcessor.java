/*
 * Connects the rate table opened by openRateTable back to the keypad, so a country picked there
 * reaches onCountrySelected. The fragment passed in must be a RateTableFragment, or the cast
 * throws.
 */
package com.elvavo.elvavo.ui.call;

import android.support.v4.app.Fragment;

import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager;
import com.elvavo.elvavo.rateTable.RateTableFragment;

class RateTableProcessor implements FragmentNavigationManager.FragmentProcessor {
    final KeyPadFragment keyPadFragment;

    RateTableProcessor(KeyPadFragment fragment) {
        keyPadFragment = fragment;
    }

    @Override
    public void onFragmentChanged(Fragment fragment, FragmentInfo fragmentInfo) {
        ((RateTableFragment) fragment).setCountrySelectionListener(keyPadFragment);
    }
}
