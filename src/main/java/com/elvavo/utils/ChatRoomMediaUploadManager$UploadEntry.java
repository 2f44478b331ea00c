package com.elvavo.utils;

import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.filetransfer.FileServer;
import com.elvavo.filetransfer.UploadItem;
import com.elvavo.filetransfer._ProgressListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Wraps the real UploadItem and serves as its own progress listener. Each event goes to the
 * strong, weak and per-id listeners, then to the manager's global listeners.
 */
class ChatRoomMediaUploadManager$UploadEntry
        extends UploadItem
        implements _ProgressListener
{
    final ChatRoomMediaUploadManager manager;
    private _ProgressListener listener = null;
    private WeakReference<_ProgressListener> weakListener = null;
    private Queue<String> pendingListenerIds;
    private Map<String, WeakReference<_ProgressListener>> listenerRefs;
    UploadItem uploadItem;
    private String uploadKey;
    private String messageId;
    private String roomId;
    /**
     * -1 means not started or failed; onStart sets it to 0.
     */
    private long uploadedBytes = -1L;
    private ElvavoChatType chatType;
    private IM800Message.MessageContentType contentType;
    private ChatRoomMediaUploadManager$UploadStatus status = ChatRoomMediaUploadManager$UploadStatus.InQueue;
    private boolean cancelled = false;
    /**
     * Captured once from uploadItem in initState, and stays 0 when uploadItem is null.
     */
    private long totalBytes = 0L;

    public ChatRoomMediaUploadManager$UploadEntry(ChatRoomMediaUploadManager manager, ElvavoMessage message, UploadItem uploadItem)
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

    public ChatRoomMediaUploadManager$UploadEntry(ChatRoomMediaUploadManager manager, DBChannelPost channelPost, DBChannelPostMediaItem mediaItem)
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

    private void initState()
    {
        this.pendingListenerIds = new ConcurrentLinkedQueue();
        this.listenerRefs = new ConcurrentHashMap();

        // The upload key is the message id; cancelling an in-progress upload addresses the file
        // upload by this key.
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

    public ChatRoomMediaUploadManager$UploadStatus getStatus()
    {
        return this.status;
    }

    public boolean isActive()
    {
        return (this.status != ChatRoomMediaUploadManager$UploadStatus.Success) && (this.status != ChatRoomMediaUploadManager$UploadStatus.Failure);
    }

    /**
     * False when uploadItem is null or when its path is not an existing regular file.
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
     * Passing null clears the current referent rather than dropping the reference.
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
        return this.weakListener != null ? (_ProgressListener)this.weakListener.get() : null;
    }

    /**
     * Snapshot order is: strong listener, weak listener, then per-id weak references. Cleared
     * references are skipped.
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
            WeakReference<_ProgressListener> weakListener2 = (WeakReference)this.listenerRefs.get(listenerId);
            if (weakListener2 != null)
            {
                _ProgressListener aListener = (_ProgressListener)weakListener2.get();
                if (aListener != null) {
                    listeners.add(aListener);
                }
            }
        }
        return (_ProgressListener[])listeners.toArray(new _ProgressListener[listeners.size()]);
    }

    public long getUploadedBytes()
    {
        return this.uploadedBytes;
    }

    /**
     * A queued entry is removed and marked cancelled at once, and its failure is reported on the
     * executor. An in-progress entry counts as cancelled only if the file upload confirms it. A
     * finished entry returns false unless it was already cancelled.
     */
    public boolean cancel()
    {
        // An upload that was already cancelled still reports success.
        boolean success = this.cancelled;
        if (!this.cancelled)
        {
            String id = getMessageId();
            boolean requiredPostProcess = false;
            if (this.status == ChatRoomMediaUploadManager$UploadStatus.InQueue)
            {
                // Removing the id from the map too makes the worker skip this entry even if it has
                // already polled it.
                this.manager.uploadQueue.remove(this);
                this.manager.uploadItems.remove(id);

                success = true;
                this.cancelled = true;
                requiredPostProcess = true;
            }
            else if (this.status == ChatRoomMediaUploadManager$UploadStatus.InProgress)
            {
                if (!TextUtils.isEmpty(this.uploadKey)) {
                    success = ElvavoConnectImpl.getInstance().getFileUpload().cancelUpload(this.uploadKey);
                }
                if (success) {
                    this.cancelled = true;
                }
            }
            if (success)
            {
                // Recorded so that isCancelled keeps answering after the entry leaves uploadItems.
                if (!this.manager.cancelledIds.contains(id)) {
                    this.manager.cancelledIds.add(id);
                }
                // A queued upload never reaches the worker, so report its failure here.
                if (requiredPostProcess) {
                    ElvavoServiceExecutor.submit(new ChatRoomMediaUploadManager$UploadEntry$QueuedCancelReporter(this));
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
     * Returns the size captured at construction, not the wrapped item's current size.
     */
    @Override
    public long getSize()
    {
        return this.totalBytes;
    }

    /**
     * getPath, getName and prepare require a non-null uploadItem.
     */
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
     * For channel uploads, a fileUrl header is resolved against baseUri first. Failing that, a
     * fileId header builds "/assets/channels/<roomId>/<store type>/<fileId>" through
     * store.buildPath; for example, room r1 with fileId f9 gives "/assets/channels/r1/<type>/f9".
     * Otherwise the default resolution is used.
     */
    @Override
    public String resolveUrl(URI baseUri, FileServer.Store store, Map<String, String> headers)
    {
        String url = null;
        if ((baseUri != null) && (store != null) && (headers != null) && (this.chatType == ElvavoChatType.CHANNEL))
        {
            String fileUrl = (String)headers.get("fileUrl");
            if (!TextUtils.isEmpty(fileUrl))
            {
                url = baseUri.resolve(fileUrl).toString();
            }
            else if (!TextUtils.isEmpty(this.roomId))
            {
                String fileId = (String)headers.get("fileId");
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

    @Override
    public void onStart(UploadItem task, long totalBytes)
    {
        this.uploadedBytes = 0L;
        this.status = ChatRoomMediaUploadManager$UploadStatus.InProgress;
        _ProgressListener[] listeners = collectListeners();
        for (_ProgressListener listener : listeners) {
            // Listeners get getSize() rather than the totalBytes argument, so every listener sees
            // the size captured at construction.
            listener.onStart(task, getSize());
        }
        for (ChatRoomMediaUploadManager$GlobalProgressListener globalListener : this.manager.globalListeners) {
            globalListener.onUploadStarted(getRoomId(), getMessageId(), 0L, getSize());
        }
    }

    @Override
    public void onProgress(long uploadedBytes)
    {
        this.uploadedBytes = uploadedBytes;
        _ProgressListener[] listeners = collectListeners();
        for (_ProgressListener listener : listeners) {
            listener.onProgress(uploadedBytes);
        }
        for (ChatRoomMediaUploadManager$GlobalProgressListener globalListener : this.manager.globalListeners) {
            globalListener.onUploadProgress(getRoomId(), getMessageId(), uploadedBytes, getSize());
        }
    }

    @Override
    public void onComplete(int code, String message, UploadItem task, Map<String, String> response)
    {
        // The full size makes getUploadProgress report 1 after success.
        this.uploadedBytes = task.getSize();
        this.status = ChatRoomMediaUploadManager$UploadStatus.Success;
        _ProgressListener[] listeners = collectListeners();
        for (_ProgressListener listener : listeners) {
            listener.onComplete(code, message, task, response);
        }
        for (ChatRoomMediaUploadManager$GlobalProgressListener globalListener : this.manager.globalListeners) {
            globalListener.onUploadSuccess(getRoomId(), getMessageId(), code, message);
        }
        // After a final state all entry listeners are dropped; only global listeners remain
        // attached.
        setListener(null);
        setWeakListener(null);
        this.pendingListenerIds.clear();
        this.listenerRefs.clear();
    }

    @Override
    public void onError(int code, UploadItem task)
    {
        // -1 makes getUploadProgress report 0 after a failure.
        this.uploadedBytes = -1L;
        this.status = ChatRoomMediaUploadManager$UploadStatus.Failure;
        _ProgressListener[] listeners = collectListeners();
        for (_ProgressListener listener : listeners) {
            listener.onError(code, task);
        }
        for (ChatRoomMediaUploadManager$GlobalProgressListener globalListener : this.manager.globalListeners) {
            globalListener.onUploadFailure(getRoomId(), getMessageId(), code);
        }
        setListener(null);
        setWeakListener(null);
        this.pendingListenerIds.clear();
        this.listenerRefs.clear();
    }
}
