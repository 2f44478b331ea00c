/*
 * Builds a newest-first queue of audio files posted in one channel from the database and reports
 * later changes. loadData and loadDataAt join media items with posts that are not deleted, and
 * turn each row that passes isAudioMessage into a TaskData.Item. The item's media id is its
 * postId, the id used to add or replace a queue entry. Once a data listener is added,
 * changeListener watches the post and media item tables and reports edits through notifyItem and
 * removals through notifyName. It stops watching only when the last data listener is removed.
 */
package com.elvavo.elvavo.mediaplayer.provider.datatask;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.database.ChannelPostActionType;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Fetches music files from a channel and watches for changes
 */
public class ChannelRoomMusicTask extends RoomTask {
    /**
     * Keeps only media items whose post's lastAction is not DELETE, joining postId to the post's
     * localId. This is why a post's localId can be used to remove its media item from the queue.
     */
    private static final String baseQuery = "SELECT * FROM " + DBChannelPostMediaItem.tableName +
            " INNER JOIN " +
            "(SELECT localId FROM " + DBChannelPost.table.name() +
            " WHERE lastAction != '" + ChannelPostActionType.DELETE + "') ON postId = localId";

    private final String[] queryArgs;

    public ChannelRoomMusicTask(String roomId) {
        super(roomId);
        // Called from the constructor, so an override runs before the subclass's own fields are
        // initialised.
        queryArgs = buildQueryArgs();
    }

    @Override
    public TaskData loadData() {
        return buildTaskData(queryItems(baseQuery + " WHERE channelId=? AND type=?", queryArgs));
    }

    @Override
    public TaskData loadDataAt(int index) {
        // Stores the index as playerType. A value of 1 keeps only rows that have a fileLocalPath,
        // and any other value uses the same filter as loadData.
        playerType = index;
        return buildTaskData(queryItems(baseQuery + (playerType == 1 ?
                        " WHERE channelId=? AND type=? AND fileLocalPath IS NOT NULL" :
                        " WHERE channelId=? AND type=?"),
                queryArgs));
    }

    /**
     * The arguments fill channelId and type in that order, matching the WHERE clauses built in
     * loadData and loadDataAt.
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
    private List<DBChannelPostMediaItem> queryItems(String query, String[] args) {
        final Cursor cursor = runQuery(query, args);
        ArrayList<DBChannelPostMediaItem> items = null;
        if (cursor != null && !cursor.isClosed()) {
            items = new ArrayList<>(DBChannelPostMediaItem.listFromCursor(DBChannelPostMediaItem.table, cursor));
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
    protected TaskData buildTaskData(List<DBChannelPostMediaItem> dataItems) {
        ArrayList<String> itemIds = new ArrayList<>();
        List<MediaSessionCompat.QueueItem> queueItems = new LinkedList<>();

        for (DBChannelPostMediaItem item : dataItems) {
            if (isAudioMessage(item.getType(), item.getName(), item.getFileLocalPath())) {
                TaskData.Item taskItem = toTaskItem(item);
                itemIds.add(taskItem.mediaId);
                queueItems.add(taskItem.queueItem);
            }
        }

        return new TaskData(itemIds, queueItems);
    }

    /**
     * The title falls back from title to name to FALLBACK_LABEL, and subtitle and album fall back to
     * FALLBACK_LABEL. A local file is preferred over the remote URL.
     */
    protected TaskData.Item toTaskItem(DBChannelPostMediaItem i) {
        final String localPath = i.getFileLocalPath();
        final String artworkUri = i.getThumbnailToken();

        final String title = StringUtil.firstNonEmpty(new String[]{i.getTitle(), i.getName(), FALLBACK_LABEL});
        final String subTitle = StringUtil.firstNonEmpty(new String[]{i.getSubTitle(), FALLBACK_LABEL});
        final String album = StringUtil.firstNonEmpty(new String[]{i.getAlbum(), FALLBACK_LABEL});

        MediaDescriptionCompat.Builder description = new MediaDescriptionCompat.Builder()
                .setTitle(title)
                .setSubtitle(subTitle);

        if (artworkUri != null) {
            description.setIconUri(Uri.parse(artworkUri));
        }

        // A local path makes a file Uri, so downloaded files play from disk. Without one, the
        // remote URL is parsed.
        description.setMediaUri(localPath != null ? Uri.fromFile(new File(localPath)) : Uri.parse(i.getUrl()));

        description.setExtras(buildQueueExtras(localPath, album));

        // The postId is used as the media id, so it must match the ids later passed to notifyName.
        // Removals from posts pass localId, which the join makes equal to postId.
        String mediaId = i.getPostId();
        description.setMediaId(mediaId);
        // The row's database id becomes the QueueItem id, while the media id is the post id.
        return new TaskData.Item(mediaId, new MediaSessionCompat.QueueItem(description.build(), i.getId()));
    }

    /**
     * Handles changes from both watched tables. It only reacts to rows in this channel, and media
     * items must also pass isAudioMessage.
     */
    private final ManagedObjectContext.ManagedObjectListener changeListener = object -> {
        Log.debug("onManagedObjectChanged " + object.isNew());
        if (object instanceof DBChannelPostMediaItem) {
            DBChannelPostMediaItem mediaItem = (DBChannelPostMediaItem) object;

            if (roomId.equals(mediaItem.getChannelId())
                    && isAudioMessage(mediaItem.getType(), mediaItem.getName(), mediaItem.getFileLocalPath())) {
                // A deleted media item is reported by its postId. Any other change is rebuilt
                // through toTaskItem and sent as an add or replace.
                if (object.isDeleted()) {
                    Log.debug("Player received: DBChannelPostMediaItem isDeleted");
                    notifyName(mediaItem.getPostId());
                } else {
                    notifyItem(toTaskItem(mediaItem));
                }
            }
        } else if (object instanceof DBChannelPost) {
            DBChannelPost post = (DBChannelPost) object;

            // A post removes its item when it is deleted, removed locally, or its action status is
            // DELETE. The same check also covers posts that never had audio, and the provider
            // ignores their ids.
            if (roomId.equals(post.getChannelId())
                    && (post.isDeleted() || post.isRemovedLocally() || IM800Message.ActionStatus.DELETE.equals(post.getActionStatus()))) {
                Log.debug("Player received: DBChannelPostMediaItem isDeleted: " + post.isDeleted());
                notifyName(post.getLocalId());
            }
        }
    };

    /**
     * Registers the same changeListener on both tables every time a data listener is added.
     */
    @Override
    public void addDataListener(RoomTask.DataListener listener) {
        super.addDataListener(listener);

        ManagedObjectContext.addListener(
                ElvavoTable.ChannelPost,
                changeListener
        );

        ManagedObjectContext.addListener(
                ElvavoTable.ChannelPostMediaItem,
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
