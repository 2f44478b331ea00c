package com.elvavo.database;

import android.database.Cursor;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.elvavo.Log;
import com.elvavo.channel.packet.store.dto.ServerApplying;
import com.elvavo.channel.packet.store.dto.ServerItem;
import com.elvavo.channel.packet.store.enums.SocialType;
import com.elvavo.utils.ElvavoStringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers for store transactions, their category links and lookups by item and beneficiary.
 */
public class ManagedObjectFactory$StoreTransaction {
    /**
     * Delete the transaction and its category links with the supplied
     * transaction id.
     *
     * @param transactionId transaction id of the records to be deleted
     * @return true if any record was deleted, otherwise false
     */
    public static boolean deleteTransaction(String transactionId) {
        boolean deleted = false;
        if (transactionId != null) {
            // The non-short-circuit |= makes sure both deletes always run, even when the first one
            // already removed rows.
            deleted |= ManagedObjectContext.delete(ElvavoTable.StoreTransaction, "transactionId=?", new String[]{transactionId}) > 0;
            deleted |= ManagedObjectContext.delete(ElvavoTable.StoreTransactionCategory, "transactionId=?", new String[]{transactionId}) > 0;
        }

        return deleted;
    }

    /**
     * Returns null for a null transactionId or context, and also when the query throws, so callers
     * cannot tell a failure from "not found".
     */
    public static DBStoreTransaction findOrCreateTransaction(String transactionId,
                                                             ManagedObjectContext context,
                                                             boolean createIfNotExist) {

        DBStoreTransaction transactionLog = null;

        if (transactionId == null || context == null) {
            return null;
        }

        try {
            List<DBStoreTransaction> resultList = context.query(ElvavoTable.StoreTransaction, "transactionId=?", new String[]{transactionId});

            if (resultList.isEmpty()) {
                if (createIfNotExist) {
                    transactionLog = (DBStoreTransaction) context.createManagedObject(ElvavoTable.StoreTransaction, transactionId);
                    transactionLog.setTransactionId(transactionId);
                }
            } else
                transactionLog = resultList.get(0);
        } catch (Exception e) {
            Log.wtf("ElvavoBinder", e);
            return null;
        }

        return transactionLog;
    }

    /**
     * Matches only non-consumable logs for the itemId that have no beneficiary and no beneficiary
     * type.
     */
    public static DBStoreTransaction findTransactionById(String itemId, ManagedObjectContext context) {
        return findTransactionForBeneficiary(itemId, context, null);
    }

    /**
     * Find the non-consumable transaction log of the item whose beneficiary ID is the same as the supplied
     * beneficiary ID. Looks for a transaction log whose beneficiary ID is null if beneficiary ID is null.
     *
     * @param itemId        the itemId that need to be find
     * @param context       the ManagedObjectContext that is shared with batch save operations
     * @param beneficiaryId the beneficiary's Id
     * @return the transaction log for the beneficiaryId, or null if not found.
     */
    public static DBStoreTransaction findTransactionForBeneficiary(String itemId, ManagedObjectContext context, String beneficiaryId) {
        return findTransactionForBeneficiaryType(itemId, context, null, beneficiaryId);
    }

    /**
     * A null beneficiaryId or beneficiaryType is matched with IS NULL, because "=?" never matches
     * NULL in SQL. Arguments are added in placeholder order: itemId, then beneficiaryId, then the
     * type name. Only the first match is returned.
     */
    public static DBStoreTransaction findTransactionForBeneficiaryType(String itemId, ManagedObjectContext context,
                                                                       SocialType beneficiaryType,
                                                                       String beneficiaryId) {
        DBStoreTransaction transactionLog = null;

        List<DBStoreTransaction> transactionLogs = null;
        if (itemId != null && context != null) {
            StringBuilder selectionBuilder = new StringBuilder();
            selectionBuilder.append("isConsumable=0 AND ");
            selectionBuilder.append("itemId=? AND ");
            List<Object> argumentList = Lists.newArrayList();
            argumentList.add(itemId);
            selectionBuilder.append("beneficiarId");
            if (beneficiaryId == null) {
                selectionBuilder.append(" IS NULL AND ");
            } else {
                selectionBuilder.append("=? AND ");
                argumentList.add(beneficiaryId);
            }
            selectionBuilder.append("beneficiaryType");
            if (beneficiaryType == null) {
                selectionBuilder.append(" IS NULL");
            } else {
                selectionBuilder.append("=?");
                argumentList.add(beneficiaryType.name());
            }

            String selection = selectionBuilder.toString();
            transactionLogs = context.query(ElvavoTable.StoreTransaction, selection,
                    argumentList.toArray(new String[argumentList.size()]));
        }

        if (transactionLogs != null && !transactionLogs.isEmpty()) {
            transactionLog = transactionLogs.get(0);
        }

        return transactionLog;
    }

    /**
     * Replaces every category link of the transaction. Null or empty category ids are skipped, so
     * an empty set only removes the old links. Any null argument makes this a no-op.
     */
    public static void saveTransactionCategories(String transactionId,
                                                 Set<String> categories,
                                                 ManagedObjectContext context) {
        if (transactionId == null || categories == null || context == null)
            return;

        ManagedObjectContext.delete(ElvavoTable.StoreTransactionCategory, "transactionId=?",
                new String[]{transactionId});

        for (String category : categories) {
            if (Strings.isNullOrEmpty(category))
                continue;
            DBStoreTransactionCategory categoryLink = ManagedObjectFactory.newStoreTransactionCategory();
            categoryLink.setCategoryId(category);
            categoryLink.setTransactionId(transactionId);
            context.addManagedObject(categoryLink);
        }
    }

    /**
     * Find list of transactions by transaction state and beneficiary id. If both omitted, return all transactions without filters.
     *
     * @param state             the transcation state filter
     * @param beneficiarySet beneficiary filter
     * @param context           the ManagedObjectContext that is shared with batch save operations
     * @return a list of DBStoreTransaction
     */
    public static List<DBStoreTransaction> findTransactionsByState(DBStoreTransaction$TransactionState state,
                                                                   Boolean beneficiarySet, ManagedObjectContext context) {
        StringBuilder selection = new StringBuilder();
        List<Object> argumentList = Lists.newArrayList();

        if (state != null) {
            selection.append("transactionState").append("=?");
            argumentList.add(state.name());
        }

        if (beneficiarySet != null) {
            if (selection.length() > 0) selection.append(" AND ");
            selection.append("beneficiarId").append(" IS");
            if (beneficiarySet) selection.append(" NOT");
            selection.append(" NULL");
        }

        String selectionClause = selection.toString();
        return context.query(ElvavoTable.StoreTransaction, selectionClause,
                argumentList.toArray(new String[argumentList.size()]));
    }

    /**
     * Batch process the server applying, insert or update transaction log into the database.
     *
     * @param serverApplying transaction response from server
     * @param targetState    to store in the transaction log
     * @param createNewTxn   indicate if we need to create a new transaction when it's not found
     * @return DBStoreTransaction
     */
    public static DBStoreTransaction applyServerApplying(ServerApplying serverApplying,
                                                         DBStoreTransaction$TransactionState targetState,
                                                         boolean createNewTxn) {
        ManagedObjectContext context = new ManagedObjectContext();
        DBStoreTransaction txn = applyServerApplyingInContext(serverApplying, targetState, context, createNewTxn);
        context.saveContext();
        return txn;
    }

    /**
     * Apply server applying in a given ManagedObjectContext
     *
     * @param serverApplying transaction response from server
     * @param targetState    to store in the transaction log
     * @param context        ManagedObjectContext
     * @param createNewTxn   indicate if we need to create a new transaction when it's not found
     * @return DBStoreTransaction
     */
    public static DBStoreTransaction applyServerApplyingInContext(ServerApplying serverApplying, DBStoreTransaction$TransactionState targetState,
                                                                  ManagedObjectContext context, boolean createNewTxn) {
        // The transaction is looked up by the transaction id, while itemId is only set on newly
        // created transactions.
        String transactionId = serverApplying.getTransactionId();
        String itemId = serverApplying.getItem();

        DBStoreTransaction txn = findOrCreateTransaction(transactionId, context, createNewTxn);
        if (txn == null) {
            return null;
        }

        boolean consumable = serverApplying.isConsumable();
        ServerItem.Product product = serverApplying.getProduct();
        Map<String, String> name = serverApplying.getName();
        String icon = serverApplying.getIcon();

        // Item id and categories are only set on a transaction created by this call. It starts as
        // Claimed, and targetState is then applied on top.
        if (createNewTxn && txn.isNew()) {
            txn.setItemId(itemId);
            Set<String> categories = Sets.newHashSet();
            // Copying into a set drops duplicate category ids.
            categories.addAll(serverApplying.getCategories());
            saveTransactionCategories(transactionId, categories, context);
            txn.setTransactionState(DBStoreTransaction$TransactionState.Claimed);
        }

        // Apply purchase timestamp
        String purchaseTimestamp = serverApplying.getPurchaseTimestamp();
        if (purchaseTimestamp != null) {
            DateFormat dataFormat = ElvavoStringUtils.createGmtDateFormat(true);
            try {
                Date purchaseDate = dataFormat.parse(purchaseTimestamp);
                // If the timestamp cannot be parsed, the previous purchase time is kept.
                txn.setPurchasedTime(purchaseDate.getTime());
            } catch (ParseException e) {
                Log.warn(ManagedObjectFactory.LOG_TAG, "PurchaseTime from server response cannot be parsed!", e);
            }
        }

        // For suppressing a lower state to overwrite a higher state
        if (targetState != null) {
            DBStoreTransaction$TransactionState currentState = txn.getTransactionState();
            // The target replaces the current state unless the current priority is negative and
            // the target priority is lower. For example, current -1 is kept against target -2.
            if (currentState.getPriority() >= 0 || targetState.getPriority() >= currentState.getPriority()) {
                currentState = targetState;
            } else {
                Log.error("Not reasonable to update transaction [" + txn.getTransactionId() + "] from " + currentState + " to " + targetState
                        + ". Transaction state keep as original.");
            }
            txn.setTransactionState(currentState);
        }

        // Apply consumable flag
        txn.setConsumable(consumable);

        // Apply icon url
        if (icon != null) {
            txn.setIconUrl(icon);
        }

        if (product != null) {
            txn.setProductType(product);
        }

        if (name != null) {
            txn.setNames(name);
        }

        return txn;
    }

    /**
     * Find collection transactions: non-consumable transactions without beneficiary whose transaction id
     * differs from the item id and whose collection priority is not negative.
     *
     * @param categoryString nullable categoryId string to filter non-consumable collection items
     * @return DBStoreTransaction that matches supplied conditions
     */
    public static List<DBStoreTransaction> findCollectionTransactions(String categoryString) {
        // Rows are ordered by collection priority, then sorting value, then newest purchase first.
        ManagedObjectContext context = new ManagedObjectContext();

        String[] selectionArgs = null;
        StringBuilder selection = new StringBuilder();
        selection.append("isConsumable=0 AND ")
                .append("beneficiarId IS NULL AND ")
                .append("transactionId!=itemId AND ")
                .append("myCollectionPriority >= 0");
        if (categoryString != null) {
            selection.append(" AND ").append("categoryId=?");
            selectionArgs = new String[]{categoryString};
        }

        Cursor cursor = ElvavoCursorFactory.queryTable(ElvavoTable.StoreTransactionView, null, selection.toString(), selectionArgs, null, null,
                "myCollectionPriority DESC," +
                        "transactionSortingValue DESC," +
                        "purchasedTime DESC", null
        );
        return context.objectsFromCursor(cursor, ElvavoTable.StoreTransactionView);
    }
}
