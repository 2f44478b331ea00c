package com.elvavo.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.utils.ElvavoStringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ManagedObjectFactory$TransactionLog {

    /**
     * Update all transaction status by given transaction IDs
     *
     * @param action specified transaction action
     * @param objIds set of transaction object IDs
     * @param status new status to change
     * @param errCode error code (if available)
     * @return true if successfully updated all purchase status, otherwise false
     */
    public static boolean updateRecordStatuses(TransactionAction action, List<String> objIds,
                                               TransactionStatus status, int errCode) {
        // Only the action literal is bound. The object ids are written into the SQL text via
        // joinQuoted.
        StringBuilder condition = new StringBuilder();
        condition.append("action=? " +
                "AND " + "objectId" +
                " IN (" + ElvavoStringUtils.joinQuoted(objIds) + ")");

        String[] selectionArgs = new String[] {
                action.getLiteral()
        };

        ContentValues values = new ContentValues();
        values.put("status", status.getLiteral());
        // The error code is stored as its decimal string.
        values.put("errorCode", String.valueOf(errCode));

        try {
            ManagedObjectContext.update(ElvavoTable.TransactionLog, values, condition.toString(), selectionArgs);
            return true;
        } catch (Exception e) {
            Log.error("updateRecordStatusesByObjectIds error : " + e);
            return false;
        }
    }

    /**
     * Deletes logs created before now minus timeLimitInMs; a limit of 86,400,000 removes those
     * older than one day. Null actions or statuses drop that filter, but the age condition always
     * applies.
     */
    public static boolean deleteOldRecords(List<TransactionAction> actions,
                                           List<TransactionStatus> statuses,
                                           long timeLimitInMs) {
        Iterable<String> actionLiterals = null;
        Iterable<String> statusLiterals = null;

        if (actions != null) {
            // Iterables.transform is lazy; the literals are only computed when Lists.newArrayList
            // copies them below.
            actionLiterals = Iterables.transform(actions, new ManagedObjectFactory$TransactionLog$ActionLiteralFunction());
        }

        if (statuses != null) {
            statusLiterals = Iterables.transform(statuses, new ManagedObjectFactory$TransactionLog$StatusLiteralFunction());
        }

        StringBuilder condition = new StringBuilder();

        if (statusLiterals != null) {
            condition.append("status IN (");
            condition.append(ElvavoStringUtils.joinQuoted(Lists.newArrayList(statusLiterals)));
            condition.append(") ");
        }

        if (actionLiterals != null) {
            if (statusLiterals != null) {
                condition.append("AND ");
            }

            condition.append("action IN (");
            condition.append(ElvavoStringUtils.joinQuoted(Lists.newArrayList(actionLiterals)));
            condition.append(") ");
        }

        // The age clause is always last, so it needs a joining AND only when a filter precedes it.
        if (statusLiterals != null || actionLiterals != null) {
            condition.append("AND ");
        }

        condition.append("createTime" + "<?");

        String[] timestamp = new String[] {
                String.valueOf(System.currentTimeMillis() - timeLimitInMs)
        };

        try {
            ManagedObjectContext.delete(ElvavoTable.TransactionLog, condition.toString(), timestamp);
            return true;
        } catch (Exception e) {
            Log.error("updateRecordStatusesByObjectIds error : " + e);
            return false;
        }
    }

    /**
     * Find list of DBTransactionLog by action and status
     *
     * @param action transaction action type
     * @param givenList list of object IDs that associates with the transaction action
     * @param status list of transaction status
     * @return list of DBTransactionLog. The list might be empty if no corresponding transaction results found.
     */
    public static List<DBTransactionLog> findTransactionLogs(TransactionAction action,
                                                             List<String> givenList,
                                                             TransactionStatus[] status) {
        ManagedObjectContext context = new ManagedObjectContext();

        StringBuilder condition = new StringBuilder();
        List<String> argumentsList = new ArrayList<String>();

        if (action != null) {
            condition.append("action=? ");
            argumentsList.add(action.getLiteral());
        }

        if (status != null) {
            if (action != null) {
                condition.append("AND ");
            }

            List<String> statusLiterals = Lists.newArrayList(Iterables.transform(Arrays.asList(status),
                    new ManagedObjectFactory$TransactionLog$QueryStatusLiteralFunction()));

            condition.append("status IN (");
            condition.append(ElvavoStringUtils.joinQuoted(statusLiterals));
            condition.append(") ");
        }

        if (givenList != null) {
            if (status != null || action != null) {
                condition.append("AND ");
            }

            condition.append("objectId IN (");
            condition.append(ElvavoStringUtils.joinQuoted(givenList));
            condition.append(")");
        }

        String where = condition.toString();
        String[] args = argumentsList.toArray(new String[argumentsList.size()]);
        return context.query(ElvavoTable.TransactionLog, where, args);
    }

    /**
     * Increment failed count by one based on provided itemIds and action
     *
     * @param action transaction action
     * @param itemIds list of ItemIDs that you would like to increase the count
     * @return true if successful, otherwise false
     */
    public static boolean incrementFailedCount(TransactionAction action, List<String> itemIds) {
        StringBuilder statement = new StringBuilder();
        statement.append("UPDATE " + ElvavoTable.TransactionLog +
                " SET " + "failedCount" + "=" + "failedCount" + "+1" +
                " WHERE " + "action" + "=? AND " + "objectId" +
                " IN (" + ElvavoStringUtils.joinQuoted(itemIds) + ")");

        String[] selectionArgs = new String[] {
                action.getLiteral()
        };

        Cursor cursor = null;
        try {
            cursor = ElvavoCursorFactory.rawQuery(statement.toString(), selectionArgs);
        } catch (Exception e) {
            Log.error("Cannot increment failed attempts count. Error : " + e);
            return false;
        } finally {
            // The cursor is closed in finally, so it is released on both the success path and the
            // error path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return true;
    }

}
