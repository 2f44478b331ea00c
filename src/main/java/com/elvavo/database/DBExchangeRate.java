/*
 * Model for exchange-rate rows, each with a serverId and a carrier name. The table is created only
 * if absent, so calling createTable again does nothing.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBExchangeRate extends ManagedObject {
    public static final ElvavoTable table = ElvavoTable.ExchangeRate;
    protected static final String tableName = table.getTableName();

    protected DBExchangeRate() {
    }

    protected static void createTable(SQLiteDatabase db) {
        // UNIQUE(serverId) still allows several rows whose serverId is NULL, since SQLite treats
        // NULLs as distinct in unique constraints.
        String sql =
                "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "serverId VARCHAR," +
                        "carrier VARCHAR," +
                        "UNIQUE (serverId)" +
                        ");";
        try {
            db.execSQL(sql);
        } catch (Exception ex) {
            Log.error("Error on create DBExchangeRate", ex);
        }
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    public String getServerId() {
        return getString("serverId");
    }

    public void setServerId(String serverId) {
        setValue("serverId", serverId);
    }

    public void setCarrier(String carrier) {
        setValue("carrier", carrier);
    }
}
