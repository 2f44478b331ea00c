/*
 * Read-only model over a SQL view that combines each chat room with its last message, its unread
 * count, display names and its mute setting. createView builds the view from the chat room,
 * participant view, message and attribute tables using LEFT JOINs only, so every room row appears
 * even when a joined part is missing. recreateView drops the view and rebuilds it. fromCursor
 * turns a cursor row into an object, and the getters read view columns by name and parse them,
 * using defaults for NULL.
 */
package com.elvavo.database;

import android.database.Cursor;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;

import net.sqlcipher.database.SQLiteDatabase;
import com.elvavo.chat.ElvavoChatRoom$Property;

public class DBChatRoomView extends ManagedObject {
    public final static ElvavoTable table = ElvavoTable.ChatRoomView;
    public static final String tableName = table.getTableName();

    /**
     * These names must match the aliases produced by createView, since each getter passes the name
     * to getString. The numbers are the indexes the getters use, not the order of columns in the
     * view's SELECT. lastMessage is listed twice because the view selects it twice.
     */
    private final static String[] columns = {
            "_id",                        // Column 0 - long id
            "lastMessage",                // Column 1 - String lastMessageId
            "lastUpdate",                // Column 2 - long lastUpdate
            "owner",                    // Column 3 - long ownerId
            "readonly",                        // Column 4 - boolean isReadOnly
            "roomId",                    // Column 5 - String roomId
            "roomName",                    // Column 6 - String roomName
            "lastMessage",                // Column 7 - String lastMessageId again
            "smartNotificationStatus",    // Column 8 - int smartNotificationStatus
            "type",                        // Column 9 - String type

            "UnreadInfoCount",            // Column 10 - String UnreadInfoCount
            "LastMessageType",            // Column 11 - String LastMessageType
            "LastMessageContent",        // Column 12 - String LastMessageContent
            "LastMessageStatus",        // Column 13 - String LastMessageStatus
            "LastMessageSenderId",        // Column 14 - String LastMessageSenderId
            "LastMessageDate",            // Column 15 - String LastMessageDate
            "LastMessageDirection",        // Column 16 - String LastMessageDirection
            "LastMessageRemoved",        // Column 17 - String LastMessageRemoved
            "LastMessageName",            // Column 18 - String LastMessageName
            "LastMessageContact",        // Column 19 - String LastMessageContact
            "LastMessageJid",            // Column 20 - String LastMessageJid
            "SingleChatContact",        // Column 21 - String SingleChatContact
            "SingleChatJid",            // Column 22 - String SingleChatJid

            "isMuted",                    // Column 23 - String isMuted
    };

    @Override
    public ElvavoTable getTable() {
        return table;
    }

    /**
     * Returns the shared static array itself, so a caller that changes an element changes the
     * names every getter looks up.
     */
    @Override
    public String[] getInsertColumns() {
        return columns;
    }

    /**
     * Builds a single CREATE VIEW IF NOT EXISTS statement. Because of IF NOT EXISTS, a changed
     * definition only takes effect after recreateView drops the old view. A failure is logged and
     * not rethrown.
     */
    protected static void createView(SQLiteDatabase db) {
        String crView = DBChatRoom.table.name();
        String cpView = DBChatParticipantView.table.name();
        String msgView = DBChatMessage.table.name();
        String settView = DBAttribute.table.getTableName();
        StringBuilder view = new StringBuilder();
        view.append("CREATE VIEW IF NOT EXISTS ");
        view.append(tableName);
        view.append(" AS SELECT ");

        // Room fields are qualified with the room table name because the joined sources also have
        // columns called _id, roomId or type.
        view.append(crView).append("._id, ");         // long id
        view.append(crView).append(".lastMessage, "); // String lastMessageId
        view.append(crView).append(".lastUpdate, ");  // long lastUpdate
        view.append(crView).append(".owner, ");       // long owner
        view.append(crView).append(".readonly, ");    // String isReadOnly
        view.append(crView).append(".roomId, ");      // String roomId
        view.append(crView).append(".lastMessage, "); // String lastMessageId again
        view.append(crView).append(".smartNotificationStatus, "); // int smartNotificationStatus
        view.append(crView).append(".type, ");        // String type

        // These fields come from the LastMessage join below. They are NULL when the room has no
        // last message or when that message's actionStatus is DELETE.
        view.append(" LastMessage.type AS LastMessageType, "); // String LastMessageType
        view.append("LastMessage.content AS LastMessageContent, "); // String LastMessageContent
        view.append("LastMessage.status AS LastMessageStatus, "); // String LastMessageStatus
        view.append("LastMessage.senderID AS LastMessageSenderId, "); // String LastMessageSenderId
        view.append("LastMessage.date AS LastMessageDate, "); // String LastMessageDate
        view.append("LastMessage.direction AS LastMessageDirection, "); // String LastMessageDirection
        view.append("LastMessage.removed AS LastMessageRemoved"); // String LastMessageRemoved
        // UnreadInfo.count is NULL, not 0, for rooms with no matching unread messages;
        // getUnreadInfoCount turns that into 0.
        view.append(", UnreadInfo.count AS UnreadInfoCount");

        // The value of the room's mute attribute. isMuted treats only 1 as muted, so NULL means
        // not muted.
        view.append(", AMute.value AS isMuted");

        view.append(", LastMessageInfo.name ");   // String LastMessageName
        view.append(" AS LastMessageName, ");
        view.append("LastMessageInfo.nativeContactId AS LastMessageContact, "); // long LastMessageContact
        view.append("LastMessageInfo.chatParticipantId AS LastMessageJid, "); // String LastMessageJid
        // A stored room name wins. Otherwise the name comes from SingleChatInfo, which is joined
        // only for NATIVE and SMS rooms, so rooms of other types with no stored name get NULL.
        view.append("COALESCE(" + crView + ".roomName, SingleChatInfo.name) ");   // String roomName
        view.append(" AS roomName, ");
        view.append("SingleChatInfo.nativeContactId AS SingleChatContact, "); // long SingleChatContact
        view.append("SingleChatInfo.chatParticipantId AS SingleChatJid"); // String SingleChatJid
        // The last message is joined by messageId from a subquery that leaves out deleted
        // messages. A room whose stored lastMessage has been deleted still appears, but with NULL
        // message fields.
        view.append(
                " FROM " + DBChatRoom.table.name() + "  LEFT JOIN (SELECT * FROM " + msgView + " WHERE "
                        + msgView + ".actionStatus != '" + IM800Message.ActionStatus.DELETE
                        + "') AS LastMessage  ON " + crView + ".lastMessage =  LastMessage.messageId");
        // For each room, counts messages that are incoming unread, not deleted, have no
        // nextVersionId, and have removed NULL or 0. For example, a room with three such unread
        // messages, one of which has removed = 1, gets a count of 2.
        view.append(" LEFT JOIN (SELECT "
                + msgView + ".roomId, COUNT(" + msgView + "._id) AS count "
                + " FROM " + msgView + " WHERE " + msgView + ".status = '"
                + IM800Message.MessageStatus.INCOMING_UNREAD + "' AND " + msgView + ".actionStatus"
                + " != '" + IM800Message.ActionStatus.DELETE + "' "
                + " AND nextVersionId IS NULL "
                + " AND (removed IS NULL "
                + "OR removed = 0) "
                + "GROUP BY roomId) "
                + " AS UnreadInfo ON " + crView + "." + columns[5]
                + " = UnreadInfo.roomId");

        // Display name is the first non-null of native contact name, elvavo name and nickname. For
        // participants whose type is stored as the SMS name, the participant id itself is used.
        // Joined only for NATIVE and SMS rooms, by room owner = participant _id.
        view.append(" LEFT JOIN ( " +
                " SELECT " + cpView + "._id, nativeContactId, chatParticipantId,  "
                + "COALESCE( "
                + cpView + ".nativeContactName, "
                + cpView + ".elvavoName, "
                + cpView + ".nickName, "
                + "CASE "
                + cpView + ".chatParticipantType "
                + "WHEN '" + ElvavoChatType.SMS.name() + "' "
                + "THEN " + cpView + ".chatParticipantId "
                + "END"
                + ") AS name "
                + "FROM " + cpView + " "
                + ") AS SingleChatInfo "
                + "ON " + crView + "." + columns[3] + " = "
                + "SingleChatInfo._id "
                + "AND " + crView + "." + columns[9]
                + " IN (" + ElvavoChatType.NATIVE.ordinal()
                + ", " + ElvavoChatType.SMS.ordinal() + ")");
        // Uses the same name expression as SingleChatInfo, but joins on the last message's
        // senderID against the participant _id, and does so for every room type.
        view.append(" LEFT JOIN ( SELECT " + cpView + "._id, nativeContactId, chatParticipantId,  "
                + "COALESCE( "
                + cpView + ".nativeContactName, "
                + cpView + ".elvavoName, "
                + cpView + ".nickName, "
                + "CASE " + cpView + ".chatParticipantType "
                + "WHEN '" + ElvavoChatType.SMS.name() + "' "
                + "THEN " + cpView + ".chatParticipantId END) "
                + "AS name "
                + "FROM " + cpView + ") AS LastMessageInfo ON "
                + " LastMessage.senderID = "
                + "LastMessageInfo._id");

        // Selects the room_property attribute rows for the mute property. The ON clause below
        // matches their extra1 against the room's roomId.
        view.append(" LEFT JOIN (");
        view.append("SELECT ");
        view.append(settView)
                .append(".")
                .append("name")
                .append(", ");
        view.append(settView)
                .append(".")
                .append("value")
                .append(", ");
        view.append(settView)
                .append(".")
                .append("extra1")
                .append(" ");
        view.append("FROM ");
        view.append(settView)
                .append(" ");
        view.append("WHERE ")
                .append(settView)
                .append(".")
                .append("type")
                .append(" ");
        view.append("= '")
                .append("room_property")
                .append("' AND ");
        view.append(settView)
                .append(".")
                .append("name")
                .append(" ");
        view.append("= '")
                .append(ElvavoChatRoom$Property.muteNotification.getPropertyName())
                .append("'");
        view.append(") AS AMute ");
        view.append("ON ").append(crView).append(".").append(DBChatRoom.columns[1])
                .append(" = AMute.").append("extra1");

        try {
            db.execSQL(view.toString());
        } catch (Exception ex) {
            Log.error("Error on creating DBChatRoomView", ex);
        }
    }

    protected static void dropView(SQLiteDatabase db) {
        try {
            db.execSQL("DROP VIEW IF EXISTS " + tableName);
        } catch (Exception ex) {
            Log.error("Error on drop DBChatRoomView", ex);
        }
    }

    /**
     * Dropping first is what makes a changed definition apply, since createView does nothing when
     * the view already exists. If the drop fails, it is only logged, and createView then leaves
     * the old view in place.
     */
    public static void recreateView(SQLiteDatabase db) {
        dropView(db);
        createView(db);
    }

    public static DBChatRoomView fromCursor(Cursor cursor) {
        DBChatRoomView view = new DBChatRoomView();
        view.loadFromCursor(cursor);
        return view;
    }

    public String getRoomId() {
        return getString(columns[5]);
    }

    public boolean isReadonly() {
        // Same rule as DBChatRoom.isReadonly: any non-zero integer means read-only, and NULL means
        // not read-only.
        String str = getString(columns[4]);

        if (str != null)
            return Integer.parseInt(str) != 0;
        return false;
    }

    public ElvavoChatType getType() {
        // Parses the stored ordinal back into an ElvavoChatType, in the same way as
        // DBChatRoom.getType.
        return ElvavoChatType.fromOrdinal(Integer.parseInt(getString(columns[9])));
    }

    /**
     * Reads the roomName alias produced by the COALESCE, so this falls back to the single-chat
     * participant's name when the room has none.
     */
    public String getRoomName() {
        return getString(columns[6]);
    }

    public int getUnreadInfoCount() {
        // NULL, which the view gives for rooms with no unread messages, and any text that cannot
        // be parsed both give 0.
        String str = getString(columns[10]);
        if (str != null) {
            try {
                return Integer.parseInt(str);
            } catch (Exception ex) {
                return 0;
            }
        }
        return 0;
    }

    public String getLastMessage() {
        // The lookup is by name, so columns[7] returns the same value as columns[1].
        return getString(columns[7]);
    }

    /**
     * Return the content type of last message
     */
    public IM800Message.MessageContentType getLastMessageType() {
        // A NULL type, which the LEFT JOIN gives when there is no last message or it is deleted,
        // falls back to normal.
        String str = getString(columns[11]);

        if (str != null) {
            return IM800Message.MessageContentType.fromString(str);
        }
        return IM800Message.MessageContentType.normal;
    }

    /**
     * Return the message status of last message
     */
    public IM800Message.MessageStatus getLastMessageStatus() {
        // A NULL status, as for a room with no usable last message, falls back to INVALID.
        String str = getString(columns[13]);

        if (str != null) {
            return IM800Message.MessageStatus.fromString(str);
        }
        return IM800Message.MessageStatus.INVALID;
    }

    public String getLastMessageContent() {
        return getString(columns[12]);
    }

    public long getLastMessageDate() {
        // The date comes back as text. NULL or text that cannot be parsed gives 0, so a room with
        // no last message reports date 0.
        String str = getString(columns[15]);

        if (str != null) {
            try {
                return Long.parseLong(str);
            } catch (Exception ex) {
                return 0;
            }
        }

        return 0;
    }

    public String getLastMessageName() {
        // NULL when there is no last message, or when the sender has no native contact name,
        // elvavo name or nickname and is not an SMS participant.
        return getString(columns[18]);
    }

    public boolean isMuted() {
        // Only a stored value of exactly 1 counts as muted; NULL, 0 and any other value do not.
        return getInt(columns[23], 0) == 1;
    }
}
