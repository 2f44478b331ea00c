package com.elvavo.elvavo.social;

/**
 * Delivers the account picked in the add-account flow to listeners; it runs on the main thread.
 */
class GoogleAccountManager$AddAccountCallback$ResultReader$AccountPickedNotifier implements java.lang.Runnable {
    final com.elvavo.elvavo.social.GoogleAccountManager$AddAccountCallback$ResultReader task;
    final String pickedAccount;

    GoogleAccountManager$AddAccountCallback$ResultReader$AccountPickedNotifier(com.elvavo.elvavo.social.GoogleAccountManager$AddAccountCallback$ResultReader task, String pickedAccount) {
        this.task = task;
        this.pickedAccount = pickedAccount;
    }

    @Override
    public void run() {
        this.task.callback.manager.notifyAccountPicked(this.pickedAccount);
    }
}
