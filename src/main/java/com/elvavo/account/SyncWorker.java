/*
 * Runs queued link and unlink tasks against the contacts provider in chunks of up to twenty. For
 * each chunk it pre-fetches existing raw contact ids for the chunk's users and lets each task add
 * its operations to one list. It then saves any users the tasks hand back, applies the list as one
 * batch and reports each task's result from that task's batch index. Between chunks it pauses
 * through the owner's throttle, and after the last chunk it asks the owner to sync the database if
 * any link task was queued for that. Progress is published through the owner's static state.
 */
package com.elvavo.account;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.connect.IContactLinkingListener;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.ManagedObjectContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

class SyncWorker implements Runnable {
    private int totalCount = 0;
    private int processedCount = 0;

    final ContactSyncExecutor owner;
    private Context context;
    private List<List<SyncTask>> chunks;

    public SyncWorker(ContactSyncExecutor owner, Context context, List<SyncTask> pendingTasks){
        this.owner = owner;

        this.context = context;
        this.chunks = new ArrayList<List<SyncTask>>();
        // The tasks are copied into chunk lists here, on the calling thread, so later changes to
        // the passed list do not reach this worker; 45 tasks become chunks of 20, 20 and 5.
        if (pendingTasks != null) {
            totalCount = pendingTasks.size();
            List<SyncTask> chunk = null;
            for (int i = 0; i < totalCount; i++) {
                // tasks are applied in batches of 20
                if (i % 20 == 0) {
                    chunk = new ArrayList<SyncTask>();
                    chunks.add(chunk);
                }

                if (chunk != null) { chunk.add(pendingTasks.get(i)); }
            }
        }
    }

    @Override
    @SuppressLint("UseSparseArrays")
    public void run() {
        long linkingStartTime = System.currentTimeMillis();

        // early return if context has gone
        if(context == null){
            // Even with no context the state ends at FINISHED, so listeners are not left on an
            // earlier stage.
            ContactSyncExecutor.setState(IContactLinkingListener.ContactLinkingState.FINISHED);
            Log.error(ContactSyncExecutor.logTag, "Context is Null! Return. ");
            return;
        }

        String accountType = Authenticator.getAccountType(context);

        List<LinkTask> updatedLinkedTasks = new ArrayList<LinkTask>();
        Map<String, Long> map;
        long startTime = 0;
        long endTime = 0;
        Log.info(ContactSyncExecutor.logTag, " Linking Chunk, tasks: " + processedCount + "/" + totalCount);
        for (List<SyncTask> chunk : chunks) {
            Log.debug(ContactSyncExecutor.logTag, "Linking Next CHUNK started!");
            startTime = System.currentTimeMillis();

            ContactSyncExecutor.setState(IContactLinkingListener.ContactLinkingState.BUILDING);
            Cursor c = null;
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            Hashtable<String, Integer> rawIds = new Hashtable<String, Integer>();

            try {
                // Generate WHERE clause to filter data
                List<String> jidList = new ArrayList<String>();
                for (SyncTask task : chunk) {
                    DBElvavoUser user = task.getUser();
                    if (user != null) {
                        String jid = user.getJid();
                        if (!TextUtils.isEmpty(jid) && !jidList.contains(jid)) {
                            jidList.add(jid);
                        }
                    }
                }

                List<String> selectionArgs = new ArrayList<String>();
                // The account type binds to the first placeholder and the jids follow in IN-list
                // order; two jids give DATA5 = ? AND DATA1 IN (?,?) with three arguments.
                selectionArgs.add(accountType);
                StringBuilder sb = new StringBuilder();
                sb.append(ContactsContract.Data.DATA5).append(" = ? AND ").append(ContactsContract.Data.DATA1).append(" IN (");
                for (int i = 0; i < jidList.size(); i++) {
                    String jid = jidList.get(i);
                    if (i > 0) { sb.append(","); }
                    sb.append("?");
                    selectionArgs.add(jid);
                }
                sb.append(")");
                String whereClause = sb.toString();

                // Pre-fetching raw ID to data mime_type and make it redundant checking before request update contact
                c = context.getContentResolver()
                        .query(ContactsContract.Data.CONTENT_URI,
                                new String[]{
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        ContactsContract.Data.DATA1,
                                        ContactsContract.Data.DATA4
                                },
                                whereClause,
                                selectionArgs.toArray(new String[selectionArgs.size()]),
                                null);
            } catch (Exception ex) {
                // A failed query leaves c null, so the chunk is still built, just without
                // pre-fetched raw ids.
                Log.warn(ContactSyncExecutor.logTag, "Error during fetching Content Provider: " + ex.toString(), ex);
            }

            // Keys are jid_phone from DATA1 and DATA4, matching the key built from each user
            // below; when several rows share a key, the first row's raw id is kept.
            map = new HashMap<String, Long>();
            if (c != null && !c.isClosed()) {
                while (c.moveToNext()) {
                    try {
                        Long id = c.getLong(0);
                        String jid = c.getString(1);
                        String phone = c.getString(2);

                        String key = jid + "_" + phone;
                        if (!map.containsKey(key)) {
                            map.put(key, id);
                        }
                    } catch (Exception e) {
                        Log.warn(ContactSyncExecutor.logTag, e.toString(), e);
                    }
                }
                c.close();
            }

            Log.debug(ContactSyncExecutor.logTag, "Building Content Provider Operations...");
            ManagedObjectContext moc = new ManagedObjectContext();
            for (SyncTask task : chunk) {
                DBElvavoUser user = task.getUser();
                if(user != null){
                    String key = user.getJid() + "_" + user.getPhone();
                    if (map.containsKey(key)){
                        // Must come before buildOperations, since a link task passes its raw id to
                        // the helper while building.
                        task.setRawId(map.get(key));
                    }
                }

                task.buildOperations(context, ops, rawIds);

                DBElvavoUser userToSave = task.getUserToSave();
                // Attached users are saved in one save before the batch is applied, so an unlink
                // task's cleared raw id is stored even if applyBatch fails.
                if(userToSave != null){ moc.attach(userToSave); }
            }
            moc.save();


            ContactSyncExecutor.setState(IContactLinkingListener.ContactLinkingState.LINKING);
            ContentProviderResult[] results = null;
            try {
                Log.debug(ContactSyncExecutor.logTag, "Content Provider ApplyBatch started...");
                // If applyBatch throws, results stays null, and every task with a non-negative
                // batch index is reported as failed.
                results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                Log.debug(ContactSyncExecutor.logTag,"Content Provider ApplyBatch successful!");
            } catch (Exception e) {
                Log.warn(ContactSyncExecutor.logTag, "Exception ApplyBatch: ", e);
            }
            for (SyncTask task : chunk) {
                int batchIndex = task.getBatchIndex();
                // A link task with a batch index of -2 or below is left out of the database sync;
                // setState notifies only on a change, so repeated REQUEST_UPDATE calls in a row
                // notify once.
                if (batchIndex > -2 && task instanceof LinkTask) {
                    updatedLinkedTasks.add((LinkTask)task);
                    ContactSyncExecutor.setState(IContactLinkingListener.ContactLinkingState.REQUEST_UPDATE);
                }

                // A negative index means the task has no result of its own in the batch, and this
                // is reported as success with -1.
                if (batchIndex < 0) {
                    task.onLinked(-1);
                } else if (results != null && batchIndex < results.length) {
                    // The raw id is the last path segment of the result uri, so a segment of 57
                    // gives onLinked(57); a result without a uri counts as a failure.
                    String resultPath = results[batchIndex].uri != null
                            ?results[batchIndex].uri.getLastPathSegment()
                            :null;
                    if (resultPath != null) {
                        task.onLinked(Long.parseLong(resultPath));
                    } else {
                        task.onFailed();
                    }
                } else {
                    task.onFailed();
                }
            }

            this.processedCount += chunk.size();

            // prevent it requests too frequently
            endTime = System.currentTimeMillis();
            long timeSpentMillis = endTime - startTime;
            // No pause follows the last chunk; otherwise the wait is the chunk's own time, clamped
            // by throttle.
            if (this.processedCount < totalCount) { owner.throttle(timeSpentMillis); }
            Log.info(ContactSyncExecutor.logTag, "[TIME USED] Linking Chunk, tasks: " + this.processedCount + "/" + totalCount + " END Time: " + timeSpentMillis);
        }

        // The sync runs only when some chunk queued a link task.
        if (!updatedLinkedTasks.isEmpty()) {
            ContactSyncExecutor.setState(IContactLinkingListener.ContactLinkingState.UPDATING);
            // Runs on this worker thread, after every chunk's batch has been applied.
            owner.syncDatabase(updatedLinkedTasks);
        }

        ContactSyncExecutor.setState(IContactLinkingListener.ContactLinkingState.FINISHED);
        Log.info(ContactSyncExecutor.logTag, "[TIME USED] Total ContactSyncExecutor Time: " + (System.currentTimeMillis() - linkingStartTime));
    }
}
