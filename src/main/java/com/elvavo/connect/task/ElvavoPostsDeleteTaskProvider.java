/*
 * Finds channel posts that were removed locally, whose last action is not DELETE and whose status
 * is delivering or delivery failed. It groups their local ids by channel id and queues one
 * PostsDeleteTask per channel. The filter is applied in the SQL selection and checked again for
 * each post in Java. No record of earlier tasks is kept, so each load queues a fresh task for
 * every matching channel.
 */
package com.elvavo.connect.task;

import android.database.Cursor;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.database.ChannelPostActionType;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.ElvavoCursorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class ElvavoPostsDeleteTaskProvider extends TaskProvider {

    private static ElvavoPostsDeleteTaskProvider instance;

    private ElvavoPostsDeleteTaskProvider() {}

    /**
     * The status values are inlined as their toString text and the action as the DELETE constant's
     * text, with no selection arguments. The clause therefore has to match how those columns are
     * stored.
     */
    private final String selectionClause =
        "removedLocally = 1 AND "
            + "lastAction!='" + ChannelPostActionType.DELETE
            + "' AND "
            + "status in ('"
            + IM800Message.MessageStatus.OUTGOING_DELIVERING.toString() + "','"
            + IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED.toString() + "')";

    /**
     * Lazily creates the single shared instance.
     */
    public static synchronized ElvavoPostsDeleteTaskProvider getInstance() {
        if (instance == null) {
            synchronized (ElvavoPostsDeleteTaskProvider.class) {
                if (instance == null) {
                    instance = new ElvavoPostsDeleteTaskProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized void loadTasks(Queue<ElvavoChannelTask> queueToPut) {

        Cursor cursor = ElvavoCursorFactory.queryTableDefault(
            DBChannelPost.table,
            selectionClause,
            null);

        try {
            // An empty or null result leaves the queue untouched.
            if (cursor != null && cursor.moveToFirst()) {
                // Maps a channel id to its local post ids. For example, posts a and b in room r1
                // and post c in room r2 give two tasks: one for r1 with [a, b] and one for r2 with
                // [c].
                Map<String, List<String>> rooms = new HashMap<>();

                for (DBChannelPost post : DBChannelPost.<DBChannelPost>listFromCursor(DBChannelPost.table, cursor)) {
                    IM800Message.MessageStatus status = post.getStatus();
                    ChannelPostActionType actionType = post.getLastAction();
                    boolean isRemovedLocally = post.isRemovedLocally();
                    String localId = post.getLocalId();
                    String roomId = post.getChannelId();
                    if ((status == IM800Message.MessageStatus.OUTGOING_DELIVERING || status == IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED)
                        && actionType != ChannelPostActionType.DELETE
                        && isRemovedLocally)
                    {
                        if (rooms.containsKey(roomId)) {
                            rooms.get(roomId).add(localId);
                        } else {
                            List<String> ids = new ArrayList<>();
                            ids.add(localId);
                            rooms.put(roomId, ids);
                        }
                    }
                }

                // HashMap iteration order is unspecified, so tasks for different channels enter
                // the queue in no fixed order.
                if (!rooms.isEmpty()) {
                    for (String roomID : rooms.keySet()) {
                        queueToPut.add(new PostsDeleteTask(roomID, rooms.get(roomID)));
                    }
                }
            }
        } catch (Exception e) {
            Log.error("error doLoadResendTasks " + e.toString());
        } finally {
            // The cursor is closed only while it is still open. This covers both a normal walk and
            // an exception partway through.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

}
