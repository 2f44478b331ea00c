package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One pending purchase task row; every field is text except the creation time.
 */
public class DBProcessingPurchaseTask extends ManagedObject {

	public static final ElvavoTable table = ElvavoTable.ProcessingPurchaseTask;
	protected final static String tableName = table.getTableName();

	protected DBProcessingPurchaseTask() {
	}
	
	protected static void createTable(SQLiteDatabase db) {
		// IF NOT EXISTS makes repeating this call a no-op when the table already exists.
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sb.append(tableName);
		sb.append(" (");
		sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("serverItemId VARCHAR,");
		sb.append("serverItemData VARCHAR,");
		sb.append("beneficiaryJid VARCHAR,");
		sb.append("beneficiarySocialId VARCHAR,");
		sb.append("beneficiarySocialName VARCHAR,");
		sb.append("beneficiarySocialType VARCHAR,");
		sb.append("storeType VARCHAR,");
		// NOT NULL with no default, so a row saved without setCreateTime fails to insert.
		sb.append("createTime INTEGER NOT NULL");
		sb.append(");");
		
		String sql = sb.toString();
		
		try {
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
		putValue("serverItemId", serverItemId);
	}
	
	public String getServerItemData() {
		return getStringValue("serverItemData");
	}
	
	public void setServerItemData(String serverItemData) {
		putValue("serverItemData", serverItemData);
	}
	
	public String getBeneficiaryJid() {
		return getStringValue("beneficiaryJid");
	}
	
	public void setBeneficiaryJid(String beneficiaryJid) {
		putValue("beneficiaryJid", beneficiaryJid);
	}
	
	public String getBeneficiarySocialId() {
		return getStringValue("beneficiarySocialId");
	}
	
	public void setBeneficiarySocialId(String beneficiarySocialId) {
		putValue("beneficiarySocialId", beneficiarySocialId);
	}
	
	public String getBeneficiarySocialName() {
		return getStringValue("beneficiarySocialName");
	}
	
	public void setBeneficiarySocialName(String beneficiarySocialName) {
		putValue("beneficiarySocialName", beneficiarySocialName);
	}
	
	public String getBeneficiarySocialType() {
		return getStringValue("beneficiarySocialType");
	}
	
	public void setBeneficiarySocialType(String beneficiarySocialType) {
		putValue("beneficiarySocialType", beneficiarySocialType);
	}
	
	public String getStoreType() {
		return getStringValue("storeType");
	}
	
	public void setStoreType(String storeType) {
		putValue("storeType", storeType);
	}
	
	/**
	 * Stored as an INTEGER in whatever unit the caller passes.
	 */
	public void setCreateTime(long createTime) {
		putValue("createTime", Long.valueOf(createTime));
	}
}
