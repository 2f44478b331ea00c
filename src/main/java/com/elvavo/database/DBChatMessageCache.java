/*
 * Defines a chat message cache table and a shared insert statement for it, compiled on first use.
 * createTable issues the CREATE TABLE and then builds the indexes, and dropTable removes the
 * indexes before it drops the table. getInsertStatement compiles an insert over columns once and
 * keeps it in a static field until onChange clears it. Rows are unique on the pair fromMessageID
 * and recordID, and each one is linked to a ChatMessage row through a foreign key on messageId.
 */
package com.elvavo.database;

import com.elvavo.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

@Deprecated
public class DBChatMessageCache extends ManagedObject {

    /**
     * Insert column order for the compiled statement. It includes _id and follows the same order
     * as the CREATE TABLE column list.
     */
    public static final String[] columns = {"_id",
            "fromMessageID",
            "recordID",
            "roomID",
            "content",
            "date",
            "senderJid",
            "senderNickName",
            "contentType",
            "embeddedFile",
            "embeddedData",
            "embeddedResource",
            "embeddedMediaAspect"};
    public static final ElvavoTable table = ElvavoTable.ChatMessageCache;
    private static final String tableName = table.getTableName();
    private static final String TAG = "DBChatMessageCache";
    /**
     * Static, so every instance shares one compiled statement. It stays set until onChange sets it
     * to null, and then getInsertStatement compiles a new one.
     */
    protected static SQLiteStatement cachedStatement;

    protected DBChatMessageCache() {
        //empty implementation
    }

    protected static void createTable(SQLiteDatabase db) {
        // With ON CONFLICT REPLACE, a second insert with the same fromMessageID and recordID
        // deletes the old row and writes the new one in its place. The foreign key deletes cache
        // rows when their ChatMessage row is deleted, and the check is deferred until the
        // transaction commits.
        String sql = "CREATE TABLE "
                + tableName
                + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "fromMessageID VARCHAR,"
                + "recordID VARCHAR,"
                + "roomID VARCHAR,"
                + "content VARCHAR,"
                + "date INTEGER,"
                + "senderJid VARCHAR,"
                + "senderNickName VARCHAR,"
                + "contentType VARCHAR,"
                + "embeddedFile VARCHAR,"
                + "embeddedData VARCHAR,"
                + "embeddedResource VARCHAR,"
                + "embeddedMediaAspect REAL,"
                + "UNIQUE (fromMessageID,recordID) ON CONFLICT REPLACE,"
                + "FOREIGN KEY(fromMessageID) REFERENCES " + ElvavoTable.ChatMessage.getTableName() + "(messageId) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED"
                + ");";

        // If the CREATE throws, createIndexes is skipped. Any failure in either step is only
        // logged, so the caller never learns that the table or its indexes are missing.
        try {
            db.execSQL(sql);
            DBChatMessageCache.createIndexes(db);
        } catch (Exception e) {
            Log.error("Error on create DBChatMessageCache", e);
        }

    }

    /**
     * Builds four indexes, one of them on the pair fromMessageID and recordID. Exceptions here are
     * not caught locally and reach the catch in createTable.
     */
    private static void createIndexes(SQLiteDatabase db) {
        db.execSQL(ElvavoDB.createIndexSql(tableName, "_id"));
        db.execSQL(ElvavoDB.createIndexSql(tableName, "fromMessageID"));
        db.execSQL(ElvavoDB.createIndexSql(tableName, "recordID"));
        db.execSQL(ElvavoDB.createIndexSql(tableName, "fromMessageID", "recordID"));
    }

    /**
     * The index drops have their own try, so a failure there still lets the table drop run. One
     * failing index drop does skip every index drop after it.
     */
    protected static void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL(ElvavoDB.dropIndexSql(tableName, "_id"));
            db.execSQL(ElvavoDB.dropIndexSql(tableName, "fromMessageID"));
            db.execSQL(ElvavoDB.dropIndexSql(tableName, "recordID"));
            db.execSQL(ElvavoDB.dropIndexSql(tableName, "fromMessageID", "recordID"));
        } catch (Exception e) {
            Log.error("Error on drop index DBChatMessageCache", e);
        }

        try {
            db.execSQL(ElvavoDB.dropTableSql(tableName));
        } catch (Exception e) {
            Log.error("Error on drop DBChatMessageCache", e);
        }
    }

    @Override
    public void onChange() {
        cachedStatement = null;
    }

    @Override
    public SQLiteStatement getInsertStatement() {
        // Compiled against the writable database on the first call, then returned unchanged on
        // later calls.
        if (cachedStatement == null) {
            cachedStatement = compileInsert(ElvavoDB.openWritableDatabase(), tableName, getInsertColumns());
        }
        return cachedStatement;
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    @Override
    public String[] getInsertColumns() {
        return columns;
    }

    @Override
    public boolean isStatementCached() {
        return true;
    }

}
