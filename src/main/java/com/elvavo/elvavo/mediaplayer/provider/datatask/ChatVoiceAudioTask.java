package com.elvavo.elvavo.mediaplayer.provider.datatask;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.DateUtil;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.Date;
import com.elvavo.database.ElvavoDatabase$User;

/**
 * Fetches voice audios from a chat and watches for changes
 */
public class ChatVoiceAudioTask extends ChatRoomMusicTask {
    /**
     * Resolved once when the class loads, which requires the application instance to exist by
     * then. Later locale changes are not picked up.
     */
    private static final String youText = ApplicationClass.getInstance().getApplicationContext().getString(R.string.YOU);

    public ChatVoiceAudioTask(String roomId) {
        super(roomId);
    }

    @Override
    protected String[] buildQueryArgs() {
        return new String[]{
                roomId,
                getMessageContentType().name()
        };
    }

    @Override
    protected Cursor runQuery(String query, String[] args) {
        return ElvavoCursorFactory.rawQuery(query, args);
    }

    @Override
    protected IM800Message.MessageContentType getMessageContentType() {
        return IM800Message.MessageContentType.audio;
    }

    @Override
    protected TaskData.Item toTaskItem(DBMediaItem i) {
        final String localPath = i.getFileLocalPath();
        // The display name falls back from the native contact name to elvavoName to FALLBACK_LABEL.
        // The row is matched by the same id used as the queue item id.
        Cursor cursor = ElvavoCursorFactory.rawQuery("SELECT date, " +
                        "COALESCE(nativeContactName, elvavoName, '" + FALLBACK_LABEL + "' )elvavoName," +
                        " chatParticipantId FROM " + DBChatMessageView.table.getTableName() + " WHERE messageId=?",
                new String[]{i.getMessageId()});

        String fromUser = null;
        String voiceSentDate = null;
        // The title and subtitle stay empty when there is no matching row. The cursor is closed
        // on every path that has one.
        if (cursor != null) {
            if (!cursor.isClosed() && cursor.moveToFirst()) {
                String fromToken = cursor.getString(cursor.getColumnIndex("chatParticipantId"));
                // If message sent from "You", just use "You" as display name rather than get result from cursor
                fromUser = TextUtils.equals(fromToken, ElvavoDatabase$User.currentUser.getString()) ?
                        youText : cursor.getString(cursor.getColumnIndex("elvavoName"));
                // The date column holds epoch milliseconds, which are turned into a formatted label.
                voiceSentDate = DateUtil.formatVoiceMessageTime(new Date(cursor.getLong(cursor.getColumnIndex("date"))),
                        ApplicationClass.getInstance().getApplicationContext());
            }
            cursor.close();
        }

        MediaDescriptionCompat.Builder description = new MediaDescriptionCompat.Builder();
        description.setTitle(fromUser);
        description.setSubtitle(voiceSentDate);
        description.setMediaUri(localPath != null ? Uri.fromFile(new File(localPath)) : Uri.parse(i.getUrl()));
        description.setMediaId(i.getMessageId());
        description.setExtras(buildQueueExtras(localPath, (String) null));

        return new TaskData.Item(i.getMessageId(), new MediaSessionCompat.QueueItem(description.build(), i.getId()));
    }

    /**
     * Only rows of the audio content type are accepted; query results already match it.
     */
    @Override
    protected boolean isAudioMessage(IM800Message.MessageContentType type, String name, String localPath) {
        return type == getMessageContentType();
    }
}
