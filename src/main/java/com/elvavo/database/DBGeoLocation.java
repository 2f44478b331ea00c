/*
 * Model for a location attached to a chat message: text coordinates, accuracy, area, description,
 * venue JSON in text, and the room id. Each row references a chat message by messageId through a
 * foreign key declared ON DELETE CASCADE. addRoomIdColumn upgrades an existing table by adding
 * roomId and filling it from the messages. toGeoLocation converts a row into the chat layer's
 * GeoLocation object.
 */
package com.elvavo.database;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.chat.MessageElementFactory;

import net.sqlcipher.database.SQLiteDatabase;

public class DBGeoLocation extends ManagedObject {
    public final static ElvavoTable table = ElvavoTable.GeoLocation;
    private static final String tableName = table.getTableName();
    /**
     * These positions are the indexes every accessor uses. roomId comes last, matching
     * addRoomIdColumn, which appends it to an existing table.
     */
    public final static String[] columns = {
            "_id",            // Column 0 - long id
            "messageId",        // Column 1 - String messageId
            "latitude",        // Column 2 - String latitude
            "longitude",        // Column 3 - String longitude
            "accuracy",        // Column 4 - int accuracy
            "area",            // Column 5 - String area
            "description",        // Column 6 - String description
            "text",        // Column 7 - String text
            "roomId"        // Column 8 - String roomId
    };

    protected DBGeoLocation() {
        super();
    }

    protected static void createTable(SQLiteDatabase db) {
        // messageId is UNIQUE, so a message has at most one location. The foreign key is deferred,
        // so within a transaction a location may be inserted before its message, as long as the
        // message exists at commit.
        String sql =
                "CREATE TABLE " + tableName + " (" +
                        columns[0] + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        columns[1] + " VARCHAR UNIQUE," +
                        columns[2] + " VARCHAR," +
                        columns[3] + " VARCHAR," +
                        columns[4] + " INTEGER DEFAULT -1," +
                        columns[5] + " VARCHAR," +
                        columns[6] + " VARCHAR," +
                        columns[7] + " VARCHAR," +
                        columns[8] + " VARCHAR," +
                        " FOREIGN KEY (" + columns[1] + ") REFERENCES " + ElvavoTable.ChatMessage.getTableName() +
                        " (messageId) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED" +
                        ");";
        try {
            db.execSQL(sql);
            createIndexes(db);
        } catch (Exception ex) {
            Log.error("Error on create DBChatMessage", ex);
        }
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    /**
     * Failures are caught here as well as in createTable, so an index error is logged and
     * createTable returns normally.
     */
    private static void createIndexes(SQLiteDatabase db)  {
        try {
            db.execSQL(ElvavoDB.createIndexSql(tableName, columns[0]));
            db.execSQL(ElvavoDB.createIndexSql(tableName, columns[1]));
        } catch (Exception ex) {
            Log.error("Exception -- createIndex - ", ex);
        }
    }

    /**
     * If the ALTER throws, for example because roomId already exists, the backfill UPDATE is
     * skipped too. A location whose message is missing gets a NULL roomId from the subquery.
     */
    public static void addRoomIdColumn(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columns[8] + " VARCHAR");
            // Copy each location's room id from its chat message
            db.execSQL("UPDATE " + tableName + " SET " + columns[8] + " = (SELECT tmp.roomId"
                    + " FROM " + DBChatMessage.table.getTableName() + " tmp WHERE tmp.messageId = "
                    + tableName + "." + columns[1] + ")");
        } catch (Exception ex) {
            Log.error("Exception -- updateTable142 - ", ex);
        }
    }

    public void setMessageId(String messageId) {
        setValue(columns[1], messageId);
    }

    public void setRoomId(String roomId) {
        setValue(columns[8], roomId);
    }

    public void setLatitude(String latitude) {
        setValue(columns[2], latitude);
    }

    public void setLongitude(String longitude) {
        setValue(columns[3], longitude);
    }

    public void setAccuracy(int accuracy) {
        setValue(columns[4], accuracy);
    }

    public void setArea(String area) {
        setValue(columns[5], area);
    }

    public void setDescription(String description) {
        setValue(columns[6], description);
    }

    public void setText(String text) {
        setValue(columns[7], text);
    }

    public String getMessageId() {
        return getString(columns[1]);
    }

    public String getLatitude() {
        return getString(columns[2]);
    }

    public String getLongitude() {
        return getString(columns[3]);
    }

    public int getAccuracy() {
        // NULL gives -1, the same value as the column default.
        Integer i = getInteger(columns[4]);
        return i != null ? i : -1;
    }

    public String getArea() {
        return getString(columns[5]);
    }

    public String getDescription() {
        return getString(columns[6]);
    }

    public String getText() {
        return getString(columns[7]);
    }

    public MessageElementFactory.GeoLocation toGeoLocation() {
        String text = getText();
        // Null or empty text means there is no venue. Any other text is parsed as JSON by
        // Venue.fromJson.
        MessageElementFactory.GeoLocation.Venue venue = TextUtils.isEmpty(text) ? null : MessageElementFactory.GeoLocation.Venue.fromJson(text);
        // Double.valueOf throws NullPointerException for a null coordinate and
        // NumberFormatException for non-numeric text, so both latitude and longitude must be
        // stored as decimal strings.
        return new MessageElementFactory.GeoLocation(
                Double.valueOf(getLatitude()),
                Double.valueOf(getLongitude()),
                getAccuracy(), getDescription(), getArea(), venue
        );
    }
}
