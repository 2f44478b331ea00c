/*
 * On a rate table update, re-emits the current number so PhoneNumberObserver repeats the rate
 * lookup against the new table, subject to the usual debounce.
 */
package com.elvavo.elvavo.ui.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RateTableUpdateReceiver extends BroadcastReceiver {
    final KeyPadFragment keyPadFragment;

    RateTableUpdateReceiver(KeyPadFragment keyPadFragment) {
        this.keyPadFragment = keyPadFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        keyPadFragment.numberSubject.onNext(keyPadFragment.inputNumber.get());
    }
}
