/*
 * Maps one row of the ShatelChargingRate table onto a ManagedObject. createTable lays down the
 * schema, and the typed accessors read and write columns by name through the inherited getString
 * and setValue.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBShatelChargingRate extends ManagedObject {
	public static final ElvavoTable table = ElvavoTable.ShatelChargingRate;
	protected static final String tableName = table.getTableName();

	protected DBShatelChargingRate() {
	}

	/**
	 * IF NOT EXISTS leaves an existing table untouched. The UNIQUE constraint lets at most one row
	 * carry a given non-null serverId, while SQLite still allows several rows with a NULL
	 * serverId.
	 */
	protected static void createTable(SQLiteDatabase db) {
		String strCreate = "CREATE TABLE IF NOT EXISTS " + tableName +" ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "serverId VARCHAR,"
			+ "carrier VARCHAR,"
			+ "startDate INTEGER NOT NULL,"
			+ "endDate INTEGER NOT NULL,"
			+ "tableType VARCHAR,"
			+ "currency INTEGER NOT NULL,"
			+ "UNIQUE (serverId));";

		// Any failure is logged and swallowed, so the caller gets no sign that the table is
		// missing.
		try	{
			db.execSQL(strCreate);
		} catch(Exception e) {
			Log.error("Error on create DBShatelChargingRate", e);
		}
	}

	@Override
	public ElvavoTable getTable() {
		return table;
	}	

	public String getServerId()
	{
		return getString("serverId");
	}

	public void setServerId(String value)
	{
		setValue("serverId", value);
	}
	
	public void setCarrier(String carrier) {
		setValue("carrier", carrier);
	}

	/**
	 * startDate, endDate and currency are NOT NULL with no default, so SQLite rejects an insert
	 * that leaves any of them unset.
	 */
	public void setStartDate(long startDate) {
		setValue("startDate", startDate);
	}

	public void setEndDate(long endDate) {
		setValue("endDate", endDate);
	}

	public String getTableType() {
		return getString("tableType");
	}

	public void setTableType(String tableType) {
		setValue("tableType", tableType);
	}

	public void setCurrency(int currency) {
		setValue("currency", currency);
	}
}
