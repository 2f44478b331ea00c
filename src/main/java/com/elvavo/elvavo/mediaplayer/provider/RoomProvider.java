/*
 * Holds a room's playback queue as two parallel lists, media ids and QueueItems, and reports
 * changes to the media player listener on the main thread. setListener attaches dataListener to a
 * RoomTask chosen by chat type, subscribes to room cleared/left events that reset the provider,
 * and loads the full queue on a background executor. Task callbacks insert, replace or remove
 * entries in both lists under the dataListener lock, which applyData also takes when swapping in
 * freshly loaded lists. changeParameters and setIndex rebuild or re-query the data and post
 * onQueueUpdated, while clearListener detaches the task and disposes the event subscriptions.
 */
package com.elvavo.elvavo.mediaplayer.provider;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

import com.elvavo.Log;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.room.RoomClearedEvent;
import com.elvavo.elvavo.events.room.RoomLeftEvent;
import com.elvavo.elvavo.mediaplayer.params.PlayerParameters;
import com.elvavo.elvavo.mediaplayer.params.RoomParameters;
import com.elvavo.elvavo.mediaplayer.provider.datatask.RoomTask;
import com.elvavo.elvavo.mediaplayer.provider.datatask.TaskData;
import com.elvavo.utils.ElvavoServiceExecutor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a queue from DB and watches if it changes.
 * Notifies media controller on change.
 */
public class RoomProvider extends MediaDataProvider {
    /**
     * Holds both event-bus subscriptions made in setListener. After clearListener disposes it,
     * RxJava disposes any subscription added later at once, so a later setListener gets no room
     * events.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final int chatId;
    /**
     * Taken from RoomParameters.roomId on each initFromParameters and returned as the source id.
     */
    private String roomId;
    /**
     * Holds RoomParameters.roomName; getProviderType looks this value up in itemIds.
     */
    private String currentItemId;

    /**
     * Replaced on every initFromParameters, so listener registration must move from the old task
     * to the new one, as changeParameters does.
     */
    private RoomTask task;

    /**
     * Parallel to itemIds: the entry at index n belongs to the id at index n. Both are null until
     * the first background load finishes.
     */
    List<MediaSessionCompat.QueueItem> queueItems;
    ArrayList<String> itemIds;

    /**
     * Receives item changes from the task, which can arrive off the main thread. Its methods are
     * synchronized on this object, the same lock applyData uses, so a list swap never interleaves
     * with an edit.
     */
    private final RoomTask.DataListener dataListener = new RoomTask.DataListener() {
        @Override
        public synchronized void onItemUpdated(TaskData.Item item) {
            // Updates that arrive before the first load has filled the lists are dropped, since
            // the full load already reflects them.
            if (itemIds == null) {
                return;
            }
            int itemPosition = itemIds.indexOf(item.mediaId);

            // A known id is replaced at its index, for example "b" in ["c","a","b"] gives
            // onItemInserted at index 1, and an unknown id is put at the front of both lists, for
            // example "d" gives ["d","c","a","b"] and onItemAdded, matching the newest-first query
            // order.
            if (itemPosition != -1) {
                itemIds.set(itemPosition, item.mediaId);
                queueItems.set(itemPosition, item.queueItem);

                // The listener is read again inside the posted runnable because clearListener may
                // have cleared it before the main thread runs it.
                ElvavoServiceExecutor.postToMainThread(() -> {
                    if (listener != null) {
                        listener.onItemInserted(item.queueItem, itemPosition);
                    }
                });
            } else {
                itemIds.add(0, item.mediaId);
                queueItems.add(0, item.queueItem);

                ElvavoServiceExecutor.postToMainThread(() -> {
                    if (listener != null) {
                        listener.onItemAdded(item.queueItem);
                    }
                });
            }
        }

        @Override
        public synchronized void onNameUpdated(String id) {
            if (itemIds == null) {
                return;
            }
            int index = itemIds.indexOf(id);

            // A removal edits both lists at the same index to keep them parallel, for example
            // removing "a" from ["c","a","b"] reports onIndexChanged(1). Unknown ids are ignored.
            if (index != -1) {
                itemIds.remove(index);
                queueItems.remove(index);

                ElvavoServiceExecutor.postToMainThread(() -> {
                    if (listener != null) {
                        listener.onIndexChanged(index);
                    }
                });
            }
        }
    };

    RoomProvider(int chatId, RoomParameters parameters) {
        super(parameters);
        this.chatId = chatId;
        initFromParameters();
    }

    private void initFromParameters() {
        roomId = ((RoomParameters) parameters).roomId;
        currentItemId = ((RoomParameters) parameters).roomName;

        task = createTask();
    }

    /**
     * GROUP and NATIVE chats share the chat task and CHANNEL uses the channel task. Any other chat
     * type throws from both the constructor and changeParameters.
     */
    protected RoomTask createTask() {
        RoomTask.Factory factory = new RoomTask.Factory(((RoomParameters) parameters).roomId);

        switch (((RoomParameters) parameters).chatType) {
            case GROUP:
            case NATIVE:
                return factory.createChatTask(chatId);
            case CHANNEL:
                return factory.createChannelTask(chatId);
            default:
                throw new IllegalStateException("Wrong room type");
        }
    }

    @Override
    public void setListener(IMediaProviderListener providerListener) {
        super.setListener(providerListener);
        // The task is registered before the initial load starts, so changes made during the load
        // also reach dataListener.
        task.addDataListener(dataListener);

        // Both subscriptions only pass events for this room while a listener is set. They run on
        // the main thread and ask the listener to reset the provider, and the isDisposed filter
        // drops events still queued after clearListener.
        disposables.add(RxEventBus.getInstance().ofType(RoomClearedEvent.class)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .filter((Predicate<RoomClearedEvent>) event -> !disposables.isDisposed())
                .filter((Predicate<RoomClearedEvent>) event -> listener != null && ((RoomParameters) parameters).roomId.equals(event.roomId))
                .subscribe(
                        event -> {
                            Log.debug("Player received: RoomClearedEvent" + event.roomId);
                            listener.onProviderReset();
                        }));

        disposables.add(RxEventBus.getInstance().ofType(RoomLeftEvent.class)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .filter((Predicate<RoomLeftEvent>) event -> !disposables.isDisposed())
                .filter((Predicate<RoomLeftEvent>) event -> listener != null && ((RoomParameters) parameters).roomId.equals(event.roomId))
                .subscribe(
                        event -> {
                            Log.debug("Player received: RoomLeftEvent" + event.roomId);
                            listener.onProviderReset();
                        }));

        // The database load runs on the executor and the result is posted to the main thread. The
        // queueItems reference read there is whatever list the provider holds at that moment.
        ElvavoServiceExecutor.submit(() -> {
            loadAll();

            ElvavoServiceExecutor.postToMainThread(() -> {
                if (listener != null) {
                    listener.onQueueLoaded(queueItems);
                }
            });
        });
    }

    @Override
    public void clearListener() {
        super.clearListener();
        // Detaches from the task so it can stop watching the database when no listeners remain.
        task.removeDataListener(dataListener);
        disposables.dispose();
    }

    private void loadAll() {
        applyData(task.loadData());
    }

    private void loadItem(final int index) {
        applyData(task.loadDataAt(index));
    }

    /**
     * Replaces both lists as a pair under the dataListener lock, so a callback never sees ids from
     * one load and QueueItems from another.
     */
    private void applyData(TaskData data) {
        synchronized (dataListener) {
            this.itemIds = data.itemIds;
            this.queueItems = data.queueItems;
        }
    }

    @Override
    public void setParameters(PlayerParameters parameters) {
        changeParameters(RoomParameters.from(parameters));
    }

    /**
     * The old task is detached before initFromParameters replaces it and the new task is attached
     * afterwards, but only while a listener is set. Otherwise the old task would keep calling
     * dataListener.
     */
    public void changeParameters(RoomParameters roomParameters) {
        super.setParameters(roomParameters);
        if (listener != null) {
            task.removeDataListener(dataListener);
        }
        initFromParameters();
        if (listener != null) {
            task.addDataListener(dataListener);
        }

        ElvavoServiceExecutor.submit(() -> {
            loadAll();

            ElvavoServiceExecutor.postToMainThread(() -> {
                if (listener != null) {
                    notifyQueueChanged();
                }
            });
        });
    }

    private void notifyQueueChanged() {
        listener.onQueueUpdated(queueItems);
    }

    /**
     * Changed only by setIndex and returned as the start index. It starts at 0.
     */
    private int currentIndex = 0;

    @Override
    public int getStartIndex() {
        return currentIndex;
    }

    @Override
    public void setIndex(final int index) {
        // Setting the same index again does nothing. A new index is passed to task.loadDataAt,
        // where the shown tasks treat 1 as keeping only rows with a local file path and any other
        // value as the full queue.
        if (currentIndex != index) {
            currentIndex = index;

            ElvavoServiceExecutor.submit(() -> {
                loadItem(index);

                ElvavoServiceExecutor.postToMainThread(() -> {
                    if (listener != null) {
                        notifyQueueChanged();
                    }
                });
            });
        }
    }

    @Override
    public int getProviderType() {
        // Gives the position of currentItemId in itemIds, falling back to 0. For example ["x","y"]
        // with "y" gives 1, and a missing id, null lists or an empty list give 0.
        int index = itemIds == null || itemIds.isEmpty() ? -1 : itemIds.indexOf(currentItemId);
        return index != -1 ? index : 0;
    }

    @Override
    public String getMediaUri(PlayerParameters parameters) {
        return getCurrentItemId(RoomParameters.from(parameters));
    }

    /**
     * The media URI for a room is its roomName value.
     */
    public String getCurrentItemId(RoomParameters parameters) {
        return parameters.roomName;
    }

    @Override
    public int findIndex(String would) {
        // Returns -1 both when the queue is not loaded or empty and when the id is absent.
        return itemIds == null || itemIds.isEmpty() ? -1 : itemIds.indexOf(would);
    }

    public void putSessionExtras(Bundle sessionExtras, RoomParameters parameters) {
        // Stores the description and the chat type's enum ordinal, so reordering the chat type
        // enum changes the stored value.
        sessionExtras.putString("com.elvavo.elvavo.mediaplayer.sessionExtrasPlayerQueueName", parameters.description);
        sessionExtras.putInt("com.elvavo.elvavo.mediaplayer.sessionExtrasPlayerAdditionalInfo", parameters.chatType.ordinal());
    }

    @Override
    public void restoreState(Bundle from, PlayerParameters fallback) {
        // Writes the extras built from the fallback parameters into the given bundle rather than
        // reading from it.
        putSessionExtras(from, RoomParameters.from(fallback));
    }

    @Override
    public Intent getLaunchIntent() {
        return ((RoomParameters) parameters).launchIntent;
    }

    @Override
    public String getSourceId() {
        return roomId;
    }

    @Override
    public List<MediaSessionCompat.QueueItem> getQueue() {
        // Returns the live list that dataListener edits, not a copy.
        return queueItems;
    }

    @Override
    public ArrayList<String> getMediaIds() {
        return itemIds;
    }
}
