/*
 * Main-thread result of LoadInfoTask. It restores the number, which starts the rate lookup through
 * setInputNumber, and fills the balance row.
 */
package com.elvavo.elvavo.ui.call;

import com.welvetra.wispiapp.R;

class LoadInfoResultTask implements Runnable {
    final LoadInfoTask task;
    final String number;
    final String[]balanceAndCurrency;
    final boolean isActive;

    LoadInfoResultTask(LoadInfoTask task, String phoneNumber, String[] balanceAndCurrency, boolean isActive) {
        this.task = task;
        this.number = phoneNumber;
        this.balanceAndCurrency = balanceAndCurrency;
        this.isActive = isActive;
    }

    @Override
    public void run() {
        // A null number becomes empty, which leads PhoneNumberObserver to show the profile
        // country.
        task.keyPadFragment.setInputNumber(number != null ? number : "");
        task.keyPadFragment.balanceText.setText(balanceAndCurrency[0]);
        task.keyPadFragment.balanceIcon.setImageResource(isActive ? R.drawable.balance_green : R.drawable.balance_red);
    }
}
