/*
 * Supplies chat messages to the gallery. It queries ChatMessage rows of the given rooms whose
 * nextVersionId is unset, that are not removed, and that are of image or video type, newest first,
 * and maps each row to a MediaItem. findPosition scans the cursor on a worker thread for a message
 * id and reports its row index on the main thread. Both the scan and getMediaItem lock this
 * object, because they move the same shared cursor and would otherwise disturb each other's row
 * position.
 */
package com.elvavo.elvavo.mediagallery.loader;

import android.database.Cursor;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoTable;
import com.elvavo.elvavo.mediagallery.adapter.MediaItem;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaChatWorker extends AbstractMedia {

    @Override
    public Cursor queryCursor(List<String> idList) {
        // Adds one placeholder per room id, so two ids give "roomId IN (?,?) ".
        String whereCause = "roomId IN (" + TextUtils.join(",", Collections.nCopies(idList.size(), "?")) + ") ";
        whereCause+=" AND nextVersionId IS NULL ";
        whereCause+=" AND (removed IS NULL OR removed =?) ";
        whereCause+=" AND (type=? OR type =? ) ";

        List<String> args = new ArrayList<>(idList);
        // The values follow the placeholder order: the room ids, then "0" for removed, then the
        // image and video type names.
        Collections.addAll(args, "0", IM800Message.MessageContentType.image.name(), IM800Message.MessageContentType.video.name());
        String[] whereArgs = args.toArray(new String[0]);

        return ElvavoCursorFactory.queryTable(ElvavoTable.ChatMessage, null, whereCause, whereArgs, null, null, "date DESC", null);
    }

    @Override
    public void findPosition(final AbstractMedia.OnMediaPositionListener onMediaPositionListener, final String messageId) {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when no cursor is open or the id is not found, so the listener then
                // receives the first position.
                int position = 0;
                // The lock is held for the whole scan so that getMediaItem, which is synchronized
                // on the same object, cannot move the cursor mid-loop.
                synchronized (MediaChatWorker.this) {
                if (isCursorOpen()) {
                    getCursor().moveToFirst();
                    while (!getCursor().isAfterLast()) {
                        String id =  getCursor().getString(getCursor().getColumnIndex("messageId"));
                        if (TextUtils.equals(id, messageId)) {
                            // The row index matches the position that getMediaItem and
                            // fetchMediaItems use, because both read the same cursor.
                            position = getCursor().getPosition();
                            break;
                        }
                        getCursor().moveToNext();
                    }
                }
                }

                final int finalPosition = position;
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onMediaPositionListener.onPositionFound(finalPosition);
                    }
                });
            }
        });
    }

    @Override
    public synchronized MediaItem getMediaItem(int pos) {
        // moveToPosition fails for out-of-range positions, so null is returned and fetchMediaItems
        // skips that row.
        if (isCursorOpen() && getCursor().moveToPosition(pos)) {
            ElvavoMessage chatMessage = ElvavoMessage.fromCursor(getCursor());
            DBMediaItem mediaItem = chatMessage.getMediaItem();

            String embeddedData = null;

            // The thumbnail serves as embedded data only when a media item row exists and the
            // message is a video or has a local media location.
            if (mediaItem != null && (chatMessage.getContentType() == IM800Message.MessageContentType.video || !TextUtils.isEmpty(chatMessage.getMediaLocation()))) {
                embeddedData = mediaItem.getThumbnail();
            }

            MessageElementFactory.EmbeddedFile sharedEmbeddedFile = chatMessage.getEmbeddedFile();

            // Without an embedded file, the remote url stays null and the duration stays 0.
            String remoteUrl = null;
            float duration = 0;
            if (sharedEmbeddedFile != null) {
                remoteUrl = sharedEmbeddedFile.getUrl();
                duration = sharedEmbeddedFile.getDuration();
            }

            // The sender may be missing, in which case the item carries no sender name.
            String senderName = chatMessage.getSender() != null ? chatMessage.getSender().getDisplayName() : null;

            return new MediaItem(chatMessage.getMessageId(), chatMessage.getRoomKey(), senderName,
                    chatMessage.getDate().getTime(), duration, chatMessage.getBody(),
                    chatMessage.getMediaLocation(), remoteUrl, embeddedData, chatMessage.getContentType(),
                    chatMessage.getDirection());
        } else {
            return null;
        }
    }

}
