package com.elvavo.elvavo.social;

/**
 * Applies a Drive check result on the main thread.
 */
class GoogleAccountManager$DriveCheckTask$CheckResultApplier implements java.lang.Runnable {
    final com.elvavo.elvavo.social.GoogleAccountManager$GoogleAuthResult result;
    final com.elvavo.elvavo.social.GoogleAccountManager$DriveCheckTask task;

    GoogleAccountManager$DriveCheckTask$CheckResultApplier(com.elvavo.elvavo.social.GoogleAccountManager$DriveCheckTask task, com.elvavo.elvavo.social.GoogleAccountManager$GoogleAuthResult result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        // Cleared first so isCheckRunning is false before listeners react, which lets them start a
        // new check.
        this.task.manager.authTask = null;
        if (this.result.success) {
            this.task.manager.commitPendingAccount();
        } else if (this.result.recoveryIntent != null) {
            this.task.manager.notifyRecoveryIntent(this.result.recoveryIntent);
        } else {
            this.task.manager.resetAccount();
        }
    }
}
