package com.elvavo.elvavo.im.fragment.chatRoom.loading.task;

import android.database.Cursor;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.DBChatParticipantView;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.IDBMessageFetchListener;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomReplyInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.ChatRoomUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for tasks that read chat messages from the local database and turn cursor rows into
 * RoomStateMessage items with reply info attached.
 */
public abstract class FetchDBMessageTask implements IFetchMessageTask
{
    /**
     * Built once from DBChatMessageView.columns and shared by every instance. For example, columns
     * a and b give "Messages.a, Messages.b".
     */
    private static String cachedColumns;

    protected final IDBMessageFetchListener listener;
    protected final String roomId;

    FetchDBMessageTask(String roomId, IDBMessageFetchListener listener)
    {
        this.listener = listener;
        this.roomId = roomId;
    }

    ArrayList<RoomStateMessage> loadMessages(Cursor cursor)
    {
        return buildMessages(cursor, false, -1, null);
    }

    ArrayList<RoomStateMessage> loadMessagesFrom(Cursor cursor, String targetMessageId)
    {
        return buildMessages(cursor, false, -1, targetMessageId);
    }

    /**
     * Walks the cursor from the last row to the first. scrollPosition only matters if the final
     * message is unread and the value is above zero.
     */
    ArrayList<RoomStateMessage> loadMessagesBefore(Cursor cursor, int scrollPosition)
    {
        return buildMessages(cursor, true, scrollPosition, null);
    }

    /**
     * Reads every row first so all reply targets come from one query and all names from one more,
     * instead of querying per row. Output order follows cursor traversal.
     */
    private ArrayList<RoomStateMessage> buildMessages(Cursor cursor, boolean fromLast, int scrollPosition,
                                                      String targetMessageId)
    {
        List<String> recordIds = new ArrayList<>();
        List<DBChatMessageView> messageViews = new ArrayList<>();
        // An empty cursor yields an empty list.
        for (boolean exist = fromLast ? cursor.moveToLast() : cursor.moveToFirst(); exist; exist = fromLast ? cursor.moveToPrevious() : cursor.moveToNext())
        {
            DBChatMessageView messageView = DBChatMessageView.fromCursor(cursor);
            messageViews.add(messageView);

            String recordId = messageView.getReplyMessageId();
            if (!TextUtils.isEmpty(recordId))
            {
                recordIds.add(recordId);
            }
        }

        Map<String, DBChatMessageView> replyViews = queryMessagesByRecordIds(recordIds);
        Map<String, String> participantNames = fetchParticipantNames(new ArrayList<>(replyViews.values()));
        return assembleMessages(messageViews, replyViews, participantNames, scrollPosition, targetMessageId);
    }

    String getSelectColumns()
    {
        if (cachedColumns == null)
        {
            StringBuilder columnsBuilder = new StringBuilder();
            boolean first = true;
            for (String column : DBChatMessageView.columns)
            {
                if (first)
                {
                    columnsBuilder.append("Messages.").append(column);
                    first = false;
                }
                else
                {
                    columnsBuilder.append(", Messages.").append(column);
                }
            }
            cachedColumns = columnsBuilder.toString();
        }
        return cachedColumns;
    }

    /**
     * Query replied messages by record id
     *
     * @param recordIds : ReplyIds for query original message
     */
    Map<String, DBChatMessageView> queryMessagesByRecordIds(List<String> recordIds)
    {
        // Empty input returns an empty map without querying.
        if (recordIds.isEmpty())
        {
            return Collections.emptyMap();
        }

        // The inner query orders the matching rows newest first. GROUP BY messageId then keeps one
        // row per message id, and the result is limited to the number of requested ids. For
        // example, 3 ids bind 3 placeholders and LIMIT 3.
        String sql = "SELECT " + getSelectColumns()
                + " FROM ("
                + "SELECT * FROM "
                + DBChatMessageView.table.name() + " WHERE roomId=?"
                + " AND recordID IN (" + TextUtils.join(",", Collections.nCopies(recordIds.size(), "?")) + ")"
                + " ORDER BY date DESC, _id DESC"
                + ") AS Messages "
                + " GROUP BY messageId"
                + " ORDER BY Messages.date DESC,"
                + " Messages._id DESC"
                + " LIMIT ?";

        // Argument order must match the placeholders: roomId, each record id, then the limit.
        final List<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(roomId);
        selectionArgs.addAll(recordIds);
        selectionArgs.add(String.valueOf(recordIds.size()));

        Map<String, DBChatMessageView> out = new HashMap<>();
        Cursor cursor = ElvavoCursorFactory.rawQuery(sql, selectionArgs.toArray(new String[selectionArgs.size()]));
        if (cursor == null || cursor.isClosed())
        {
            return out;
        }

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            do
            {
                DBChatMessageView messageView = DBChatMessageView.fromCursor(cursor);
                // Keyed by record id, so when two rows share one, the last row read wins.
                out.put(messageView.getRecordId(), messageView);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return out;
    }

    /**
     * Duplicate participant ids may appear in the IN list. Ids with no participant row are simply
     * absent from the map.
     */
    Map<String, String> fetchParticipantNames(List<DBChatMessageView> replyViews)
    {
        if (replyViews.isEmpty())
        {
            return Collections.emptyMap();
        }

        StringBuilder idPart = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();
        for (int i = 0; i < replyViews.size(); i++)
        {
            DBChatMessageView messageView = replyViews.get(i);
            String participantId = messageView.getChatParticipantId();
            if (i > 0)
            {
                idPart.append(",");
            }
            idPart.append("?");
            // String.valueOf turns a null id into the text "null" rather than binding null.
            selectionArgs.add(String.valueOf(participantId));
        }

        String sql = "SELECT chatParticipantType,chatParticipantId,elvavoName,nativeContactName" +
                " FROM " + DBChatParticipantView.table.name() +
                " WHERE chatParticipantId IN(" + idPart + ")";

        Map<String, String> participants = new HashMap<>();
        Cursor cursor = ElvavoCursorFactory.rawQuery(sql, selectionArgs.toArray(new String[selectionArgs.size()]));
        if (cursor == null || cursor.isClosed())
        {
            return participants;
        }

        if (cursor.moveToFirst())
        {
            do
            {
                DBChatParticipantView participantView = DBChatParticipantView.fromCursor(cursor);
                participants.put(participantView.getChatParticipantId(), participantView.getDisplayName());
            } while (cursor.moveToNext());
        }
        cursor.close();

        return participants;
    }

    /**
     * The reply title uses name4 for file messages and content otherwise. Without a reply view,
     * reply info stays unset.
     */
    RoomStateMessage toRoomStateMessage(DBChatMessageView messageView, DBChatMessageView replyView, String participantName)
    {
        RoomStateMessage stateMessage = RoomStateMessage.fromChatMessageView(messageView);
        if (replyView != null)
        {
            String replyContent = (replyView.getContentType() == IM800Message.MessageContentType.file) ?
                    replyView.getName() : replyView.getContent();

            RoomReplyInfo replyInfo = new RoomReplyInfo(replyView.getMessageId(),
                    participantName,
                    ChatRoomUtil.getReplyTitle(ApplicationClass.getInstance(), replyView.getContentType(), replyContent),
                    ChatRoomUtil.getEmptyReplyTitle(ApplicationClass.getInstance(), replyView.getContentType()),
                    ChatRoomUtil.isAttachmentType(replyView.getContentType()),
                    replyView.getDirection());

            stateMessage.setReplyInfo(replyInfo);
        }
        return stateMessage;
    }

    /**
     * Flags on a cell often depend on the next message, so each step edits the previous cell. The
     * index into out always equals i because every iteration adds exactly one item.
     */
    private ArrayList<RoomStateMessage> assembleMessages(List<DBChatMessageView> messageViews,
                                                         Map<String, DBChatMessageView> replyViews,
                                                         Map<String, String> participantNames,
                                                         int scrollPosition,
                                                         String targetMessageId)
    {
        ArrayList<RoomStateMessage> out = new ArrayList<>(messageViews.size());

        // Starts true so the first read message never marks a previous cell.
        boolean lastUnreadFound = true;
        int prevDayCount = 0;
        String prevSenderId = null;
        boolean hasPrevMsg, isUnreadMsg;
        long messageDate;
        String replyMessageId;
        Calendar toCheckDate = Calendar.getInstance();
        Calendar todayDate = Calendar.getInstance();
        int today = todayDate.get(Calendar.YEAR) * 1000 + todayDate.get(Calendar.DAY_OF_YEAR);
        int dayDiff;
        for (int i = 0; i < messageViews.size(); i++)
        {
            DBChatMessageView messageView = messageViews.get(i);
            replyMessageId = messageView.getReplyMessageId();

            hasPrevMsg = !out.isEmpty();
            isUnreadMsg = messageView.getStatus() == IM800Message.MessageStatus.INCOMING_UNREAD;

            // A read message right after an unread one gives the previous (unread) cell position
            // i, which is always at least 1.
            if (!isUnreadMsg && !lastUnreadFound && hasPrevMsg)
            {
                RoomStateMessage activityStartCell = out.get(i - 1);
                activityStartCell.setPosition(i);
            }

            messageDate = messageView.getDateMillis();
            toCheckDate.setTimeInMillis(messageDate);
            // Compares year and day-of-year. For example, today day 100 and a message on day 98 of
            // the same year give 2. A change from the previous message hides the previous cell.
            dayDiff = (today - (toCheckDate.get(Calendar.YEAR) * 1000 + toCheckDate.get(Calendar.DAY_OF_YEAR)));
            if (prevDayCount != dayDiff && hasPrevMsg)
            {
                RoomStateMessage prevMsg = out.get(i - 1);
                prevMsg.setHidden(true);
            }

            String replyName = null;
            DBChatMessageView replyMsg = null;
            if (!TextUtils.isEmpty(replyMessageId) && replyViews.containsKey(replyMessageId))
            {
                replyMsg = replyViews.get(replyMessageId);

                replyName = participantNames.get(replyMsg.getChatParticipantId());
            }

            out.add(toRoomStateMessage(messageView, replyMsg, replyName));
            RoomStateMessage stateMessage = out.get(i);
            // The last message is always hidden. If it is unread, its position is the caller's
            // scrollPosition when above zero, else its own index.
            if (i == messageViews.size() - 1)
            {
                stateMessage.setHidden(true);
                if (isUnreadMsg)
                {
                    stateMessage.setPosition(scrollPosition > 0 ? scrollPosition : i);
                }
            }

            if (!TextUtils.isEmpty(targetMessageId) && targetMessageId.equals(stateMessage.messageId))
            {
                stateMessage.setHighlighted(true);
            }

            //Group expanding logic
            String senderId = messageView.getChatParticipantId();
            boolean isGroupMessage = ChatRoomUtil.isGroupChatEvent(messageView.getContentType());
            // The previous cell expands when the sender changes or this is a group chat event. A
            // single-message list expands its only cell.
            if (hasPrevMsg &&
                    (isGroupMessage || (prevSenderId != null && !prevSenderId.equals(senderId))))
            {
                RoomStateMessage prevCell = out.get(i - 1);
                prevCell.setExpanded(true);
            }
            else if (messageViews.size() == 1)
            {
                stateMessage.setExpanded(true);
            }

            // Carried into the next iteration.
            lastUnreadFound = !isUnreadMsg;
            prevDayCount = dayDiff;
            prevSenderId = senderId;
        }
        return out;
    }

    /**
     * Builds one message with its reply. This costs two extra queries when a reply id exists. Any
     * exception is logged and gives null.
     */
    protected RoomStateMessage parseMessage(Cursor cursor)
    {
        try
        {
            DBChatMessageView messageView = DBChatMessageView.fromCursor(cursor);

            String replyMessageId = messageView.getReplyMessageId();
            String replyParticipantId = null;
            if (TextUtils.isEmpty(replyMessageId))
            {
                // Empty reply ids are treated the same as null.
                replyMessageId = null;
            }

            DBChatMessageView replyView = null;
            String replyName = null;
            if (!TextUtils.isEmpty(replyMessageId))
            {
                Map<String, DBChatMessageView> replyViews = queryMessagesByRecordIds(
                        Collections.singletonList(replyMessageId));
                Map<String, String> participantNames = fetchParticipantNames(new ArrayList<>(replyViews.values()));

                if (!TextUtils.isEmpty(replyMessageId) && replyViews.containsKey(replyMessageId))
                {
                    replyView = replyViews.get(replyMessageId);
                    replyParticipantId = replyView.getChatParticipantId();

                    replyName = participantNames.get(replyParticipantId);
                }
            }

            return toRoomStateMessage(messageView, replyView, replyName);
        }
        catch (Exception e)
        {
            Log.error(e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * No-op defaults. The fetch type is 0 unless a subclass overrides it.
     */
    @Override
    public void setScrollExecutor(IScrollExecutor executor)
    {

    }

    @Override
    public String getEndMessageId()
    {
        return null;
    }

    @Override
    public int getFetchType()
    {
        return 0;
    }

    @Override
    public void onMessagesLoaded(List<RoomStateMessage> messages)
    {

    }
}
