/*
 * Steps the worker drives on each task: an optional setRawId, then buildOperations and
 * getUserToSave before the batch is applied, then getBatchIndex with onLinked or onFailed
 * afterwards.
 */
package com.elvavo.account;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elvavo.database.DBElvavoUser;

import java.util.ArrayList;
import java.util.Hashtable;

interface SyncTask {
    void setRawId(long rawId);

    void buildOperations(Context context, ArrayList<ContentProviderOperation> operationList, Hashtable<String, Integer> rawIds);

    int getBatchIndex();

    DBElvavoUser getUser();

    DBElvavoUser getUserToSave();

    void onLinked(long rawId);

    void onFailed();
}
