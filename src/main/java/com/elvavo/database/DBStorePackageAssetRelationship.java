/*
 * Defines a table that ties an item to each asset it contains within a category, with an optional
 * assetOrder, and a row object whose setters fill those columns. The static methods manage the
 * schema. createTable issues the CREATE and then the indexes, and dropTable removes the indexes
 * before the table. recreateTable runs drop and then create, so every stored row is lost.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBStorePackageAssetRelationship  extends ManagedObject {
	public static final ElvavoTable table = ElvavoTable.StorePackageAssetRelationship;
	public static final String tableName = table.getTableName();

	protected static void createTable(SQLiteDatabase db) {
		// UNIQUE(itemId,categoryId,assetId) lets one asset appear under many items or categories,
		// but rejects the same triple twice.
		String sql = "CREATE TABLE "
				+ tableName
				+ " "
				+ "(_id INTEGER"
				+ " PRIMARY KEY"
				+ " AUTOINCREMENT,"
				+ "itemId VARCHAR NOT NULL,"
				+ "categoryId VARCHAR NOT NULL,"
				+ "assetId VARCHAR NOT NULL,"
				+ "assetOrder INTEGER,"
				+ "UNIQUE(itemId,categoryId,assetId)"
				+ ");";
		
		try {
			db.execSQL(sql);
			// This shares the try with the CREATE, so indexes are only attempted once the table
			// exists. If one index fails, the rest are skipped and the failure is only logged.
			createIndexes(db);
		}
		catch (Exception ex) {
			Log.error("Error on create DBStorePackageAssetRelationship", ex);
		}
	}
	
	private static void createIndexes(SQLiteDatabase db) {
		db.execSQL(ElvavoDB.createIndexSql(tableName, "_id"));
		db.execSQL(ElvavoDB.createIndexSql(tableName, "itemId"));
		db.execSQL(ElvavoDB.createIndexSql(tableName, "assetId"));
	}

	protected static void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL(ElvavoDB.dropIndexSql(tableName, "_id"));
			db.execSQL(ElvavoDB.dropIndexSql(tableName, "itemId"));
			db.execSQL(ElvavoDB.dropIndexSql(tableName, "assetId"));
		}
		catch (Exception ex) {
			Log.error("Error on drop index DBStorePackageAssetRelationship", ex);
		}
		// This is a separate try, so the table is still dropped when an index drop fails.
		try {
			db.execSQL(ElvavoDB.dropTableSql(tableName));
		}
		catch (Exception ex) {
			Log.error("Error on drop DBStorePackageAssetRelationship", ex);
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
	
	public void setItemId(String value) {
		setValue("itemId", value);
	}

	public void setCategoryId(String value) {
		setValue("categoryId", value);
	}
	
	public void setAssetId(String value) {
		setValue("assetId", value);
	}
	
	public void setAssetOrder(int order) {
		setValue("assetOrder", order);
	}
}
