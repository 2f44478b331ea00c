package com.elvavo.elvavo.social;

/**
 * Tells listeners that no new account was committed.
 */
class GoogleAccountManager$5 implements Runnable {
    final GoogleAccountManager manager;

    GoogleAccountManager$5(GoogleAccountManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        for (GoogleAccountManager$GoogleDriveAuthListener listener : this.manager.listeners) {
            listener.onAuthCancelled();
        }
    }
}
