package com.elvavo.database;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.chat.ElvavoCCC$Type;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One channel the user knows: its name and description, owner, subscription state, counters and
 * the user's notification choices. Column names are upper case (DBRoomView and the change
 * listeners name them directly); channel ids are stored lower case.
 */
public class DBChannelChatRoom extends ManagedObject {

    public static final ElvavoTable table = ElvavoTable.ChannelChatRoom;
    public static final ElvavoTable TABLE = table;
    private static final String tableName = table.getTableName();

    public static final String CHANNEL_ID = "CHANNEL_ID";
    public static final String CHANNEL_NAME = "CHANNEL_NAME";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String OWNER = "OWNER";
    public static final String TYPE = "TYPE";
    public static final String SUBSCRIBE_STATUS = "SUBSCRIBE_STATUS";
    public static final String CREATION_DATE = "CREATION_DATE";
    public static final String LAST_UPDATE = "LAST_UPDATE";
    public static final String LAST_READ = "LAST_READ";
    public static final String UNREAD_COUNT = "UNREAD_COUNT";
    public static final String TOTAL_SUBSCRIBERS = "TOTAL_SUBSCRIBERS";
    public static final String SUBSCRIBERS_ADDED_BY_CREATOR = "SUBSCRIBERS_ADDED_BY_CREATOR";
    public static final String MUTE_MODE = "MUTE_MODE";
    public static final String ALERT_MODE = "ALERT_MODE";
    public static final String SMART_NOTIFICATION_STATUS = "SMART_NOTIFICATION_STATUS";
    public static final String READ_ONLY = "READ_ONLY";
    public static final String IS_VERIFIED = "IS_VERIFIED";

    protected DBChannelChatRoom() {
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    /**
     * Creates the table with every column, IS_VERIFIED included, so a fresh database matches an
     * upgraded one. Failures are logged.
     */
    protected static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + tableName + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + CHANNEL_ID + " VARCHAR UNIQUE NOT NULL,"
                + CHANNEL_NAME + " VARCHAR,"
                + DESCRIPTION + " VARCHAR,"
                + OWNER + " VARCHAR,"
                + TYPE + " VARCHAR,"
                + SUBSCRIBE_STATUS + " VARCHAR,"
                + CREATION_DATE + " INTEGER,"
                + LAST_UPDATE + " INTEGER,"
                + LAST_READ + " INTEGER,"
                + UNREAD_COUNT + " INTEGER DEFAULT 0,"
                + TOTAL_SUBSCRIBERS + " INTEGER DEFAULT 0,"
                + SUBSCRIBERS_ADDED_BY_CREATOR + " INTEGER DEFAULT 0,"
                + MUTE_MODE + " INTEGER DEFAULT 0,"
                + ALERT_MODE + " INTEGER DEFAULT 1,"
                + SMART_NOTIFICATION_STATUS + " INTEGER DEFAULT 0,"
                + READ_ONLY + " INTEGER DEFAULT 0,"
                + IS_VERIFIED + " INTEGER DEFAULT 0"
                + ")";
        try {
            db.execSQL(sql);
            db.execSQL(ElvavoDB.createIndexSql(tableName, SUBSCRIBE_STATUS));
        } catch (Exception e) {
            Log.error("Error on create " + DBChannelChatRoom.class.getSimpleName(), e);
        }
    }

    /** Upgrade step: tables made before the verified flag get the column. */
    protected static void addIsVerifiedColumn(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + IS_VERIFIED + " INTEGER DEFAULT 0");
        } catch (Exception e) {
            Log.warn("DBChannelChatRoom", "already has " + IS_VERIFIED + "?", e);
        }
    }

    /**
     * Upgrade step: ids become lower case. Where two rows differ only by case, the newest row
     * (highest _id) is kept.
     */
    protected static void removeDuplicateRooms(SQLiteDatabase db) {
        try {
            db.execSQL("DELETE FROM " + tableName + " WHERE _id NOT IN (SELECT MAX(_id) FROM " + tableName
                    + " GROUP BY LOWER(" + CHANNEL_ID + "))");
            db.execSQL("UPDATE " + tableName + " SET " + CHANNEL_ID + " = LOWER(" + CHANNEL_ID + ")");
        } catch (Exception e) {
            Log.error("Error on removing duplicate channel rooms", e);
        }
    }

    /**
     * Deletes the room of a channel the user only looked at (not subscribed: the channel screen
     * removes it when the user leaves it); returns how many rows went.
     */
    public static int deleteByChannelId(String channelId) {
        if (channelId == null) {
            return 0;
        }
        return ManagedObjectContext.delete(table, CHANNEL_ID + "=? AND (" + SUBSCRIBE_STATUS + " IS NULL OR " + SUBSCRIBE_STATUS + "!=?)",
                new String[]{channelId.toLowerCase(), ElvavoCCC$SubscribeStatus.Subscribed.name()});
    }

    /**
     * After posts of the channel were deleted: the unread count becomes the number of unread
     * posts still shown, and the last update the date of the newest post still shown (unchanged
     * when none is left).
     */
    public static void updateAfterPostsDeleted(String channelId) {
        if (channelId == null) {
            return;
        }
        String id = channelId.toLowerCase();
        String posts = ElvavoTable.ChannelPost.getTableName();
        String shown = " WHERE channelId=? AND (removedLocally IS NULL OR removedLocally != 1)";
        ElvavoDB.openWritableDatabase().execSQL("UPDATE " + tableName + " SET "
                + UNREAD_COUNT + " = (SELECT COUNT(*) FROM " + posts + shown + " AND (readStatus IS NULL OR readStatus = 0)), "
                + LAST_UPDATE + " = COALESCE((SELECT MAX(date) FROM " + posts + shown + "), " + LAST_UPDATE + ")"
                + " WHERE " + CHANNEL_ID + "=?", new Object[]{id, id, id});
    }

    public String getChannelId() {
        return getString(CHANNEL_ID);
    }

    public void setChannelId(String channelId) {
        setValue(CHANNEL_ID, channelId == null ? null : channelId.toLowerCase());
    }

    public String getChannelName() {
        return getString(CHANNEL_NAME);
    }

    public void setChannelName(String name) {
        setValue(CHANNEL_NAME, name);
    }

    public String getDescription() {
        return getString(DESCRIPTION);
    }

    public void setDescription(String description) {
        setValue(DESCRIPTION, description);
    }

    /** The owner's JID. */
    public String getOwner() {
        return getString(OWNER);
    }

    public void setOwner(String ownerJid) {
        setValue(OWNER, ownerJid);
    }

    /** Public unless stored otherwise. */
    public ElvavoCCC$Type getType() {
        String type = getString(TYPE);
        if (type != null) {
            try {
                return ElvavoCCC$Type.valueOf(type);
            } catch (IllegalArgumentException e) {
                Log.error("Unknown channel type " + type);
            }
        }
        return ElvavoCCC$Type.Public;
    }

    public void setType(ElvavoCCC$Type type) {
        setValue(TYPE, type == null ? null : type.name());
    }

    /** Unsubscribed unless stored otherwise. */
    public ElvavoCCC$SubscribeStatus getSubscribeStatus() {
        String status = getString(SUBSCRIBE_STATUS);
        if (status != null) {
            try {
                return ElvavoCCC$SubscribeStatus.valueOf(status);
            } catch (IllegalArgumentException e) {
                Log.error("Unknown subscribe status " + status);
            }
        }
        return ElvavoCCC$SubscribeStatus.Unsubscribed;
    }

    public void setSubscribeStatus(ElvavoCCC$SubscribeStatus status) {
        setValue(SUBSCRIBE_STATUS, status == null ? null : status.name());
    }

    public long getCreationDate() {
        return getLong(CREATION_DATE, 0L);
    }

    public long getCreationDate(long defaultValue) {
        return getLong(CREATION_DATE, defaultValue);
    }

    public void setCreationDate(long date) {
        setValue(CREATION_DATE, date);
    }

    public long getLastUpdate(long defaultValue) {
        return getLong(LAST_UPDATE, defaultValue);
    }

    public void setLastUpdate(long date) {
        setValue(LAST_UPDATE, date);
    }

    /** Date of the newest post the user has read. */
    public long getLastRead(long defaultValue) {
        return getLong(LAST_READ, defaultValue);
    }

    public void setLastRead(long date) {
        setValue(LAST_READ, date);
    }

    public int getUnreadCount() {
        return getInt(UNREAD_COUNT, 0);
    }

    public void setUnreadCount(long count) {
        setValue(UNREAD_COUNT, count);
    }

    public long getTotalSubscribers() {
        return getLong(TOTAL_SUBSCRIBERS, 0L);
    }

    public void setTotalSubscribers(long count) {
        setValue(TOTAL_SUBSCRIBERS, count);
    }

    public long getSubscribersAddedByCreator() {
        return getLong(SUBSCRIBERS_ADDED_BY_CREATOR, 0L);
    }

    public void setSubscribersAddedByCreator(long count) {
        setValue(SUBSCRIBERS_ADDED_BY_CREATOR, count);
    }

    public boolean isMuteMode() {
        return getInt(MUTE_MODE, 0) != 0;
    }

    public void setMuteMode(boolean mute) {
        setValue(MUTE_MODE, mute);
    }

    public boolean isAlertMode() {
        return getInt(ALERT_MODE, 1) != 0;
    }

    public void setAlertMode(boolean alert) {
        setValue(ALERT_MODE, alert);
    }

    public boolean isSmartNotification() {
        return getInt(SMART_NOTIFICATION_STATUS, 0) != 0;
    }

    public void setSmartNotification(boolean smart) {
        setValue(SMART_NOTIFICATION_STATUS, smart);
    }

    /** True when the user may not post: the channel is deleted or the user is no admin. */
    public boolean isReadonly() {
        return getInt(READ_ONLY, 0) != 0;
    }

    public void setReadonly(boolean readonly) {
        setValue(READ_ONLY, readonly);
    }

    public boolean isVerified() {
        return getInt(IS_VERIFIED, 0) != 0;
    }

    public void setVerified(boolean verified) {
        setValue(IS_VERIFIED, verified);
    }

    @Override
    public String toString() {
        return "DBChannelChatRoom[" + getChannelId() + ", " + getSubscribeStatus() + "]";
    }
}
