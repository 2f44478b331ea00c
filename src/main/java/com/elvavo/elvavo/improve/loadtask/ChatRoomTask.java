/*
 * Loads rows from the chat room view and maps each one through ObjectMapHelper.toChatRoomItem into
 * a ChatRoomItem, paging with the offsets from LoadTask. loadPrevious rereads from the newest room
 * up to the current offset, loadNext reads the page after it, and loadAll returns every matching
 * room.
 */
package com.elvavo.elvavo.improve.loadtask;

import android.database.Cursor;

import com.google.common.collect.Lists;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.database.DBChatRoomView;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.elvavo.improve.dto.ChatRoomItem;
import com.elvavo.elvavo.improve.helper.ObjectMapHelper;
import com.elvavo.elvavo.main.ApplicationClass;

import java.util.List;

public class ChatRoomTask extends LoadTask<ChatRoomItem> {
    /**
     * Rooms with a last message or a removed last message, plus every group room even when empty,
     * newest update first. Type is matched by enum ordinal, so reordering ElvavoChatType changes
     * which rooms match.
     */
    private static final String chatRoomQuery = "SELECT *  FROM  " +
            DBChatRoomView.tableName + " WHERE LastMessageJid IS NOT NULL OR LastMessageRemoved = 1 OR type = " + ElvavoChatType.GROUP.ordinal() + " ORDER BY lastUpdate DESC";


    public ChatRoomTask(List<ChatRoomItem> items, int pageSize) {
        super(items, pageSize);
    }

    @Override
    public List<ChatRoomItem> loadPrevious() {
        int start = this.computeOffset();
        // With 20 per page and 25 rooms held, the offset is 40, so up to 40 rooms are reread from
        // the top.
        final String query = chatRoomQuery + " LIMIT " + start;
        return toChatRoomItems(ElvavoCursorFactory.rawQuery(query, null));
    }

    @Override
    public List<ChatRoomItem> loadNext() {
        int size = this.getPageSize();
        int start = this.computeOffset();
        final String query = chatRoomQuery + " LIMIT " + size + " OFFSET " + start;
        return toChatRoomItems(ElvavoCursorFactory.rawQuery(query, null));
    }

    @Override
    public List<ChatRoomItem> loadAll() {
        return toChatRoomItems(ElvavoCursorFactory.rawQuery(chatRoomQuery, null));
    }

    /**
     * Unlike the contact tasks, a row that fails to map is not skipped: the exception leaves the
     * method, and the finally block still closes the cursor. An empty cursor reports isAfterLast
     * right after moveToFirst, so the loop body never runs.
     */
    private List<ChatRoomItem> toChatRoomItems(Cursor cursor) {
        final List<ChatRoomItem> items = Lists.newArrayList();
        if (cursor == null || cursor.isClosed()) {
            return items;
        }

        ApplicationClass application = ApplicationClass.getInstance();

        // Start loading
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DBChatRoomView chatRoomView = DBChatRoomView.fromCursor(cursor);
                items.add(ObjectMapHelper.toChatRoomItem(application, chatRoomView));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
