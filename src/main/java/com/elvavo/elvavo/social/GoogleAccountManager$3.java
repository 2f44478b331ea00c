package com.elvavo.elvavo.social;

/**
 * Tells listeners on the main thread that the committed account is now current.
 */
class GoogleAccountManager$3 implements Runnable {
    final String accountName;
    final GoogleAccountManager manager;

    GoogleAccountManager$3(GoogleAccountManager manager, String accountName) {
        this.manager = manager;
        this.accountName = accountName;
    }

    @Override
    public void run() {
        for (GoogleAccountManager$GoogleDriveAuthListener listener : this.manager.listeners) {
            listener.onAccountChanged(this.accountName);
        }
    }
}
