/*
 * Maps one row of the channel post table to a managed object, with typed getters and setters over
 * the fixed `columns` array, plus static helpers that create, index, drop and migrate the table
 * and run bulk updates by server id. Incoming pub-sub items are merged into an instance through
 * `updateFromPubSubItem`. Inserts use one compiled statement shared in a static field, which
 * `onChange` clears. The upgrade methods rebuild the table through a temporary copy built by
 * `createTable`, so the schema, the `columns` order and the migration column counts must stay in
 * step.
 */
package com.elvavo.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.m800.sdk.IM800Message.MessageContentType;
import com.m800.sdk.IM800Message.MessageStatus;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.utils.ElvavoStringUtils;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Values are read and written by column name through the inherited `getString`, `getInt`,
 * `getLongObject` and `setValue` helpers; each accessor picks its name by position in `columns`.
 */
public class DBChannelPost extends ManagedObject {

    private static final String logTag = DBChannelPost.class.getSimpleName();

    public static final ElvavoTable table = ElvavoTable.ChannelPost;
    private static final String tableName = table.getTableName();

    /**
     * Positions here are used everywhere by index, for example 6 is channelId and 10 is
     * contentType, and this array is also the insert column list. The migrations copy a leading
     * prefix of it (20 or 24 names), so new columns must be appended at the end or the prefixes
     * shift.
     */
    public static final String[] columns = new String[]{
            "_id", "content", "date", "localId", "serverId",
            "previousServerId", "channelId", "senderJid", "readStatus", "status",
            "contentType", "latitude", "longitude", "sendFailureCount",
            "allowAutoResend", "isContentOpened", "removedLocally",
            "lastAction", "lastActionTime", "lastActionBy", "actionExpirationDate", "updateTime",
            "referenceId",
            "actionStatus",
            "viewState", "numberOfViews"
    };

    protected DBChannelPost() {
        super();
    }

    /**
     * The table is created before its indexes; `createTable` logs its own failure, but an index
     * failure propagates to the caller.
     */
    protected static void create(SQLiteDatabase db) {
        createTable(db, tableName);

        createIndexes(db);
    }

    /**
     * Takes the table name as a parameter so the migrations can build a temporary table with
     * exactly the current schema. Column defaults (INVALID status, CREATE action, zero counters,
     * one view) are what rows get when a migration does not copy that column.
     */
    private static void createTable(SQLiteDatabase db, String tableName) {
        String sql = "CREATE TABLE " + tableName + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "content VARCHAR," +
                "date INTEGER," +
                "localId VARCHAR UNIQUE," +
                "serverId VARCHAR," +
                "previousServerId VARCHAR," +
                "channelId VARCHAR," +
                "senderJid VARCHAR," +
                "readStatus INTEGER," +
                "status VARCHAR DEFAULT \"" + MessageStatus.INVALID + "\"," +
                "contentType VARCHAR," +
                "latitude VARCHAR," +
                "longitude VARCHAR," +
                "sendFailureCount INTEGER DEFAULT 0," +
                "allowAutoResend INTEGER DEFAULT 1," +
                "isContentOpened INTEGER DEFAULT 0," +
                "removedLocally INTEGER DEFAULT 0," +
                "lastAction VARCHAR DEFAULT \"" + ChannelPostActionType.CREATE.getLiteral() + "\"," +
                "lastActionTime INTEGER," +
                "lastActionBy VARCHAR," +
                "actionExpirationDate INTEGER," +
                "referenceId VARCHAR," +
                "actionStatus VARCHAR DEFAULT " + IM800Message.ActionStatus.IDLE.name() + ", " +
                "updateTime INTEGER DEFAULT 0," +
                "viewState INTEGER DEFAULT 0,"+
                "numberOfViews INTEGER DEFAULT 1" +
                ");";
        // A failure is logged, not thrown, so callers go on; a later insert into a table that was
        // not created then fails at that point instead.
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log.error("Error on create " + DBChannelPost.class.getSimpleName(), e);
        }

    }

    /**
     * Indexes _id, localId, channelId, date and contentType singly, plus channelId with
     * contentType together; `dropTable` drops the same six in the same order.
     */
    private static void createIndexes(SQLiteDatabase db) {
        db.execSQL(ElvavoDB.createIndexSql(tableName, columns[0]));
        db.execSQL(ElvavoDB.createIndexSql(tableName, columns[3]));
        db.execSQL(ElvavoDB.createIndexSql(tableName, columns[6]));
        db.execSQL(ElvavoDB.createIndexSql(tableName, columns[2]));
        db.execSQL(ElvavoDB.createIndexSql(tableName, columns[10]));
        db.execSQL(ElvavoDB.createIndexSql(tableName, columns[6], columns[10]));
    }

    /**
     * Always targets `tableName`, never a temporary name, which `migrateTable` relies on to remove
     * the original before renaming. Index drops and the table drop sit in separate try blocks, so
     * a failed index drop still lets the table be dropped, though it skips the remaining index
     * drops.
     */
    protected static void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL(ElvavoDB.dropIndexSql(tableName, columns[0]));
            db.execSQL(ElvavoDB.dropIndexSql(tableName, columns[3]));
            db.execSQL(ElvavoDB.dropIndexSql(tableName, columns[6]));
            db.execSQL(ElvavoDB.dropIndexSql(tableName, columns[2]));
            db.execSQL(ElvavoDB.dropIndexSql(tableName, columns[10]));
            db.execSQL(ElvavoDB.dropIndexSql(tableName, columns[6], columns[10]));
        } catch (Exception e) {
            Log.error("Error on drop index " + DBChannelPost.class.getSimpleName(), e);
        }
        try {
            db.execSQL(ElvavoDB.dropTableSql(tableName));
        } catch (Exception e) {
            Log.error("Error on drop " + DBChannelPost.class.getSimpleName(), e);
        }
    }

    /**
     * Static, so one compiled statement is shared by every instance; it is built lazily on first
     * use.
     */
    protected static SQLiteStatement insertStatement = null;

    @Override
    public void onChange() {
        // Clearing the field makes the next `getInsertStatement` compile a fresh statement against
        // a newly opened writable database.
        insertStatement = null;
    }

    @Override
    public SQLiteStatement getInsertStatement() {
        if (insertStatement == null) {
            SQLiteDatabase db = ElvavoDB.openWritableDatabase();
            insertStatement = compileInsert(db, tableName, getInsertColumns());
        }
        return insertStatement;
    }

    public String getContent() {
        return getString(columns[1]);
    }

    public void setContent(String content) {
        setValue(columns[1], content);
    }

    /**
     * Falls back to the current time when the value is null or not a parsable long, so such a row
     * reads as "now" and gives a different value on each call.
     */
    public long getDate() {
        String date = getString(columns[2]);
        if (date != null) {
            try {
                return Long.parseLong(date);
            } catch (Exception e) {
            }
        }

        return System.currentTimeMillis();
    }

    /**
     * get date in milliseconds or default long value when an error happens
     *
     * @param defaultValue default long value
     * @return
     */
    public long getDateOrDefault(long defaultValue) {
        String date = getString(columns[2]);
        if (date != null) {
            try {
                return Long.parseLong(date);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    public void setDate(long date) {
        setValue(columns[2], date);
    }

    public String getLocalId() {
        return getString(columns[3]);
    }

    public void setLocalId(String localId) {
        setValue(columns[3], localId);
    }

    public String getServerId() {
        return getString(columns[4]);
    }

    public void setServerId(String serverId) {
        setValue(columns[4], serverId);
    }

    public String getPreviousServerId() {
        return getString(columns[5]);
    }

    public void setPreviousServerId(String serverId) {
        setValue(columns[5], serverId);
    }

    public String getChannelId() {
        return getString(columns[6]);
    }

    /**
     * Stored lowercased to match rows normalized by lowercaseChannelIds. A null channelId is
     * stored as null.
     */
    public void setChannelId(String channelId) {
        setValue(columns[6], channelId == null ? null : channelId.toLowerCase());
    }

    public String getSenderJid() {
        return getString(columns[7]);
    }

    public void setSenderJid(String senderJid) {
        setValue(columns[7], senderJid);
    }

    /**
     * True only for the exact string "1"; null, "0" or any other text reads as unread.
     */
    public boolean isReadStatus() {
        return "1".equals(getString(columns[8]));
    }

    public void setReadStatus(boolean readStatus) {
        setValue(columns[8], readStatus ? "1" : "0");
    }

    /**
     * A null status reads as INVALID, the same value the column default uses.
     */
    public MessageStatus getStatus() {
        String status = getString(columns[9]);
        if (status != null) {
            return MessageStatus.fromString(status);
        }
        return MessageStatus.INVALID;
    }

    public void setStatus(MessageStatus status) {
        // Each call with OUTGOING_DELIVERY_FAILED adds one to the failure count before the status
        // is stored, so a count of 2 becomes 3, and repeating the same failed status counts again.
        if (status == MessageStatus.OUTGOING_DELIVERY_FAILED) {
            setSendFailureCount(getSendFailureCount() + 1);
        }
        setValue(columns[9], status.name());
    }

    /**
     * A null content type reads as normal.
     */
    public MessageContentType getContentType() {
        String contentType = getString(columns[10]);
        if (contentType != null) {
            return MessageContentType.fromString(contentType);

        }
        return MessageContentType.normal;
    }

    public void setContentType(MessageContentType type) {
        setValue(columns[10], type.name());
    }

    /**
     * Returns -1 when the column is null; a stored value that is not numeric makes
     * `Double.parseDouble` throw `NumberFormatException` to the caller.
     */
    public double getLatitude() {
        String latitude = getString(columns[11]);
        if (latitude != null) {
            return Double.parseDouble(latitude);
        }
        return -1;
    }

    public void setLatitude(double latitude) {
        setValue(columns[11], latitude);
    }

    public void setLongitude(double longitude) {
        setValue(columns[12], longitude);
    }

    public void setSendFailureCount(int count) {
        setValue(columns[13], count);
    }

    public int getSendFailureCount() {
        return getInt(columns[13], 0);
    }

    public void setAllowAutoResend(boolean allow) {
        setValue(columns[14], allow ? 1 : 0);
    }

    public void setContentOpened(boolean isOpened) {
        setValue(columns[15], isOpened ? 1 : 0);
    }

    public boolean isContentOpened() {
        return (getInt(columns[15], 0) == 1);
    }

    public void setRemovedLocally(boolean removedLocally) {
        setValue(columns[16], removedLocally ? 1 : 0);
    }

    public boolean isRemovedLocally() {
        return (getInt(columns[16], 0) == 1);
    }

    //Number of Views: (integer): default 1
    //ViewState(Flag): (integer : bit): 0 or null =Off; 1 = On; default 0
    public int getNumberOfViews() {
        return getInt(columns[25], 1);
    }

    public void setNumberOfViews(int numberOfViews) {
        setValue(columns[25], numberOfViews);
    }

    public boolean isViewStateOn() {
        return (getInt(columns[24], 0) == 1);
    }

    public void setViewState(boolean viewState) {
        setValue(columns[24], viewState ? 1 : 0);
    }

    /**
     * A null action is stored as CREATE, matching the column default.
     */
    public void setLastAction(ChannelPostActionType lastAction) {
        if (lastAction == null) {
            lastAction =  ChannelPostActionType.CREATE;
        }
        setValue(columns[17], lastAction.getLiteral());
    }

    public void setActionStatus(IM800Message.ActionStatus status) {
        setValue(columns[23], status.name());
    }

    /**
     * A null column reads as IDLE; a stored name that is not an `ActionStatus` constant makes
     * `valueOf` throw `IllegalArgumentException`.
     */
    public IM800Message.ActionStatus getActionStatus(){
        String status = getString(columns[23]);

        if (status != null) {
            return IM800Message.ActionStatus.valueOf(status);
        }

        return IM800Message.ActionStatus.IDLE;
    }

    public void setReferenceId(String refId) {
        setValue(columns[22], refId);
    }

    public ChannelPostActionType getLastAction() {
        // CREATE is passed as the fallback for a missing or unmatched literal.
        return ChannelPostActionType.fromLiteral(getString(columns[17]), ChannelPostActionType.CREATE);
    }

    public void setLastActionTime(long time) {
        setValue(columns[18], time);
    }

    /**
     * -1 marks an unset time, unlike `getUpdateTime`, which reports an unset value as 0.
     */
    public long getLastActionTime() {
        Long lastActionTime = getLongObject(columns[18]);
        return (lastActionTime == null) ? -1 : lastActionTime;
    }

    public void setLastActionBy(String userJid) {
        setValue(columns[19], userJid);
    }

    public String getLastActionBy() {
        return getString(columns[19]);
    }

    public void setActionExpirationDate(long time) {
        setValue(columns[20], time);
    }

    public long getActionExpirationDate() {
        Long expirationDate = getLongObject(columns[20]);
        return (expirationDate == null) ? -1 : expirationDate;
    }

    public void setUpdateTime(long time) {
        setValue(columns[21], time);
    }

    public long getUpdateTime() {
        Long updateTime = getLongObject(columns[21]);
        return (updateTime == null) ? 0 : updateTime;
    }

    /**
     * Mark the posts removedLocally For channel post
     *
     * @param channelId  Optional, if channelId is specified, then limit the scope to specific channel
     * @param messageIds
     * @return number of messages has been deleted successfully
     */
    public static int markPostsAsRemovedLocally(String channelId, List<String> messageIds) {
        // Returns -1, not 0, for a null or empty list, so callers can tell "nothing asked" from
        // "nothing matched".
        if (messageIds == null || messageIds.isEmpty()) {
            return -1;
        }

        // Rows already removed are excluded, so the returned count covers only posts newly marked,
        // and a repeated call with the same ids returns 0.
        String conditions = "serverId NOT NULL AND serverId IN (" + ElvavoStringUtils.joinQuoted(messageIds) + ") "
                + " AND removedLocally != 1";

        if (channelId != null) {
            // Embedded double quotes are doubled so the id stays inside its quoted literal.
            conditions += " AND channelId= \"" + channelId.replace("\"", "\"\"") + "\"";
        }

        // Marking a post removed also sets readStatus to 1, so removed posts no longer read as
        // unread.
        ContentValues cv = new ContentValues();
        cv.put(DBChannelPost.columns[16], 1);
        cv.put(DBChannelPost.columns[8], 1);

        int count = ManagedObjectContext.update(ElvavoTable.ChannelPost, cv, conditions, null);
        Log.debug(logTag, "markPostsAsRemovedLocally count " + count);
        return count;
    }

    /**
     * Mark the posts delivery state for a channel ID
     *
     * @param channelId  Optional, if channelId is specified, then limit the scope to specific channel
     * @param messageIds
     * @return number of messages has been updated successfully
     */
    public static int updatePostsServerStatus(String channelId, List<String> messageIds, MessageStatus status) {
        // Returns -1 for a null or empty id list, as `markPostsAsRemovedLocally` does.
        if (messageIds == null || messageIds.isEmpty()) {
            return -1;
        }

        String conditions = "serverId NOT NULL AND serverId IN (" + ElvavoStringUtils.joinQuoted(messageIds) + ")";

        // Unlike `markPostsAsRemovedLocally`, an empty string also skips the channel filter, and
        // the value is quoted with single quotes, whose embedded quotes are doubled.
        if (android.text.TextUtils.isEmpty(channelId) == false) {
            conditions += "  AND channelId= '" + channelId.replace("'", "''") + "'";

        }

        ContentValues cv = new ContentValues();
        cv.put(DBChannelPost.columns[9], status.toString());

        int count = ManagedObjectContext.update(ElvavoTable.ChannelPost, cv, conditions, null);
        Log.debug(logTag, "updatePostsServerStatus count " + count);
        return count;
    }

    @Override
    public boolean isStatementCached() {
        // Works with the static `insertStatement`, which keeps one compiled insert across calls.
        return true;
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    @Override
    public String[] getInsertColumns() {
        return DBChannelPost.columns;
    }

    /**
     * Without `forceOverwrite`, a null or non-positive field in the item leaves the stored value
     * unchanged; with it, each such field is overwritten, nulls and zeros included. localId,
     * removedLocally and numberOfViews are always written, actionStatus only when the item has
     * one, and contentType only when forced.
     */
    public void updateFromPubSubItem(ElvavoPubSubItem item, boolean isRead, boolean forceOverwrite) {
        String channelId = item.getNode();

        if (channelId != null || forceOverwrite) {
            setChannelId(channelId);
        }

        String localId = item.getLocalId();
        String serverId = item.getItemId();

        // localId is taken from the item, else kept from the row, else set to the server id. For
        // example, an item with no localId, a row with none, and server id "abc" gives localId
        // "abc".
        if (localId == null) {
            if (getLocalId() == null) {
                localId = serverId;

            } else {
                localId = getLocalId();
            }
        }

        setLocalId(localId);

        if (serverId != null || forceOverwrite) {
            setServerId(serverId);
        }

        String previousServerId = item.getPrevId();

        if (previousServerId != null || forceOverwrite) {
            setPreviousServerId(previousServerId);
        }

        long createdDate = item.getCreationDate();

        if (createdDate > 0 || forceOverwrite) {
            setDate(createdDate);
        }

        // Without force, a false `isRead` leaves the flag alone, so an unforced update never turns
        // a read post back to unread.
        if (isRead || forceOverwrite) {
            setReadStatus(isRead);
        }

        String senderJid = item.getPublisher();

        if (senderJid != null || forceOverwrite) {
            setSenderJid(senderJid);
        }

        String content = item.getBody();

        if (content != null || forceOverwrite) {
            setContent(content);
        }

        ChannelPostActionType lastAction = item.getLastAction();

        if (lastAction != null || forceOverwrite) {
            setLastAction(lastAction);
        }

        // Written on every call: any action other than DELETE, including none, clears
        // removedLocally, even if `markPostsAsRemovedLocally` set it earlier.
        setRemovedLocally(item.getLastAction() == ChannelPostActionType.DELETE);

        String actionBy = item.getLastActionBy();

        if (actionBy != null || forceOverwrite) {
            setLastActionBy(actionBy);
        }

        long lastActionTime = item.getLastActionTimestamp();

        if (lastActionTime > 0 || forceOverwrite) {
            setLastActionTime(lastActionTime);
        }

        long expirationDate = item.getEditableUntil();

        if (expirationDate > 0 || forceOverwrite) {
            setActionExpirationDate(expirationDate);
        }

        MessageContentType contentType = ElvavoCCC.getContentType(item);

        // The content type changes only when forced and different; an unforced update never
        // changes it.
        if (contentType != getContentType() && forceOverwrite) {
            setContentType(contentType);
        }

        long updateTime = item.getReceivedTime();

        if (updateTime > 0 || forceOverwrite) {
            setUpdateTime(updateTime);
        }

        int numberOfView = item.getViewCount();
        // Without force, counts of 0 or 1 store 1 and larger counts are kept, for example 5 stores
        // 5; with force the item value is stored as-is, so 0 stores 0.
        if (numberOfView > 1 || forceOverwrite) {
            setNumberOfViews(numberOfView);
        } else {
            setNumberOfViews(1);
        }

        IM800Message.ActionStatus actionStatus = item.getActionStatus();
        // Not governed by `forceOverwrite`: a missing action status never clears the stored one.
        if(actionStatus != null){
            setActionStatus(actionStatus);
        }
    }

    /**
     * One statement lowercases every stored channelId, so older rows match the lowercased values
     * that `setChannelId` writes and the channel filters compare against.
     */
    protected static void lowercaseChannelIds(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(ElvavoTable.ChannelPost.name()).append(" SET channelId = LOWER(channelId)");

        db.execSQL(sql.toString());
    }


    // -----------------------------------------------------------------------------------------------------------------

    protected static void upgradeTable141(SQLiteDatabase db) {
        // Rebuilds the table keeping only the first 20 columns (through lastActionBy), recreates
        // the indexes, copies each row's date into lastActionTime, then fills in null statuses.
        // Any failure is logged and skips the remaining steps.
        Log.debug("updateTable141");
        try {
            migrateTable(db, tableName, 6);

            createIndexes(db);

            // `columns[2]` is "date", appended unquoted, so it acts as a column reference and
            // copies each row's own date value.
            db.execSQL("UPDATE " + tableName + " SET  lastActionTime = " + columns[2]
            );
            //update null statuses
            updateNullStatuses(db);
        } catch (Exception e) {
            Log.error("Error createIndex", e);
        }
    }

    /**
     * Builds a temporary table with the current schema and copies the first `columns.length -
     * trailingColumnCount` columns by name, for example 26 - 6 = 20. It then drops the original
     * with its indexes and renames the copy; uncopied columns take their defaults. Indexes are not
     * recreated here, so the caller must call `createIndexes`.
     */
    protected static void migrateTable(SQLiteDatabase db, String tableName, int trailingColumnCount) {
        Log.debug("migrate");

        // temp table
        String tmpTableName = tableName + "_tmp";
        createTable(db, tmpTableName);

        // copy data
        final StringBuilder from = new StringBuilder();
        from.append("INSERT INTO ").append(tmpTableName).append(" (").append(qualifyColumns(tmpTableName, columns, columns.length - trailingColumnCount)).append(")");
        from.append(" SELECT ").append(qualifyColumns(tableName, columns, columns.length - trailingColumnCount)).append(" FROM ").append(tableName);

        try {
            db.execSQL(from.toString());
        } catch (Exception e) {
            Log.error("Error on inserting tmp table, ", e);
            // Returning here leaves the original table and its data in place, because nothing has
            // been dropped yet.
            return;
        }

        // drop table
        try {
            dropTable(db);
            db.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO " + tableName);
        } catch (Exception e) {
            Log.error("Error on rename tmp table", e);
        }
    }

    /**
     * Adds referenceId and actionStatus to the old table so its first 24 columns exist for the
     * copy. It then rebuilds the post table through a "_temp" table and copies seven media columns
     * of each post into the media item table, keyed by the post's localId.
     */
    protected static void upgradeTable142(SQLiteDatabase db) {
        Log.debug("updateTable142");

        // media columns of the old table, copied into the media item table
        String fileLocalPath = "fileLocalPath";
        String embeddedFile = "embeddedFile";
        String embeddedData = "embeddedData";
        String embeddedResource = "embeddedResource";
        String thumbnailToken = "thumbnailToken";
        String embeddedMediaAspect = "embeddedMediaAspect";
        String allowVideoCompress = "allowVideoCompress";

        String[] columnName = {fileLocalPath, embeddedFile, embeddedData, embeddedResource, thumbnailToken, embeddedMediaAspect, allowVideoCompress};

        try {
            // If either column already exists, the error is logged and the migration continues
            // with the copy.
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + DBChannelPost.columns[22] + " VARCHAR");
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + DBChannelPost.columns[23] + " VARCHAR DEFAULT " + IM800Message.ActionStatus.IDLE.name());
        } catch (Exception e) {
            Log.error("Exception -- updateTable142 - ", e);
        }

        // temp table
        String tmpTableName = tableName + "_temp";
        createTable(db, tmpTableName);

        // copy data

        final StringBuilder from = new StringBuilder();
        from.append("INSERT INTO ").append(tmpTableName).append(" (")
                .append("_id").append(", ")
                .append("content").append(", ")
                .append("date").append(", ")
                .append("localId").append(", ")
                .append("serverId").append(", ")
                .append("previousServerId").append(", ")
                .append("channelId").append(", ")
                .append("senderJid").append(", ")
                .append("readStatus").append(", ")
                .append("status").append(", ")
                .append("contentType").append(", ")
                .append("latitude").append(", ")
                .append("longitude").append(", ")
                .append("sendFailureCount").append(", ")
                .append("allowAutoResend").append(", ")
                .append("isContentOpened").append(", ")
                .append("removedLocally").append(", ")
                .append("lastAction").append(", ")
                .append("lastActionTime").append(", ")
                .append("lastActionBy").append(", ")
                .append("actionExpirationDate").append(", ")
                .append("updateTime").append(", ")
                .append("referenceId").append(", ")
                .append("actionStatus")
                .append(")");
        // Selects the first 24 columns (`columns.length - 2`, _id through actionStatus) in the
        // same order as the explicit insert list; viewState and numberOfViews take their defaults
        // of 0 and 1.
        from.append(" SELECT ").append(qualifyColumns(tableName, columns, columns.length - 2)).append(" FROM ").append(tableName);

        final StringBuilder copyDataSql = new StringBuilder();
        // Each old post row becomes one media row, with localId as postId, channelId, contentType
        // as type, then the seven media columns in `columnName` order.
        copyDataSql.append("INSERT INTO ").append(DBChannelPostMediaItem.tableName).append(" (");

        copyDataSql.append("postId, ");
        copyDataSql.append("channelId, ");
        copyDataSql.append("type, ");
        for (String name : columnName) {
            copyDataSql.append(name);
            copyDataSql.append(", ");
        }
        // Removes the trailing ", " left by the loop before closing the column list.
        copyDataSql.delete(copyDataSql.length() - 2, copyDataSql.length()).append(") ");
        copyDataSql.append(" SELECT ");
        copyDataSql.append(tableName + "." + columns[3] + ",");
        copyDataSql.append(tableName + "." + columns[6] + ",");
        copyDataSql.append(tableName + "." + columns[10] + ",");
        for (String name : columnName) {
            copyDataSql.append(tableName + "." + name);
            copyDataSql.append(",");
        }
        // Removes the trailing comma left by the select loop.
        copyDataSql.delete(copyDataSql.length() - 1, copyDataSql.length());

        copyDataSql.append(" FROM ");
        copyDataSql.append(tableName);

        try {
            // Both copies share one try block; if either fails, the return leaves the old table in
            // place.
            db.execSQL(from.toString());
            db.execSQL(copyDataSql.toString());
        } catch (Exception e) {
            Log.error("Error on inserting data into new tables, updateTable142");
            return;
        }

        // drop table
        try {
            // Unlike `migrateTable`, indexes are recreated here, in the same try block as the drop
            // and rename.
            dropTable(db);
            db.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO " + tableName);
            createIndexes(db);
        } catch (Exception e) {
            Log.error("Error on rename temp table, updateTable142");
        }
    }

    /**
     * Fills only rows whose status is null, in three passes. Posts in channels where the current
     * user is an Admin or Creator participant become OUTGOING_SERVER_RECEIVED first, so the two
     * read-flag passes no longer see them. The rest become INCOMING_READ or INCOMING_UNREAD from
     * readStatus 1 or 0, and rows with a null readStatus stay null.
     */
    private static void updateNullStatuses(SQLiteDatabase db) {
        //update status for outgoing groupMessages
        String currentUsername = "SELECT value from " + DBSetting.table.getTableName() + " WHERE key = \"" + ElvavoDatabase$User.currentUser.getKey() + "\"";
        StringBuilder sqlBuilder = new StringBuilder()
                .append("UPDATE ").append(tableName)
                .append(" SET status='").append(MessageStatus.OUTGOING_SERVER_RECEIVED).append("' ")
                .append("WHERE status is NULL ")
                .append("AND channelId in ")
                .append(" (SELECT roomId ")
                .append("FROM ").append(DBChatParticipant.table)
                .append(" WHERE role in (").append(ElvavoChatMember.Role.Admin.getOrigin()).append(", ").append(ElvavoChatMember.Role.Creator.getOrigin()).append(")")
                .append(" AND jid = (").append(currentUsername).append(")")
                .append(") ");
        db.execSQL(sqlBuilder.toString());
        //update status read/unread
        sqlBuilder = new StringBuilder()
                .append("UPDATE ").append(tableName)
                .append(" SET status='").append(MessageStatus.INCOMING_READ).append("' ")
                .append("WHERE status is NULL AND readStatus=1");
        db.execSQL(sqlBuilder.toString());
        sqlBuilder = new StringBuilder()
                .append("UPDATE ").append(tableName)
                .append(" SET status='").append(MessageStatus.INCOMING_UNREAD).append("' ")
                .append("WHERE status is NULL AND readStatus=0");
        db.execSQL(sqlBuilder.toString());
    }
}
