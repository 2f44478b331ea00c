/*
 * Builds the provider operations that link one native contact to a user, records where its result
 * sits in the applied batch, and stores the resulting raw id on the user. The worker may first set
 * a raw id found by its pre-fetch query; that id is passed to the helper and preferred over the
 * batch result.
 */
package com.elvavo.account;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elvavo.Log;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.DBNativeContact;

import java.util.ArrayList;
import java.util.Hashtable;

class LinkTask implements SyncTask {
    final ContactSyncExecutor owner;

    private DBNativeContact contact;
    private DBElvavoUser user;
    private int batchIndex = -1;
    private long rawId = -1;

    public LinkTask(ContactSyncExecutor owner, DBNativeContact contact, DBElvavoUser user){
        this.owner = owner;

        this.contact = contact;
        this.user = user;
    }

    public void buildOperations(Context context, ArrayList<ContentProviderOperation> operationList, Hashtable<String, Integer> rawIds){
        int result = NativeContactHelper.linkToElvavoUser2(context, Long.valueOf(rawId), contact, user, operationList, rawIds);
        String key = user.getJid() + "_" + user.getPhone();

        // The helper's return becomes the batch index: -1 and -3 give no index, -2 reuses the
        // index recorded in rawIds under this user's jid_phone key, and any other value is taken
        // as the index itself. For example, -2 with that key mapped to 4 gives 4, and -2 with no
        // such key gives -1.
        switch (result) {
            case -1:
            case -3:
                batchIndex = -1;
                break;
            case -2:
                batchIndex = rawIds.containsKey(key) ? rawIds.get(key) : -1;
                break;
            default: batchIndex = result; break;
        }
    }

    /**
     * Get the index of this task's result in the applied operation batch.
     * <br>
     * A negative value means the task has no result of its own in the batch.
     * @return The index of batch result
     */
    public int getBatchIndex() {
        return batchIndex;
    }

    public DBElvavoUser getUser() {
        return this.user;
    }

    @Override
    public DBElvavoUser getUserToSave() {
        // Link tasks give the worker nothing to attach and save before the batch is applied.
        return null;
    }

    @Override
    public void setRawId(long rawId) {
        this.rawId = rawId;
    }

    public void onLinked(long rawId) {
        // A raw id found by the pre-fetch query takes precedence
        if (this.rawId != -1) { rawId = this.rawId; }

        // The worker calls this with -1 for a negative batch index, so without a pre-fetched id
        // the user gets -1.
        this.user.setAddressBookIntegrationRawId(rawId);

        Log.info(ContactSyncExecutor.logTag, "Link contact[" + this.contact.getContactId() + "] to " + user.getJid() + " success. raw_id:" + rawId);
    }

    public void onFailed() {
        Log.info(ContactSyncExecutor.logTag, "Link contact[" + this.contact.getContactId() + "] to " + user.getJid() + " failure!");
    }

    public DBNativeContact getContact() { return this.contact; }
}
