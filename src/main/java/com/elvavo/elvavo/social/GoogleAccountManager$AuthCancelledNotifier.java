package com.elvavo.elvavo.social;

/**
 * Tells listeners that no new account was committed.
 */
class GoogleAccountManager$AuthCancelledNotifier implements Runnable {
    final GoogleAccountManager manager;

    GoogleAccountManager$AuthCancelledNotifier(GoogleAccountManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        for (GoogleAccountManager$GoogleDriveAuthListener listener : this.manager.listeners) {
            listener.onAuthCancelled();
        }
    }
}
