/*
 * Defines the relationship link table, which stores a relationship code together with two row ids,
 * plus the RelationshipType values.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBRelationship extends ManagedObject {

	public static final ElvavoTable table = ElvavoTable.Relationship;
	private final static String tableName = table.getTableName();

	protected DBRelationship() {}

	@Override
	public ElvavoTable getTable() {
		return table;
	}
	
	protected static void createTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("CREATE TABLE ");
		sb.append(tableName);
		sb.append(" (");
		sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("relastionship INTEGER,");
		sb.append("rowId1 INTEGER,");
		sb.append("rowId2 INTEGER,");
		// The UNIQUE constraint rejects a second row with the same code and the same two row ids,
		// so each link is stored only once.
		sb.append("UNIQUE(relastionship,rowId1,rowId2)");
		sb.append(");");
		
		String sql = sb.toString();
		
		try {
			db.execSQL(sql);
			// Each of the three columns gets its own index, built in the same try as the table, so
			// an index failure is logged as a create error.
			createIndexes(db);
		} catch (Exception ex) {
			Log.error("Error on create " + DBRelationship.class.getSimpleName(), ex);
		}
	}
	
	private static void createIndexes(SQLiteDatabase db) {
		String sql = ElvavoDB.createIndexSql(tableName, "relastionship");
		db.execSQL(sql);
		
		sql = ElvavoDB.createIndexSql(tableName, "rowId1");
		db.execSQL(sql);
		
		sql = ElvavoDB.createIndexSql(tableName, "rowId2");
		db.execSQL(sql);
	}

	public enum RelationshipType {
			INVALID,
			CHATROOM_CHATPARTICIPANT
		}
}
