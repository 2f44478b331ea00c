package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The StoreTransactionView: every store transaction with the category it is filed under (one row
 * per category; categoryId is null for an uncategorised transaction). Its rows load as
 * DBStoreTransaction, keeping the transaction's own _id.
 */
public class StoreTransactionViewSchema {

    public static final ElvavoTable table = ElvavoTable.StoreTransactionView;
    public static final String tableName = table.getTableName();

    private StoreTransactionViewSchema() {
    }

    /** Drops and recreates the view, so an older definition never stays in place. */
    public static void createIndexes(SQLiteDatabase db) {
        dropView(db);
        String sql = "CREATE VIEW IF NOT EXISTS " + tableName + " AS SELECT T.*, C.categoryId FROM "
                + DBStoreTransaction.tableName + " T LEFT JOIN " + DBStoreTransactionCategory.tableName
                + " C USING (transactionId)";
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log.error("Error on create " + tableName, e);
        }
    }

    public static void dropView(SQLiteDatabase db) {
        try {
            db.execSQL("DROP VIEW IF EXISTS " + tableName);
        } catch (Exception e) {
            Log.error("Error on drop " + tableName, e);
        }
    }
}
