/*
 * Maps one row of the chat room table to a ManagedObject, whose getters and setters read and write
 * values by the column names kept in the columns array. createTable builds the schema and its
 * indexes, while migrateOwner, addReadMsgIdColumns and updateLastMessage run SQL straight against
 * a given database and log, rather than throw, on failure. Stored values come back as strings
 * through getString and are parsed here: dates are epoch milliseconds, the room type is an
 * ElvavoChatType ordinal, and flags are read back as integers. The numbered positions in the
 * columns array are what every accessor and SQL statement in the class rely on.
 */
package com.elvavo.database;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatType;

import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class DBChatRoom extends ManagedObject implements IChatRoom {
    public static final ElvavoTable table = ElvavoTable.ChatRoom;
    private static final String tableName = table.getTableName();

    /**
     * Position in this array is the column number used by every accessor, by the SQL below, and by
     * DBChatRoomView through DBChatRoom.columns[1], so new columns belong at the end. The last two
     * entries are the ones addReadMsgIdColumns adds to an existing table.
     */
    protected static final String[] columns = {
            "_id",                        // Column 0 - long id
            "roomId",                    // Column 1 - String roomId
            "creationDate",                // Column 2 - long creationDate
            "lastUpdate",                // Column 3 - long lastUpdate
            "readonly",                        // Column 4 - boolean readonly
            "type",                        // Column 5 - String type
            "lastMessage",                // Column 6 - String lastMessageId
            "owner",                    // Column 7 - long owner
            "roomName",                    // Column 8 - String roomName
            "messageDraft",                // Column 9 - String messageDraft
            "version",                    // Column 10 - long roomVersion
            "smartNotificationStatus",    // Column 11 - int smartNotificationStatus
            "location",                // Column 12 - int location
            "lastReadMsgIdLocal",        // Column 13 - String lastReadMsgIdLocal
            "lastReadMsgIdServer",        // Column 14 - String lastReadMsgIdServer
    };

    protected DBChatRoom() {
        super();
    }

    /**
     * Besides the autoincrement _id, roomId is declared unique and not null, so two rooms can
     * never share a roomId. A failure in the CREATE or in any index is logged and not rethrown.
     */
    protected static void createTable(SQLiteDatabase db) {
        String sql =
                "CREATE TABLE " + tableName + " (" +
                        columns[0] + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        columns[1] + " VARCHAR UNIQUE NOT NULL," +
                        columns[2] + " INTEGER," +
                        columns[3] + " INTEGER," +
                        columns[4] + " VARCHAR," +
                        columns[5] + " VARCHAR," +
                        columns[6] + " VARCHAR," +
                        columns[7] + " INTEGER," +
                        columns[8] + " VARCHAR," +
                        columns[9] + " VARCHAR," +
                        columns[10] + " INTEGER," +
                        columns[11] + " INTEGER," +
                        columns[12] + " INTEGER," +
                        columns[13] + " VARCHAR," +
                        columns[14] + " VARCHAR" +
                        ");";
        try {
            db.execSQL(sql);
            // Indexes are only attempted after the CREATE succeeds, because an exception from
            // execSQL jumps straight to the catch.
            createIndexes(db);
        } catch (Exception ex) {
            Log.error("Error on create DBChatRoom", ex);
        }
    }

    /**
     * Indexes roomId, creationDate, lastUpdate and type. It is called only from createTable, whose
     * catch also handles any exception thrown here.
     */
    private static void createIndexes(SQLiteDatabase db) {
        db.execSQL(ElvavoDB.createIndexSql(tableName, columns[1]));
        db.execSQL(ElvavoDB.createIndexSql(tableName, columns[2]));
        db.execSQL(ElvavoDB.createIndexSql(tableName, columns[3]));
        db.execSQL(ElvavoDB.createIndexSql(tableName, columns[5]));
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    /**
     * Fills owner for every room whose type is not GROUP, INVALID or BROADCAST_INVISIBLE. The
     * value is the _id of a participant row in the same room whose jid differs from the value
     * stored in settings under the current-user key. If no such participant exists, the scalar
     * subquery yields NULL and owner becomes NULL. If several exist, SQLite uses the first row the
     * subquery returns.
     */
    static void migrateOwner(SQLiteDatabase db) {
        String crtabname = tableName;
        String contabname = DBChatParticipant.table.name();
        String dbsetname = DBSetting.table.name();
        StringBuilder o = new StringBuilder("UPDATE ");
        o.append(crtabname);
        o.append(" SET owner = ( SELECT ");
        o.append("_id");
        o.append(" FROM ");
        o.append(contabname);
        o.append(" WHERE ");
        o.append(contabname);
        o.append(".");
        o.append("roomId");
        o.append(" = ");
        o.append(crtabname);
        o.append(".");
        o.append(columns[1]);
        o.append(" AND ");
        o.append(contabname);
        o.append(".");
        o.append("jid");
        // This inner subquery reads the current user's id from the settings table, so that key
        // must already be stored when this runs. Otherwise jid is compared with NULL, no
        // participant matches, and every updated owner becomes NULL.
        o.append(" != ( SELECT ");
        o.append("value");
        o.append(" FROM ");
        o.append(dbsetname);
        o.append(" WHERE ");
        o.append("key");
        o.append(" = '");
        o.append("com.elvavo.user.current.user");
        o.append("')) WHERE ");
        o.append(columns[5]);
        o.append(" != '");
        // Types are stored as ordinals (see setType), so reordering ElvavoChatType constants
        // changes what this filter and every stored row mean.
        o.append(ElvavoChatType.GROUP.ordinal());
        o.append("' AND ");
        o.append(columns[5]);
        o.append(" != '");
        o.append(ElvavoChatType.INVALID.ordinal());
        o.append("' AND ");
        o.append(columns[5]);
        o.append(" != '");
        o.append(ElvavoChatType.BROADCAST_INVISIBLE.ordinal());
        o.append("'");
        // Errors are logged and dropped, so a caller running several upgrade steps goes on to the
        // next one even if this one fails.
        try {
            db.execSQL(o.toString());
        } catch (Exception ex) {
            Log.error("Exception -- updateTable121 - ", ex);
        }
    }

    /**
     * Adds the two last-read columns with ALTER TABLE. If the first ALTER throws, for example
     * because the column already exists, the second is skipped. Either failure is only logged.
     */
    static void addReadMsgIdColumns(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columns[13] + " VARCHAR");
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columns[14] + " VARCHAR");
        } catch (Exception ex) {
            Log.error("Exception -- updateTable125 - ", ex);
        }
    }

    /**
     * Sets lastMessage on every room to the messageId of its newest message, ordered by date and
     * then by the larger _id. For example, two messages with the same date and _id 7 and 9 give
     * the one with _id 9. Rooms with no messages get NULL.
     */
    static void updateLastMessage(SQLiteDatabase db) {
        try {
            String msgtabname = DBChatMessage.table.name();
            db.execSQL("UPDATE " + tableName + " SET " + columns[6] + " = "
                    + "(SELECT messageId FROM " + msgtabname + " WHERE "
                    + msgtabname + ".roomId = " + tableName + "." + columns[1]
                    + " ORDER BY " + msgtabname + ".date DESC, "
                    + msgtabname + "._id DESC LIMIT 1)");
        } catch (Exception ex) {
            Log.error("Exception -- updateTable133 - ", ex);
        }
    }

    @Override
    public Date getCreationDate() {
        // Parses the stored millisecond value. If getString returns null, Long.parseLong throws
        // NumberFormatException, so this is only usable on rows that have a creation date.
        long l = Long.parseLong(getString(columns[2]));
        return new Date(l);
    }

    public void setCreationDate(Date date) {
        setValue(columns[2], date.getTime());
    }

    @Override
    public Date getLastUpdate() {
        // Same parsing as getCreationDate, so an unset lastUpdate throws rather than returning a
        // default.
        long l = Long.parseLong(getString(columns[3]));
        return new Date(l);
    }

    /**
     * Delegates to the millisecond overload, so both overloads store the same epoch-millisecond
     * form that getLastUpdate parses.
     */
    public void setLastUpdate(Date date) {
        setLastUpdate(date.getTime());
    }

    public void setLastUpdate(long millis) {
        setValue(columns[3], millis);
    }

    @Override
    public boolean isReadonly() {
        // The stored value is parsed as an integer: any non-zero number means read-only, and a
        // missing value means not read-only.
        String str = getString(columns[4]);
        if (str != null)
            return Integer.parseInt(str) != 0;

        return false;
    }

    public void setReadonly(boolean readonly) {
        setValue(columns[4], readonly);
    }

    @Override
    public String getRoomId() {
        return getString(columns[1]);
    }

    public void setRoomId(String roomId) {
        setValue(columns[1], roomId);
    }

    @Override
    public ElvavoChatType getType() {
        // Reverses setType: the stored ordinal text is parsed and mapped back with fromOrdinal, so
        // a stored "3" becomes the constant whose ordinal is 3.
        return ElvavoChatType.fromOrdinal(Integer.parseInt(getString(columns[5])));
    }

    public void setType(ElvavoChatType type) {
        setValue(columns[5], type.ordinal());
    }

    public long getOwner() {
        // owner holds a participant _id, as filled by migrateOwner. A missing value reads as 0.
        String chatParticipantId = getString(columns[7]);
        if (chatParticipantId != null) {
            return Long.parseLong(chatParticipantId);
        } else {
            return 0;
        }
    }

    public void setOwner(long owner) {
        setValue(columns[7], owner);
    }

    public String getRoomName() {
        return getString(columns[8]);
    }

    @Override
    public void setRoomName(String roomName) {
        // A null or empty name is logged and ignored, leaving the stored name unchanged.
        // clearRoomName is the only method here that stores NULL in this column.
        if (TextUtils.isEmpty(roomName)) {
            Log.wtf("Who set room name to null!!!");
        } else {
            setValue(columns[8], roomName);
        }
    }

    /**
     * Storing NULL lets DBChatRoomView fall back, through its COALESCE, to the name of the
     * single-chat participant for NATIVE and SMS rooms.
     */
    public void clearRoomName() {
        setValue(columns[8], null);
    }

    public void setMessageDraft(String messageDraft) {
        setValue(columns[9], messageDraft);

    }

    public String getMessageDraft() {
        return getString(columns[9]);
    }

    public void setVersion(long roomVersion) {
        setValue(columns[10], roomVersion);
    }

    @Override
    public long getVersion() {
        // An unset version reads as 0.
        Long roomVersion = getLongObject(columns[10]);
        return (roomVersion == null) ? 0 : roomVersion;
    }

    /**
     * Stored as 1 or 0. isNotification passes 1 as the default, so notifications are on when
     * nothing is stored, and only a value other than 1, such as 0, turns them off.
     */
    public void setSmartNotificationStatus(boolean status) {
        setValue(columns[11], status ? 1 : 0);
    }

    @Override
    public boolean isNotification() {
        return getInt(columns[11], 1) == 1;
    }

    public void setLocation(boolean location) {
        setValue(columns[12], location ? 1 : 0);
    }

    public boolean isLocation() {
        // The default is 0, so location stays off until setLocation(true) stores 1.
        return getInt(columns[12], 0) == 1;
    }

    public void setLastReadMsgIdLocal(final String lastReadMsgIdLocal) {
        setValue(columns[13], lastReadMsgIdLocal);
    }

    public String getLastReadMsgIdLocal() {
        return getString(columns[13]);
    }

    public void setLastReadMsgIdServer(final String lastReadMsgIdServer) {
        setValue(columns[14], lastReadMsgIdServer);
    }

    public String getLastReadMsgIdServer() {
        return getString(columns[14]);
    }

    /**
     * Stores the messageId that DBChatRoomView joins on to pull in the last message's fields.
     * updateLastMessage recomputes the same column for all rooms at once.
     */
    public void setLastMessage(String lastMessage) {
        setValue(columns[6], lastMessage);
    }

}
