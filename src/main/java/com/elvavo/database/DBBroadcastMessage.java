/*
 * Defines the broadcast-message table: an integer date, a unique broadcastMessageId and a
 * templateMessageId. Only the table schema and its identity are declared here, with the
 * ManagedObject base as the parent type.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBBroadcastMessage extends ManagedObject {

	public final static ElvavoTable table = ElvavoTable.BroadcastMessage;
	private static final String tableName = table.getTableName();
	
    protected DBBroadcastMessage() {
    }
	
    protected static void createTable(SQLiteDatabase database) {
        String STMT_CREATE = "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ",date INTEGER" +
                ",broadcastMessageId VARCHAR UNIQUE" +
                ",templateMessageId VARCHAR" +
                ");";

        try {
            database.execSQL(STMT_CREATE);
            // createIndexes has no try of its own, so the first index statement that fails skips
            // the rest and lands in this catch.
            createIndexes(database);
        } catch(Exception e) {
            Log.error("Error on create DBBroadcastMessage", e);
        }

    }

    private static void createIndexes(SQLiteDatabase database) {

        // Indexes are added on _id, date and broadcastMessageId, one statement at a time.
        String indexStmt = ElvavoDB.createIndexSql(tableName, "_id");
        database.execSQL(indexStmt);
        
        indexStmt = ElvavoDB.createIndexSql(tableName, "date");
        database.execSQL(indexStmt);

        indexStmt = ElvavoDB.createIndexSql(tableName, "broadcastMessageId");
        database.execSQL(indexStmt);
    }
    
    @Override
    public ElvavoTable getTable() {
        return table;
    }
}
