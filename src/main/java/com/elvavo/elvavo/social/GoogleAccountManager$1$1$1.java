package com.elvavo.elvavo.social;

/**
 * Delivers the account picked in the add-account flow to listeners; it runs on the main thread.
 */
class GoogleAccountManager$1$1$1 implements java.lang.Runnable {
    final com.elvavo.elvavo.social.GoogleAccountManager$1$1 task;
    final String pickedAccount;

    GoogleAccountManager$1$1$1(com.elvavo.elvavo.social.GoogleAccountManager$1$1 task, String pickedAccount) {
        this.task = task;
        this.pickedAccount = pickedAccount;
    }

    @Override
    public void run() {
        this.task.callback.manager.notifyAccountPicked(this.pickedAccount);
    }
}
