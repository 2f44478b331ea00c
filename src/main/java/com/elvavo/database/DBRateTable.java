/*
 * Maps the rate-table row that holds the charging-rate and exchange-rate etags for an origin
 * country code, and migrates older rate tables to their current names. updateTable140 lists
 * matching tables from sqlite_master using the legacyTableNames patterns, then renames each table
 * whose name ends with a current table name. The etag getters turn blank stored values into an
 * empty string.
 */
package com.elvavo.database;

import android.text.TextUtils;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.elvavo.Log;

import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DBRateTable extends ManagedObject {

	public static final ElvavoTable table = ElvavoTable.RateTable;
	protected final static String tableName = table.getTableName();
	/**
	 * Keys are LIKE patterns used to find candidate tables, where the leading % matches any
	 * prefix; values are the current names, and updateTable140 renames a found table to whichever
	 * value its name ends with.
	 */
	private static Map<String, String> legacyTableNames = ImmutableMap.of("%RateTable", DBRateTable.tableName, "%ChargingRate", DBChargingRate.tableName, "%ChargingRateInfo", DBChargingRateInfo.tableName, "%ExchangeRate", DBExchangeRate.tableName, "%ExchangeRateInfo", DBExchangeRateInfo.tableName);
	
	protected DBRateTable() {}

	@Override
	public ElvavoTable getTable() {
		return table;
	}

    @SuppressWarnings("all")
	protected static void createTable(final SQLiteDatabase db) {

		final StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sb.append(tableName);
		sb.append(" (");
		sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("chargingRateEtag VARCHAR,");
		sb.append("exchangeRateEtag VARCHAR,");
		sb.append("originCountryCode VARCHAR NOT NULL");
		sb.append(");");

		final String sql = sb.toString();

		try {
			db.execSQL(sql);
		} catch (Exception ex) {
			Log.error("Error on create DBRateTable", ex);
		}
	}

    @SuppressWarnings("all")
	protected static void dropTable(final SQLiteDatabase db) {
		try {
			final String sql = ElvavoDB.dropTableSql(tableName);
			db.execSQL(sql);
		} catch (Exception ex) {
			Log.error("Error on drop DBRateTable");
		}
    }

    public String getChargingRateEtag() {
		final String etag = getString("chargingRateEtag");
        // Null, empty, and the literal text null in any case all become an empty string; for
        // example, a stored NULL or null yields "", so callers never get null back.
        return (TextUtils.isEmpty(etag) || etag.equalsIgnoreCase("null")) ? "" : etag;
	}

	public void setChargingRateEtag(String etag) {
		setValue("chargingRateEtag", etag);
	}

	public String getExchangeRateEtag() {
		final String etag = getString("exchangeRateEtag");
        return (TextUtils.isEmpty(etag) || etag.equalsIgnoreCase("null")) ? "" : etag;
	}

	public void setExchangeRateEtag(String etag) {
		setValue("exchangeRateEtag", etag);
	}

	public String getOriginCountryCode() {
		return getString("originCountryCode");
	}
	
	public void setOriginCountryCode(String countryCode) {
		setValue("originCountryCode", countryCode);
	}

    protected static void updateTable140(final SQLiteDatabase db) {
        final StringBuilder criteria = new StringBuilder();
        // The patterns are joined with OR; for example, two keys give TBL_NAME LIKE '%RateTable'
        // OR TBL_NAME LIKE '%ChargingRate'.
        for (String tableName : legacyTableNames.keySet()) {
            if (criteria.length() > 0) {
                criteria.append(" ").append("OR").append(" ");
            }
            criteria.append("TBL_NAME LIKE '").append(tableName).append("'");
        }
        // Lists every table whose name matches one of the patterns, leaving out DBElvavoRateTable's
        // table even when it matches.
        Cursor c = db.rawQuery("SELECT TBL_NAME FROM SQLITE_MASTER WHERE TYPE='table' AND TBL_NAME NOT LIKE '" + DBElvavoRateTable.tableName + "' AND (" + criteria.toString() + ")", null);
        if (c != null) {
            List<String> allTables = Lists.newArrayList();
            // All names are collected and the cursor is closed before any ALTER TABLE runs, so no
            // rename happens while the query result is still open.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                allTables.add(c.getString(0));
                c.moveToNext();
            }
            c.close();
            // Perform renaming
            for (String oldTableName : allTables) {
                for (String newTableName : legacyTableNames.values()) {
                    if (oldTableName.endsWith(newTableName)) {
                        // Each rename has its own try, so one failing rename is logged and the
                        // remaining tables are still processed.
                        try {
                            StringBuilder sb = new StringBuilder("ALTER TABLE ");
                            sb.append(oldTableName);
                            sb.append(" RENAME TO ");
                            sb.append(newTableName);
                            db.execSQL(sb.toString());
                        } catch (Exception e) {
                            Log.error("Exception -- updateTable140 - ", e);
                        }
                    }
                }
            }
        } else {
            Log.error("Missing Tables to update Name!");
        }
    }
}
