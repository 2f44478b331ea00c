/*
 * Holds one row of the ShatelExchangeRate table, which carries just a server id and a carrier.
 * createTable builds the table, and the accessors read and write those two columns by name.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBShatelExchangeRate  extends ManagedObject {
	public static final ElvavoTable table = ElvavoTable.ShatelExchangeRate;
	protected static final String tableName = table.getTableName();

	protected DBShatelExchangeRate() {
	}

	/**
	 * serverId is UNIQUE, so a second row with the same non-null id fails to insert. An existing
	 * table is left as it is, and any SQL error is only logged.
	 */
	protected static void createTable(SQLiteDatabase db) {
		String strCreate = "CREATE TABLE IF NOT EXISTS " + tableName +" ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "serverId VARCHAR,"
			+ "carrier VARCHAR,"
			+ "UNIQUE (serverId));";

		try	{
			db.execSQL(strCreate);
		} catch(Exception e) {
			Log.error("Error on create DBShatelExchangeRate", e);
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
}
