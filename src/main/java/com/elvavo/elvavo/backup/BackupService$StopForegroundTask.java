package com.elvavo.elvavo.backup;

/**
 * Drops the foreground notification but leaves the service running.
 */
class BackupService$StopForegroundTask implements Runnable {
    final BackupService service;

    BackupService$StopForegroundTask(BackupService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.stopForeground(true);
        this.service.currentTask.detachListener();
    }
}
