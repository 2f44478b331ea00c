package com.elvavo.utils;

import com.elvavo.database.DBTransactionLog;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$TransactionLog;
import com.elvavo.database.ManagedObjectFactory$TransactionLog$Builder;
import com.elvavo.database.TransactionAction;
import com.elvavo.database.TransactionStatus;

import java.util.Collections;
import java.util.List;

/**
 * Keeps the transaction log of requests made for many items at once: one row per item and
 * action, whose status follows the request.
 */
public class TransactionManager {

    private static TransactionManager instance;

    public static synchronized TransactionManager getInstance() {
        if (instance == null) {
            instance = new TransactionManager();
        }
        return instance;
    }

    /**
     * Adds one log row per item to the context, created now and without a status; the caller
     * saves the context.
     */
    public void addTransactionLogs(ManagedObjectContext context, TransactionAction action, List<String> itemIds, String extras) {
        if (itemIds == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (String itemId : itemIds) {
            DBTransactionLog log = new ManagedObjectFactory$TransactionLog$Builder(action).withObjectId(itemId).build();
            log.setCreateTime(now);
            log.setUpdateTime(now);
            if (extras != null) {
                log.setExtras(extras);
            }
            context.attach(log);
        }
    }

    /**
     * The rows of the action for the items that have one of the statuses; empty for no items.
     */
    public List<DBTransactionLog> getTransactions(TransactionAction action, List<String> itemIds, TransactionStatus[] statuses) {
        if (itemIds == null || itemIds.isEmpty()) {
            return Collections.emptyList();
        }
        List<DBTransactionLog> logs = ManagedObjectFactory$TransactionLog.findTransactionLogs(action, itemIds, statuses);
        return logs != null ? logs : Collections.<DBTransactionLog>emptyList();
    }

    public boolean updateTransactionStatus(TransactionAction action, List<String> itemIds, TransactionStatus status) {
        return updateTransactionStatusWithError(action, itemIds, status, 0);
    }

    /**
     * Sets status and error code on the items' rows; a non-zero error code also counts one more
     * failed attempt.
     */
    public boolean updateTransactionStatusWithError(TransactionAction action, List<String> itemIds, TransactionStatus status, int errorCode) {
        if (itemIds == null || itemIds.isEmpty()) {
            return false;
        }
        boolean updated = ManagedObjectFactory$TransactionLog.updateRecordStatuses(action, itemIds, status, errorCode);
        if (updated && errorCode != 0) {
            updated = ManagedObjectFactory$TransactionLog.incrementFailedCount(action, itemIds);
        }
        return updated;
    }
}
