/*
 * Call-log records: one row per call, keyed by a unique callId, with creation time, media, type,
 * result, SIP code, duration, caller, callee and a cost that defaults to 0. The setters each write
 * a single column. A failure while creating the table is logged both through the app logger and to
 * Android's log.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;

public class DBCallLogItem extends ManagedObject {
	
	public final static ElvavoTable table = ElvavoTable.CallLogItem;
	
	private static final String tableName = table.getTableName();

	/**
	 * This array does not follow the CREATE order. It omits type and lists callee before caller,
	 * so code that uses it by position must follow this order and not the table's.
	 */
	public static final String[] columnNames = new String[] {
		"_id",
		"callId",
		"created",
		"media",
		"result",
		"sipCode",
		"duration",
		"callee",
		"caller",
		"cost"
	};
	
	protected static void createTable(SQLiteDatabase database) {
        String STMT_CREATE = "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT"
                +",callId VARCHAR UNIQUE"
                +",created INTEGER"
                +",media VARCHAR"
                +",type VARCHAR"
                +",result VARCHAR"
                +",sipCode VARCHAR"
                +",duration INTEGER"
                +",caller VARCHAR"
                +",callee VARCHAR"
                +",cost REAL DEFAULT 0"
                +");";

		try {
			database.execSQL(STMT_CREATE);
			createIndexes(database);
		} catch(Exception e) {
			Log.error("Error on create DBCallLogItem", e);
			// Also logs to Android's log under the tag "SDK".
			android.util.Log.e("SDK", "Error on create DBCallLogItem", e);
		}
	}
	
	private static void createIndexes(SQLiteDatabase database) {
		String indexStmt = ElvavoDB.createIndexSql(tableName, "_id");
		database.execSQL(indexStmt);

		indexStmt = ElvavoDB.createIndexSql(tableName, "created");
		database.execSQL(indexStmt);

		indexStmt = ElvavoDB.createIndexSql(tableName, "type");
		database.execSQL(indexStmt);

		indexStmt = ElvavoDB.createIndexSql(tableName, "result");
		database.execSQL(indexStmt);
	}
	

    protected DBCallLogItem() {
    }

	@Override
	public ElvavoTable getTable() {
		return table;
	}

	public void setCallId(String data) {
		setValue("callId", data);
	}

	/**
	 * Stored through the long overload into the INTEGER column.
	 */
	public void setCreated(long createdValue) {
		setValue("created", createdValue);
	}

	public void setMedia(String mediaValue) {
		setValue("media", mediaValue);
	}

	public void setType(String d) {
		setValue("type", d);
	}

	public void setSipCode(String sipCodeValue) {
		setValue("sipCode", sipCodeValue);
	}

	public void setDuration(int durationValue) {
		setValue("duration", durationValue);
	}

	public void setCallee(String calleeValue) {
		setValue("callee", calleeValue);
	}

	public void setCaller(String callerValue) {
		setValue("caller", callerValue);
	}
}
