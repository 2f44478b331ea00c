/*
 * Maps one row of the charging-rate detail table, holding per-destination rate data, and creates
 * that table if it is absent. Setters store values in the ManagedObject value store and getters
 * read them back with defaults, numbers as floats and the blocked flag as 1 or 0.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBChargingRateInfo extends ManagedObject {

	public static final ElvavoTable table = ElvavoTable.ChargingRateInfo;
	protected static final String tableName = table.getTableName();

    protected DBChargingRateInfo() {
    }
    
	protected static void createTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// Only blocked is NOT NULL, so inserting without calling setBlocked fails; there is no
		// uniqueness constraint, so several rows may share a serverId.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
				.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("serverId").append(" VARCHAR,")
				.append("destinationCountryCode").append(" VARCHAR,")
				.append("name").append(" VARCHAR,")
				.append("packageId").append(" VARCHAR,")
				.append("homeArea").append(" VARCHAR,")
				.append("originArea").append(" VARCHAR,")
				.append("destinationPrefixs").append(" VARCHAR,")
				.append("connectionFee").append(" REAL,")
				.append("rate").append(" REAL,")
				.append("rateUnit").append(" VARCHAR,")
				.append("blocked").append(" INTEGER NOT NULL")
				.append(");");
		// A failure is logged and swallowed, so the caller cannot tell whether the table exists.
		try {
			db.execSQL(sb.toString());

		} catch (Exception e) {
			Log.error("Error on create ChargingRateInfo", e);
		}
	}
	
	@Override
	public ElvavoTable getTable() {
		return table;
	}

	public void setServerId(String id) {
		setValue("serverId", id);
	}

	/**
	 * Returns the stored destinationCountryCode text.
	 */
	public String hasListeners() {
		return getString("destinationCountryCode");
	}

	public void setDestinationCountryCode(String countryCode) {
		setValue("destinationCountryCode", countryCode);
	}

	/**
	 * Returns the stored name column.
	 */
	public String getName3() {
		return getString("name");
	}

	public void setName(String c_name) {
		setValue("name", c_name);
	}

	public void setPackageId(String pkgId) {
		setValue("packageId", pkgId);
	}

	public String getHomeArea() {
		return getString("homeArea");
	}

	public void setHomeArea(String c_homeArea) {
		setValue("homeArea", c_homeArea);
	}

	public String getOriginArea() {
		return getString("originArea");
	}

	public void setOriginArea(String c_originArea) {
		setValue("originArea", c_originArea);
	}

	public String getDestinationPrefixs() {
		return getString("destinationPrefixs");
	}

	public void setDestinationPrefixs(String c_destinationPrefixs) {
		setValue("destinationPrefixs", c_destinationPrefixs);
	}

	public float getConnectionFee() {
		// A missing fee reads as 0, which cannot be told apart from a stored zero fee.
		return getFloat("connectionFee", 0);
	}

	public void setConnectionFee(float c_cf) {
		setValue("connectionFee", c_cf);
	}

	public float getRate() {
		return getFloat("rate", 0);
	}

	public void setRate(float c_rate) {
		setValue("rate", c_rate);
	}

	public String getRateUnit() {
		return getString("rateUnit");
	}

	public void setRateUnit(String c_unit) {
		setValue("rateUnit", c_unit);
	}

	public boolean isBlocked() {
		// Only a stored 1 means blocked, matching the 1 or 0 written by setBlocked.
		return getInt("blocked", 0) == 1;
	}

	public void setBlocked(boolean flag) {
		setValue("blocked", (flag)?1:0);
	}
	
}
