/*
 * Clears a user's contact link by adding the helper's unlink operations to the chunk's batch and
 * handing the user back with the raw id reset, so the worker saves the user before the batch runs.
 * Its batch index is never changed from -1, so the worker always reports it through onLinked(-1)
 * and, as it is no LinkTask, never adds it to the database sync.
 */
package com.elvavo.account;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elvavo.Log;
import com.elvavo.database.DBElvavoUser;

import java.util.ArrayList;
import java.util.Hashtable;

class UnlinkTask implements SyncTask {
    final ContactSyncExecutor owner;

    private DBElvavoUser user;
    private String contactKey;
    private int batchIndex = -1;
    private long rawId = -1;

    public UnlinkTask(ContactSyncExecutor owner, String contactKey, DBElvavoUser user) {
        this.owner = owner;
        this.user = user;
        this.contactKey = contactKey;
    }

    @Override
    public void buildOperations(Context context, ArrayList<ContentProviderOperation> operationList, Hashtable<String, Integer> rawIds) {
        Log.info(ContactSyncExecutor.logTag, "unlinkUser buildOperation");
        // The context, the rawIds table and contactKey are not used here; contactKey appears only
        // in log messages.
        NativeContactHelper.unlinkElvavoUser(user, operationList);
    }

    @Override
    public int getBatchIndex() {
        return this.batchIndex;
    }

    @Override
    public DBElvavoUser getUser() {
        return user;
    }

    @Override
    public DBElvavoUser getUserToSave() {
        Log.info(ContactSyncExecutor.logTag, "unlinkUser onApply");
        this.user.setAddressBookIntegrationRawId(-1L); // -1 is what an unset raw id reads as
        return this.user;
    }

    @Override
    public void setRawId(long rawId) {
        this.rawId = rawId;
    }

    @Override
    public void onLinked(long rawId) {
        // A raw id found by the pre-fetch query takes precedence
        if (this.rawId != -1) { rawId = this.rawId; }

        Log.info(ContactSyncExecutor.logTag, "Unlink contact[" + this.contactKey + "] to " + user.getJid() + " success. raw_id:" + rawId);
    }

    @Override
    public void onFailed() {
        Log.info(ContactSyncExecutor.logTag, "Unlink contact[" + this.contactKey + "] to " + user.getJid() + " failure!");
    }
}
