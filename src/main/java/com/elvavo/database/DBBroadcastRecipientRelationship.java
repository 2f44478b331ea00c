/*
 * Link table that records the recipients of each broadcast message. Both ids are required and the
 * pair is unique, so a recipient is stored at most once per broadcast while a broadcast can have
 * many recipients. Only the schema is defined here.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBBroadcastRecipientRelationship extends ManagedObject {

	public final static ElvavoTable table = ElvavoTable.BroadcastRecipientRelationship;
	public final static String tableName = table.getTableName();
	
	
	protected static void createTable(SQLiteDatabase database) {
	    String STMT_CREATE = "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT" +
	            ",broadcastMessageId VARCHAR NOT NULL" +
	            ",recipientId VARCHAR NOT NULL" +
	            ",UNIQUE(broadcastMessageId,recipientId)" +
	            ");";
	
	    try {
	        database.execSQL(STMT_CREATE);
	        // If any index statement fails, the rest are skipped and the error is logged, leaving
	        // the table with only part of its indexes.
	        createIndexes(database);
	    } catch(Exception e) {
	        Log.error("Error on create DBBroadcastRecipientRelationship", e);
	    }
	
	}
	
	/**
	 * Separate indexes on each id support lookups by broadcast and by recipient.
	 */
	private static void createIndexes(SQLiteDatabase database) {
	
	    String indexStmt = ElvavoDB.createIndexSql(tableName, "_id");
	    database.execSQL(indexStmt);
	    
	    indexStmt = ElvavoDB.createIndexSql(tableName, "broadcastMessageId");
	    database.execSQL(indexStmt);

	    indexStmt = ElvavoDB.createIndexSql(tableName, "recipientId");
	    database.execSQL(indexStmt);
	}	
	
	@Override
    public ElvavoTable getTable() {
	    return table;
    }
}
