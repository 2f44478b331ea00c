package com.elvavo.elvavo.social;

/**
 * Delivers the add-account outcome flag to listeners on the main thread.
 */
class GoogleAccountManager$AddAccountCallback$ResultReader$AuthErrorNotifier implements java.lang.Runnable {
    final boolean success;
    final com.elvavo.elvavo.social.GoogleAccountManager$AddAccountCallback$ResultReader task;

    GoogleAccountManager$AddAccountCallback$ResultReader$AuthErrorNotifier(com.elvavo.elvavo.social.GoogleAccountManager$AddAccountCallback$ResultReader task, boolean success) {
        this.task = task;
        this.success = success;
    }

    @Override
    public void run() {
        this.task.callback.manager.notifyAuthError(this.success);
    }
}
