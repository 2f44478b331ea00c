package com.elvavo.elvavo.utils;

import android.database.Cursor;

import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoTable;
import com.m800.sdk.IM800Message;

/**
 * Counts of the photos and videos shared in a chat or channel, as the shared-media gallery lists
 * them (current versions, not removed).
 */
public class SharedMediaUtils {

    /**
     * The number of shared photos and videos of the chat room or channel with this id. Reads the
     * database, so it belongs off the main thread.
     */
    public static int getSharedMediaCount(String roomId) {
        if (roomId == null) {
            return 0;
        }
        final String image = IM800Message.MessageContentType.image.name();
        final String video = IM800Message.MessageContentType.video.name();
        // An id names either a chat room or a channel, so one of the two counts is always 0.
        int channelPosts = count("SELECT COUNT(*) FROM " + ElvavoTable.ChannelPostView.getTableName()
                        + " WHERE channelId=? AND (contentType=? OR contentType=?) AND removedLocally=?",
                new String[]{roomId, image, video, "0"});
        return channelPosts + count("SELECT COUNT(*) FROM " + ElvavoTable.ChatMessage.getTableName()
                        + " WHERE roomId=? AND nextVersionId IS NULL AND (removed IS NULL OR removed=?) AND (type=? OR type=?)",
                new String[]{roomId, "0", image, video});
    }

    private static int count(String sql, String[] args) {
        Cursor cursor = ElvavoCursorFactory.rawQuery(sql, args);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
