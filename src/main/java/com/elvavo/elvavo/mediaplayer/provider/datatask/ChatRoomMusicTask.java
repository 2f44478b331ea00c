/*
 * Builds a newest-first queue of audio files from one chat room's messages and reports later
 * changes. The query joins media items to messages that are not deleted and have no newer version,
 * then keeps rows that pass isAudioMessage, using messageId as the media id. Once a data listener
 * is added, changeListener watches the chat message and media item tables. Media item edits go to
 * notifyItem, while deletions, removed messages and messages that gain a newer version go to
 * notifyName. Watching stops only when the last data listener is removed.
 */
package com.elvavo.elvavo.mediaplayer.provider.datatask;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Fetches music files from a chat and watches for changes
 */
public class ChatRoomMusicTask extends RoomTask {
    /**
     * Keeps only media items whose message's actionStatus is not DELETE and whose nextVersionId is
     * NULL, so only the newest version of an edited message can be queued.
     */
    private static final String baseQuery = "SELECT * FROM " + DBMediaItem.table.name() +
            " INNER JOIN " +
            "(SELECT " + DBChatMessage.table.name() + ".messageId AS alias_name FROM " + DBChatMessage.table.name() +
            " WHERE actionStatus != '" + IM800Message.ActionStatus.DELETE + "'" +
            "AND nextVersionId IS NULL)" +
            " ON " + DBMediaItem.table.name() + ".messageId = alias_name";

    private final String[] queryArgs;

    public ChatRoomMusicTask(String roomId) {
        super(roomId);
        queryArgs = buildQueryArgs();
    }

    /**
     * True when nextVersionId has just changed to a non-empty value on an IDLE message with no
     * edit date, meaning the message now has a newer version. changeListener then removes it from
     * the queue, matching the query's nextVersionId IS NULL rule.
     */
    private boolean isActiveVersion(DBChatMessage message) {
        return message.hasChange("nextVersionId")
                && !TextUtils.isEmpty(message.getNextVersionId())
                && message.getEditDateOrDefault(0L) == 0L
                && IM800Message.ActionStatus.IDLE == message.getActionStatus();
    }

    @Override
    public TaskData loadData() {
        return buildTaskData(queryItems(baseQuery + " WHERE roomId=? AND type=?", queryArgs));
    }

    @Override
    public TaskData loadDataAt(final int index) {
        // Stores the index as playerType. A value of 1 keeps only rows that have a fileLocalPath,
        // and any other value uses the same filter as loadData.
        playerType = index;
        return buildTaskData(queryItems(baseQuery + (playerType == 1 ?
                        " WHERE roomId=? AND type=? AND fileLocalPath IS NOT NULL" :
                        " WHERE roomId=? AND type=?"),
                queryArgs));
    }

    /**
     * The arguments fill roomId and type in that order. This method is also called from the
     * constructor, before subclass fields are initialised.
     */
    protected String[] buildQueryArgs() {
        return new String[]{
                roomId,
                IM800Message.MessageContentType.file.name()
        };
    }

    /**
     * Returns null when runQuery gives no cursor or a closed cursor. Otherwise the rows are copied
     * into a list before the cursor is closed.
     */
    private List<DBMediaItem> queryItems(String query, String[] args) {
        final Cursor cursor = runQuery(query, args);
        ArrayList<DBMediaItem> items = null;
        if (cursor != null && !cursor.isClosed()) {
            items = new ArrayList<>(DBMediaItem.listFromCursor(DBMediaItem.table, cursor));
            cursor.close();
        }
        return items;
    }

    protected Cursor runQuery(String query, String[] args) {
        // Sorts by descending _id, so the highest id comes first.
        return ElvavoCursorFactory.rawQuery(query + " ORDER BY _id DESC", args);
    }

    /**
     * Rows rejected by isAudioMessage are skipped. Each accepted row adds its id and its QueueItem
     * at the same position, keeping the two lists parallel.
     */
    protected TaskData buildTaskData(List<DBMediaItem> dataItems) {
        ArrayList<String> itemIds = new ArrayList<>();
        List<MediaSessionCompat.QueueItem> queueItems = new LinkedList<>();

        for (DBMediaItem item : dataItems) {
            if (isAudioMessage(item.getType(), item.getName(), item.getFileLocalPath())) {
                TaskData.Item taskItem = toTaskItem(item);
                itemIds.add(taskItem.mediaId);
                queueItems.add(taskItem.queueItem);
            }
        }

        return new TaskData(itemIds, queueItems);
    }

    /**
     * The title falls back from title to name to FALLBACK_LABEL. The local file Uri is preferred
     * over the remote URL.
     */
    protected TaskData.Item toTaskItem(DBMediaItem i) {
        final String localPath = i.getFileLocalPath();
        final String artworkUri = i.getThumbnail();

        final String title = StringUtil.firstNonEmpty(new String[]{i.getTitle(), i.getName(), FALLBACK_LABEL});
        final String subTitle = StringUtil.firstNonEmpty(new String[]{i.getSubTitle(), FALLBACK_LABEL});
        // The album is not shown in the description itself and is passed only to the queue extras.
        final String album = StringUtil.firstNonEmpty(new String[]{i.getAlbum(), FALLBACK_LABEL});

        MediaDescriptionCompat.Builder description = new MediaDescriptionCompat.Builder()
                .setTitle(title)
                .setSubtitle(subTitle);

        if (artworkUri != null) {
            description.setIconUri(Uri.parse(artworkUri));
        }

        description.setMediaUri(localPath != null ? Uri.fromFile(new File(localPath)) : Uri.parse(i.getUrl()));

        description.setExtras(buildQueueExtras(localPath, album));

        // The messageId is used as the media id, the same value that message-level removals pass
        // to notifyName, so both refer to one queue entry.
        String mediaId = i.getMessageId();
        description.setMediaId(mediaId);
        return new TaskData.Item(mediaId, new MediaSessionCompat.QueueItem(description.build(), i.getId()));
    }

    /**
     * Handles changes from both watched tables. It only reacts to rows in this room, and media
     * items must also pass isAudioMessage.
     */
    private final ManagedObjectContext.ManagedObjectListener changeListener = object -> {
        Log.debug("onManagedObjectChanged " + object.isNew());
        if (object instanceof DBMediaItem) {
            DBMediaItem mediaItem = (DBMediaItem) object;

            if (roomId.equals(mediaItem.getRoomId())
                    && isAudioMessage(mediaItem.getType(), mediaItem.getName(), mediaItem.getFileLocalPath())) {
                // A deleted media item is reported by messageId. Any other change is rebuilt
                // through toTaskItem and sent as an add or replace.
                if (object.isDeleted()) {
                    Log.debug("Player received: DBMediaItem isDeleted");
                    notifyName(mediaItem.getMessageId());
                } else {
                    notifyItem(toTaskItem(mediaItem));
                }
            }
        } else if (object instanceof DBChatMessage) {
            DBChatMessage chatMessage = (DBChatMessage) object;

            // A message removes its item when it is deleted, removed, marked DELETE, or has just
            // gained a newer version. Messages without audio pass this check too, and the provider
            // ignores their ids.
            if (roomId.equals(chatMessage.getRoomId())
                    && (chatMessage.isDeleted()
                    || chatMessage.isRemoved()
                    || IM800Message.ActionStatus.DELETE.equals(chatMessage.getActionStatus())
                    || isActiveVersion(chatMessage))) {
                Log.debug("Player received: DBMediaItem isDeleted: " + chatMessage.isDeleted()
                        + " DBMediaItem isRemoved: " + chatMessage.isRemoved());
                notifyName(chatMessage.getMessageId());
            }
        }
    };

    @Override
    public void addDataListener(RoomTask.DataListener listener) {
        super.addDataListener(listener);

        // Registers the same changeListener on both tables every time a data listener is added.
        ManagedObjectContext.addListener(
                ElvavoTable.ChatMessage,
                changeListener
        );

        ManagedObjectContext.addListener(
                ElvavoTable.MediaItem,
                changeListener
        );
    }

    @Override
    public void removeDataListener(RoomTask.DataListener listener) {
        super.removeDataListener(listener);
        // Watching stops only after the last data listener is removed, so one provider detaching
        // does not silence the others.
        if (listeners.isEmpty()) {
            ManagedObjectContext.removeListenerEverywhere(changeListener);
        }
    }
}
