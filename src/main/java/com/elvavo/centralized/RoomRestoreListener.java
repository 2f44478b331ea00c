/*
 * First stage of the restore chain. An abort reports failure. Once all room ids are collected, the
 * message stage starts for them. If there are none, the whole restore is reported done instead.
 */
package com.elvavo.centralized;

import com.elvavo.Log;

import java.util.List;

class RoomRestoreListener extends RoomRestorer {

    final RestoreService service;

    RoomRestoreListener(RestoreService service) {
        this.service = service;
    }

    @Override
    public void onAbort() {
        Log.error("Abort Restoring Rooms!");
        service.notifyFailure();
    }

    @Override
    public void onRoomsRestored(List<String> roomIds) {
        // Checked here because MessageRestorer rejects an empty collection.
        if (roomIds.isEmpty()) {
            Log.error("Restored List Rooms is Empty?");
            service.notifyDone();
        } else {
            Log.debug("Starting Messages Restore...");
            service.restoreTask = new MessageRestoreListener(service, roomIds).start();
        }
    }
}
