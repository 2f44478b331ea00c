package com.elvavo.elvavo.ui.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AccountFragment$BalanceReceiver extends BroadcastReceiver {
    final AccountFragment fragment;

    AccountFragment$BalanceReceiver(AccountFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Any broadcast reloads the whole profile (rereading it, with the new balance). The intent's
     * contents are never read.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refreshProfileAsync();
    }
}
