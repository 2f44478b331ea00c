package com.elvavo.elvavo.social;

import android.content.Intent;

/**
 * Forwards the intent that lets the user resolve the auth error; it runs on the main thread.
 */
class GoogleAccountManager$RecoveryIntentNotifier implements Runnable {
    final Intent intent;
    final GoogleAccountManager manager;

    GoogleAccountManager$RecoveryIntentNotifier(GoogleAccountManager manager, Intent intent) {
        this.manager = manager;
        this.intent = intent;
    }

    @Override
    public void run() {
        for (GoogleAccountManager$GoogleDriveAuthListener listener : this.manager.listeners) {
            listener.onRecoveryIntent(this.intent);
        }
    }
}
