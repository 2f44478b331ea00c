package com.elvavo.elvavo.im.fragment.chatRoom.loading.task;

import android.database.Cursor;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoTable;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.IDBMessageFetchListener;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.UnreadMessageInfo;

import java.util.Arrays;

/**
 * Reads the earliest date, smallest _id and count of unread messages in the room and reports them.
 * Fetch type is 1.
 */
public class FetchUnreadDbMessageTask extends FetchDBMessageTask
{
    public FetchUnreadDbMessageTask(String roomId, IDBMessageFetchListener listener)
    {
        super(roomId, listener);
    }

    @Override
    public void fetch()
    {
        long[] unreadMessageData = queryUnreadInfo();
        Log.debug("unreadMessageData: " + Arrays.toString(unreadMessageData));
        // Array layout is [min date, min _id, count]. The count goes first into UnreadMessageInfo,
        // narrowed to int.
        listener.onUnreadInfoFetched(new UnreadMessageInfo((int) unreadMessageData[2],
                unreadMessageData[0], unreadMessageData[1]));
    }

    private long[] queryUnreadInfo()
    {
        final String getFirstUnreadMessageSql = "SELECT " +
                " MIN(date), " +
                " MIN(_id), COUNT(_id)" +
                " FROM " + ElvavoTable.ChatMessage.getTableName() +
                " WHERE roomId=?" +
                " AND status=?" +
                " AND actionStatus!=?" +
                " AND nextVersionId IS NULL " +
                " AND (removed IS NULL OR " +
                "removed = 0)" +
                " LIMIT 1";
        long startTime = System.currentTimeMillis();
        String[] args = new String[]{roomId, IM800Message.MessageStatus.INCOMING_UNREAD.name(),
                IM800Message.ActionStatus.DELETE.name()};
        Cursor cursor = ElvavoCursorFactory.rawQuery(getFirstUnreadMessageSql, args);
        // Every slot stays -1 if the cursor is null, closed or has no row. An aggregate query
        // still returns one row with no matches, so the count then reads 0.
        long[] out = {-1, -1, -1};
        if (cursor != null && !cursor.isClosed())
        {
            if (cursor.moveToFirst())
            {
                out[0] = cursor.getLong(0);
                out[1] = cursor.getLong(1);
                out[2] = cursor.getLong(2);
            }
            cursor.close();
        }
        Log.debug("getFirstUnreadMessageData, count: " + out[2]
                + "; time used: " + (System.currentTimeMillis() - startTime));
        return out;
    }

    @Override
    public int getFetchType()
    {
        return 1;
    }
}
