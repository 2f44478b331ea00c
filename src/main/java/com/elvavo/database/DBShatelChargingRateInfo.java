/*
 * Describes one rate entry in the ShatelChargingRateInfo table: destination, areas, prefixes,
 * fees, rate unit and a blocked flag. createTable creates the table, and the accessors map each
 * column by name onto a typed value through the inherited getters and setValue.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBShatelChargingRateInfo extends ManagedObject {
	public static final ElvavoTable table = ElvavoTable.ShatelChargingRateInfo;
	protected static final String tableName = table.getTableName();
	
	protected DBShatelChargingRateInfo() {
	}

	/**
	 * This schema has no UNIQUE constraint, so rows with the same serverId can coexist. Only
	 * blocked is NOT NULL, so an insert must have it set through setBlocked.
	 */
	protected static void createTable(SQLiteDatabase db) {
		String strCreate = "CREATE TABLE IF NOT EXISTS " + tableName +" ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "serverId VARCHAR,"
			+ "destinationCountryCode VARCHAR,"
			+ "name VARCHAR,"
			+ "packageId VARCHAR,"
			+ "homeArea VARCHAR,"
			+ "originArea VARCHAR,"
			+ "destinationPrefixs VARCHAR,"
			+ "connectionFee REAL,"
			+ "rate REAL,"
			+ "rateUnit VARCHAR,"
			+ "blocked INTEGER NOT NULL"
			+ ");";

		// An exception from execSQL is logged and not rethrown.
		try {
			db.execSQL(strCreate);
		} catch(Exception e) {
			Log.error("Error on create ShatelChargingRateInfo", e);
		}
	}

	@Override
	public ElvavoTable getTable() {
		return table;
	}

	public void setServerId(String serverId) {
		setValue("serverId", serverId);
	}

	public String getDestinationCountryCode() {
		return getString("destinationCountryCode");
	}

	public void setDestinationCountryCode(String destinationCountryCode) {
		setValue("destinationCountryCode", destinationCountryCode);
	}
	
	public String getName() {
		return getString("name");
	}

	public void setName(String name) {
		setValue("name", name);
	}

	public void setPackageId(String packageId) {
		setValue("packageId", packageId);
	}

	public String getHomeArea() {
		return getString("homeArea");
	}

	public void setHomeArea(String homeArea) {
		setValue("homeArea", homeArea);
	}

	public String getOriginArea() {
		return getString("originArea");
	}

	public void setOriginArea(String originArea) {
		setValue("originArea", originArea);
	}

	public String getDestinationPrefixs() {
		return getString("destinationPrefixs");
	}

	public void setDestinationPrefixs(String destinationPrefixs) {
		setValue("destinationPrefixs", destinationPrefixs);
	}

	/**
	 * connectionFee and rate are REAL columns read back as float, with 0f passed as the default to
	 * getFloat.
	 */
	public float getConnectionFee() {
		return getFloat("connectionFee", 0f);
	}

	public void setConnectionFee(float connectionFee) {
		setValue("connectionFee", connectionFee);
	}

	public float getRate() {
		return getFloat("rate", 0f);
	}

	public void setRate(float rate) {
		setValue("rate", rate);
	}

	public String getRateUnit() {
		return getString("rateUnit");
	}

	public void setRateUnit(String unit) {
		setValue("rateUnit", unit);
	}

	/**
	 * The flag is stored as an integer, so only exactly 1 reads as true. A 0, any other number, or
	 * the fallback of 0 all read as false.
	 */
	public boolean isBlocked() {
		return (getInt("blocked", 0) == 1);
	}

	/**
	 * Writes 1 for true and 0 for false, matching the equality test in isBlocked.
	 */
	public void setBlocked(boolean b) {
		setValue("blocked", b ? 1 : 0);
	}
}
