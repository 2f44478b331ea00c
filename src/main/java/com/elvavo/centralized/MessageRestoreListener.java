/*
 * Middle stage of the restore chain. An abort reports failure and stops the service. Completion
 * starts the call-log stage and stores its future in the service, so that onDestroy cancels the
 * stage now running.
 */
package com.elvavo.centralized;

import com.elvavo.Log;

import java.util.Collection;

class MessageRestoreListener extends MessageRestorer {

    final RestoreService service;

    MessageRestoreListener(RestoreService service, Collection<String> roomIds) {
        super(roomIds);
        this.service = service;
    }

    @Override
    public void onAbort() {
        Log.error("Abort Restoring Messages!");
        service.notifyFailure();
    }

    @Override
    public void onDone() {
        Log.debug("Starting Calls Restore...");
        service.restoreTask = new CallLogRestoreListener(service).start();
    }
}
