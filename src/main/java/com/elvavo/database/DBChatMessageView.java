/*
 * Defines a SQL view that joins each ChatMessage row to its SmsMessage, MediaItem and GeoLocation
 * rows by messageId, and to ChatParticipantView by sender. An instance wraps one row of that view.
 * recreateView drops and rebuilds the view, and fromCursor loads the current cursor row. The
 * getters read values by column name and turn missing or unparsable values into fixed defaults
 * such as INCOMING, INVALID, normal, 0 or -1. toChatMessage copies the message columns into a new
 * DBChatMessage.
 */
package com.elvavo.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.chat.MessageElementFactory;

import net.sqlcipher.database.SQLiteDatabase;

public class DBChatMessageView extends ManagedObject {
    public static final ElvavoTable table = ElvavoTable.ChatMessageView;

    public static final String tableName = table.getTableName();
    /**
     * Names returned by getInsertColumns. Their order differs from the view's SELECT list, and
     * date appears twice: once for the message and once for the media item.
     */
    public static final String[] columns = new String[]{"_id",
            "date",
            "content",
            "direction",
            "messageId",
            "recordID",
            "roomId",
            "senderID",
            "recipientID",
            "status",
            "type",
            "removed",
            "newJoinerJid",
            "replyMessageId",
            "nextVersionId",
            "editDate",
            "actionStatus",
            "smsCost",
            "smsCount",
            "smsErrorCode",
            "smsSuccessCount",

            "thumbnail",
            "title",
            "date",
            "expiration",
            "name",
            "size",
            "thumbnailCid",
            "url",
            "creationDate",
            "embeddedResource",
            "fileLocalPath",
            "embeddedMediaAspect",
            "ephemearlTtl",
            "subtitle",
            "album",
            "duration",
            "mimeType",
            "latitude",
            "longitude",
            "accuracy",
            "area",
            "description",
            "text",
            "chatParticipantId",
            "elvavoName",
            "nativeContactName",
            "elvavoProfileUrl"};

    /**
     * IF NOT EXISTS makes this statement do nothing when a view with this name already exists. A
     * changed definition therefore only takes effect through recreateView.
     */
    protected static void createView(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        // Every join is a LEFT JOIN, so a plain text message still gives a row, with null SMS,
        // media, location and sender columns. A message that matches two MediaItem rows appears
        // twice. ChatMessage and MediaItem both contribute a column named date.
        sql.append("CREATE VIEW IF NOT EXISTS ").append(tableName).append(" AS ")
                .append("SELECT ")
                .append(ElvavoTable.ChatMessage).append('.').append("_id").append(',')
                .append(ElvavoTable.ChatMessage).append('.').append("date").append(',')
                .append(ElvavoTable.ChatMessage).append('.').append("content").append(',')
                .append(ElvavoTable.ChatMessage).append('.').append("direction").append(',')
                .append(ElvavoTable.ChatMessage).append('.').append("messageId").append(',')
                .append(ElvavoTable.ChatMessage).append('.').append("recordID").append(',')
                .append(ElvavoTable.ChatMessage).append('.').append("roomId").append(',')
                .append(ElvavoTable.ChatMessage).append('.').append("senderID").append(',')
                .append(ElvavoTable.ChatMessage).append('.').append("recipientID").append(',')
                .append(ElvavoTable.ChatMessage).append('.').append("status").append(',')
                .append(ElvavoTable.ChatMessage).append('.').append("type").append(',')
                .append(ElvavoTable.ChatMessage).append('.').append("removed").append(',')
                .append(ElvavoTable.ChatMessage).append('.').append("newJoinerJid").append(',')
                .append(ElvavoTable.ChatMessage).append('.').append("replyMessageId").append(',')
                .append(ElvavoTable.ChatMessage).append('.').append("nextVersionId").append(',')
                .append(ElvavoTable.ChatMessage).append('.').append("editDate").append(',')
                .append(ElvavoTable.ChatMessage).append('.').append("actionStatus").append(',')
                .append(ElvavoTable.SmsMessage).append('.').append("smsCost").append(',')
                .append(ElvavoTable.SmsMessage).append('.').append("smsCount").append(',')
                .append(ElvavoTable.SmsMessage).append('.').append("smsErrorCode").append(',')
                .append(ElvavoTable.SmsMessage).append('.').append("smsSuccessCount")
                .append(',').append(ElvavoTable.MediaItem).append('.').append("thumbnail").append(',')
                .append(ElvavoTable.MediaItem).append('.').append("embeddedResource").append(',')
                .append(ElvavoTable.MediaItem).append('.').append("fileLocalPath").append(',')
                .append(ElvavoTable.MediaItem).append('.').append("embeddedMediaAspect").append(',')
                .append(ElvavoTable.MediaItem).append('.').append("ephemearlTtl").append(',')
                .append(ElvavoTable.MediaItem).append('.').append("title").append(',')
                .append(ElvavoTable.MediaItem).append('.').append("subtitle").append(',')
                .append(ElvavoTable.MediaItem).append('.').append("album").append(',')
                .append(ElvavoTable.MediaItem).append('.').append("duration").append(',')
                .append(ElvavoTable.MediaItem).append('.').append("mimeType").append(',')
                .append(ElvavoTable.MediaItem).append('.').append("date").append(',')
                .append(ElvavoTable.MediaItem).append('.').append("expiration").append(',')
                .append(ElvavoTable.MediaItem).append('.').append("name").append(',')
                .append(ElvavoTable.MediaItem).append('.').append("size").append(',')
                .append(ElvavoTable.MediaItem).append('.').append("thumbnailCid").append(',')
                .append(ElvavoTable.MediaItem).append('.').append("url").append(',')
                .append(ElvavoTable.MediaItem).append('.').append("creationDate").append(',')
                .append(ElvavoTable.GeoLocation).append('.').append("latitude").append(',')
                .append(ElvavoTable.GeoLocation).append('.').append("longitude").append(',')
                .append(ElvavoTable.GeoLocation).append('.').append("accuracy").append(',')
                .append(ElvavoTable.GeoLocation).append('.').append("area").append(',')
                .append(ElvavoTable.GeoLocation).append('.').append("description").append(',')
                .append(ElvavoTable.GeoLocation).append('.').append("text").append(',')
                .append(ElvavoTable.ChatParticipantView).append('.').append("chatParticipantId").append(',')
                .append(ElvavoTable.ChatParticipantView).append('.').append("elvavoName").append(',')
                .append(ElvavoTable.ChatParticipantView).append('.').append("nativeContactName").append(',')
                .append(ElvavoTable.ChatParticipantView).append('.').append("elvavoProfileUrl")
                .append(" FROM ").append(ElvavoTable.ChatMessage)
                .append(" LEFT JOIN ").append(ElvavoTable.SmsMessage)
                .append(" ON ").append(ElvavoTable.ChatMessage).append('.').append("messageId").append(" = ").append(ElvavoTable.SmsMessage).append('.').append("messageId")
                .append(" LEFT JOIN ").append(ElvavoTable.MediaItem)
                .append(" ON ").append(ElvavoTable.ChatMessage).append('.').append("messageId").append(" = ").append(ElvavoTable.MediaItem).append('.').append("messageId")
                .append(" LEFT JOIN ").append(ElvavoTable.GeoLocation)
                .append(" ON ").append(ElvavoTable.ChatMessage).append('.').append("messageId").append(" = ").append(ElvavoTable.GeoLocation).append('.').append("messageId")
                .append(" LEFT JOIN ").append(ElvavoTable.ChatParticipantView)
                .append(" ON ").append(ElvavoTable.ChatMessage).append('.').append("senderID").append(" = ").append(ElvavoTable.ChatParticipantView).append('.').append("_id");

        // A failure is only logged, and the caller gets no exception.
        try {
            db.execSQL(sql.toString());
        } catch (Exception e) {
            Log.error("Error on creating DBChatMessageView", e);
        }
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    @Override
    public String[] getInsertColumns() {
        return columns;
    }

    protected static void dropView(SQLiteDatabase db) {
        try {
            db.execSQL("DROP VIEW IF EXISTS " + tableName);
        } catch (Exception e) {
            Log.error("Error on drop DBChatMessageView", e);
        }

    }

    /**
     * Dropping first is what lets a changed SELECT replace the old definition. Both steps already
     * catch and log their own errors.
     */
    public static void recreateView(SQLiteDatabase db) {
        try {
            DBChatMessageView.dropView(db);
            DBChatMessageView.createView(db);
        } catch (Exception e) {
            Log.error("Error", e);
        }
    }

    /**
     * Reads whichever row the cursor is positioned on; the caller must position the cursor first.
     */
    public static DBChatMessageView fromCursor(Cursor cursor) {
        DBChatMessageView dbChatMessageView = new DBChatMessageView();
        dbChatMessageView.loadFromCursor(cursor);
        return dbChatMessageView;
    }

    /**
     * Each name in DBChatMessage.columnNames is read from this row with getString and stored in
     * the new object's savedValues. Numeric columns such as date therefore arrive as strings.
     */
    public DBChatMessage toChatMessage() {
        DBChatMessage dbMessage = ManagedObjectFactory.newChatMessage();
        for (String key : DBChatMessage.columnNames) {
            dbMessage.savedValues.put(key, getString(key));
        }
        return dbMessage;
    }

    /**
     * A null or non-numeric date falls back to the current time. For example, "1700" gives 1700,
     * but "abc" gives the current time. getDate returns the raw string instead.
     */
    public long getDateMillis() {
        String date = getString("date");
        if (date != null) {
            try {
                return Long.parseLong(date);
            } catch (Exception e) {
                return System.currentTimeMillis();
            }
        } else {
            return System.currentTimeMillis();
        }
    }

    public String getContent() {
        return getString("content");
    }

    /**
     * A null or non-numeric value makes parseInt throw. Any exception, including one from
     * fromValue, yields INCOMING.
     */
    public IM800Message.MessageDirection getDirection() {
        String direction = getString("direction");
        try {
            return IM800Message.MessageDirection.fromValue(Integer.parseInt(direction));
        } catch (Exception e) {
            return IM800Message.MessageDirection.INCOMING;
        }

    }

    public String getMessageId() {
        return getString("messageId");
    }

    public String getRecordId() {
        return getString("recordID");
    }

    public String getRoomId() {
        return getString("roomId");
    }

    /**
     * Only a null status maps to INVALID here; any other string is passed straight to fromValue.
     */
    public IM800Message.MessageStatus getStatus() {
        String status = getString("status");
        if (status != null) {
            return IM800Message.MessageStatus.fromValue(status);
        }
        return IM800Message.MessageStatus.INVALID;
    }

    /**
     * A null type maps to normal. A non-null string goes to fromValue.
     */
    public IM800Message.MessageContentType getContentType() {
        String type = getString("type");
        if (type != null) {
            return IM800Message.MessageContentType.fromValue(type);
        }
        return IM800Message.MessageContentType.normal;
    }

    public String getReplyMessageId() {
        return getString("replyMessageId");
    }

    /**
     * valueOf throws IllegalArgumentException for a name that is not a constant, and unlike
     * getDirection, this exception is not caught.
     */
    public IM800Message.ActionStatus getActionStatus() {
        String actionStatus = getString("actionStatus");
        if (actionStatus != null) {
            return IM800Message.ActionStatus.valueOf(actionStatus);
        }
        return IM800Message.ActionStatus.IDLE;
    }

    public String getThumbnail() {
        return getString("thumbnail");
    }

    public String getFileLocalPath() {
        return getString("fileLocalPath");
    }

    /**
     * A null or empty JSON string gives null. Otherwise the row's content type picks the parser:
     * youtube, youku and itunes use their own resource classes, and every other type uses the
     * generic EmbeddedResource.
     */
    public EmbeddedResource getEmbeddedResource() {
        String json = getString("embeddedResource");
        if (!TextUtils.isEmpty(json)) {
            // getContentType reads the type column again. A null type becomes normal, which lands
            // in the default branch.
            switch (getContentType()) {
                case youtube:
                    return MessageElementFactory.EmbeddedYouTubeResource.fromJson(json);

                case youku:
                    return MessageElementFactory.EmbeddedYouKuResource.fromJson(json);

                case itunes:
                    return MessageElementFactory.EmbeddedITunesResource.fromJson(json);

                default:
                    return EmbeddedResource.fromJson(json);
            }

        }
        return null;
    }

    /**
     * The column name is spelled ephemearlTtl, as in the view, and a null value counts as 0.
     */
    public int getEphemeralTtl() {
        Integer value = getInteger("ephemearlTtl");
        return value == null ? 0 : value.intValue();
    }

    /**
     * A missing aspect reads as 0f.
     */
    public float getEmbeddedMediaAspect() {
        return getFloat("embeddedMediaAspect", 0f);
    }

    /**
     * The native contact name wins when it is non-empty. Otherwise elvavoName is returned, which
     * may itself be null.
     */
    public String getDisplayName() {
        String nativeContactName = getString("nativeContactName");
        if (!TextUtils.isEmpty(nativeContactName)) {
            return nativeContactName;
        }
        return getString("elvavoName");
    }

    /**
     * This is the participant's jid, which ChatParticipantView exposes under the alias
     * chatParticipantId.
     */
    public String getChatParticipantId() {
        return getString("chatParticipantId");
    }

    public String getTitle() {
        return getString("title");
    }

    public String getSubtitle() {
        return getString("subtitle");
    }

    /**
     * A null duration becomes -1, so -1 means no stored duration rather than a real length.
     */
    public float getDuration() {
        Float duration = getFloatObject("duration");
        return duration != null ? duration : -1;
    }

    public String getMimeType() {
        return getString("mimeType");
    }

    /**
     * Raw text of the date column; getDateMillis returns the parsed value.
     */
    public String getDate() {
        return getString("date");
    }

    public String getExpiration() {
        return getString("expiration");
    }

    public String getName() {
        return getString("name");
    }

    /**
     * A null size becomes -1, which keeps a missing size distinct from a stored size of 0.
     */
    public long getSize() {
        Long size = getLongObject("size");
        return size != null ? size : -1;
    }

    public String getThumbnailCid() {
        return getString("thumbnailCid");
    }

    public String getUrl() {
        return getString("url");
    }
}
