package com.elvavo.elvavo.ui.call;

import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.utils.BalanceUtils;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.RateTableManager;

/**
 * Runs on ElvavoServiceExecutor. It reads the balance and credit state away from the view and posts
 * the update to the main thread.
 */
class BalanceUpdateTask implements Runnable {
    final KeyPadFragment keyPadFragment;

    BalanceUpdateTask(KeyPadFragment keyPadFragment) {
        this.keyPadFragment = keyPadFragment;
    }

    @Override
    public void run() {
        double amount = BalanceUtils.getStoredBalance();
        final String[] balanceAndCurrency = RateTableManager.formatAmounts((float) amount);

        final boolean isActive = ElvavoDatabase$User.isCreditActive();
        ElvavoServiceExecutor.postToMainThread(new BalanceUpdateResultTask(this, balanceAndCurrency, isActive));
    }
}
