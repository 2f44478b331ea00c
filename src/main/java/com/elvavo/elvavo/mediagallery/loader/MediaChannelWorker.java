/*
 * Supplies channel posts to the gallery. It queries the ChannelPostView table for image and video
 * posts in the given channels that are not removed locally, newest first, and turns each cursor
 * row into a MediaItem. Position lookup always reports 0.
 */
package com.elvavo.elvavo.mediagallery.loader;

import android.database.Cursor;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.database.DBChannelPostView;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.mediagallery.adapter.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaChannelWorker extends AbstractMedia {

    @Override
    public Cursor queryCursor(List<String> idList) {
        // Adds one placeholder per channel id, so three ids give "channelId IN (?,?,?)".
        String whereCause = "channelId IN (" + TextUtils.join(",", Collections.nCopies(idList.size(), "?")) + ")";
        whereCause+=" AND (contentType=? OR contentType=? )";
        whereCause+=" AND removedLocally=?";
        // Bind values must follow the placeholder order: the channel ids first, then the image and
        // video type names, then "0" for removedLocally.
        List<String> argList = new ArrayList<>(idList);
        argList.add(IM800Message.MessageContentType.image.name());
        argList.add(IM800Message.MessageContentType.video.name());
        argList.add("0");
        String[] whereArgs = argList.toArray(new String[0]);

        return ElvavoCursorFactory.queryTable(ElvavoTable.ChannelPostView, null, whereCause, whereArgs, null, null, "date DESC", null);
    }

    @Override
    public MediaItem getMediaItem(int pos) {
        if (isCursorOpen() && getCursor().moveToPosition(pos)) {
            DBChannelPostView dbPostView = ManagedObjectFactory.newChannelPostView();
            dbPostView.loadFromCursor(getCursor());

            String embeddedData = null;

            // The post's embedded data is kept only for videos or posts with a local file path,
            // and only when the post has embedded data at all.
            if ((dbPostView.getContentType() == IM800Message.MessageContentType.video || !TextUtils.isEmpty(dbPostView.getFileLocalPath())) &&
                    dbPostView.getEmbeddedData() != null) {
                embeddedData = dbPostView.getEmbeddedData().getData();
            }

            // Channel posts get no sender name and are always marked incoming.
            return new MediaItem(dbPostView.getLocalId(), dbPostView.getChannelId(), null, dbPostView.getDate(), dbPostView.getDuration(),
                    dbPostView.getContent(), dbPostView.getFileLocalPath(), dbPostView.getUrl(), embeddedData, dbPostView.getContentType(),
                    IM800Message.MessageDirection.INCOMING);
        } else {
            return null;
        }
    }

    @Override
    public void findPosition(AbstractMedia.OnMediaPositionListener onMediaPositionListener, String mediaItemId) {
        // Reports position 0 at once, on the caller's thread, whatever id is given.
        onMediaPositionListener.onPositionFound(0);
    }
}
