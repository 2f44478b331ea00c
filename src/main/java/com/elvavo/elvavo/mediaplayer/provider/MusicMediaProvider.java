/*
 * Builds session queue items for audio messages in a chat room from database media items. Title,
 * artist and album each fall back to the unknown label, and the media URI prefers the local file
 * over the attachment URL. A JSON description records whether the file is on disk. Session extras
 * carry the queue name and chat type for the controller side.
 */
package com.elvavo.elvavo.mediaplayer.provider;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Pair;

import com.m800.sdk.IM800Message;
import com.elvavo.database.DBMediaItem;
import com.elvavo.elvavo.mediaplayer.model.QueueItemDescriptionModel;
import com.elvavo.elvavo.mediaplayer.params.ChatMediaParameters;
import com.elvavo.elvavo.utils.StringUtil;

import java.io.File;

public class MusicMediaProvider extends BaseDBRoomMediaProvider<ChatMediaParameters> {

    MusicMediaProvider(ChatMediaParameters parameters) {
        super(parameters);
        // The room is set up from the session and media ids at construction, before any load call.
        initRoom(parameters.sessionId, parameters.mediaId);
    }

    @Override
    protected IM800Message.MessageContentType getClassificationType() {
        return IM800Message.MessageContentType.audio;
    }

    @Override
    protected Pair<String, MediaSessionCompat.QueueItem> toQueueItem(DBMediaItem item) {
        final String path = item.getLocalFilePath();
        final String artUri = item.getArtworkUri();
        // Candidates are listed in priority order, with the unknown label last.
        final String displayTitle = StringUtil.firstNonEmpty(new String[]{item.getTitle(), item.getFileName(), unknownLabel});
        final String displaySubtitle = StringUtil.firstNonEmpty(new String[]{item.getArtist(), unknownLabel});
        final String title = StringUtil.firstNonEmpty(new String[]{item.getAlbum(), unknownLabel});

        final MediaDescriptionCompat.Builder metaBuilder = new MediaDescriptionCompat.Builder();
        metaBuilder.setTitle(displayTitle);
        metaBuilder.setSubtitle(displaySubtitle);
        if (artUri != null) metaBuilder.setIconUri(Uri.parse(artUri));
        // A recorded path is used even if the file is gone; the description flag below records
        // whether it still exists.
        metaBuilder.setMediaUri(path != null ? Uri.fromFile(new File(path)) : Uri.parse(item.getAttachment().url));

        // exists is true only when a path is recorded and that file is present when the item is
        // built.
        final QueueItemDescriptionModel queueItemDescriptionModel = new QueueItemDescriptionModel((path != null) && new File(path).exists(), title);
        metaBuilder.setDescription(queueItemDescriptionModel.toJson());

        final String messageId = item.getMessageId();
        metaBuilder.setMediaId(messageId);

        // The pair key and the media id are both the message id, while the queue id is the
        // database item id.
        return new Pair<>(messageId, new MediaSessionCompat.QueueItem(metaBuilder.build(), item.getId()));
    }

    @Override
    public void putSessionExtras(Bundle bundle, ChatMediaParameters parameters) {
        bundle.putString("com.elvavo.elvavo.mediaplayer.sessionExtrasPlayerQueueName", parameters.queueName);
        // The chat type is sent as its ordinal, so a reader must map it back with the same enum
        // order.
        bundle.putInt("com.elvavo.elvavo.mediaplayer.sessionExtrasPlayerAdditionalInfo", parameters.chatType.ordinal());
    }

    @Override
    public Intent getIntent() {
        return parameters.intent;
    }

    @Override
    public String getMediaId(ChatMediaParameters extras) {
        return extras.mediaId;
    }

    @Override
    public void load(ChatMediaParameters parameters) {
        // Replaces the stored parameters before re-initialising the room, so getIntent and later
        // calls see the new request.
        this.parameters = parameters;
        initRoom(parameters.sessionId, parameters.mediaId);
        super.load(parameters);
    }
}
