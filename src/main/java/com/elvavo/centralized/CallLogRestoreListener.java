/*
 * Ends the restore chain once call logs are loaded. An abort reports failure to the service.
 * Completion reports success, which records the done status, broadcasts it and stops the service.
 */
package com.elvavo.centralized;

import com.elvavo.Log;

class CallLogRestoreListener extends CallLogRestorer {

    final RestoreService service;

    CallLogRestoreListener(RestoreService service) {
        this.service = service;
    }

    @Override
    public void onAbort() {
        Log.error("Abort Restoring Call Logs!");
        service.notifyFailure();
    }

    @Override
    public void onDone() {
        Log.debug("Restore Call Log done. As well with Restore Process!");
        service.notifyDone();
    }
}
