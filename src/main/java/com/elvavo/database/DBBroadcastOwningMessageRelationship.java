/*
 * Link table that pairs a broadcast message id with a message id. Both values are required and
 * each pair is unique, so a broadcast can own many messages but the same message cannot be linked
 * to it twice. Only the schema is defined here.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBBroadcastOwningMessageRelationship extends ManagedObject {
	
	public final static ElvavoTable table = ElvavoTable.BroadcastOwningMessageRelationship;
	public final static String tableName = table.getTableName();
	
	protected static void createTable(SQLiteDatabase database) {
	    String STMT_CREATE = "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT" +
	            ",broadcastMessageId VARCHAR NOT NULL" +
	            ",messageId VARCHAR NOT NULL" +
	            ",UNIQUE(broadcastMessageId,messageId)" +
	            ");";
	
	    try {
	        database.execSQL(STMT_CREATE);
	        // If any index statement fails, the rest are skipped and the error is logged, leaving
	        // the table with only part of its indexes.
	        createIndexes(database);
	    } catch(Exception e) {
	        Log.error("Error on create DBBroadcastOwningMessageRelationship", e);
	    }
	
	}
	
	/**
	 * Separate indexes on each id support lookups from either side of the link.
	 */
	private static void createIndexes(SQLiteDatabase database) {
	
	    String indexStmt = ElvavoDB.createIndexSql(tableName, "_id");
	    database.execSQL(indexStmt);
	    
	    indexStmt = ElvavoDB.createIndexSql(tableName, "broadcastMessageId");
	    database.execSQL(indexStmt);
	
	    indexStmt = ElvavoDB.createIndexSql(tableName, "messageId");
	    database.execSQL(indexStmt);
	}
	
	@Override
    public ElvavoTable getTable() {
	    return table;
    }
}
