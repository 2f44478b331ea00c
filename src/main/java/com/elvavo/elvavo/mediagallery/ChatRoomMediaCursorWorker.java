/*
 * Builds a SQL selection for image and video messages in any of the given rooms whose removed
 * column is NULL or "0", and runs it against the ChatMessage table. The "?" placeholders in the
 * selection and the entries of selectionArgs must stay in the same order: the room ids first, then
 * the two type names, then the removed value.
 */
package com.elvavo.elvavo.mediagallery;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoTable;

import java.util.Collections;
import java.util.List;

/**
 * Loads the image and video messages of the given chat rooms, ordered by date.
 */
public class ChatRoomMediaCursorWorker extends CursorLoader {

    private final String selection;
    /**
     * Holds the room ids first, then the two type names, then "0", which gives the room count plus
     * 3 entries.
     */
    String[] selectionArgs;

    /**
     * Returns the same query result as loadInBackground().
     */
    @Override
    public Cursor onLoadInBackground() {
        return loadInBackground();
    }

    public ChatRoomMediaCursorWorker(Activity context, List<String> roomIds) {
        super(context);

        // One placeholder per room so that several rooms can be matched
        selection = "roomId IN (" + TextUtils.join(",", Collections.nCopies(roomIds.size(), "?")) + ")"
                + " AND (type=? OR type=? ) AND (removed IS NULL OR removed=?)";
        setRoomIds(roomIds);
    }

    private void setRoomIds(List<String> roomIds) {
        int count = roomIds.size();
        // For example, rooms [r1, r2] give five arguments: r1, r2, "image", "video", "0".
        selectionArgs = new String[count + 3];
        for (int i = 0; i < count; i++) {
            selectionArgs[i] = String.valueOf(roomIds.get(i));
        }
        selectionArgs[count] = IM800Message.MessageContentType.image.name();
        selectionArgs[count + 1] = IM800Message.MessageContentType.video.name();
        // Matches the removed=? placeholder, so rows with removed NULL or "0" are kept.
        selectionArgs[count + 2] = "0";
    }

    @Override
    public Cursor loadInBackground() {
        return ElvavoCursorFactory.queryTable(ElvavoTable.ChatMessage,
                null,
                selection,
                selectionArgs,
                null,
                null,
                "date",
                null);
    }
}
