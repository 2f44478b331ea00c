package com.elvavo.elvavo.social;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

import com.elvavo.utils.ElvavoServiceExecutor;

/**
 * addAccount gets no handler, so this callback runs on the main thread. The blocking result read
 * is moved to the executor.
 */
class GoogleAccountManager$AddAccountCallback implements AccountManagerCallback<Bundle> {
    final GoogleAccountManager manager;

    GoogleAccountManager$AddAccountCallback(GoogleAccountManager manager) {
        this.manager = manager;
    }

    @Override
    public void run(final AccountManagerFuture<Bundle> future) {
        ElvavoServiceExecutor.submit(new GoogleAccountManager$AddAccountCallback$ResultReader(this, future));
    }
}
