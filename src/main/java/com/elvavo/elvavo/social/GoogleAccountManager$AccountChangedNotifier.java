package com.elvavo.elvavo.social;

/**
 * Tells listeners on the main thread that the committed account is now current.
 */
class GoogleAccountManager$AccountChangedNotifier implements Runnable {
    final String accountName;
    final GoogleAccountManager manager;

    GoogleAccountManager$AccountChangedNotifier(GoogleAccountManager manager, String accountName) {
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
