/*
 * Queues media uploads for chat messages and channel posts and runs them one after another on a
 * single background worker submitted to ElvavoServiceExecutor. Each request becomes an UploadEntry
 * keyed by its message id, held both in uploadItems for lookup and in uploadQueue for order. The
 * entry acts as the uploaded item, delegating path, name and prepare to a wrapped UploadItem, and
 * also as the progress listener handed to the file upload service. Its callbacks update its status
 * and byte count and pass each event on to its own listeners and to every global listener. The
 * worker takes one entry, picks a store and upload call by chat type, polls until the entry leaves
 * the active states, then drops it from uploadItems, while cancelled ids stay in cancelledIds
 * until the same id is enqueued again.
 */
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
import com.m800.sdk.IM800Message;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.filetransfer.FileServer;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import com.google.common.collect.Sets;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.type.ElvavoError;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ChatRoomMediaUploadManager {
    private static final String logTag = ChatRoomMediaUploadManager.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ChatRoomMediaUploadManager instance = null;

    static String getLogTag() {
        return logTag;
    }

    /**
     * A concurrent queue, so listeners may be added or removed while a callback loop is iterating
     * it without a ConcurrentModificationException.
     */
    Queue<GlobalProgressListener> globalListeners = new ConcurrentLinkedQueue<GlobalProgressListener>();
    /**
     * Entries waiting for the worker, in FIFO order; the same object is also the lock that guards
     * starting and stopping the worker.
     */
    final LinkedBlockingDeque<UploadEntry> uploadQueue = new LinkedBlockingDeque<UploadEntry>();

    /**
     * Message id to entry; an id is present from enqueue until the worker finishes it, or until a
     * queued entry is cancelled.
     */
    Map<String, UploadEntry> uploadItems = new ConcurrentHashMap<String, UploadEntry>();
    /**
     * Ids whose upload was cancelled; an id leaves this queue only when the same id is enqueued
     * again.
     */
    final LinkedBlockingDeque<String> cancelledIds = new LinkedBlockingDeque<String>();
    /**
     * The running worker's future, or null when none runs; it is read and written only while
     * holding the uploadQueue lock.
     */
    Future<?> workerFuture = null;
    /**
     * One runnable instance, resubmitted each time a new worker has to be started.
     */
    private final Runnable workerTask;

    /**
     * Get single instance of this class.
     * <br/>
     * @return instance of this singleton class.
     */
    public static ChatRoomMediaUploadManager getInstance() {
        // The first check avoids locking once the instance exists; the second, under the class
        // lock, stops two threads from both creating one.
        if (instance == null) {
            synchronized (ChatRoomMediaUploadManager.class) {
                if (instance == null) {
                    instance = new ChatRoomMediaUploadManager();
                }
            }
        }

        return instance;
    }

    /**
     * Each instance built here has its own queues and worker, separate from the one getInstance
     * returns.
     */
    public ChatRoomMediaUploadManager() {
        this.workerTask = new UploadWorker(this);
    }

    /**
     * Returns false only when the message gives no id, including a null message; an id that is
     * already queued still returns true.
     */
    public boolean enqueueMessageUpload(final ElvavoMessage message,
                                        final UploadItem uploadItem,
                                        final _ProgressListener listener) {
        UploadEntry item = new UploadEntry(this, message, uploadItem);
        return addUpload(item, listener);
    }

    public boolean enqueueChannelPostUpload(final DBChannelPost channelPost,
                                            final DBChannelPostMediaItem mediaItem,
                                            final _ProgressListener listener) {
        UploadEntry item = new UploadEntry(ChatRoomMediaUploadManager.this, channelPost, mediaItem);
        return addUpload(item, listener);
    }

    /**
     * Shared by both enqueue methods: rejects a null entry or an empty id, ignores a duplicate id
     * while reporting success, and otherwise registers the entry and makes sure a worker is
     * running.
     */
    private boolean addUpload(final UploadEntry entry, final _ProgressListener listener) {
        boolean success = false;

        if (entry != null) {
            String id = entry.getMessageId();
            String roomId = entry.getRoomId();

            if (!TextUtils.isEmpty(id)) {
                // For a duplicate id the new entry and listener are dropped, and the entry already
                // queued keeps its own listener.
                if (!uploadItems.containsKey(id)) {
                    // Clears an earlier cancellation of this id so isCancelled reports false for
                    // the new upload.
                    if (cancelledIds.contains(id)) {
                        cancelledIds.remove(id);
                    }

                    if (listener != null) {
                        entry.setListener(listener);
                    }

                    // Global listeners hear of the upload before it is put in uploadItems, so
                    // isInQueue called from onUploadQueued still returns false.
                    for (final GlobalProgressListener globalListener : globalListeners) {
                        globalListener.onUploadQueued(roomId, id);
                    }

                    // The entry goes into the map before the queue, because the worker skips any
                    // polled entry whose id is missing from the map.
                    uploadItems.put(id, entry);
                    uploadQueue.offerLast(entry);

                    // The worker clears workerFuture and quits only when it finds the queue empty
                    // under this same lock, so the entry just offered is either taken by the
                    // running worker or a new worker is submitted here.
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

    /**
     * Returns false for an empty or unknown id, which includes an upload the worker has already
     * finished, since the worker removes finished ids from the map.
     */
    public boolean cancelUpload(final String messageId) {
        boolean success = false;

        if (!TextUtils.isEmpty(messageId)) {
            UploadEntry uploadEntry = uploadItems.get(messageId);
            if (uploadEntry != null) {
                success = uploadEntry.cancel();
            }
        }

        return success;
    }

    /**
     * Reads only cancelledIds, so it stays true after the entry is gone until the same id is
     * enqueued again.
     */
    public boolean isCancelled(final String messageId) {
        boolean cancelled = false;

        if (!TextUtils.isEmpty(messageId)) {
            cancelled = cancelledIds.contains(messageId);
        }

        return cancelled;
    }

    public void addGlobalListener(final GlobalProgressListener listener) {
        if (listener != null) {
            globalListeners.add(listener);
        }
    }

    public void removeGlobalListener(final GlobalProgressListener listener) {
        if (listener != null) {
            globalListeners.remove(listener);
        }
    }

    /**
     * Replaces the entry's weak listener; passing null clears the current one, and an unknown id
     * is ignored.
     */
    public void setUploadListener(final String messageId, final _ProgressListener listener) {
        if (!TextUtils.isEmpty(messageId)) {
            UploadEntry entry = uploadItems.get(messageId);
            if (entry != null) {
                entry.setWeakListener(listener);
            }
        }
    }

    /**
     * True only while the entry exists and onStart has not yet run for it.
     */
    public boolean isInQueue(final String messageId) {
        boolean queued = false;

        if (!TextUtils.isEmpty(messageId)) {
            UploadEntry entry = uploadItems.get(messageId);
            queued = (entry != null && entry.getStatus() == UploadStatus.InQueue);
        }

        return queued;

    }

    /**
     * False for an unknown id; true for a known entry that is queued or in progress.
     */
    public boolean isActive(final String messageId) {
        boolean active = false;

        if (!TextUtils.isEmpty(messageId)) {
            UploadEntry entry = uploadItems.get(messageId);
            if (entry != null) {
                active = entry.isActive();
            }
        }

        return active;
    }

    /**
     * Null for an unknown id; for a known entry it is -1 before onStart and after a failure, and
     * the latest reported count otherwise.
     */
    public Long getUploadedBytes(final String messageId) {
        Long bytes = null;

        if (!TextUtils.isEmpty(messageId)) {
            UploadEntry entry = uploadItems.get(messageId);
            if (entry != null) {
                bytes = entry.getUploadedBytes();
            }
        }

        return bytes;
    }

    /**
     * Progress as a fraction of the size captured at enqueue: 250 of 1000 bytes gives 0.25, -1
     * gives 0, and any count at or above the size gives 1.0, so a zero-byte item with 0 uploaded
     * reports 1.0.
     */
    public float getUploadProgress(final String messageId) {
        float progress = 0;

        if (!TextUtils.isEmpty(messageId)) {
            UploadEntry entry = uploadItems.get(messageId);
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

    static class ConstructorAccessTag {
    }

    /**
     * Receives events for every entry: onUploadQueued on the enqueuing thread, and the other four
     * on whatever thread runs that entry's callbacks.
     */
    public interface GlobalProgressListener {
        void onUploadStarted(String roomId, String messageId, long uploadedBytes, long totalBytes);
        void onUploadProgress(String roomId, String messageId, long uploadedBytes, long totalBytes);
        void onUploadSuccess(String roomId, String messageId, int code, String message);
        void onUploadFailure(String roomId, String messageId, int code);
        void onUploadQueued(String roomId, String messageId);
    }

    public enum Priority {
        HIGH,
        NORMAL;
    }

    /**
     * One queued upload, serving as the item passed to the upload service and as the listener it
     * reports back to; its status moves from InQueue to InProgress and ends in Success or Failure.
     */
    static class UploadEntry
            extends UploadItem
            implements _ProgressListener
    {
        final ChatRoomMediaUploadManager manager;
        private _ProgressListener listener = null;
        /**
         * Held weakly, so a caller registered through setUploadListener can be collected without
         * first removing itself.
         */
        private WeakReference<_ProgressListener> weakListener = null;
        /**
         * collectListeners looks up each id here in listenerRefs and skips ids with no reference
         * or a collected one.
         */
        private Queue<String> pendingListenerIds;
        private Map<String, WeakReference<_ProgressListener>> listenerRefs;
        UploadItem uploadItem;
        /**
         * Copied from the message id; used both to start the upload and to cancel it with the file
         * upload service.
         */
        private String uploadKey;
        private String messageId;
        private String roomId;
        /**
         * -1 means not started or failed; onStart sets it to 0.
         */
        private long uploadedBytes = -1L;
        private ElvavoChatType chatType;
        private IM800Message.MessageContentType contentType;
        private UploadStatus status = UploadStatus.InQueue;
        private boolean cancelled = false;
        /**
         * Size of the wrapped item taken once at construction, and 0 when there is no wrapped
         * item.
         */
        private long totalBytes = 0L;

        /**
         * With a null message the ids stay null, so addUpload rejects the entry.
         */
        public UploadEntry(ChatRoomMediaUploadManager manager, ElvavoMessage message, UploadItem uploadItem)
        {
            this.manager = manager;
            this.uploadItem = uploadItem;
            if (message != null)
            {
                this.messageId = message.getMessageId();
                this.roomId = message.getRoomId();
                this.chatType = message.getChatType();
                this.contentType = message.getContentType();
            }
            initState();
        }

        /**
         * With a null channel post, messageId stays null and addUpload rejects the entry.
         */
        public UploadEntry(ChatRoomMediaUploadManager manager, DBChannelPost channelPost, DBChannelPostMediaItem mediaItem)
        {
            this.manager = manager;
            if (channelPost != null)
            {
                this.messageId = channelPost.getLocalId();
                this.roomId = channelPost.getChannelId();
                this.chatType = ElvavoChatType.CHANNEL;
                this.contentType = channelPost.getContentType();
                // mediaItem must be non-null whenever channelPost is. An empty path, or a failing
                // fromPath, leaves uploadItem null, so isFilePresent reports false and the worker
                // fails the entry.
                String file = mediaItem.getFileLocalPath();
                if (!TextUtils.isEmpty(file)) {
                    try
                    {
                        this.uploadItem = UploadItem.fromPath(file);
                    }
                    catch (Exception ignore)
                    {
                        this.uploadItem = null;
                    }
                }
            }
            initState();
        }

        /**
         * Both constructors end here, so the listener collections and uploadKey are set however
         * the entry was built.
         */
        private void initState()
        {
            this.pendingListenerIds = new ConcurrentLinkedQueue();
            this.listenerRefs = new ConcurrentHashMap();

            this.uploadKey = this.messageId;
            if (this.uploadItem != null)
            {
                this.totalBytes = this.uploadItem.getSize();
            }
        }

        public String getUploadKey()
        {
            return this.uploadKey;
        }

        public String getMessageId()
        {
            return this.messageId;
        }

        public String getRoomId()
        {
            return this.roomId;
        }

        public ElvavoChatType getChatType()
        {
            return this.chatType;
        }

        public IM800Message.MessageContentType getContentType()
        {
            return this.contentType;
        }

        public UploadStatus getStatus()
        {
            return this.status;
        }

        /**
         * True while InQueue or InProgress; the worker's wait loop ends when this turns false.
         */
        public boolean isActive()
        {
            return (this.status != UploadStatus.Success) && (this.status != UploadStatus.Failure);
        }

        /**
         * False when there is no wrapped item, when a File cannot be built from its path, or when
         * the path is missing or names a directory.
         */
        public boolean isFilePresent()
        {
            File file = null;
            if (this.uploadItem != null)
            {
                String filePath = this.uploadItem.getPath();
                try
                {
                    file = new File(filePath);
                }
                catch (Exception ignore) {}
            }
            return (file != null) && (file.exists()) && (file.isFile());
        }

        public void setListener(_ProgressListener newListener)
        {
            this.listener = newListener;
        }

        public _ProgressListener getListener()
        {
            return this.listener;
        }

        /**
         * A null argument clears the existing reference instead of replacing it, so a later
         * getWeakListener returns null.
         */
        public void setWeakListener(_ProgressListener newListener)
        {
            if (newListener != null) {
                this.weakListener = new WeakReference(newListener);
            } else if (this.weakListener != null) {
                this.weakListener.clear();
            }
        }

        public _ProgressListener getWeakListener()
        {
            return this.weakListener != null ? this.weakListener.get() : null;
        }

        /**
         * Snapshot of the strong listener, then the weak one, then registered listeners still
         * reachable; each callback loop iterates the array, not the live fields.
         */
        private _ProgressListener[] collectListeners()
        {
            List<_ProgressListener> listeners = new ArrayList();
            _ProgressListener listener = getListener();
            if (listener != null) {
                listeners.add(listener);
            }
            _ProgressListener weakListener = getWeakListener();
            if (weakListener != null) {
                listeners.add(weakListener);
            }
            for (String listenerId : this.pendingListenerIds)
            {
                WeakReference<_ProgressListener> listenerRef = (WeakReference)this.listenerRefs.get(listenerId);
                if (listenerRef != null)
                {
                    _ProgressListener aListener = listenerRef.get();
                    if (aListener != null) {
                        listeners.add(aListener);
                    }
                }
            }
            return listeners.toArray(new _ProgressListener[listeners.size()]);
        }

        public long getUploadedBytes()
        {
            return this.uploadedBytes;
        }

        /**
         * A queued entry is cancelled at once; an entry in progress is marked cancelled only if
         * the file upload service accepts the cancel; a finished entry returns false and is left
         * unchanged.
         */
        public boolean cancel()
        {
            // An upload that was already cancelled still reports success.
            boolean success = this.cancelled;
            if (!this.cancelled)
            {
                String id = getMessageId();
                boolean requiredPostProcess = false;
                if (this.status == UploadStatus.InQueue)
                {
                    // Removing the entry from both the queue and the map keeps the worker from
                    // starting it, even when the worker has already polled it, because the worker
                    // skips ids missing from the map.
                    this.manager.uploadQueue.remove(this);
                    this.manager.uploadItems.remove(id);

                    success = true;
                    this.cancelled = true;
                    requiredPostProcess = true;
                }
                else if (this.status == UploadStatus.InProgress)
                {
                    if (!TextUtils.isEmpty(this.uploadKey)) {
                        // An empty uploadKey leaves success false, so the entry stays uncancelled.
                        success = ElvavoConnectImpl.getInstance().getFileUpload().cancelUpload(this.uploadKey);
                    }
                    if (success) {
                        this.cancelled = true;
                    }
                }
                if (success)
                {
                    // The check keeps an id from appearing twice in cancelledIds.
                    if (!this.manager.cancelledIds.contains(id)) {
                        this.manager.cancelledIds.add(id);
                    }
                    // A queued upload never reaches the worker, so report its failure here.
                    if (requiredPostProcess) {
                        // Runs onError with code -1 on the executor, so listeners hear of the
                        // cancelled queued upload off the caller's thread.
                        ElvavoServiceExecutor.submit(new UploadEntry.QueuedCancelReporter(this));
                    }
                }
            }
            return success;
        }

        public boolean isCancelled()
        {
            return this.cancelled;
        }

        /**
         * Returns the size captured at construction, not a fresh reading from the wrapped item.
         */
        @Override
        public long getSize()
        {
            return this.totalBytes;
        }

        @Override
        public String getPath()
        {
            return this.uploadItem.getPath();
        }

        @Override
        public String getName()
        {
            return this.uploadItem.getName();
        }

        @Override
        public void prepare()
                throws IOException
        {
            this.uploadItem.prepare();
        }

        /**
         * For channel entries only: a fileUrl header is resolved against the base URI; failing
         * that, a fileId header with room r1 and file f9 gives /assets/channels/r1/<store
         * type>/f9, passed through store.buildPath; otherwise the superclass decides.
         */
        @Override
        public String resolveUrl(URI baseUri, FileServer.Store store, Map<String, String> headers)
        {
            String url = null;
            if ((baseUri != null) && (store != null) && (headers != null) && (this.chatType == ElvavoChatType.CHANNEL))
            {
                String fileUrl = headers.get("fileUrl");
                if (!TextUtils.isEmpty(fileUrl))
                {
                    url = baseUri.resolve(fileUrl).toString();
                }
                else if (!TextUtils.isEmpty(this.roomId))
                {
                    String fileId = headers.get("fileId");
                    if (!TextUtils.isEmpty(fileId)) {
                        url = baseUri.resolve(store.buildPath("/assets/channels/" + this.roomId + "/" + store.getType() + "/" + fileId)).toString();
                    }
                }
            }
            if (TextUtils.isEmpty(url)) {
                url = super.resolveUrl(baseUri, store, headers);
            }
            return url;
        }

        /**
         * Sets InQueue to InProgress; listeners get getSize rather than the totalBytes argument,
         * and global listeners are told 0 bytes uploaded.
         */
        @Override
        public void onStart(UploadItem task, long totalBytes)
        {
            this.uploadedBytes = 0L;
            this.status = UploadStatus.InProgress;
            _ProgressListener[] listeners = collectListeners();
            for (_ProgressListener listener : listeners) {
                listener.onStart(task, getSize());
            }
            for (GlobalProgressListener globalListener : this.manager.globalListeners) {
                globalListener.onUploadStarted(getRoomId(), getMessageId(), 0L, getSize());
            }
        }

        @Override
        public void onProgress(long uploadedBytes)
        {
            // Kept so getUploadedBytes and getUploadProgress can report the latest count.
            this.uploadedBytes = uploadedBytes;
            _ProgressListener[] listeners = collectListeners();
            for (_ProgressListener listener : listeners) {
                listener.onProgress(uploadedBytes);
            }
            for (GlobalProgressListener globalListener : this.manager.globalListeners) {
                globalListener.onUploadProgress(getRoomId(), getMessageId(), uploadedBytes, getSize());
            }
        }

        /**
         * Marks the upload done with all bytes sent, which ends the worker's wait, then drops
         * every listener so none gets further callbacks from this entry.
         */
        @Override
        public void onComplete(int code, String message, UploadItem task, Map<String, String> response)
        {
            this.uploadedBytes = task.getSize();
            this.status = UploadStatus.Success;
            _ProgressListener[] listeners = collectListeners();
            for (_ProgressListener listener : listeners) {
                listener.onComplete(code, message, task, response);
            }
            for (GlobalProgressListener globalListener : this.manager.globalListeners) {
                globalListener.onUploadSuccess(getRoomId(), getMessageId(), code, message);
            }
            setListener(null);
            setWeakListener(null);
            this.pendingListenerIds.clear();
            this.listenerRefs.clear();
        }

        /**
         * Resets the count to -1 so getUploadProgress reports 0, and sets Failure, which ends the
         * worker's wait; listeners are dropped as in onComplete.
         */
        @Override
        public void onError(int code, UploadItem task)
        {
            this.uploadedBytes = -1L;
            this.status = UploadStatus.Failure;
            _ProgressListener[] listeners = collectListeners();
            for (_ProgressListener listener : listeners) {
                listener.onError(code, task);
            }
            for (GlobalProgressListener globalListener : this.manager.globalListeners) {
                globalListener.onUploadFailure(getRoomId(), getMessageId(), code);
            }
            setListener(null);
            setWeakListener(null);
            this.pendingListenerIds.clear();
            this.listenerRefs.clear();
        }

        /**
         * Reports a cancelled queued upload as a failure with code -1, since the worker will never
         * run the entry.
         */
        static class QueuedCancelReporter
                implements Runnable
        {
            final UploadEntry entry;

            QueuedCancelReporter(UploadEntry entry)
            {
                this.entry = entry;
            }

            @Override
            public void run()
            {
                this.entry.onError(-1, this.entry.uploadItem);
            }
        }
    }

    /**
     * InQueue lasts until onStart. Success and Failure are final, and either one makes isActive
     * false.
     */
    public enum UploadStatus {
        InQueue,
        InProgress,
        Success,
        Failure;
    }

    /**
     * Runs while the queue has work, handling one entry fully before polling the next, and stops
     * after a five-minute idle wait with an empty queue.
     */
    static class UploadWorker
            implements Runnable
    {
        UploadWorker(ChatRoomMediaUploadManager manager)
        {
            this.manager = manager;
        }

        final ChatRoomMediaUploadManager manager;

        @Override
        public void run()
        {
            for (;;)
            {
                UploadEntry entry = null;
                try
                {
                    // Wait up to 5 minutes for the next upload before stopping.
                    int TIMEOUT = 300000;
                    // An interrupt is logged and leaves entry null, so the worker stops as if it had
                    // been idle, unless uploads remain.
                    entry = this.manager.uploadQueue.pollFirst(TIMEOUT, TimeUnit.MILLISECONDS);
                }
                catch (InterruptedException e)
                {
                    Log.error(ChatRoomMediaUploadManager.getLogTag(), e.toString(), e);
                }
                // A null entry means the wait timed out. Unless uploads remain, the loop ends and
                // workerFuture is cleared, so the next enqueue submits a new worker.
                if (entry == null) {
                    // Same lock as addUpload's start check, so clearing workerFuture and quitting
                    // cannot overlap with a new entry being offered.
                    synchronized (this.manager.uploadQueue) {
                        if (this.manager.uploadQueue.isEmpty()) {
                            this.manager.workerFuture = null;
                            break;
                        }
                    }
                    // An entry arrived between the timed-out poll and the empty check, so the loop
                    // polls again instead of quitting.
                    continue;
                }
                if (!this.manager.uploadItems.containsKey(entry.getMessageId()))
                {
                    // Removed from the upload map (cancelled), skip.
                    continue;
                }
                String roomId = entry.getRoomId();
                String id = entry.getMessageId();

                long startTime = System.currentTimeMillis();
                if (entry.isFilePresent())
                {
                    IM800Message.MessageContentType contentType = entry.getContentType();
                    ElvavoChatType chatType = entry.getChatType();

                    Log.debug(ChatRoomMediaUploadManager.getLogTag(), "Upload (Start), " + "file:" + entry.getPath() + ", msgId:" + id + ", chatType:" + chatType);

                    FileServer.Store store;
                    boolean isVideo;
                    // Channel uploads use channel_files; other video messages use the video store
                    // with isVideo set; everything else uses files.
                    if (chatType == ElvavoChatType.CHANNEL)
                    {
                        store = FileServer.Store.channel_files;
                        isVideo = false;
                    }
                    else if (IM800Message.MessageContentType.video == contentType)
                    {
                        store = FileServer.Store.video;
                        isVideo = true;
                    }
                    else
                    {
                        store = FileServer.Store.files;
                        isVideo = false;
                    }
                    // The entry goes in twice, as the item to upload and as the listener whose
                    // callbacks end the wait below.
                    if (chatType == ElvavoChatType.CHANNEL)
                    {
                        String channelId = entry.getRoomId();
                        ElvavoConnectImpl.getInstance().getFileUpload().uploadItemToUser(entry.getUploadKey(), channelId, entry, contentType, store, isVideo, entry);
                    }
                    else if (chatType == ElvavoChatType.GROUP)
                    {
                        // Group uploads pass no recipient set and give the room id as the group
                        // id.
                        Set<String> recipients = null;
                        ElvavoConnectImpl.getInstance().getFileUpload().uploadItemToChannel(entry.getUploadKey(), ElvavoDatabase$User.currentUser.getString(), entry, contentType, store, recipients, roomId, isVideo, entry);
                    }
                    else
                    {
                        // Other chat types send to the jids of the room's recipients with no group
                        // id; if the room is not found the entry fails with BAD_REQUEST.
                        ElvavoChatRoom chatRoom = ElvavoChatRoom.getRoomById(roomId);
                        if (chatRoom != null)
                        {
                            List<ElvavoChatMember> chatMembers = chatRoom.getRecipients();
                            // Sized to the member count so the set does not grow while the jids
                            // are added.
                            Set<String> recipientsSet = Sets.newHashSetWithExpectedSize(chatMembers.size());
                            for (ElvavoChatMember member : chatMembers) {
                                recipientsSet.add(member.getJid());
                            }
                            String groupId = null;
                            ElvavoConnectImpl.getInstance()
                                    .getFileUpload().uploadItemToChannel(entry.getUploadKey(), ElvavoDatabase$User.currentUser.getString(), entry, contentType, store, recipientsSet, groupId, isVideo, entry);
                        }
                        else
                        {
                            entry.onError(ElvavoError.BAD_REQUEST.getCode(), entry);
                        }
                    }
                }
                else
                {
                    Log.debug(ChatRoomMediaUploadManager.getLogTag(), "Upload (Start), file not found. " + "file:" + entry.getPath());
                    // A missing file fails the entry right away, so the wait below ends at once.
                    entry.onError(ElvavoError.BAD_REQUEST.getCode(), entry);
                }
                // Wait until the upload has finished.
                while (entry.isActive()) {
                    try
                    {
                        int DELAY = 100;
                        Thread.sleep(DELAY);
                    }
                    catch (Exception ignore) {}
                }
                long timeSpent = System.currentTimeMillis() - startTime;
                UploadStatus uploadStatus = entry.getStatus();

                Log.debug(ChatRoomMediaUploadManager.getLogTag(), "Upload (End), timeSpent:" + timeSpent + " UploadStatus:" + uploadStatus);

                // Once the id is gone from the map, the same id can be enqueued again and
                // cancelUpload returns false for it.
                this.manager.uploadItems.remove(id);
                if (uploadStatus == UploadStatus.Failure)
                {
                    // The cancelled flag is what tells a user cancel apart from any other failure
                    // in the log.
                    if (entry.isCancelled()) {
                        Log.debug(ChatRoomMediaUploadManager.getLogTag(), "Upload Failure " + entry.getMessageId() + ", due to cancelled by user.");
                    } else {
                        Log.debug(ChatRoomMediaUploadManager.getLogTag(), "Upload Failure " + entry.getMessageId() + ", due to network issue.");
                    }
                }
            }
        }
    }
}
