package com.elvavo.elvavo.social;

/**
 * Delivers the add-account outcome flag to listeners on the main thread.
 */
class GoogleAccountManager$1$1$2 implements java.lang.Runnable {
    final boolean success;
    final com.elvavo.elvavo.social.GoogleAccountManager$1$1 task;

    GoogleAccountManager$1$1$2(com.elvavo.elvavo.social.GoogleAccountManager$1$1 task, boolean success) {
        this.task = task;
        this.success = success;
    }

    @Override
    public void run() {
        this.task.callback.manager.notifyAuthError(this.success);
    }
}
