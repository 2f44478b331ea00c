/*
 * Loads pages of rooms from the RoomView database view for a paged list and turns each row into a
 * RoomItem for display. loadPrevious and loadNext read rows newest first by lastUpdate, using the
 * offset and page size kept by LoadTask. search builds a raw SQL query that matches and ranks
 * rooms by name, and channels also by id or description. All three paths end in toRoomItems, which
 * refreshes channel unread counts and picks a mapper by room type, while loadAll is not supported
 * and always throws.
 */
package com.elvavo.elvavo.improve.loadtask;

import android.content.Context;
import android.database.Cursor;

import com.google.common.base.Joiner;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.database.DBRoomView;
import com.elvavo.database.ElvavoDB;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.improve.dto.RoomItem;
import com.elvavo.elvavo.improve.helper.ObjectMapHelper;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.utils.ChannelChatRoomManager;
import com.elvavo.utils.ChannelSystemMessageManager;

import java.util.ArrayList;
import java.util.List;

public class RoomTask extends LoadTask<RoomItem> {
    /**
     * Application context taken from the app singleton, held for the life of the task and passed
     * to every ObjectMapHelper mapping call.
     */
    private final Context appContext;

    public RoomTask(List<RoomItem> oldItemList, int pageSize) {
        super(oldItemList, pageSize);
        appContext = ApplicationClass.getInstance().getApplicationContext();
    }

    @Override
    public List<RoomItem> loadPrevious() throws Exception {
        // Passes only computeOffset() as the limit text, with no separate row count; loadNext
        // passes both an offset and a count.
        List roomList = new ManagedObjectContext().queryOrderedLimited(ElvavoTable.RoomView, null, null, "lastUpdate DESC", String.valueOf(computeOffset()));
        return toRoomItems(roomList);
    }

    @Override
    public List<RoomItem> loadNext() throws Exception {
        // Limit text in the SQLite "offset,count" form: with an offset of 40 and a page size of 20
        // it is "40,20", the twenty rooms after the first forty.
        List roomList = new ManagedObjectContext().queryOrderedLimited(ElvavoTable.RoomView, null, null, "lastUpdate DESC", computeOffset() + "," + getPageSize());
        return toRoomItems(roomList);
    }

    @Override
    public List<RoomItem> loadAll() throws Exception {
        // Always throws, so callers must page with loadPrevious and loadNext or use search.
        throw new IllegalAccessException("This method shouldn't be called!");
    }

    /**
     * The outer CASE ranks by roomName; only when roomName gives no rank and the room is a channel
     * does the inner CASE rank by roomId, then channelDescription. WHERE keeps non-channel rooms
     * only on a roomName match, and channels on any of the three fields. Rows sort by priority,
     * then roomName, and are capped at one page with no offset, so search returns only the first
     * page of matches.
     */
    @Override
    public List<RoomItem> search(String param) throws Exception {
        // double single quotes so the search text stays inside the SQL literals
        if (param != null) {
            // For example the text O'Neil becomes O''Neil.
            param = param.replace("'", "''");
        }
        //order by case when
        String rawQuery = "SELECT " + Joiner.on(",").join(DBRoomView.columns) + ", CASE" +
                rankCase("roomName", param) +
                " WHEN " + "roomType" + " = " + ElvavoChatType.CHANNEL.ordinal() + " THEN CASE" +
                rankCase("roomId", param) +
                rankCase("channelDescription", param) +
                " END" +
                " END " +
                "priority" +
                " FROM " + DBRoomView.viewName +
                " WHERE " +
                matchCondition("roomName", param) + " OR (" +
                "roomType" + " = " + ElvavoChatType.CHANNEL.ordinal() + " AND (" +
                matchCondition("roomId", param) + " OR " +
                matchCondition("channelDescription", param) + " )" +
                ")" +
                " ORDER BY priority, " + "roomName" + " ASC" +
                " LIMIT " + getPageSize();

        List rooms = null;

        // Rows are read into DBRoomView objects, and the finally block closes the cursor even if
        // listFromCursor throws.
        Cursor cursor = ElvavoDB.openWritableDatabase().rawQuery(rawQuery, null);
        try {
            rooms = ManagedObject.listFromCursor(ElvavoTable.RoomView, cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return toRoomItems(rooms);
    }

    /**
     * Returns WHEN clauses that map a match on field to a rank, lower sorting first: exact 0, same
     * text ignoring case 1, LIKE prefix 5, contains 6, suffix 7. The = tests that contain %
     * compare against a literal percent sign, since = has no wildcards. SQLite tries the WHENs in
     * order, so with param "ab" a roomName of "Abc" fails the first five tests and gets 5 from the
     * prefix LIKE, which ignores ASCII case.
     */
    private static String rankCase(String field, String param) {
        return " WHEN " + field + " = '" + param + "' THEN 0" +
                " WHEN LOWER(" + field + ") = LOWER('" + param + "') THEN 1" +
                " WHEN " + field + " = '" + param + "%' THEN 2" +
                " WHEN " + field + " = '%" + param + "' THEN 4" +
                " WHEN " + field + " = '%" + param + "%' THEN 3" +
                " WHEN " + field + " LIKE '" + param + "%' THEN 5" +
                " WHEN " + field + " LIKE '%" + param + "' THEN 7" +
                " WHEN " + field + " LIKE '%" + param + "%' THEN 6";
    }

    /**
     * Joins the same tests as rankCase with OR, so any row kept by the WHERE clause also gets a
     * rank from the matching CASE.
     */
    private static String matchCondition(String field, String param) {
        return field + " = '" + param + "' OR LOWER(" + field + ") = LOWER('" + param + "')" +
                " OR " + field + " = '" + param + "%'" +
                " OR " + field + " = '%" + param + "'" +
                " OR " + field + " = '%" + param + "%'" +
                " OR " + field + " LIKE '" + param + "%'" +
                " OR " + field + " LIKE '%" + param + "'" +
                " OR " + field + " LIKE '%" + param + "%'";
    }

    /**
     * Keeps input order but drops INVALID rows after logging them, so the result can be shorter
     * than roomList. Unread counts are loaded once before the loop rather than per room, and
     * channel rows are mapped with the shared ChannelChatRoomManager.
     */
    public List<RoomItem> toRoomItems(List<DBRoomView> roomList) {
        List<RoomItem> resultList = new ArrayList<>(roomList.size());

        ChannelSystemMessageManager.getInstance().loadUnreadCounts(false);
        ChannelChatRoomManager channelChatRoomManager = ChannelChatRoomManager.getInstance();

        for (DBRoomView room : roomList) {
            switch (room.getRoomType()) {
                case CHANNEL:
                    resultList.add(ObjectMapHelper.toChannelRoomItem(appContext, channelChatRoomManager, room));
                    break;
                case INVALID:
                    Log.error("Invalid room type, id - " + room.getRoomId() + ", room name - " + room.getRoomName());
                    break;
                default:
                    resultList.add(ObjectMapHelper.toRoomItem(appContext, room));
            }
        }
        return resultList;
    }
}
