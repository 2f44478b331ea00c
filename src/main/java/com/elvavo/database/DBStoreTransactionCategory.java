/*
 * Keeps a link table pairing categories with transactions, one row per distinct (categoryId,
 * transactionId) pair, plus a row object that sets the two ids. createTable creates the table and
 * then its three indexes in one try, so a failed CREATE skips the indexes. dropTable removes the
 * indexes and the table in separate tries. recreateTable runs drop then create, discarding all
 * rows.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBStoreTransactionCategory extends ManagedObject {
	public static final ElvavoTable table = ElvavoTable.StoreTransactionCategory;
	public static final String tableName = table.getTableName();

	protected static void createTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE "
				+ tableName
				+ " "
				+ "(_id INTEGER"
				+ " PRIMARY KEY"
				+ " AUTOINCREMENT,"
				+ "categoryId VARCHAR NOT NULL,"
				+ "transactionId VARCHAR NOT NULL,"
				+ "UNIQUE(categoryId,transactionId)"
				+ ");";
		
		try {
			db.execSQL(sql);
			createIndexes(db);
		}
		catch (Exception ex) {
			Log.error("Error on create DBStoreTransactionCategory", ex);
		}
	}
	
	private static void createIndexes(SQLiteDatabase db) {
		db.execSQL(ElvavoDB.createIndexSql(tableName, "_id"));
		db.execSQL(ElvavoDB.createIndexSql(tableName, "transactionId"));
		db.execSQL(ElvavoDB.createIndexSql(tableName, "categoryId"));
	}

	protected static void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL(ElvavoDB.dropIndexSql(tableName, "_id"));
			db.execSQL(ElvavoDB.dropIndexSql(tableName, "transactionId"));
			db.execSQL(ElvavoDB.dropIndexSql(tableName, "categoryId"));
		}
		catch (Exception ex) {
			Log.error("Error on drop index DBStoreTransactionCategory", ex);
		}
		// This is a separate try, so the table is dropped even if an index drop fails.
		try {
			db.execSQL(ElvavoDB.dropTableSql(tableName));
		}
		catch (Exception ex) {
			Log.error("Error on drop DBStoreTransactionCategory", ex);
		}
	}
	
	public static void recreateTable(SQLiteDatabase db) {
		dropTable(db);
		createTable(db);
	};

	@Override
	public ElvavoTable getTable() { 
		return table; 
	}
	
	public void setTransactionId(String value) {
		setValue("transactionId", value);
	}

	public void setCategoryId(String value) {
		setValue("categoryId", value);
	}
}
