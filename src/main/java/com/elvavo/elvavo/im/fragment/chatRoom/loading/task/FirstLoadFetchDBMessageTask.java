/*
 * Loads a chat room's messages from the local database on first open, choosing a query from the
 * shared UnreadMessageInfo. With more than 50 unread messages, fetch pages forward in ascending
 * order from the first unread message; otherwise it reads the newest 50 in descending order. Both
 * paths hand results to the IDBMessageFetchListener and ask the scroll executor for a strategy.
 * Both finish with onMessageIdFetched(null) unless the query gives no cursor. setScrollExecutor
 * must be called before fetch, since the executor is used without a null check.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.loading.task;

import android.database.Cursor;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.IDBMessageFetchListener;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.UnreadMessageInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.scroll.IScrollStrategy;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class FirstLoadFetchDBMessageTask extends FetchDBMessageTask {

    /**
     * Holds the unread marker; fetch reads it once and needs a non-null value, because its fields
     * are read directly.
     */
    private final AtomicReference<UnreadMessageInfo> unreadInfo;

    private IFetchMessageTask.IScrollExecutor scrollExecutor;

    public FirstLoadFetchDBMessageTask(String roomId, IDBMessageFetchListener listener,
                                       AtomicReference<UnreadMessageInfo> unreadInfo) {
        super(roomId, listener);
        this.unreadInfo = unreadInfo;
    }

    @Override
    public void fetch() {
        long timeStart = System.currentTimeMillis();
        UnreadMessageInfo info = unreadInfo.get();
        Log.debug("MessageCountLimit: " + clampToPageSize(info.unreadCount) +
                " ;UnreadMessageDate: " + info.date +
                " ;UnreadMessageCount: " + info.unreadCount +
                " ;Time used: " + (System.currentTimeMillis() - timeStart));
        // The threshold equals the page size: 120 unread takes the paged forward load, while 12 or
        // 50 unread loads only the latest page.
        if (info.unreadCount > 50) {
            loadPagedMessages(timeStart, info.unreadCount, info.date, info.id);
        } else {
            loadLatestMessages(timeStart);
        }
    }

    private void loadPagedMessages(long timeStart, int targetCount, long lastDate, long lastId) {
        int loadedCount = 0;
        while (true) {
            String lastMsgDate = String.valueOf(lastDate);
            boolean isFirst = loadedCount == 0;
            // Keyset paging on the (date, _id) of the previous page's last row. The first page
            // uses >= so messages sharing the unread message's date are included. Later pages use
            // > with the _id tie-break so no row comes back twice.
            String queryOp = isFirst ? ">=" : ">";
            String[] args = new String[] {
                    roomId,
                    IM800Message.ActionStatus.DELETE.name(),
                    "0",
                    lastMsgDate,
                    lastMsgDate,
                    String.valueOf(lastId)
            };
            Log.debug("lastMessageDate: " + lastDate + "; lastMessageId: " + lastId);
            // The inner query takes up to 50 visible rows in ascending order, and the outer GROUP
            // BY messageId collapses rows with the same messageId, so a page can hold fewer than
            // 50 rows.
            String queryStr = "SELECT " + getSelectColumns() +
                    " FROM (SELECT * FROM " + DBChatMessageView.table.name() +
                    " WHERE roomId=? AND nextVersionId IS NULL AND actionStatus !=? AND (removed=? OR removed IS NULL) " +
                    " AND ( date" + queryOp + " ? OR (date=? AND _id> ?)) " +
                    " ORDER BY date ASC, _id ASC LIMIT 50) " +
                    " AS Messages " +
                    " GROUP BY messageId ORDER BY Messages.date ASC, Messages._id ASC";
            Cursor cursor = ElvavoCursorFactory.rawQuery(queryStr, args);
            if (cursor != null && !cursor.isClosed()) {
                // In this ascending page the last row is the newest, and it becomes the resume key
                // for the next pass.
                if (cursor.getCount() > 0 && cursor.moveToLast()) {
                    DBChatMessageView message = DBChatMessageView.fromCursor(cursor);
                    lastId = message.getId();
                    lastDate = message.getDateMillis();
                }
                ArrayList<RoomStateMessage> messages = loadMessagesBefore(cursor, targetCount);
                loadedCount = messages.size();
                // Fetch start is signalled only on the first page and only when it came back
                // short, e.g. 30 rows; a full first page of 50 does not signal it.
                boolean isMessageFetchStarted = isFirst && (messages.isEmpty() || loadedCount < 50);

                if (isMessageFetchStarted) {
                    listener.onFetchStarted();
                }

                Log.debug("Items send to Adapter, time used: " + (System.currentTimeMillis() - timeStart));

                IScrollStrategy scrollTarget = scrollExecutor.getScrollStrategy();
                // The scroll strategy applies only to a non-empty first page; later pages and an
                // empty first page go through plain onMessagesFetched.
                if (scrollTarget != null && isFirst && loadedCount > 0) {
                    listener.onMessagesFetchedWithStrategy(messages, scrollTarget, isMessageFetchStarted);
                } else {
                    listener.onMessagesFetched(messages);
                }

                cursor.close();

                Log.debug("LoadedCount: " + loadedCount + ", time used: " + (System.currentTimeMillis() - timeStart));

                // loadedCount is this page's size, not a running total, so the loop stops on a
                // short or empty page. Example: 120 unread returning pages of 50, 50 then 20 runs
                // three passes and breaks on 20 % 50 != 0.
                if (targetCount <= loadedCount || (loadedCount % 50) != 0 || loadedCount <= 0) {
                    break;
                }
            } else {
                Log.debug("Cursor is null, on first load");
                // A null or closed cursor ends the load without calling onMessageIdFetched.
                return;
            }
        }

        listener.onMessageIdFetched(null);
        Log.debug("loaded, time used: " + (System.currentTimeMillis() - timeStart));
    }

    private void loadLatestMessages(long timeStart) {
        String[] args = new String[] { roomId, IM800Message.ActionStatus.DELETE.name(), "0"};
        String queryStr = "SELECT " + getSelectColumns() +
                " FROM (SELECT * FROM " + DBChatMessageView.table.name() +
                " WHERE roomId=? AND nextVersionId IS NULL AND actionStatus !=? AND (removed=? OR removed IS NULL) " +
                " ORDER BY date DESC, _id DESC LIMIT 50) " +
                " AS Messages " +
                " ORDER BY Messages.date DESC, Messages._id DESC";
        Cursor cursor = ElvavoCursorFactory.rawQuery(queryStr, args);
        if (cursor != null && !cursor.isClosed()) {
            ArrayList<RoomStateMessage> messages = loadMessages(cursor);
            Log.debug("Items bound from cursor, count: " + messages.size() +
                    ", time used: " + (System.currentTimeMillis() - timeStart));
            // Fewer than 50 rows means the whole visible history fit in this page; only then is
            // onFetchStarted called, before delivery.
            boolean messageFetchFinished = messages.isEmpty() || messages.size() < 50;
            if (messageFetchFinished) {
                listener.onFetchStarted();
            }
            IScrollStrategy scrollTarget = scrollExecutor.getScrollStrategy();
            if (scrollTarget != null) {
                listener.onMessagesFetchedWithStrategy(messages, scrollTarget, messageFetchFinished);
            } else {
                listener.onOlderMessagesFetched(messages);
            }
            listener.onMessageIdFetched(null);
            Log.debug("Items send to Adapter, time used: " + (System.currentTimeMillis() - timeStart));
            cursor.close();
            Log.debug("Cursor close, time used: " + (System.currentTimeMillis() - timeStart));
        } else {
            Log.debug("Cursor is null, on first load");
        }
    }

    @Override
    public void setScrollExecutor(IFetchMessageTask.IScrollExecutor scrollExecutor) {
        this.scrollExecutor = scrollExecutor;
    }

    /**
     * Used only for the log line in fetch. It raises counts up to 50 to the page size, e.g. 12
     * becomes 50 and 120 stays 120.
     */
    private int clampToPageSize(int count) {
        return (count <= 50) ? 50 : count;
    }

    @Override
    public int getFetchType() {
        return 1;
    }
}
