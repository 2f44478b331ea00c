/*
 * Receives the balance broadcast that KeyPadFragment registers and schedules a background balance
 * refresh. The intent's contents are not read.
 */
package com.elvavo.elvavo.ui.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BalanceReceiver extends BroadcastReceiver {
    final KeyPadFragment keyPadFragment;

    BalanceReceiver(KeyPadFragment keyPadFragment) {
        this.keyPadFragment = keyPadFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        keyPadFragment.updateBalance();
    }
}
