/*
 * Maps the ChatParticipant table, whose rows pair a jid and roomId with an identity and with
 * status, role and version values. createTable builds the table and its jid and roomId indexes.
 * addVersionColumn and lowerCaseChannelRoomIds change the schema or rows of an existing table.
 * Getters and setters read and write columns by name; status, role and version hold integers, and
 * the identity type holds an enum constant name.
 */
package com.elvavo.database;

import com.google.common.base.Preconditions;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoIdentity;

import net.sqlcipher.database.SQLiteDatabase;

public class DBChatParticipant extends ManagedObject implements IChatParticipant {

    public static final ElvavoTable table = ElvavoTable.ChatParticipant;

    private static final String tableName = table.getTableName();

    protected DBChatParticipant() {
        //empty implementation
    }

    protected static void createTable(SQLiteDatabase db) {
        // The UNIQUE constraint has no conflict clause. Inserting a second row with the same jid,
        // identity_id, identity_type and roomId therefore fails instead of replacing the first
        // row.
        String sql = "CREATE TABLE "
                + tableName
                + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "jid VARCHAR,"
                + "roomId VARCHAR,"
                + "identity_id VARCHAR,"
                + "identity_type VARCHAR,"
                + "identity_name VARCHAR,"
                + "status INTEGER,"
                + "JoinedOn VARCHAR,"
                + "role INTEGER,"
                + "version INTEGER,"
                + "attribute1 VARCHAR,"
                + "attribute2 VARCHAR,"
                + "attribute3 VARCHAR,"
                + "UNIQUE(jid,identity_id,identity_type,roomId)"
                + ");";
        // If the CREATE throws, createIndexes is skipped, and the error is only logged.
        try {
            db.execSQL(sql);
            DBChatParticipant.createIndexes(db);
        } catch (Exception e) {
            Log.error("Error on create DBChatParticipant", e);
        }
    }

    private static void createIndexes(SQLiteDatabase db) {
        db.execSQL(ElvavoDB.createIndexSql(tableName, "jid"));
        db.execSQL(ElvavoDB.createIndexSql(tableName, "roomId"));
    }

    /**
     * Adds version to a table that was created without it, and existing rows get 0. On a table
     * that already has the column, the ALTER fails and the failure is only logged.
     */
    protected static void addVersionColumn(SQLiteDatabase db) {
        try {
            String sql = "ALTER TABLE " + tableName + " ADD COLUMN version INTEGER DEFAULT 0";
            db.execSQL(sql);
        } catch (Exception e) {
            Log.error("DBChatParticipant", "cannot alter table for version");
        }
    }

    @Override
    public String getJid() {
        return getString("jid");
    }

    public String getRoomId() {
        return getString("roomId");
    }

    public void setJid(String value) {
        setValue("jid", value);
    }

    public void setRoomId(String roomId) {
        setValue("roomId", roomId);
    }

    public void setRole(int role) {
        setValue("role", role);
    }

    public int getRole() {
        return getInt("role", 0);
    }

    public void setVersion(long value) {
        setValue("version", value);
    }

    public long getVersion() {
        return getLong("version", 0);
    }

    public String getIdentityId() {
        return getString("identity_id");
    }

    public void setIdentityId(String value) {
        setValue("identity_id", value);
    }

    /**
     * The type is stored as the enum constant name and read back with valueOf. Renaming a
     * ElvavoChatType constant would make existing rows unreadable.
     */
    public void setIdentityType(ElvavoChatType value) {
        Preconditions.checkNotNull(value);
        setValue("identity_type", value.name());
    }

    /**
     * A stored name that is not an ElvavoChatType constant makes valueOf throw, while a null value
     * returns null.
     */
    public ElvavoChatType getIdentityType() {
        String value = getString("identity_type");
        if (value == null) {
            return null;
        }
        return ElvavoChatType.valueOf(value);
    }

    public String getIdentityName() {
        return getString("identity_name");
    }

    public void setIdentityName(String content) {
        setValue("identity_name", content);
    }

    /**
     * A null status counts as active. "0" means inactive and any other integer means active, while
     * non-numeric text makes parseInt throw.
     */
    public boolean isActive() {
        String value = getString("status");
        if (value != null) {
            int status = Integer.parseInt(value);
            return status == 0 ? false : true;
        } else {
            return true;
        }
    }

    /**
     * Stored as 1 or 0, the integers that isActive parses back.
     */
    public void setActive(boolean isActive) {
        setValue("status", isActive ? 1 : 0);
    }

    public String getJoinedOn() {
        return getString("JoinedOn");
    }

    public void setJoinedOn(String value) {
        setValue("JoinedOn", value);
    }

    /**
     * A new ElvavoIdentity is built on each call from the current column values.
     */
    public ElvavoIdentity getIdentity() {
        ElvavoIdentity identity = new ElvavoIdentity();
        identity.setIdentityId(getIdentityId());
        identity.setChatType(getIdentityType());
        identity.setContent(getIdentityName());
        return identity;
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    /**
     * Only rows whose identity_type equals the CHANNEL constant name are changed; for example,
     * roomId "Room-A" becomes "room-a". Errors are not caught here.
     */
    protected static void lowerCaseChannelRoomIds(SQLiteDatabase db) {
        String sql = "UPDATE " + ElvavoTable.ChatParticipant.name()
                + " SET roomId = LOWER(roomId) WHERE identity_type = '" + ElvavoChatType.CHANNEL.name() + "'";
        db.execSQL(sql);
    }
}
