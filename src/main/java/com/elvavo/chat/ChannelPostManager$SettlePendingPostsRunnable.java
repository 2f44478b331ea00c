package com.elvavo.chat;

import android.database.Cursor;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;

import java.util.List;

/**
 * Finds channel posts that are neither delivered nor failed and settles their status, so none stay
 * pending.
 */
class ChannelPostManager$SettlePendingPostsRunnable implements Runnable {

    final ChannelPostManager manager;

    ChannelPostManager$SettlePendingPostsRunnable(ChannelPostManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        String selectSql = "SELECT * FROM " + ElvavoTable.ChannelPost.getTableName()
                + " WHERE (status <> ? "
                + " AND status <> ?) "
                + "AND (serverId = ? "
                + "OR serverId IS NULL)";

        // Order matches the placeholders in selectSql: the two excluded statuses, then the
        // serverId value.
        String[] selectionArgs = new String[]{IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED.name()
                , IM800Message.MessageStatus.OUTGOING_DELIVERED.name(),
                ""};

        Cursor cursor = null;
        try {
            cursor = ElvavoCursorFactory.rawQuery(selectSql, selectionArgs);
            if (cursor != null && !cursor.isClosed()) {
                List<DBChannelPost> posts = DBChannelPost.listFromCursor(ElvavoTable.ChannelPost, cursor);
                int size = posts.size();
                if (size > 0) {
                    ManagedObjectContext context = new ManagedObjectContext();
                    for (DBChannelPost post : posts) {
                        // No server id means the post never reached the server, so it becomes
                        // failed; with one it was accepted, so it becomes server-received.
                        if (TextUtils.isEmpty(post.getServerId())) {
                            Log.debug(ChannelPostManager.TAG, "Dead Send Channel Post Request found id:" + post.getChannelId());
                            post.setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED);
                        } else {
                            post.setStatus(IM800Message.MessageStatus.OUTGOING_SERVER_RECEIVED);
                        }
                        context.attach(post);
                    }
                    // All status changes are saved in one call on a single context.
                    context.save();
                }
            }

        } catch (Exception e) {
            Log.error(ChannelPostManager.TAG, e.toString(), e);
        }

        // The cursor is closed here after any query error has been logged.
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception e) {
                Log.error(ChannelPostManager.TAG, e.toString(), e);
            }
        }

        // Runs even when the scan threw, so a later resendUnsentPosts can start a new scan.
        manager.isUpdating.set(false);
    }
}
