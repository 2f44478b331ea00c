/*
 * Main-thread half of the balance refresh. BalanceUpdateTask builds it with the formatted amount
 * and the credit state, posts it, and run writes both to the keypad's balance row.
 */
package com.elvavo.elvavo.ui.call;

import com.welvetra.wispiapp.R;

class BalanceUpdateResultTask implements Runnable {
    final BalanceUpdateTask task;
    final String[] balanceAndCurrency;
    final boolean isActive;

    BalanceUpdateResultTask(BalanceUpdateTask task, String[] balanceAndCurrency, boolean isActive) {
        this.task = task;
        this.balanceAndCurrency = balanceAndCurrency;
        this.isActive = isActive;
    }

    @Override
    public void run() {
        // Only the first element of the formatted array is shown.
        task.keyPadFragment.balanceText.setText(balanceAndCurrency[0]);
        task.keyPadFragment.balanceIcon.setImageResource(isActive ? R.drawable.balance_green : R.drawable.balance_red);
    }
}
