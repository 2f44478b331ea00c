/*
 * Model for per-country rate rows holding SMS, landline and mobile rates. Rows are keyed by a
 * unique country code and indexed by country and call code, and creation failures are logged, not
 * thrown.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBElvavoRateTable extends ManagedObject {
    public final static ElvavoTable table = ElvavoTable.ElvavoRateTable;
    protected static final String tableName = table.getTableName();

    protected DBElvavoRateTable() {
    }

    protected static void createTable(SQLiteDatabase db) {
        // countryCode is INTEGER UNIQUE NOT NULL, so each country has at most one row, and a row
        // without a country code is rejected.
        String sql =
                "CREATE TABLE " + tableName + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "countryCode INTEGER UNIQUE NOT NULL," +
                        "callCode INTEGER," +
                        "smsRate REAL," +
                        "landRate REAL," +
                        "mobileRate REAL" +
                        ");";
        try {
            db.execSQL(sql);
            createIndexes(db);
        } catch (Exception ex) {
            Log.error("Error on create DBElvavoRatesTable", ex);
        }
    }

    private static void createIndexes(SQLiteDatabase db) {
        db.execSQL(ElvavoDB.createIndexSql(tableName, "countryCode"));
        db.execSQL(ElvavoDB.createIndexSql(tableName, "callCode"));
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    public void setCountryCode(String countryCode) {
        setValue("countryCode", countryCode);
    }

    public void setCallCode(int callCode) {
        setValue("callCode", callCode);
    }

    public float getSmsRate() {
        // -1.0 is the default returned for an unset SMS rate, which keeps it apart from a stored
        // rate of 0.
        return getFloat("smsRate", -1.0F);
    }

    public void setSmsRate(double smsRate) {
        setValue("smsRate", smsRate);
    }

    public void setLandRate(double landRate) {
        setValue("landRate", landRate);
    }

    public void setMobileRate(double mobileRate) {
        setValue("mobileRate", mobileRate);
    }
}
