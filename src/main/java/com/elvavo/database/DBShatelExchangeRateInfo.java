/*
 * Represents one currency conversion row in the ShatelExchangeRateInfo table: source and target
 * currency codes, a rate, a precision and two display format strings. createTable creates the
 * table, and the format getters normalise stored text before returning it.
 */
package com.elvavo.database;

import android.text.TextUtils;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBShatelExchangeRateInfo extends ManagedObject {
	public static final ElvavoTable table = ElvavoTable.ShatelExchangeRateInfo;
	protected static final String tableName = table.getTableName();

	protected DBShatelExchangeRateInfo() {
	}

	/**
	 * fromCurrency, toCurrency and precision are NOT NULL with no default, so each must be set
	 * before insert. Nothing here makes serverId unique.
	 */
	protected static void createTable(SQLiteDatabase db) {
		String strCreate = "CREATE TABLE IF NOT EXISTS " + tableName +" ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "serverId VARCHAR,"
			+ "fromCurrency INTEGER NOT NULL,"
			+ "toCurrency INTEGER NOT NULL,"
			+ "rate REAL,"
			+ "precision INTEGER NOT NULL,"
			+ "displayFormatInDollar VARCHAR,"
			+ "displayFormatInCent VARCHAR"
			+ ");";

		try {
			db.execSQL(strCreate);
		} catch(Exception e) {
			Log.error("Error on create DBShatelExchangeRateInfo", e);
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
	
	/**
	 * 0 is passed as the default to getInt.
	 */
	public int getToCurrency() {
		return getInt("toCurrency", 0);
	}
	
	public void setToCurrency(int toCurrency) {
		setValue("toCurrency", toCurrency);
	}
	
	public float getRate() {
		return getFloat("rate", 0f);
	}
	
	public void setRate(float rate) {
		setValue("rate", rate);
	}
	
	public void setPrecision(int precision) {
		setValue("precision", precision);
	}
	
	/**
	 * Null, empty, or the literal text "null" in any letter case all come back as "", so callers
	 * never receive null. For example, a stored "NULL" reads as "".
	 */
	public String getDisplayFormatInDollar() {
		String displayFormat = getString("displayFormatInDollar");
		if (TextUtils.isEmpty(displayFormat) || displayFormat.equalsIgnoreCase("null")) {
			displayFormat = "";
		}
		return displayFormat;
	}
	
	public void setDisplayFormatInDollar(String displayFormat) {
		setValue("displayFormatInDollar", displayFormat);
	}
	
	/**
	 * Applies the same normalisation as getDisplayFormatInDollar, on the cent column.
	 */
	public String getDisplayFormatInCent() {
		String displayFormat = getString("displayFormatInCent");
		if (TextUtils.isEmpty(displayFormat) || displayFormat.equalsIgnoreCase("null")) {
			displayFormat = "";
		}
		return displayFormat;
	}
	
	public void setDisplayFormatInCent(String displayFormat) {
		setValue("displayFormatInCent", displayFormat);
	}
}
