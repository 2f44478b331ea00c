/*
 * Maps one row of the purchase-task table: createTable defines the columns, and each accessor
 * reads or writes one of them by name through the inherited getString and setValue.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBProcessingPurchaseTask extends ManagedObject {

	public static final ElvavoTable table = ElvavoTable.ProcessingPurchaseTask;
	protected final static String tableName = table.getTableName();

	protected DBProcessingPurchaseTask() {
	}
	
	protected static void createTable(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run on any upgrade path without failing when the table is
		// already present.
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sb.append(tableName);
		sb.append(" (");
		// _id is the autoincrement row key; every column other than createTime accepts null.
		sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("serverItemId VARCHAR,");
		sb.append("serverItemData VARCHAR,");
		sb.append("beneficiaryJid VARCHAR,");
		sb.append("beneficiarySocialId VARCHAR,");
		sb.append("beneficiarySocialName VARCHAR,");
		sb.append("beneficiarySocialType VARCHAR,");
		sb.append("storeType VARCHAR,");
		// createTime is NOT NULL and has no default, so setCreateTime must be called before a row
		// is inserted, or the insert is rejected.
		sb.append("createTime INTEGER NOT NULL");
		sb.append(");");
		
		String sql = sb.toString();
		
		try {
			// A create failure is logged and swallowed, so callers get no signal that the table is
			// missing.
			db.execSQL(sql);
		} catch (Exception ex) {
			Log.error("Error on create " + DBProcessingPurchaseTask.class.getSimpleName(), ex);
		}
	}

	@Override
	public ElvavoTable getTable() {
		return table;
	}
	
	public void setServerItemId(String serverItemId) {
		setValue("serverItemId", serverItemId);
	}
	
	public String getServerItemData() {
		return getString("serverItemData");
	}
	
	public void setServerItemData(String serverItemData) {
		setValue("serverItemData", serverItemData);
	}
	
	public String getBeneficiaryJid() {
		return getString("beneficiaryJid");
	}
	
	public void setBeneficiaryJid(String beneficiaryJid) {
		setValue("beneficiaryJid", beneficiaryJid);
	}
	
	public String getBeneficiarySocialId() {
		return getString("beneficiarySocialId");
	}
	
	public void setBeneficiarySocialId(String beneficiarySocialId) {
		setValue("beneficiarySocialId", beneficiarySocialId);
	}
	
	public String getBeneficiarySocialName() {
		return getString("beneficiarySocialName");
	}
	
	public void setBeneficiarySocialName(String beneficiarySocialName) {
		setValue("beneficiarySocialName", beneficiarySocialName);
	}
	
	public String getBeneficiarySocialType() {
		return getString("beneficiarySocialType");
	}
	
	public void setBeneficiarySocialType(String beneficiarySocialType) {
		setValue("beneficiarySocialType", beneficiarySocialType);
	}
	
	public String getStoreType() {
		return getString("storeType");
	}
	
	public void setStoreType(String storeType) {
		setValue("storeType", storeType);
	}
	
	public void setCreateTime(long createTime) {
		setValue("createTime", Long.valueOf(createTime));
	}
}
