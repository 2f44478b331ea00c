package com.elvavo.elvavo.ui.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AccountFragment$VideoIdDeletedReceiver extends BroadcastReceiver {
    final AccountFragment fragment;

    AccountFragment$VideoIdDeletedReceiver(AccountFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores the intent and passes the fragment's current hasElvavoMeVideo() result, so the UI
        // follows the stored state rather than the broadcast.
        fragment.playUsersElvavoMe(fragment.hasElvavoMeVideo());
    }
}
