/*
 * Logs actions on objects, one row per action and objectId pair, with status, timestamps, error
 * code, failure count and extras. Inserts go through one compiled statement shared by all
 * instances. getInsertStatement compiles it on first use against the writable database and reuses
 * it until onChange clears it. action and status are stored as the text from getLiteral.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class DBTransactionLog extends ManagedObject {
    public static final ElvavoTable table = ElvavoTable.TransactionLog;
    /**
     * The order of this array is the column order handed to compileInsert for the insert
     * statement.
     */
    public static final String[] columns = {"_id", "action", "objectId", "createTime", "status", "updateTime",
            "errorCode", "failedCount", "extras"};
    private static final String tableName = table.getTableName();

    protected DBTransactionLog() {}

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    protected static void createTable(SQLiteDatabase db) {
        // The unique constraint is declared in the table itself so duplicates are ignored on insert
        String sqlCreateTable = "CREATE TABLE " + tableName + " " + "(_id INTEGER"
                + " PRIMARY KEY" + " AUTOINCREMENT," + "action VARCHAR," + "objectId VARCHAR," + "createTime INTEGER,"
                + "status VARCHAR," + "updateTime INTEGER," + "errorCode INTEGER DEFAULT -1,"
                + "failedCount INTEGER DEFAULT 0," + "extras VARCHAR,"
                + "UNIQUE(action,objectId) ON CONFLICT IGNORE" + ");";
        // Indexes are created only after the CREATE succeeds; failures are logged.
        try {
            db.execSQL(sqlCreateTable);
            createIndexes(db);
        } catch (Exception ex) {
            Log.error("Error on create request log table", ex);
        }
    }

    private static void createIndexes(SQLiteDatabase db) {
        db.execSQL(ElvavoDB.createIndexSql(tableName, "status", "action"));
        db.execSQL(ElvavoDB.createIndexSql(tableName, "action", "objectId"));
    }

    @Override
    public String[] getInsertColumns() {
        return columns;
    }

    /**
     * Static, so every instance shares it. onChange sets it to null, and the next
     * getInsertStatement compiles a new one against ElvavoDB.openWritableDatabase().
     */
    protected static SQLiteStatement statement;

    @Override
    public void onChange() {
        statement = null;
    }

    @Override
    public SQLiteStatement getInsertStatement() {
        // Compiled lazily, so the writable database is opened on the first insert after class load
        // or after onChange, not on every call.
        if (statement == null) {
            SQLiteDatabase database = ElvavoDB.openWritableDatabase();
            statement = compileInsert(database, tableName, getInsertColumns());
        }
        return statement;
    }

    @Override
    public boolean isStatementCached() {
        return true;
    }

    public void setAction(TransactionAction _action) {
        // A null action throws NullPointerException before any value is set, and setStatus behaves
        // the same way.
        setValue("action", _action.getLiteral());
    }

    public String getObjectId() {
        return getString("objectId");
    }

    public void setObjectId(String objectId) {
        setValue("objectId", objectId);
    }

    public long getCreateTime() {
        // Returns -1 when createTime is absent. getFailedCount likewise returns 0 when unset,
        // which is also that column's default.
        return getLong("createTime", -1L);
    }

    public void setCreateTime(long _createTime) {
        setValue("createTime", _createTime);
    }

    public void setStatus(TransactionStatus _status) {
        setValue("status", _status.getLiteral());
    }

    public void setUpdateTime(long _updateTime) {
        setValue("updateTime", _updateTime);
    }

    public void setErrorCode(int aErrorCode) {
        setValue("errorCode", aErrorCode);
    }

    public long getFailedCount() {
        return getLong("failedCount", 0L);
    }

    public void setExtras(String _extras) {
        setValue("extras", _extras);
    }
}
