/*
 * Builds session queue items for voice messages in a room, labelled by sender and send time from
 * the chat message view. The current user shows as the localized "you" string. Anyone else shows
 * as the contact or account name, with the unknown label as fallback. Unlike the music provider,
 * it adds no artwork, no JSON description and no session extras, and it reports audio as both its
 * classification and its file content type.
 */
package com.elvavo.elvavo.mediaplayer.provider;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Pair;

import com.m800.sdk.IM800Message;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.mediaplayer.params.MessageMediaParameters;
import com.elvavo.elvavo.utils.DateUtil;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.Date;
import com.elvavo.database.ElvavoDatabase$User;

public class VoiceMediaProvider extends BaseDBRoomMediaProvider<MessageMediaParameters> {

    VoiceMediaProvider(MessageMediaParameters parameters) {
        super(parameters);
        initRoom(parameters.sessionId, parameters.mediaId);
    }

    @Override
    protected Pair<String, MediaSessionCompat.QueueItem> toQueueItem(DBMediaItem item) {

        // COALESCE takes the native contact name, then the account name, then the unknown label.
        // The first placeholder is that label and the second is the message id. The result is
        // aliased elvavoName so the lookup below finds it.
        final Cursor cursor = ElvavoCursorFactory.rawQuery("SELECT date, COALESCE(nativeContactName, elvavoName, ? )elvavoName, chatParticipantId FROM " + DBChatMessageView.TABLE.getTableName() + " WHERE messageId=?",
                new String[]{unknownLabel, item.getMessageId()});
        final String path = item.getLocalFilePath();

        String displayTitle = null;
        String displayTime = null;
        // When no row is found, title and subtitle stay null and the item is still built with its
        // media URI and ids.
        if ((cursor != null) && !cursor.isClosed() && cursor.moveToFirst()) {
            final String userName = cursor.getString(cursor.getColumnIndex("chatParticipantId"));

            // messages sent by the current user are shown as "you"
            if (TextUtils.equals(userName, ElvavoDatabase$User.CURRENT_USER.getStringValue())) {
                displayTitle = ApplicationClass.getInstance().getApplicationContext().getString(R.string.YOU);
            } else {
                displayTitle = cursor.getString(cursor.getColumnIndex("elvavoName"));
            }
            // The date column is taken as milliseconds since the epoch, as Date(long) expects.
            displayTime = DateUtil.formatDateTime(new Date(cursor.getLong(cursor.getColumnIndex("date"))),
                    ApplicationClass.getInstance().getApplicationContext());
        }
        // Closing here covers both the found and not-found cases; an already closed cursor is
        // skipped.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        final MediaDescriptionCompat.Builder metaBuilder = new MediaDescriptionCompat.Builder();
        metaBuilder.setTitle(displayTitle);
        metaBuilder.setSubtitle(displayTime);
        // Same URI choice as music: the local file when a path is recorded, otherwise the
        // attachment URL.
        metaBuilder.setMediaUri(path != null ? Uri.fromFile(new File(path)) : Uri.parse(item.getAttachment().url));

        metaBuilder.setMediaId(item.getMessageId());

        return new Pair<>(item.getMessageId(), new MediaSessionCompat.QueueItem(metaBuilder.build(), item.getId()));
    }

    @Override
    protected String getFileContentType() {
        // Returns the enum constant name of the audio type as a string.
        return getClassificationType().name();
    }

    @Override
    protected IM800Message.MessageContentType getClassificationType() {
        return IM800Message.MessageContentType.audio;
    }

    @Override
    protected int getQueryMode() {
        return Cursor.FIELD_TYPE_INTEGER;
    }

    @Override
    public void putSessionExtras(Bundle bundle, MessageMediaParameters parameters) {

    }

    @Override
    public String getMediaId(MessageMediaParameters extras) {
        return extras.mediaId;
    }

    @Override
    public void load(MessageMediaParameters parameters) {
        // Unlike the music provider, the stored parameters field is not replaced; only the room is
        // re-initialised from the new ids.
        initRoom(parameters.sessionId, parameters.mediaId);
        super.load(parameters);
    }
}
