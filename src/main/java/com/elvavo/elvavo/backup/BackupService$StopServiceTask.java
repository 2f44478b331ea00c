package com.elvavo.elvavo.backup;

/**
 * Stops the whole service; installed as the pending stop on unbind.
 */
class BackupService$StopServiceTask implements Runnable {
    final BackupService service;

    BackupService$StopServiceTask(BackupService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.stopSelf();
    }
}
