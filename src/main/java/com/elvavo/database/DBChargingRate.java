/*
 * Maps one row of the charging-rate table and creates that table if it is absent. Rows are keyed
 * for uniqueness by serverId, and instance setters write values into the ManagedObject store for a
 * later insert.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBChargingRate extends ManagedObject {

	public static final ElvavoTable table = ElvavoTable.ChargingRate;
	protected static final String tableName = table.getTableName();

    protected DBChargingRate() {
    }
	
	protected static void createTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// startDate, endDate and currency are NOT NULL, so a row missing any of them is rejected
		// by SQLite; the UNIQUE constraint on serverId makes a repeat serverId fail on insert.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
				.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("serverId").append(" VARCHAR,")
				.append("carrier").append(" VARCHAR,")
				.append("startDate").append(" INTEGER NOT NULL,")
				.append("endDate").append(" INTEGER NOT NULL,")
				.append("tableType").append(" VARCHAR,")
				.append("currency").append(" INTEGER NOT NULL,")
				.append("UNIQUE (").append("serverId").append(')')
				.append(");");
		// Errors are logged and not rethrown, so a failed create leaves no table and no signal to
		// the caller.
		try {
			db.execSQL(sb.toString());

		} catch (Exception e) {
			Log.error("Error on create DBChargingRate", e);
		}
	}

	@Override
	public ElvavoTable getTable() {
		return table;
	}

	public String getServerId() {
		return getString("serverId");
	}

	public void setServerId(String id) {
		setValue("serverId", id);
	}

	public void setCarrier(String carr) {
		setValue("carrier", carr);
	}

	public void setStartDate(long date) {
		setValue("startDate", date);
	}

	public void setEndDate(long date) {
		setValue("endDate", date);
	}

	public String getTableType() {
		return getString("tableType");
	}

	public void setTableType(String type) {
		setValue("tableType", type);
	}

	public void setCurrency(int curr) {
		setValue("currency", curr);
	}
	
}
