package com.elvavo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.m800.sdk.IM800Message;
import com.elvavo.chat.ElvavoMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ManagedObjectFactory$ChatMessage
{
    /**
     * Holds the counts and messages together in one result. The fields are final, and the list
     * is kept as the reference passed in.
     */
    public static class UnreadMessageStatistic {
        /**
         * The number of unread {@link DBChatMessage}
         */
        public final int unreadCount;

        /**
         * The number of total {@link DBChatMessage}
         */
        public final int totalCount;

        /**
         * List of {@link DBChatMessage}
         */
        public final List<DBChatMessage> messages;

        public UnreadMessageStatistic(int unreadCount, int totalCount, List<DBChatMessage> messages) {
            this.unreadCount = unreadCount;
            this.totalCount = totalCount;
            this.messages = messages;
        }
    }

    /**
     * Projection used by getUnreadStatistic, so the messages it builds are loaded from these five
     * columns only.
     */
    public static String[] columnNames = new String[]{"senderID", "roomId", "type", "content", "date"};

    /**
     * Mark all messages as READ with the given room id. For those existing ElvavoMessage instance in
     * memory, it will mark instance status as well.
     *
     * @param roomId Room Id
     * @param beforeTimestamp Only messages up to this date are marked; -1 means no time limit
     * @return Number of affected rows
     */
    public static int markMessagesRead(final String roomId, final long beforeTimestamp)
    {
        Preconditions.checkNotNull(roomId);

        // A beforeTimestamp of -1 becomes Long.MAX_VALUE, so "date <= ?" matches every row.
        final long untilDate = (beforeTimestamp == -1L) ? Long.MAX_VALUE : beforeTimestamp;
        // Order must match the placeholders roomId, status, date.
        String[] args = new String[]{
            roomId,
            IM800Message.MessageStatus.INCOMING_UNREAD.name(),
            String.valueOf(untilDate)
        };

        // Mark all messages in database
        ContentValues values = new ContentValues();
        values.put("status", IM800Message.MessageStatus.INCOMING_READ.name());
        // The database is updated first. The cache pass below then moves live instances of the
        // same room and date range from UNREAD to READ, so they agree with the rows.
        int affectedCount = ManagedObjectContext.update(DBChatMessage.table, values, "roomId=? AND status=? AND date <=?", args);

        // Mark all messages in cache, dropping entries whose message is gone
        for (Map.Entry<String, WeakReference<ElvavoMessage>> entry : ElvavoMessage.messageCache.entrySet())
        {
            String key = entry.getKey();
            ElvavoMessage msg = entry.getValue().get();
            // A cleared weak reference means the message instance is gone, so its cache entry is
            // dropped instead of updated.
            if (msg != null)
            {
                DBChatMessage dbMsg = msg.getChatMessage();
                if (dbMsg != null && roomId.equals(dbMsg.getRoomId()))
                {
                    if (IM800Message.MessageStatus.INCOMING_UNREAD == dbMsg.getStatus()
                        && dbMsg.getDate() <= untilDate)
                    {
                        dbMsg.setStatus(IM800Message.MessageStatus.INCOMING_READ);
                    }
                }
            } else {
                ElvavoMessage.messageCache.remove(key);
            }
        }

        return affectedCount;
    }

    /**
     * Delete chat messages in database.
     *
     * @param where is a String specifying the optional WHERE clause to apply when deleting. Passing null will delete all rows.
     * @param whereArgs is a String array specifying the optional arguments to insert into where clause.
     * @return number of deleted messages
     */
    public static int deleteMessages(String where, String[] whereArgs)
    {
        return ManagedObjectContext.delete(ElvavoTable.ChatMessage, where , whereArgs);
    }

    /**
     * Update chat messages in database.
     *
     * @param values is a map from column names to new column values.
     * @param where is the WHERE clause to match the rows to update.
     * @param whereArgs is a String array specifying the optional arguments to insert into where clause.
     * @return number of updated messages
     */
    public static int updateMessages(ContentValues values, String where, String[] whereArgs)
    {
        return ManagedObjectContext.update(ElvavoTable.ChatMessage, values, where, whereArgs);
    }

    /**
     * Check if the message with the given id exists in database.
     *
     * @param messageId Message Id.
     * @return {@code true} if the message with the given id exists in database, {@code false} otherwise.
     */
    public static boolean existsMessage(final String messageId)
    {
        Preconditions.checkNotNull(messageId);

        Cursor cursor = ElvavoCursorFactory.queryTable(DBChatMessage.table,
            new String[]{"_id"},
            "messageId=?",
            new String[]{messageId},
            null, null, null, null);
        // A missing or closed cursor is reported as "not found" rather than as an error.
        if (cursor == null || cursor.isClosed())
        {
            return false;
        }

        int count = cursor.getCount();
        // The count is read before closing, because the cursor cannot be used after close.
        cursor.close();
        return count > 0;
    }

    /**
     * Find the message ID with given nextVersionId
     *
     * @param nextVersionId Unique content ID for one message.
     * @return Message ID.
     */
    public static String findMessageIdByNextVersionId(final String nextVersionId)
    {
        String messageId = null;

        // Limit "1" returns the first match only. The result is null when nothing matches or the
        // cursor is unusable.
        Cursor cursor = ElvavoCursorFactory.queryTable(ElvavoTable.ChatMessage,
            new String[]{"messageId"},
            "nextVersionId=?",
            new String[]{nextVersionId},
            null, null, null, "1");

        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst())
            messageId = cursor.getString(0);

        if (cursor != null)
            cursor.close();

        return messageId;
    }

    /**
     * Load recent messages of given message content types. The maximum number of messages is limited by {@code limit}
     *
     * @param roomId Room Id
     * @param types Array of message content types to filter out messages.
     * @param limit Maximum returned messages
     */
    public static List<DBChatMessage> getRecentMessagesByTypes(final String roomId, final IM800Message.MessageContentType[] types, final long waitingVoipChatSenderId, final int limit)
    {
        List<DBChatMessage> msgList = new ArrayList<>();

        // An empty room id or an empty type list returns an empty list without running a query.
        if (!TextUtils.isEmpty(roomId) && types != null && types.length > 0)
        {
            StringBuilder whereClause = new StringBuilder();
            // The sender condition compares senderID with waitingVoipChatSenderId passed as its
            // decimal string.
            whereClause.append("roomId").append("=? AND ")
                .append("senderID").append("=? AND ")
                .append("type").append(" IN (");

            for (int i = 0; i < types.length; i++)
            {
                IM800Message.MessageContentType type = types[i];
                if (i > 0)
                    whereClause.append(",");

                // Types are inlined as quoted enum names, not bound as arguments. For example, two
                // types X and Y give "type IN ('X','Y')".
                whereClause.append("'").append(type.name()).append("'");
            }

            whereClause.append(")");

            // Newest first, and limit caps how many rows come back.
            Cursor cursor = ElvavoCursorFactory.queryTable(ElvavoTable.ChatMessage,
                null,
                whereClause.toString(),
                new String[]{roomId, String.valueOf(waitingVoipChatSenderId)},
                null, null,
                "date DESC",
                String.valueOf(limit));

            if (cursor == null || cursor.isClosed())
            {
                return msgList;
            }

            if (cursor.moveToFirst())
            {
                List<DBChatMessage> messages = (List) ManagedObject.listFromCursor(ElvavoTable.ChatMessage,
                    cursor);

                if (!messages.isEmpty())
                {
                    for (DBChatMessage msg : messages)
                    {
                        msgList.add(msg);
                    }
                }
            }

            cursor.close();
        }

        return msgList;
    }

    /**
     * Find the message whose next version has the given id.
     *
     * @param nextVersionId Unique content ID for one message.
     */
    public static DBChatMessage findByNextVersionId(final String nextVersionId, final ManagedObjectContext context)
    {
        // Limit "1" returns the first match only, or null when none matches.
        List<DBChatMessage> chatMessages = context.query(ElvavoTable.ChatMessage,
            "nextVersionId=?",
            new String[]{nextVersionId},
            null,
            "1");

        if (chatMessages.isEmpty())
        {
            return null;
        }
        else
        {
            return chatMessages.get(0);
        }
    }

    /**
     * Find message or create a new message instance of the give ID.
     *
     * @param messageId Message Id
     * @param create If it is false, return null if message is not exists in database, otherwise, create a new instance. In that case,
     *               {@link ManagedObjectContext#save()} must be called to save this new instance.
     * @return DBChatMessage instance
     */
    public static DBChatMessage findOrCreateMessage(final String messageId, final boolean create, final ManagedObjectContext context)
    {
        return findOrCreateMessage(messageId, create, true, context);
    }

    /**
     * Find message or create a new message instance of the give ID.
     *
     * @param messageId Message Id
     * @param create  If it is false, return null if message is not exists in database, otherwise, create a new instance. In that case,
     *                {@link ManagedObjectContext#save()} must be called to save this new instance.
     * @param checkCache Check the memory cache first. A stale cache entry for this id is removed.
     * @return DBChatMessage instance
     */
    public static DBChatMessage findOrCreateMessage(final String messageId, final boolean create, final boolean checkCache, final ManagedObjectContext context)
    {
        WeakReference<ElvavoMessage> weakRef;
        ElvavoMessage msg;
        DBChatMessage dbMsg;

        // With checkCache set, a live cached instance is returned so callers share the in-memory
        // object. It is attached to the caller's context first.
        if (checkCache)
        {
            weakRef = ElvavoMessage.messageCache.get(messageId);
            if (weakRef != null)
            {
                msg = weakRef.get();
                if (msg != null)
                {
                    dbMsg = msg.getChatMessage();
                    // A cached message without a database object falls through to the database
                    // query below.
                    if (dbMsg != null)
                    {
                        context.attach(dbMsg);
                        return dbMsg;
                    }
                } else {
                    // A cleared reference is removed so later lookups skip it.
                    ElvavoMessage.messageCache.remove(messageId);
                }
            }
        }
        List<DBChatMessage> chatMessages = context.query(ElvavoTable.ChatMessage,
            "messageId=?",
            new String[]{messageId},
            null,
            "1");

        if (chatMessages.isEmpty())
        {
            if (create)
            {
                // The new row exists only in this context until save(). The message id is set so a
                // later lookup by id matches it.
                DBChatMessage msgTemplate = (DBChatMessage) context.create(ElvavoTable.ChatMessage);
                msgTemplate.setMessageId(messageId);
                return msgTemplate;
            }
            else
            {
                return null;
            }
        }
        else
        {
            return chatMessages.get(0);
        }
    }

    /**
     * Count total number of unread rooms.
     *
     * @return number of unread rooms.
     */
    public static int countUnreadRooms()
    {
        int result = 0;
        String status = IM800Message.MessageStatus.INCOMING_UNREAD.name();
        String[] selectionArgs = new String[]{status};

        // The query yields one row holding the number of distinct rooms that have unread messages.
        // The result stays 0 when the cursor is unusable.
        Cursor cursor = ElvavoCursorFactory.queryTable(ElvavoTable.ChatMessage, new String[]{"COUNT ( DISTINCT roomId)"}, "status=?", selectionArgs, null, null, null, null);

        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst())
        {
            result = cursor.getInt(0);
        }

        if (cursor != null)
            cursor.close();

        return result;
    }

    /**
     * Collects every unread message outside ignoreRooms, newest first. Returns null, not an empty
     * statistic, when there are none.
     */
    public static ManagedObjectFactory$ChatMessage.UnreadMessageStatistic getUnreadStatistic(List<String> ignoreRooms)
    {
        ManagedObjectFactory$ChatMessage.UnreadMessageStatistic stat = null;

        StringBuilder builder = new StringBuilder();
        // An empty list yields "roomId NOT IN ()", which SQLite treats as true for every row, so
        // no room is excluded.
        if (ignoreRooms == null || ignoreRooms.size() == 0)
        {
            builder.append("()");
        }
        else
        {
            builder.append('(');
            for(String item : ignoreRooms)
            {
                // The builder starts with "(", so a length above 1 means an item is already
                // written. For example, ["a","b"] gives ('a','b'). A null item is written as
                // 'null'.
                if (builder.length() > 1)
                {
                    builder.append(',');
                }
                // Quotes are doubled so a room id cannot break out of the SQL literal
                builder.append("'").append(String.valueOf(item).replace("'", "''")).append("'");
            }
            builder.append(')');
        }

        final String selection = "status=? AND roomId NOT IN " + builder.toString();
        final String[] selectionArgs = new String[]{IM800Message.MessageStatus.INCOMING_UNREAD.name()};

        Cursor cursor = ElvavoCursorFactory.queryTable(
            ElvavoTable.ChatMessage,
            columnNames,
            selection,
            selectionArgs,
            null,
            null,
            "date DESC",
            null);

        // The cursor is closed on every early exit.
        if (cursor == null || cursor.isClosed() || !cursor.moveToFirst())
        {
            if (cursor != null)
            {
                cursor.close();
            }
            return null;
        }

        List<String> sessionIds = new ArrayList<>();
        List<DBChatMessage> items = new ArrayList<>();
        // total counts every unread row, while sessionIds keeps each room once. For example, 3
        // unread in room A and 1 in B gives total 4 and 2 rooms.
        int total = cursor.getCount();

        do {
            String sessionId = cursor.getString(cursor.getColumnIndex("roomId"));
            if (sessionId != null && !sessionIds.contains(sessionId)) {
                sessionIds.add(sessionId);
            }
            DBChatMessage message = new DBChatMessage();
            message.loadFromCursor(cursor);
            items.add(message);
        } while (cursor.moveToNext());

        stat = new ManagedObjectFactory$ChatMessage.UnreadMessageStatistic(total, sessionIds.size(), items);

        cursor.close();

        return stat;
    }

    /**
     * Get the latest message in a conversation.
     *
     * @param roomId Room Id
     * @return Latest message
     */
    public static DBChatMessage getLatestMessage(String roomId)
    {
        DBChatMessage message = null;

        StringBuilder selection = new StringBuilder();
        // Only visible, current messages qualify: removed is 0 or NULL, actionStatus is not
        // DELETE, and nextVersionId is NULL, so earlier versions of an edited message are skipped.
        selection.append("roomId").append("=? AND ")
            .append("(").append("removed").append("=? OR ").append("removed").append(" IS NULL) AND ")
            .append("(").append("actionStatus").append(" IS NULL OR ").append("actionStatus").append("!='").append(IM800Message.ActionStatus.DELETE.name()).append("') AND ")
            .append("nextVersionId").append(" IS NULL");

        // Order matches the two placeholders: roomId, then removed.
        String[] selectionArgs = new String[]{roomId, "0"};

        Cursor cursor = ElvavoCursorFactory.queryTable(
            ElvavoTable.ChatMessage,
            null,
            selection.toString(),
            selectionArgs,
            null,
            null,
            "date DESC",
            "1");
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst())
        {
            List<DBChatMessage> messages = (List) ManagedObject.listFromCursor(ElvavoTable.ChatMessage, cursor);
            if (!messages.isEmpty())
            {
                message = messages.get(0);
            }
        }

        if (cursor != null)
            cursor.close();

        return message;
    }
}
