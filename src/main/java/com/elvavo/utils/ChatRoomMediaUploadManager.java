package com.elvavo.utils;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.filetransfer.UploadItem;
import com.elvavo.filetransfer._ProgressListener;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Uploads run one at a time on a single worker task that drains uploadQueue. uploadItems maps a
 * message id to its entry while it is queued or running. cancelledIds remembers cancelled ids
 * until the same id is enqueued again.
 */
public class ChatRoomMediaUploadManager {
    private static final String logTag = ChatRoomMediaUploadManager.class.getSimpleName();
    private static volatile ChatRoomMediaUploadManager instance = null;

    static String getLogTag() {
        return logTag;
    }

    /**
     * Every listener here is told about every upload, in addition to the listeners attached to
     * each entry.
     */
    Queue<ChatRoomMediaUploadManager$GlobalProgressListener> globalListeners = new ConcurrentLinkedQueue<ChatRoomMediaUploadManager$GlobalProgressListener>();
    final LinkedBlockingDeque<ChatRoomMediaUploadManager$UploadEntry> uploadQueue = new LinkedBlockingDeque<ChatRoomMediaUploadManager$UploadEntry>();

    /**
     * Keyed by message id. An entry leaves this map when it is cancelled while queued, or when the
     * worker finishes with it.
     */
    Map<String, ChatRoomMediaUploadManager$UploadEntry> uploadItems = new ConcurrentHashMap<String, ChatRoomMediaUploadManager$UploadEntry>();
    /**
     * Ids stay here after their entry has left uploadItems, so isCancelled still answers true once
     * the upload has ended.
     */
    final LinkedBlockingDeque<String> cancelledIds = new LinkedBlockingDeque<String>();
    Future<?> workerFuture = null;
    private final Runnable workerTask;

    /**
     * Get single instance of this class.
     * <br/>
     * @return instance of this singleton class.
     */
    public static ChatRoomMediaUploadManager getInstance() {
        if (instance == null) {
            synchronized (ChatRoomMediaUploadManager.class) {
                if (instance == null) {
                    instance = new ChatRoomMediaUploadManager();
                }
            }
        }

        return instance;
    }

    public ChatRoomMediaUploadManager() {
        this.workerTask = new ChatRoomMediaUploadManager$UploadWorker(this);
    }

    public boolean enqueueMessageUpload(final ElvavoMessage message,
                                        final UploadItem uploadItem,
                                        final _ProgressListener listener) {
        ChatRoomMediaUploadManager$UploadEntry item = new ChatRoomMediaUploadManager$UploadEntry(this, message, uploadItem);
        return addUpload(item, listener);
    }

    public boolean enqueueChannelPostUpload(final DBChannelPost channelPost,
                                            final DBChannelPostMediaItem mediaItem,
                                            final _ProgressListener listener) {
        ChatRoomMediaUploadManager$UploadEntry item = new ChatRoomMediaUploadManager$UploadEntry(ChatRoomMediaUploadManager.this, channelPost, mediaItem);
        return addUpload(item, listener);
    }

    /**
     * Returns true both for a new entry and for an id that is already tracked; the duplicate is
     * only logged and is not queued again. Returns false only for a null entry or an empty message
     * id.
     */
    private boolean addUpload(final ChatRoomMediaUploadManager$UploadEntry entry, final _ProgressListener listener) {
        boolean success = false;

        if (entry != null) {
            String id = entry.getMessageId();
            String roomId = entry.getRoomId();

            if (!TextUtils.isEmpty(id)) {
                if (!uploadItems.containsKey(id)) {
                    // Enqueuing an id that was cancelled earlier clears its cancelled mark.
                    if (cancelledIds.contains(id)) {
                        cancelledIds.remove(id);
                    }

                    if (listener != null) {
                        entry.setListener(listener);
                    }

                    // Global listeners hear onUploadQueued before the entry is put in uploadItems
                    // or the queue.
                    for (final ChatRoomMediaUploadManager$GlobalProgressListener globalListener : globalListeners) {
                        globalListener.onUploadQueued(roomId, id);
                    }

                    // The map must be filled before the entry is queued, because the worker skips
                    // any polled entry whose id is missing from uploadItems.
                    uploadItems.put(id, entry);
                    uploadQueue.offerLast(entry);

                    // The worker stops after five idle minutes and clears workerFuture. A new
                    // worker is submitted only when none is running.
                    synchronized (uploadQueue) {
                        if (workerFuture == null || workerFuture.isDone()) {
                            workerFuture = ElvavoServiceExecutor.submit(workerTask);
                        }
                    }
                } else {
                    Log.debug(getLogTag(), "This upload request is already added.");
                }

                success = true;
            } else {
                Log.debug(getLogTag(), "messageId not found in this upload item.");
            }
        }

        return success;
    }

    public boolean cancelUpload(final String messageId) {
        boolean success = false;

        if (!TextUtils.isEmpty(messageId)) {
            ChatRoomMediaUploadManager$UploadEntry uploadEntry = uploadItems.get(messageId);
            if (uploadEntry != null) {
                // Only tracked entries can be cancelled; once the worker has removed an entry,
                // this returns false.
                success = uploadEntry.cancel();
            }
        }

        return success;
    }

    /**
     * Reads cancelledIds rather than the entry, so the answer survives the entry's removal from
     * uploadItems.
     */
    public boolean isCancelled(final String messageId) {
        boolean cancelled = false;

        if (!TextUtils.isEmpty(messageId)) {
            cancelled = cancelledIds.contains(messageId);
        }

        return cancelled;
    }

    public void addGlobalListener(final ChatRoomMediaUploadManager$GlobalProgressListener listener) {
        if (listener != null) {
            globalListeners.add(listener);
        }
    }

    public void removeGlobalListener(final ChatRoomMediaUploadManager$GlobalProgressListener listener) {
        if (listener != null) {
            globalListeners.remove(listener);
        }
    }

    public void setUploadListener(final String messageId, final _ProgressListener listener) {
        if (!TextUtils.isEmpty(messageId)) {
            ChatRoomMediaUploadManager$UploadEntry entry = uploadItems.get(messageId);
            if (entry != null) {
                // Held weakly, unlike the listener given at enqueue time. It replaces any earlier
                // weak listener, and null clears it.
                entry.setWeakListener(listener);
            }
        }
    }

    public boolean isInQueue(final String messageId) {
        boolean queued = false;

        if (!TextUtils.isEmpty(messageId)) {
            ChatRoomMediaUploadManager$UploadEntry entry = uploadItems.get(messageId);
            queued = (entry != null && entry.getStatus() == ChatRoomMediaUploadManager$UploadStatus.InQueue);
        }

        return queued;

    }

    public boolean isActive(final String messageId) {
        boolean active = false;

        if (!TextUtils.isEmpty(messageId)) {
            ChatRoomMediaUploadManager$UploadEntry entry = uploadItems.get(messageId);
            if (entry != null) {
                active = entry.isActive();
            }
        }

        return active;
    }

    /**
     * Returns null when the id is not tracked, and -1 before the upload starts or after it fails.
     */
    public Long getUploadedBytes(final String messageId) {
        Long bytes = null;

        if (!TextUtils.isEmpty(messageId)) {
            ChatRoomMediaUploadManager$UploadEntry entry = uploadItems.get(messageId);
            if (entry != null) {
                bytes = entry.getUploadedBytes();
            }
        }

        return bytes;
    }

    /**
     * Example: 250 of 1000 bytes gives 0.25. A negative byte count gives 0. A count at or above
     * the size gives 1, including when the size is 0.
     */
    public float getUploadProgress(final String messageId) {
        float progress = 0;

        if (!TextUtils.isEmpty(messageId)) {
            ChatRoomMediaUploadManager$UploadEntry entry = uploadItems.get(messageId);
            if (entry != null) {
                long uploadedBytes = entry.getUploadedBytes();

                if (uploadedBytes >= 0) {
                    if (uploadedBytes >= entry.getSize()) {
                        progress = 1.0f;
                    } else {
                        progress = uploadedBytes / (float) entry.getSize();
                    }
                }
            }
        }

        return progress;
    }
}
