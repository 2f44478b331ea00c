/*
 * Keeps one row per record of two ETag strings, one for charging rates and one for exchange rates,
 * alongside an origin country code. createTable and dropTable manage the table itself, and the
 * ETag getters turn missing values into empty strings.
 */
package com.elvavo.database;

import android.text.TextUtils;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBShatelRateTable extends ManagedObject {

    public static final ElvavoTable table = ElvavoTable.ShatelRateTable;
    protected static final String tableName = table.getTableName();

    protected DBShatelRateTable() {
    }

    /**
     * originCountryCode is the only NOT NULL column, so a row must have it set before insert.
     * Nothing here makes it unique.
     */
    protected static void createTable(SQLiteDatabase db) {
        String strCreate = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "chargingRateEtag VARCHAR,"
                + "exchangeRateEtag VARCHAR,"
                + "originCountryCode VARCHAR NOT NULL);";
        try {
            db.execSQL(strCreate);
        } catch (Exception e) {
            Log.error("Error on create DBShatelRateTable", e);
        }
    }

    /**
     * ElvavoDB.dropTableSql builds the statement. A failure is logged without the exception
     * object, and the caller carries on.
     */
    protected static void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL(ElvavoDB.dropTableSql(tableName));
        } catch (Exception e) {
            Log.error("Error on drop DBShatelRateTable");
        }
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    /**
     * Null, empty, or the text "null" in any case all come back as "", so a row with no stored tag
     * reads the same as one holding an empty tag.
     */
    public String getChargingRateEtag() {
        String etag = getString("chargingRateEtag");
        if (TextUtils.isEmpty(etag) || etag.equalsIgnoreCase("null")) {
            etag = "";
        }
        return etag;
    }

    public void setChargingRateEtag(String etag) {
        setValue("chargingRateEtag", etag);
    }

    /**
     * Uses the same normalisation as getChargingRateEtag, applied to the exchange-rate column.
     */
    public String getExchangeRateEtag() {
        String etag = getString("exchangeRateEtag");
        if (TextUtils.isEmpty(etag) || etag.equalsIgnoreCase("null")) {
            etag = "";
        }
        return etag;
    }

    public void setExchangeRateEtag(String etag) {
        setValue("exchangeRateEtag", etag);
    }

    public String getOriginCountryCode() {
        return getString("originCountryCode");
    }

    public void setOriginCountryCode(String code) {
        setValue("originCountryCode", code);
    }
}
