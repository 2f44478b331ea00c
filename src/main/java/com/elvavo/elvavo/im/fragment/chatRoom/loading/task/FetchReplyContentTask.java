package com.elvavo.elvavo.im.fragment.chatRoom.loading.task;

import android.database.Cursor;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.IDBMessageFetchListener;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Finds replies to sourceMessage dated after it in the same room, excluding superseded, deleted
 * and removed rows.
 */
public class FetchReplyContentTask extends FetchDBMessageTask
{
    private DBChatMessage sourceMessage;

    public FetchReplyContentTask(String roomId, IDBMessageFetchListener listener, DBChatMessage sourceMessage)
    {
        super(roomId, listener);
        this.sourceMessage = sourceMessage;
    }

    @Override
    public void fetch()
    {
        List<RoomStateMessage> replies = queryReplies(sourceMessage);
        // Exactly one reply is sent via onMessageFetched. More than one are sent as a list. None
        // sends nothing.
        if (replies.size() == 1)
        {
            listener.onMessageFetched(replies.get(0));
        }
        else if (!replies.isEmpty())
        {
            listener.onMessagesListFetched(replies);
        }
    }

    private List<RoomStateMessage> queryReplies(DBChatMessage sourceMessage)
    {
        // A source without a record id gets no query and an empty list.
        if (TextUtils.isEmpty(sourceMessage.getRecordId()))
        {
            return new ArrayList<>();
        }

        Cursor cursor = ElvavoCursorFactory.rawQuery("SELECT " + getSelectColumns() +
                        " FROM (" +
                        "SELECT * FROM " +
                        DBChatMessageView.table.name() +
                        " WHERE roomId=?" +
                        " AND nextVersionId IS NULL" +
                        " AND actionStatus !=?" +
                        " AND date >?" +
                        " AND replyMessageId =? " +
                        " AND (removed=? OR removed IS NULL) " +
                        " ORDER BY date" +
                        ")  AS Messages" +
                        "  GROUP BY messageId",
                new String[]{roomId, IM800Message.ActionStatus.DELETE.name(), String.valueOf(sourceMessage.getDate()), sourceMessage.getRecordId(), "0"});

        return readReplies(cursor);
    }

    private List<RoomStateMessage> readReplies(Cursor cursor)
    {
        List<RoomStateMessage> out = new LinkedList<>();
        try
        {
            // A closed or empty cursor gives an empty list. The finally block closes the cursor on
            // every path.
            if (cursor.isClosed() || !cursor.moveToFirst())
            {
                return out;
            }

            do
            {
                // Rows that fail to parse are dropped. Each row with a reply id runs two more
                // queries.
                RoomStateMessage message = parseMessage(cursor);
                if (message != null)
                {
                    out.add(message);
                }
            }
            while (cursor.moveToNext());
            Log.debug("Missing replies found:" + out.size());
        }
        finally
        {
            cursor.close();
        }
        return out;
    }
}
