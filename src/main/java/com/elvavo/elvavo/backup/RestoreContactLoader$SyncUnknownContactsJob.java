package com.elvavo.elvavo.backup;

import android.util.Log;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Job run on the sync executor. It returns false only when contacts could not be loaded.
 */
class RestoreContactLoader$SyncUnknownContactsJob implements Callable {
    final RestoreContactLoader loader;

    RestoreContactLoader$SyncUnknownContactsJob(RestoreContactLoader loader) {
        this.loader = loader;
    }

    @Override
    public Object call() throws Exception {
        return syncContacts();
    }

    public Boolean syncContacts() throws Exception {
        Log.d(RestoreContactLoader.getTag(), "Start syncing unknown contacts" + this);
        List<String> unsyncedContacts = loader.loadUnsyncedContacts();
        if (unsyncedContacts == null) {
            Log.d(RestoreContactLoader.getTag(), "Restore sync failed");
            return Boolean.valueOf(false);
        }
        // finishSync runs only once nothing remains unsynced. Until then the listeners stay
        // attached and later FINISHED events retry.
        if (unsyncedContacts.isEmpty()) {
            loader.finishSync();
            return Boolean.valueOf(true);
        }
        loader.connector.queryUserProfiles((String[]) unsyncedContacts.toArray(new String[0]), null);
        return Boolean.valueOf(true);
    }
}
