package com.elvavo.elvavo.social;

import android.accounts.AccountManager;
import android.app.Activity;

import com.elvavo.elvavo.dialog.OnItemSelectedListener;

import java.util.List;

class GoogleAccountManager$AccountSelectionListener implements OnItemSelectedListener {
    final List accounts;
    final Activity activity;
    final AccountManager accountManager;
    final GoogleAccountManager manager;

    GoogleAccountManager$AccountSelectionListener(GoogleAccountManager manager, List accounts, AccountManager accountManager, Activity activity) {
        this.manager = manager;
        this.accounts = accounts;
        this.accountManager = accountManager;
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int choice) {
        // -1 means no item was chosen, which is reported as a cancellation.
        if (choice == -1) {
            this.manager.notifyAuthError(true);
        } else if (choice == this.accounts.size() - 1) {
            // The result arrives through accountCallback.
            this.accountManager.addAccount("com.google", "my_auth_token", null, null, this.activity, this.manager.accountCallback, null);
        } else {
            this.manager.notifyAccountPicked((String) this.accounts.get(choice));
        }
    }
}
