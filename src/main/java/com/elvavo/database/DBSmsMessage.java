package com.elvavo.database;

import android.database.Cursor;

import com.elvavo.Log;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The SMS delivery receipt of one chat message (joined to it by messageId in ChatMessageView):
 * how many segments were sent, how many went through, what they cost and the error, if any.
 */
public class DBSmsMessage extends ManagedObject {

    public static final ElvavoTable table = ElvavoTable.SmsMessage;
    private static final String tableName = table.getTableName();

    public static final String[] columns = {"_id", "messageId", "smsCost", "smsCount", "smsSuccessCount",
            "smsErrorCode"};

    /**
     * Outcome of an SMS. A receipt carries the code; a message without a stored code has had no
     * receipt yet. Codes the app does not know read as Unknown.
     */
    public enum SmsError {
        NotYetResponse(-1),
        NoError(0),
        NotEnoughMoney(1),
        PartiallyFailed(2),
        Unknown(99);

        public final int code;

        SmsError(int code) {
            this.code = code;
        }

        public static SmsError fromCode(int code) {
            for (SmsError error : values()) {
                if (error.code == code) {
                    return error;
                }
            }
            return Unknown;
        }
    }

    protected DBSmsMessage() {
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    protected static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + tableName + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "messageId VARCHAR UNIQUE,"
                + "smsCost REAL DEFAULT 0,"
                + "smsCount INTEGER DEFAULT 0,"
                + "smsSuccessCount INTEGER DEFAULT 0,"
                + "smsErrorCode INTEGER"
                + ")";
        try {
            db.execSQL(sql);
            db.execSQL(ElvavoDB.createIndexSql(tableName, "messageId"));
        } catch (Exception e) {
            Log.error("Error on create " + DBSmsMessage.class.getSimpleName(), e);
        }
    }

    /**
     * Upgrade step: rebuilds the table in the current layout and copies over the columns the old
     * table shares with it. A missing old table just gets the new one.
     */
    protected static void migrateTable(SQLiteDatabase db) {
        List<String> oldColumns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        try {
            while (cursor.moveToNext()) {
                oldColumns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        if (oldColumns.isEmpty()) {
            createTable(db);
            return;
        }
        StringBuilder shared = new StringBuilder();
        for (String column : columns) {
            if (oldColumns.contains(column)) {
                shared.append(shared.length() > 0 ? "," : "").append(column);
            }
        }
        String oldTable = tableName + "_old";
        try {
            db.execSQL("DROP INDEX IF EXISTS IDX_" + tableName.toUpperCase() + "_MESSAGEID");
            db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + oldTable);
            createTable(db);
            if (shared.length() > 0) {
                db.execSQL("INSERT OR IGNORE INTO " + tableName + " (" + shared + ") SELECT " + shared + " FROM " + oldTable);
            }
            db.execSQL(ElvavoDB.dropTableSql(oldTable));
        } catch (Exception e) {
            Log.error("Error on migrate " + DBSmsMessage.class.getSimpleName(), e);
        }
    }

    public String getMessageId() {
        return getString(columns[1]);
    }

    public void setMessageId(String messageId) {
        setValue(columns[1], messageId);
    }

    public double getSmsCost() {
        return getDouble(columns[2], 0);
    }

    public void setSmsCost(double cost) {
        setValue(columns[2], cost);
    }

    /** Segments the message was sent in. */
    public int getSmsCount() {
        return getInt(columns[3], 0);
    }

    public void setSmsCount(int count) {
        setValue(columns[3], count);
    }

    /** Segments that went through. */
    public int getSmsSuccessCount() {
        return getInt(columns[4], 0);
    }

    public void setSmsSuccessCount(int count) {
        setValue(columns[4], count);
    }

    /** The stored code; NotYetResponse's code when none is stored. */
    public int getSmsErrorCode() {
        return getInt(columns[5], SmsError.NotYetResponse.code);
    }

    public void setSmsErrorCode(int code) {
        setValue(columns[5], code);
    }

    public SmsError getSmsError() {
        return SmsError.fromCode(getSmsErrorCode());
    }
}
