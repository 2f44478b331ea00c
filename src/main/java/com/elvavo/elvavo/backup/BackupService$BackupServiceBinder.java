package com.elvavo.elvavo.backup;

import android.os.Binder;

/**
 * Local binder: clients in the same process get the service itself.
 */
public class BackupService$BackupServiceBinder extends Binder {
    final BackupService service;

    public BackupService$BackupServiceBinder(BackupService service) {
        this.service = service;
    }

    public BackupService getService() {
        return this.service;
    }
}
