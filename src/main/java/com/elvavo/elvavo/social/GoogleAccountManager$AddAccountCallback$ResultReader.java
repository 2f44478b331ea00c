package com.elvavo.elvavo.social;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Waits for the add-account result off the main thread and reports it on the main thread.
 */
class GoogleAccountManager$AddAccountCallback$ResultReader implements java.lang.Runnable {
    final AccountManagerFuture future;
    final com.elvavo.elvavo.social.GoogleAccountManager$AddAccountCallback callback;

    GoogleAccountManager$AddAccountCallback$ResultReader(com.elvavo.elvavo.social.GoogleAccountManager$AddAccountCallback callback, AccountManagerFuture future) {
        this.callback = callback;
        this.future = future;
    }

    @Override
    public void run() {
        try {
            Log.debug(GoogleAccountManager.TAG, "Try to get result from account callback");
            // Blocks for up to five minutes, which is why this runs on the executor.
            Bundle bundle = (Bundle) this.future.getResult(5, TimeUnit.MINUTES);
            final String pickedAccount = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
            // A result without an account name notifies no one.
            if (!TextUtils.isEmpty(pickedAccount)) {
                Log.debug(GoogleAccountManager.TAG, "account picked: " + pickedAccount);
                ElvavoServiceExecutor.postToMainThread(new GoogleAccountManager$AddAccountCallback$ResultReader$AccountPickedNotifier(this, pickedAccount));
            }
        } catch (OperationCanceledException e) {
            Log.error(GoogleAccountManager.TAG, "Account operation canceled");
            // Cancellation passes true; the failures below pass false.
            notifyAuthError(true);
        } catch (IOException | AuthenticatorException e2) {
            Log.error(GoogleAccountManager.TAG, "Account operation failed");
            notifyAuthError(false);
        }
    }

    private void notifyAuthError(final boolean success) {
        ElvavoServiceExecutor.postToMainThread(new GoogleAccountManager$AddAccountCallback$ResultReader$AuthErrorNotifier(this, success));
    }
}
