/*
 * Keeps a playback queue of one chat room's media items, read from the local database and narrowed
 * to one content type and one classification chosen by subclasses. Queries run through
 * ElvavoServiceExecutor.submit, and every listener call is posted to the main thread through
 * postToMainThread. The queue lives in two parallel lists, item ids and queue items. They are
 * rebuilt whole after a query and patched one entry at a time when a media item or chat message
 * changes. initRoom must run before setListener or load, because the queries and change listeners
 * read roomId and queryArgs.
 */
package com.elvavo.elvavo.mediaplayer.provider;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.room.RoomClearedEvent;
import com.elvavo.elvavo.events.room.RoomLeftEvent;
import com.elvavo.elvavo.mediaplayer.params.NotificationPlayerParameters;
import com.elvavo.elvavo.provider.FileClassificationProvider;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.utils.ElvavoServiceExecutor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.AppendOnlyLinkedArrayList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses supply the classification to match and the conversion of a database row into an id
 * and queue item pair; they may also override the query mode and the content type name.
 */
abstract class BaseDBRoomMediaProvider<T extends NotificationPlayerParameters> extends BaseRoomMediaProvider<T> {

    private String roomId;
    /**
     * Bound values for the two placeholders of every query: the room id, then the content type
     * name as returned when initRoom ran.
     */
    private String[] queryArgs;
    /**
     * Ids parallel to queue: position i in one list refers to the same item as position i in the
     * other. Null until the first rebuild.
     */
    private ArrayList<String> itemIds;
    private LinkedList<MediaSessionCompat.QueueItem> queue;
    /**
     * Id of the item whose position getQueueSize reports; setExtra replaces it only with a
     * non-null id.
     */
    private String currentItemId;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Last filter given to setExtra, also returned as the media type; because it starts at 0, a
     * first setExtra with index 0 causes no query.
     */
    private int currentIndex = 0;

    BaseDBRoomMediaProvider(T parameter) {
        super(parameter);
    }

    void initRoom(String roomId, String currentItemId) {
        this.roomId = roomId;
        this.currentItemId = currentItemId;
        // The content type is read once here, so a subclass override of getFileContentType must
        // not depend on state set later.
        queryArgs = new String[]{roomId, getFileContentType() };
    }

    @Override
    public void setListener(IMediaProviderListener listener) {
        super.setListener(listener);

        // The first load runs through the executor; its result reaches the listener through
        // notifyQueueLoaded.
        ElvavoServiceExecutor.submit(this::refreshQueue);

        // The same two listener objects are passed to ManagedObjectContext.b in release, so these
        // fields must stay the same instances.
        ManagedObjectContext.a(ElvavoTable.MediaItem, mediaItemListener);
        ManagedObjectContext.a(ElvavoTable.ChatMessage, chatMessageListener);
        subscribeToRoomEvents();
    }

    final void refreshQueue() {
        List<DBMediaItem> queueItems = filterByType(queryRoomItems());
        rebuildQueue(queueItems);

        ElvavoServiceExecutor.postToMainThread(this::notifyQueueLoaded);
    }

    final void notifyQueueLoaded() {
        if (listener != null) {
            listener.a(queue);
        }
    }

    private void subscribeToRoomEvents() {
        // Each chain first drops events once release has run, then keeps only events for this
        // room, then hands them to the handler; the subscription is kept in disposables so release
        // can reach it.
        Disposable clearedSubscription = RxEventBus.a().a(RoomClearedEvent.class)
                .d()
                .a(AndroidSchedulers.a())
                .a(this::shouldHandleRoomCleared)
                .a(this::matchesClearedRoom)
                .b(this::onRoomCleared);
        disposables.a(clearedSubscription);

        Disposable leftSubscription = RxEventBus.a().a(RoomLeftEvent.class)
                .d()
                .a(AndroidSchedulers.a())
                .a(this::shouldHandleRoomLeft)
                .a(new AppendOnlyLinkedArrayList.NonThrowingPredicate<RoomLeftEvent>() {
                    @Override
                    public boolean a(RoomLeftEvent event) {
                        // Same check as matchesClearedRoom: events for other rooms, or arriving
                        // while no listener is set, are dropped.
                        return listener != null && roomId.equals(event.a);
                    }
                })
                .b(this::onRoomLeft);
        disposables.a(leftSubscription);
    }

    private boolean shouldHandleRoomCleared(RoomClearedEvent event) throws Exception {
        // Returns false after release, because release sets disposables to null.
        return disposables != null && !disposables.X_();
    }

    private boolean matchesClearedRoom(RoomClearedEvent event) {
        return listener != null && roomId.equals(event.a);
    }

    private void onRoomCleared(RoomClearedEvent event) throws Exception {
        Log.debug("Player received: RoomLeftEvent" + event.a);
        // A cleared room and a left room end the same way, with the listener's no-argument call.
        listener.a();
    }

    private boolean shouldHandleRoomLeft(RoomLeftEvent _roomLeft) throws Exception {
        return disposables != null && !disposables.X_();
    }

    private void onRoomLeft(RoomLeftEvent event) throws Exception {
        Log.debug("Player received: RoomLeftEvent" + event.a);
        listener.a();
    }

    @Override
    public void release() {
        super.release();

        ManagedObjectContext.b(ElvavoTable.MediaItem, mediaItemListener);
        ManagedObjectContext.b(ElvavoTable.ChatMessage, chatMessageListener);

        disposables.Y_();
        // After this, setListener must not be called again, because subscribeToRoomEvents would
        // add to a null field.
        disposables = null;
    }

    @Override
    public void load(T parameters) {
        // The parameters are not read; the whole room is queried again and the listener is told
        // through notifyQueueReloaded.
        ElvavoServiceExecutor.submit(this::reloadQueue);
    }

    final void reloadQueue() {
        List<DBMediaItem> queueItems = filterByType(queryRoomItems());
        rebuildQueue(queueItems);

        ElvavoServiceExecutor.postToMainThread(this::notifyQueueReloaded);
    }

    final void notifyQueueReloaded() {
        if (listener != null) {
            listener.b(queue);
        }
    }

    @Override
    public void setExtra(int index, String itemId) {
        if (itemId != null) {
            currentItemId = itemId;
        }

        // A repeated index only updates the current id; a new index stores the filter and
        // requeries with it through the executor.
        if (currentIndex != index) {
            currentIndex = index;
            ElvavoServiceExecutor.submit(() -> refreshQueueAt(index));
        }
    }

    /**
     * Only filter 1 limits the query to items with a local file; any other value, including 0,
     * queries the whole room.
     */
    final void refreshQueueAt(int filter) {
        List<DBMediaItem> queueItems = filterByType(queryItemsByFilter(filter));
        rebuildQueue(queueItems);

        ElvavoServiceExecutor.postToMainThread(this::notifyQueueChanged);
    }

    final void notifyQueueChanged() {
        if (listener != null) {
            // Reports through the same listener call as notifyQueueReloaded.
            listener.b(queue);
        }
    }

    @Override
    public int getMediaType() {
        // Returns the filter last set by setExtra, not a value read from the items.
        return currentIndex;
    }

    private List<DBMediaItem> queryRoomItems() {
        return queryMediaItems("roomId=? AND type=?", queryArgs);
    }

    private List<DBMediaItem> queryItemsByFilter(int filter) {
        String condition;
        // filter 1 keeps only items that have a local file
        if (filter == 1) {
            condition = "roomId=? AND type=? AND fileLocalPath IS NOT NULL";
        } else {
            condition = "roomId=? AND type=?";
        }
        return queryMediaItems(condition, queryArgs);
    }

    private List<DBMediaItem> queryMediaItems(String condition, String[] queryArgs) {
        List<DBMediaItem> items = null;
        Cursor cursor;

        // Mode 0, the default, takes the cursor from ElvavoCursorFactory.b; a subclass returning
        // any other value gets ElvavoCursorFactory.a.
        if (getQueryMode() == 0) {
            cursor = ElvavoCursorFactory.b(ElvavoTable.MediaItem, condition, queryArgs);
        } else {
            cursor = ElvavoCursorFactory.a(ElvavoTable.MediaItem, condition, queryArgs);
        }

        // A null or already closed cursor yields null, which filterByType turns into an empty
        // queue.
        if (cursor != null && !cursor.isClosed()) {
            items = new ArrayList<>(DBMediaItem.a(DBMediaItem.a, cursor));
            cursor.close();
        }
        return items;
    }

    protected int getQueryMode() {
        return 0;
    }

    protected abstract IM800Message.MessageContentType getClassificationType();

    /**
     * Keeps input order; a null list gives an empty list rather than null.
     */
    private List<DBMediaItem> filterByType(List<DBMediaItem> items) {
        List<DBMediaItem> filteredItems = new ArrayList<>();
        if (items == null) {
            return filteredItems;
        }
        for (DBMediaItem item : items) {
            if (matchesFileType(item)) {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }

    /**
     * An item matches when it has an embedded file, its content type name equals
     * getFileContentType, and the MIME type found for its file extension classifies as
     * getClassificationType.
     */
    private boolean matchesFileType(DBMediaItem item) {
        boolean matches = false;
        MessageElementFactory.EmbeddedFile file = item.k();
        if (file != null) {
            IM800Message.MessageContentType contentType = item.j();

            if (getFileContentType().equals(contentType.name())) {
                String fileName = file.name;
                if (TextUtils.isEmpty(fileName)) {
                    // With no stored name, the last segment of the item path is used: a path of
                    // /media/room/clip.mp4 gives clip.mp4.
                    String filePath = item.h();
                    if (filePath != null) {
                        fileName = Uri.parse(filePath).getLastPathSegment();
                    }
                }

                // An empty name leaves the extension null, and that null goes to the MIME type
                // lookup.
                String extension =
                        !TextUtils.isEmpty(fileName) ?
                                FileUtil.g(fileName) :
                                null;

                IM800Message.MessageContentType mimeType =
                        FileClassificationProvider.ClassificationMimeType.fromMimeType(
                                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));

                matches = mimeType.equals(getClassificationType());
            }
        }
        return matches;
    }

    protected abstract Pair<String, MediaSessionCompat.QueueItem> toQueueItem(
            DBMediaItem item);

    private final ManagedObjectContext.ManagedObjectListener mediaItemListener =
            new ManagedObjectContext.ManagedObjectListener() {

                @Override
                public void a(ManagedObject managedObject) {
                    Log.debug("onManagedObjectChanged " + managedObject.L());

                    DBMediaItem item = (DBMediaItem) managedObject;

                    // Only changes for this room and for items passing the same type test as the
                    // query are applied; others leave the queue untouched.
                    if (roomId.equals(item.i()) &&
                            matchesFileType(item)) {
                        // When O() is true the entry is removed by id; otherwise it is replaced in
                        // place or inserted.
                        if (managedObject.O()) {
                            Log.debug("Player received: DBMediaItem isDeleted");
                            removeItemById(item.f());
                        } else {
                            onItemChanged(item);
                        }
                    }
                }
            };

    private final ManagedObjectContext.ManagedObjectListener chatMessageListener =
            new ManagedObjectContext.ManagedObjectListener() {

                @Override
                public void a(ManagedObject managedObject) {
                    Log.debug("onManagedObjectChanged " + managedObject.L());
                    DBChatMessage item = (DBChatMessage) managedObject;

                    // Unlike media item changes, no type test is made here; a qualifying message
                    // in the room removes the queue entry whose id is p(), and removeItemById
                    // ignores ids not in the queue.
                    if (roomId.equals(item.h())) {
                        // Removal happens when O() or s() is true, or the action status is DELETE.
                        if (managedObject.O() || item.s() || IM800Message.ActionStatus.DELETE == item.z()) {
                            Log.debug("Player received: DBMediaItem isDeleted: " + item.O() + " DBMediaItem isRemoved: " + item.s());
                            removeItemById(item.p());                        }
                    }
                }
            };

    private synchronized void onItemChanged(DBMediaItem item) {
        // Before the first rebuild there is no queue to patch, so the change is dropped.
        if (itemIds == null) {
            return;
        }
        String id = item.f();
        final int index = itemIds.indexOf(id);
        if (index != -1) {
            Log.debug("updating item with id " + id);
            Pair<String, MediaSessionCompat.QueueItem> pair = replaceItemAt(index, item);
            // The pair is built under the lock and captured, so the main-thread notification
            // carries the entry as stored even if the lists change again before it runs.
            ElvavoServiceExecutor.postToMainThread(() -> notifyItemUpdatedAt(pair, index));
        } else {
            Log.debug("adding new item with id " + id);
            // Unknown ids are inserted at position 0, so the newest addition heads the queue; a
            // listed id keeps its position.
            Pair<String, MediaSessionCompat.QueueItem> pair = insertItemAt(0, item);
            ElvavoServiceExecutor.postToMainThread(() -> notifyItemAdded(pair));
        }
    }

    private void notifyItemUpdatedAt(Pair pair, int index) {
        if (listener != null) {
            listener.a((MediaSessionCompat.QueueItem) pair.second, index);
        }
    }

    private void notifyItemAdded(Pair pair) {
        if (listener != null) {
            listener.a((MediaSessionCompat.QueueItem) pair.second);
        }
    }

    private synchronized void rebuildQueue(List<DBMediaItem> items) {
        // Fresh lists replace the old ones instead of clearing them, so lists handed out earlier
        // by getQueueItems or getQueueIds keep their old contents.
        itemIds = new ArrayList<>();
        queue = new LinkedList<>();

        int index = 0;
        for (DBMediaItem item : items) {
            // Adding in query order keeps both lists aligned, index for index.
            insertItemAt(index++, item);
        }
    }

    /**
     * Callers hold the object lock; replaceItemAt, insertItemAt and removeItemAt change both lists
     * together to keep them aligned.
     */
    private Pair<String, MediaSessionCompat.QueueItem> replaceItemAt(int index, DBMediaItem item) {
        Pair<String, MediaSessionCompat.QueueItem> pair = toQueueItem(item);
        itemIds.set(index, pair.first);
        queue.set(index, pair.second);
        return pair;
    }

    private Pair<String, MediaSessionCompat.QueueItem> insertItemAt(int index, DBMediaItem item) {
        Pair<String, MediaSessionCompat.QueueItem> pair = toQueueItem(item);
        itemIds.add(index, pair.first);
        queue.add(index, pair.second);
        return pair;
    }

    private void removeItemAt(int index) {
        itemIds.remove(index);
        queue.remove(index);
    }

    private synchronized void removeItemById(String id) {
        final int index = indexOf(id);
        if (index != -1) {
            removeItemAt(index);
            // The index is the removed position; notifyCurrentIndex checks emptiness only when it
            // runs on the main thread, so it sees the list as it is then.
            ElvavoServiceExecutor.postToMainThread(() -> notifyCurrentIndex(index));
        }
    }

    private void notifyCurrentIndex(int index) {
        if (listener != null) {
            // An empty queue triggers the listener's no-argument call instead of the positional
            // one.
            if (itemIds.isEmpty()) {
                listener.a();
            } else {
                listener.a(index);
            }
        }
    }

    protected String getFileContentType() {
        return IM800Message.MessageContentType.file.name();
    }

    @Override
    public int getQueueSize() {
        // Returns the position of currentItemId, or 0 when the list is null or empty or the id is
        // absent: ids [x, y, z] with current y give 1, with current w give 0.
        int index = -1;
        if (itemIds != null && !itemIds.isEmpty()) {
            index = itemIds.indexOf(currentItemId);
        }
        return index != -1 ? index : 0;
    }

    @Override
    public int indexOf(String itemId) {
        // Returns -1 when no queue has been built or it is empty.
        return itemIds != null && !itemIds.isEmpty() ? itemIds.indexOf(itemId) : -1;
    }

    @Override
    public String getQueueTitle() {
        return roomId;
    }

    @Override
    public List<MediaSessionCompat.QueueItem> getQueueItems() {
        // Returns the live list, not a copy; a rebuild replaces the field with a new list.
        return queue;
    }

    @Override
    public ArrayList<String> getQueueIds() {
        return itemIds;
    }
}
