package com.elvavo.elvavo.mediaplayer.provider.datatask;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.m800.sdk.IM800Message;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.database.ElvavoCursorFactory;

import java.io.File;

/**
 * Fetches voice audios from a channel and watches for changes
 */
public class ChannelVoiceAudioTask extends ChannelRoomMusicTask {
    public ChannelVoiceAudioTask(String roomId) {
        super(roomId);
    }

    /**
     * Voice tasks filter on the audio content type instead of file.
     */
    @Override
    protected String[] buildQueryArgs() {
        return new String[]{
                roomId,
                getMessageContentType().name()
        };
    }

    /**
     * No ORDER BY is added, so rows come back in whatever order the query yields.
     */
    @Override
    protected Cursor runQuery(String query, String[] args) {
        return ElvavoCursorFactory.rawQuery(query, args);
    }

    @Override
    protected IM800Message.MessageContentType getMessageContentType() {
        return IM800Message.MessageContentType.audio;
    }

    /**
     * The channel name is the display title and the file creation date is the subtitle. The title
     * is left empty when the cursor is null or has no row, and the cursor is closed on every path
     * that has one.
     */
    @Override
    protected TaskData.Item toTaskItem(DBChannelPostMediaItem i) {
        final String localPath = i.getFileLocalPath();
        Cursor cursor = ElvavoCursorFactory.rawQuery("SELECT CHANNEL_NAME FROM " + DBChannelChatRoom.table.getTableName() + " WHERE CHANNEL_ID=?",
                new String[]{i.getChannelId()});

        String fromUser = null;
        if (cursor != null) {
            if (!cursor.isClosed() && cursor.moveToFirst()) {
                fromUser = cursor.getString(cursor.getColumnIndex("CHANNEL_NAME"));
            }
            cursor.close();
        }

        MediaDescriptionCompat.Builder description = new MediaDescriptionCompat.Builder();
        description.setTitle(fromUser);
        description.setSubtitle(i.getFileCreationDate());
        description.setMediaUri(localPath != null ? Uri.fromFile(new File(localPath)) : Uri.parse(i.getUrl()));
        description.setMediaId(i.getPostId());
        description.setExtras(buildQueueExtras(localPath, (String) null));

        return new TaskData.Item(i.getPostId(), new MediaSessionCompat.QueueItem(description.build(), i.getId()));
    }

    /**
     * Only rows of the audio content type are accepted; query results already match it.
     */
    @Override
    protected boolean isAudioMessage(IM800Message.MessageContentType type, String name, String localPath) {
        return type == getMessageContentType();
    }
}
