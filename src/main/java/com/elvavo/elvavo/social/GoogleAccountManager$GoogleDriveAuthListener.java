package com.elvavo.elvavo.social;

import android.content.Intent;

/**
 * Callbacks posted by the manager run on the main thread.
 */
public interface GoogleAccountManager$GoogleDriveAuthListener {
    void onAccountChanged(String account);

    void onAccountPicked(String account);

    void onAuthCancelled();

    void onAuthResult(boolean success);

    void onRecoveryIntent(Intent recoveryIntent);
}
