package com.elvavo.elvavo.backup;

/**
 * Drops the foreground notification but leaves the service running.
 */
class BackupService$2 implements Runnable {
    final BackupService service;

    BackupService$2(BackupService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.stopForeground(true);
        this.service.currentTask.detachListener();
    }
}
