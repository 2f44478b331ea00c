/*
 * Holds a single static upgrade step that removes the table, logging instead of throwing when the
 * drop fails.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The social network table of old databases, which ElvavoDB.patchVersion143 drops.
 */
public final class DBSocialNetwork {

    private static final String tableName = ElvavoTable.SocialNetwork.getTableName();

    private DBSocialNetwork() {
    }

    protected static void dropTable(SQLiteDatabase db) {
        try {
            // IF EXISTS lets this run harmlessly on databases that never had the table or already
            // dropped it.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        } catch (Exception e) {
            Log.error("Error on drop " + tableName, e);
        }
    }
}
