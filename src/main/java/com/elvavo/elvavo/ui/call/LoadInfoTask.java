/*
 * Loads the keypad's starting state on ElvavoServiceExecutor: the profile country, the number to
 * show and the balance. It then posts them to LoadInfoResultTask on the main thread.
 */
package com.elvavo.elvavo.ui.call;

import android.text.TextUtils;

import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.utils.BalanceUtils;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.RateTableManager;

class LoadInfoTask implements Runnable {
    final KeyPadFragment keyPadFragment;

    LoadInfoTask(KeyPadFragment keyPadFragment) {
        this.keyPadFragment = keyPadFragment;
    }

    @Override
    public void run() {
        keyPadFragment.loadDefaultCountry();

        // An open_with_phone argument wins. Otherwise the number saved in onDestroyView is used
        // and then cleared, so it is restored only once.
        String number = keyPadFragment.getArguments() == null ? null : keyPadFragment.getArguments().getString("open_with_phone");
        if (TextUtils.isEmpty(number)) {
            number = PrefStore.getStringOrDefault("dialPad_last_input_number", "");
            PrefStore.putString("dialPad_last_input_number", "");
        }

        double amount = BalanceUtils.getStoredBalance();
        // Formatted the same way as in BalanceUpdateTask, so both paths show the balance alike.
        final String[] balanceAndCurrency = RateTableManager.formatAmounts((float) amount);
        final boolean isActive = ElvavoDatabase$User.isCreditActive();

        final String phoneNumber = number;
        ElvavoServiceExecutor.postToMainThread(new LoadInfoResultTask(this, phoneNumber, balanceAndCurrency, isActive));
    }
}
