/*
 * Queues a claim task for every store transaction in the Paid state. loadTasks reads those
 * transactions through a fresh managed object context. Like the message provider, it keeps a
 * static map of weak references from transaction id to the last task made, so a transaction whose
 * task still waits in the queue is not queued again.
 */
package com.elvavo.connect.task;

import com.elvavo.Log;
import com.elvavo.NewLog;
import com.elvavo.database.DBStoreTransaction;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.store.ElvavoStoreClaimTransactionTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import com.elvavo.database.ManagedObjectFactory$StoreTransaction;
import com.elvavo.database.DBStoreTransaction$TransactionState;

public class ElvavoStoreTaskProvider extends TaskProvider {

    private static ElvavoStoreTaskProvider instance;

    private static final DBStoreTransaction$TransactionState paidState = DBStoreTransaction$TransactionState.Paid;

    /**
     * Maps a transaction id to its last claim task. If that task has been collected, a new task is
     * made and overwrites the entry.
     */
    private static final Map<String, WeakReference<ElvavoStoreClaimTransactionTask>> pendingTasks = new HashMap<>();

    private ElvavoStoreTaskProvider() {
    }

    public static synchronized ElvavoStoreTaskProvider getInstance() {
        if (instance == null) {
            instance = new ElvavoStoreTaskProvider();
        }
        return instance;
    }

    @Override
    public synchronized void loadTasks(Queue<ElvavoChannelTask> queueToPut) {
        Log.debug("ElvavoStoreTaskProvider loadResendTasks");

        List<DBStoreTransaction> paidTransactions = ManagedObjectFactory$StoreTransaction.findTransactionsByState(paidState, false, new ManagedObjectContext());

        int taskAdded = 0;

        for (DBStoreTransaction transaction : paidTransactions) {
            String transactionId = transaction.getTransactionId();
            NewLog.debug("Found failed transaction : " + transactionId);

            // If this same task object is still in the queue, the transaction is skipped. A
            // reachable task that is no longer queued is added again unchanged.
            ElvavoStoreClaimTransactionTask task = pendingTasks.get(transactionId) == null ? null : pendingTasks.get(transactionId).get();
            if (task != null && queueToPut.contains(task)) {
                NewLog.debug("Found failed transaction : " + transactionId + " was submitted before and waiting for execute");
                continue;
            }

            if (task == null) {
                task = new ElvavoStoreClaimTransactionTask(transaction);
                pendingTasks.put(transactionId, new WeakReference<>(task));
            }
            queueToPut.add(task);
            // Counts only the tasks added on this call, for the log line below.
            taskAdded++;

        }

        Log.debug("ElvavoStoreTaskProvider loaded task : " + taskAdded);
    }
}
