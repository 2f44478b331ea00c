/*
 * Model for currency conversion entries: integer from and to currencies, a rate, a precision and
 * two display format strings, linked by a server id. createTable uses IF NOT EXISTS and logs any
 * failure. The format getters normalise empty values to an empty string.
 */
package com.elvavo.database;

import android.text.TextUtils;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBExchangeRateInfo extends ManagedObject {
    public static final ElvavoTable table = ElvavoTable.ExchangeRateInfo;
    protected static final String tableName = table.getTableName();

    protected DBExchangeRateInfo() {
    }

    protected static void createTable(SQLiteDatabase db) {
        // fromCurrency, toCurrency and precision are NOT NULL, so SQLite rejects a row inserted
        // without any of them.
        String sql =
                "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "serverId VARCHAR," +
                        "fromCurrency INTEGER NOT NULL," +
                        "toCurrency INTEGER NOT NULL," +
                        "rate REAL," +
                        "precision INTEGER NOT NULL," +
                        "displayFormatInDollar VARCHAR," +
                        "displayFormatInCent VARCHAR" +
                        ");";

        try {
            db.execSQL(sql);
        } catch (Exception ex) {
            Log.error("Error on create DBExchangeRateInfo", ex);
        }
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    public void setServerId(String serverId) {
        setValue("serverId", serverId);
    }

    public void setFromCurrency(int fromCurrency) {
        setValue("fromCurrency", fromCurrency);
    }

    public int getToCurrency() {
        // Returns 0 when no currency is stored.
        return getInt("toCurrency", 0);
    }

    public void setToCurrency(int toCurrency) {
        setValue("toCurrency", toCurrency);
    }

    public float getRate() {
        // An unset rate reads as 0.0.
        return getFloat("rate", 0.f);
    }

    public void setRate(float rate) {
        setValue("rate", rate);
    }

    public void setPrecision(int precision) {
        setValue("precision", precision);
    }

    public String getDisplayFormatInDollar() {
        // Null, empty, and the literal text "null" in any letter case all become an empty string,
        // so this never returns null.
        String ret = getString("displayFormatInDollar");
        return TextUtils.isEmpty(ret) || ret.equalsIgnoreCase("null") ? "" : ret;
    }

    public void setDisplayFormatInDollar(String displayFormatInDollar) {
        setValue("displayFormatInDollar", displayFormatInDollar);
    }

    public String getDisplayFormatInCent() {
        // Applies the same normalisation as getDisplayFormatInDollar.
        String ret = getString("displayFormatInCent");
        return TextUtils.isEmpty(ret) || ret.equalsIgnoreCase("null") ? "" : ret;
    }

    public void setDisplayFormatInCent(String displayFormatInCent) {
        setValue("displayFormatInCent", displayFormatInCent);
    }
}
