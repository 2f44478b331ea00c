/*
 * Handles the choice made in showCallOptions' list: it either dials the free-call number directly
 * or places a callback call to the normalized number.
 */
package com.elvavo.elvavo.ui.call;

import android.content.DialogInterface;

class CallOptionClickListener implements DialogInterface.OnClickListener {
    final KeyPadFragment keyPadFragment;
    final String dialTo;
    final String callTo;

    CallOptionClickListener(KeyPadFragment keyPadFragment, String freeCallNumber, String normalizedNumber) {
        this.keyPadFragment = keyPadFragment;
        this.dialTo = freeCallNumber;
        this.callTo = normalizedNumber;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the list index: 0 is the free call and 1 the tariff call, in the same order as
        // showCallOptions builds them. Any other value does nothing.
        switch (which) {
            case 0:
                keyPadFragment.placeDirectCall(dialTo);
                break;
            case 1:
                keyPadFragment.placeCallWithCallback(callTo, dialTo);
                break;
        }
    }
}
