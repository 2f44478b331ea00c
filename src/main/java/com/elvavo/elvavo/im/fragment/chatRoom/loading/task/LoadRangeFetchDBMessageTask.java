/*
 * Loads messages older than a start message from the local database, page by page in descending
 * (date, _id) order. It loads one page of 50 or, when an end message is given, until the counted
 * number of messages back to it has been delivered. If the start id is empty, it is taken from the
 * first message passed to onMessagesLoaded; if it is still null, fetch logs and returns. Each page
 * goes to onOlderMessagesFetched, and the run ends with onMessageIdFetched(endMessageId) unless a
 * query returns no cursor.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.loading.task;

import android.database.Cursor;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoTable;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.IDBMessageFetchListener;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;

import java.util.ArrayList;
import java.util.List;

public class LoadRangeFetchDBMessageTask extends FetchDBMessageTask {

    /**
     * Start loading on that message
     */
    private String startMessageId;

    /**
     * Last message of range. Loop until loaded required range
     */
    final String endMessageId;

    LoadRangeFetchDBMessageTask(String roomId, IDBMessageFetchListener listener,
                                String messageId) {
        this(roomId, listener, messageId, null);
    }

    LoadRangeFetchDBMessageTask(String roomId, IDBMessageFetchListener listener,
                                String messageId, String endMessageId) {
        super(roomId, listener);
        this.startMessageId = messageId;
        this.endMessageId = endMessageId;
    }

    @Override
    public void onMessagesLoaded(List<RoomStateMessage> messages) {
        if (TextUtils.isEmpty(startMessageId) && !messages.isEmpty()) {
            startMessageId = messages.get(0).messageId;
        }
    }

    @Override
    public void fetch() {
        if (startMessageId == null) {
            Log.debug("StartId should not be null");
            return;
        }

        Pair<String, Long> startMessageDateId = findMessageDateAndId(startMessageId);
        int targetCount = 0;

        if (endMessageId != null) {
            Pair<String, Long> endMessageDateId = findMessageDateAndId(endMessageId);
            // A negative delta means the end message is newer than the start, which this backwards
            // walk cannot reach, so an error is reported instead.
            long dateDelta = startMessageDateId.second - endMessageDateId.second;
            if (dateDelta < 0) {
                listener.onFetchError("End message date is higher than start one");
                return;
            }
            targetCount = countMessagesInRange(startMessageDateId.second, endMessageDateId.second);
        }

        // Covers no end message, an empty range and a failed count (-1): each falls back to one
        // page of 50.
        if (targetCount <= 0) {
            targetCount = 50;
        }

        Pair<String, Long> currentCursor = startMessageDateId;

        boolean needNext;
        do {
            // Each pass asks for up to 50 rows strictly older than the current (date, _id) key,
            // newest first, with rows sharing a messageId grouped together.
            String msgDate = String.valueOf(currentCursor.second);
            String queryStr = "SELECT " + getSelectColumns() +
                    " FROM (SELECT * FROM " + DBChatMessageView.table.name() +
                    " WHERE roomId=? AND nextVersionId IS NULL AND actionStatus !=? AND (removed=? OR removed IS NULL) " +
                    " AND ( date<? OR (date=? AND _id<?)) " +
                    " ORDER BY date DESC, _id DESC LIMIT 50) " +
                    " AS Messages " +
                    " GROUP BY messageId ORDER BY Messages.date DESC, Messages._id DESC";
            String[] args = new String[] {
                    roomId,
                    IM800Message.ActionStatus.DELETE.name(),
                    "0",
                    msgDate,
                    msgDate,
                    String.valueOf(currentCursor.first)
            };
            Cursor cursor = ElvavoCursorFactory.rawQuery(queryStr, args);
            if (cursor != null && !cursor.isClosed()) {
                ArrayList<RoomStateMessage> messages = loadMessagesFrom(cursor, endMessageId);
                listener.onOlderMessagesFetched(messages);
                int loadedCount = messages.size();
                if (loadedCount > 0) {
                    RoomStateMessage lastMessage = messages.get(loadedCount - 1);
                    // The next key is the _id looked up for the last (oldest) delivered message
                    // plus that message's date, so the following page resumes just below it.
                    currentCursor = Pair.create(findMessageDateAndId(lastMessage.messageId).first,
                            lastMessage.date);
                    targetCount -= loadedCount;
                    boolean isEndOfPage = (loadedCount % 50) == 0;
                    // Continue only while the target is not yet reached and the page was full.
                    // Example: a range of 120 leaves 70 after the first pass and 20 after the
                    // second, and the third pass ends it.
                    needNext = targetCount > 0 && isEndOfPage;
                    // A short or empty page during a plain load-more triggers onFetchStarted;
                    // loads toward an end message never call it.
                    if (!isEndOfPage && TextUtils.isEmpty(endMessageId)) {
                        listener.onFetchStarted();
                    }
                } else {
                    needNext = false;
                    if (TextUtils.isEmpty(endMessageId)) {
                        listener.onFetchStarted();
                    }
                }
                cursor.close();
            } else {
                // A null or closed cursor ends the fetch without onMessageIdFetched.
                return;
            }
        } while (needNext);

        listener.onMessageIdFetched(endMessageId);
    }

    @Override
    public String getEndMessageId() {
        return endMessageId;
    }

    /**
     * Counts the room's non-removed rows in the base chat table with end <= date < start. It
     * returns -1 if the query gives no cursor or no row. Example: start 2000 and end 1000 counts
     * dates 1000 through 1999.
     */
    private int countMessagesInRange(long start, long end) {
        String queryStr = "SELECT COUNT(*) FROM " + DBChatMessage.table.name() +
                " WHERE date < ? AND date >= ? AND roomId= ? AND ( removed IS NULL OR removed=? )";
        String[] args = new String[] {
                String.valueOf(start),
                String.valueOf(end),
                roomId,
                "0"
        };
        Cursor cursor = ElvavoCursorFactory.rawQuery(queryStr, args);
        int rv = -1;
        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToFirst()) {
                rv = cursor.getInt(0);
            }
            cursor.close();
        }
        return rv;
    }

    /**
     * Finds the earliest row whose messageId or recordID equals the given id and returns its _id
     * as a string with its date, or (null, -1) when none matches.
     */
    private Pair<String, Long> findMessageDateAndId(String messageId) {
        String targetCursor = null;
        long targetTimestamp = -1;
        String[] args = new String[] { roomId, messageId, messageId };
        String targetQueryStr = "SELECT _id,date" +
                " FROM " + ElvavoTable.ChatMessage.getTableName() + " WHERE roomId=?" +
                " AND (messageId=?  OR recordID=? ) ORDER BY date, _id LIMIT 1";
        Cursor targetCursorInfo = ElvavoCursorFactory.rawQuery(targetQueryStr, args);
        if (targetCursorInfo != null && !targetCursorInfo.isClosed()) {
            if (targetCursorInfo.moveToFirst()) {
                targetCursor = targetCursorInfo.getString(0);
                targetTimestamp = targetCursorInfo.getLong(1);
            }
            targetCursorInfo.close();
        }
        return Pair.create(targetCursor, targetTimestamp);
    }

}
