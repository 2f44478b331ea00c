package com.elvavo.elvavo.backup;

/**
 * Stops the whole service; installed as the pending stop on unbind.
 */
class BackupService$1 implements Runnable {
    final BackupService service;

    BackupService$1(BackupService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.stopSelf();
    }
}
