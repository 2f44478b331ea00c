/*
 * Coordinates media downloads for chat messages and channel posts. download resolves the adapter's
 * content type, serves an existing local or cached file at once, or else records a progress entry
 * and a cancel flag and starts the fetch in ElvavoMediaUtil. The fetch callback feeds progress
 * into the shared map and flags the throttle. The throttle's observer copies the map into a
 * snapshot for listeners. Completion and failure post to the main thread and then drop the entry
 * and the flag through finishDownload. Adapters hide whether the local path lives on a message or
 * on a channel post.
 */
package com.elvavo.elvavo.utils.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.utils.FileProvider;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.elvavo.utils.cache.MediaCache;
import com.elvavo.elvavo.utils.observable.ThrottlingObservable;

import java.io.File;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaFileDownloadManager {

    private final static String TAG = "MediaFileDownloadManager";

    private int pendingCount;
    Set<DownloadProgressListener> listeners;
    /**
     * downloads is written by the fetch callbacks; snapshot is refilled from downloads before each
     * progress notification.
     */
    DownloadProgressMap downloads, snapshot;
    /**
     * Cancel flags are keyed by URL, whereas progress entries are keyed by message id.
     */
    private ArrayMap<String, AtomicBoolean> cancelFlags;

    Handler mainHandler;

    private ThrottlingObservable<Boolean> throttle;

    public MediaFileDownloadManager(ThrottlingObservable<Boolean> throttle) {
        this.pendingCount = 0;
        this.listeners = new HashSet<>();
        this.downloads = new DownloadProgressMap();
        this.snapshot = new DownloadProgressMap();
        this.cancelFlags = new ArrayMap<>();
        this.mainHandler = new Handler(Looper.getMainLooper());

        this.throttle = throttle;
        this.throttle.addObserver(new ProgressObserver(this));
    }

    public DownloadProgressMap getDownloads() {
        return downloads;
    }

    /**
     * Delegates to ElvavoMediaUtil by URL; it does not touch the cancel flags kept here.
     */
    public void cancelDownload(String url) {
        ElvavoMediaUtil.getInstance().cancelDownload(url);
    }

    /**
     * Listeners get exactly one completion or failure callback per call, both posted to the main
     * thread.
     */
    public void download(final MediaDownloadAdapter adapter) {
        Log.debug(TAG, "getMessageEmbeddedData: " + adapter.messageId);

        String localPath = adapter.getLocalFilePath();
        String messageUrl = adapter.url;

        if (messageUrl == null) {
            Log.error(TAG, "The message contains no URL for embedded file!");
            notifyFailed(messageUrl, adapter.messageId);
            return;
        }

        // The cache key comes from the URL's hash, so the same URL always maps to the same disk
        // cache entry.
        String key = String.valueOf(messageUrl.hashCode());
        FileProvider.MediaType mediaType = null;
        FileUtil.FileType fileType = null;

        // Maps the content type to the media type used for content URIs and to the file type.
        // itunes is treated as audio and zalnomex as gif. Any other value leaves both null.
        switch (adapter.contentType) {
            case image:
                mediaType = FileProvider.MediaType.image;
                fileType = FileUtil.FileType.Image;
                break;
            case video:
                mediaType = FileProvider.MediaType.video;
                fileType = FileUtil.FileType.Video;
                break;
            case audio:
                mediaType = FileProvider.MediaType.audio;
                fileType = FileUtil.FileType.Audio;
                break;
            case file:
                mediaType = FileProvider.MediaType.file;
                fileType = FileUtil.FileType.File;
                break;
            case itunes:
                mediaType = FileProvider.MediaType.audio;
                fileType = FileUtil.FileType.Audio;
                break;
            case zalnomex:
                mediaType = FileProvider.MediaType.gif;
                fileType = FileUtil.FileType.Gif;
                break;
            default:
                // Impossible
                Log.wtf(TAG, "Impossible to get other type of message in media gallery!!!");
                break;
        }

        File cachedFile = null;

        // The disk cache is consulted only when the adapter reports a local path whose file is
        // missing. A null path always leads to a fresh download.
        if (localPath != null) {
            File file = new File(localPath);
            if (file.exists()) {
                cachedFile = file;
            } else {
                cachedFile = MediaCache.getInstance().getDiskFile(key);
            }
        }

        // A cached audio file of the generic file media type is downloaded again
        if (cachedFile != null && (FileUtil.FileType.Audio != adapter.fileType || FileProvider.MediaType.file != mediaType)) {
            // Reached for every cached file except an Audio-typed file whose content type maps to
            // the file media type. For example, content type itunes maps to audio and is served
            // here. Content type file with an Audio file type falls through to a fresh download.
            Uri uri = FileProvider.getContentUriForFile(Uri.fromFile(cachedFile), mediaType);
            if (uri == null) {
                Log.error(TAG, "Could not obtain the uri");
                notifyFailed(messageUrl, adapter.messageId);
                return;
            } else {
                FileProvider.grantAccessPermission(cachedFile);
                // The adapter's declared file size is reported, because no download took place.
                notifyComplete(messageUrl, uri, adapter.messageId, adapter.fileSize);
                return;
            }
        }

        // The file is yet to be downloaded.
        downloads.putProgress(adapter.messageId, new DownloadProgress(null, adapter.messageId));
        // The same AtomicBoolean instance is handed to the fetch, so it can be stopped through
        // this flag.
        cancelFlags.put(messageUrl, new AtomicBoolean(false));

        ElvavoMediaUtil.getInstance().getMessageEmbeddedData(adapter,
                new MediaUtilGetEmbeddedDataCallback(this, adapter, messageUrl), adapter.messageId, cancelFlags.get(messageUrl));
    }

    public void addListener(DownloadProgressListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadProgressListener listener) {
        listeners.remove(listener);
    }

    /**
     * True while any progress entry exists, that is, between the start of a fetch and its
     * completion or failure.
     */
    public boolean hasActiveDownloads() {
        return (downloads.getCount() > 0);
    }

    /**
     * Removes the progress entry and the cancel flag together. Progress updates for this message
     * after this point would find no entry.
     */
    final void finishDownload(String messageUrl, String messageId) {
        downloads.removeProgress(messageId);
        cancelFlags.remove(messageUrl);
    }

    /**
     * The entry is removed only after the listeners run, on the main thread. A progress snapshot
     * taken meanwhile can still include it. Listeners receive the message id as the second
     * argument.
     */
    final void notifyComplete(final String messageUrl, final Uri messageUri, final String messageIds, final long fileSize) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadProgressListener listener : listeners) {
                    listener.onDownloadComplete(messageUri, messageIds, fileSize);
                }
                finishDownload(messageUrl, messageIds);
            }
        });
    }

    /**
     * Unlike completion, the entry is dropped at once on the calling thread, before listeners are
     * notified.
     */
    final void notifyFailed(final String messageUrl, final String messageId) {
        finishDownload(messageUrl, messageId);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadProgressListener listener : listeners) {
                    listener.onDownloadFailed(messageId);
                }
            }
        });
    }

    /**
     * Requires an existing entry for key, which download creates before the fetch starts. Setting
     * the throttle value is what triggers ProgressObserver.
     */
    final void updateProgress(String key, long current, long total) {
        DownloadProgress progress = downloads.getProgress(key);
        progress.setDownloaded(current);
        progress.setTotal(total);

        throttle.setValue(true);
    }

    /**
     * Registered on the throttle. It runs on the throttle's thread whenever the throttle notifies
     * observers.
     */
    static class ProgressObserver implements Observer {
        final MediaFileDownloadManager manager;

        ProgressObserver(MediaFileDownloadManager manager) {
            this.manager = manager;
        }

        @Override
        public void update(Observable observable, Object data) {
            // Make copy for notification
            if (manager.downloads.getCount() > 0) {
                // The snapshot holds the same DownloadProgress objects as downloads, not copies.
                // Counts read by listeners can therefore move on after the snapshot is posted.
                manager.snapshot.getEntries().clear();

                for (String key : manager.downloads.getEntries().keySet()) {
                    manager.snapshot.putProgress(key, manager.downloads.getEntries().get(key));
                }

                manager.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DownloadProgressListener listener : manager.listeners) {
                            listener.onProgressChanged(manager.snapshot);
                        }
                    }
                });
            }

        }
    }

    /**
     * Adapts a channel post: the post key serves as message id, the preview URL as the URL, and
     * the display name as localPath.
     */
    public static class ChannelPostDownloadAdapter extends MediaDownloadAdapter implements Serializable {

        private static final long serialVersionUID = -582785983716189505L;
        private PostData post;

        public ChannelPostDownloadAdapter(PostData post) {
            super(post.getPostKeyValue(), post.getPreviewUrl(), post.getDisplayName(), post.getFileSize(), post.getContentType(), post.getFileType());

            if (TextUtils.isEmpty(this.url)) {
                this.url = post.getPreviewUrl();
            }

            this.post = post;
        }

        @Override
        public String getLocalFilePath() {
            // The post's caption serves as the local file path that download checks for an
            // existing file.
            return post.getCaption();
        }

        @Override
        public void setLocalFilePath(String localFilePath) {

            // The path is persisted only for view type 0, and only when a stored media item exists
            // for the post key.
            if (post.getViewType() == 0) {
                ManagedObjectContext moc = new ManagedObjectContext();
                DBChannelPostMediaItem dbMediaItem = ElvavoCCC.getChannelPostMediaItem(moc, post.getPostKeyValue());
                if (dbMediaItem != null) {
                    dbMediaItem.setFileLocalPath(localFilePath);
                    moc.save();
                }
            }
        }
    }

    /**
     * Adapts a chat message. The url argument becomes localPath, and the file type is taken from
     * it, falling back to Unsupport when it is empty.
     */
    public static class ElvavoMessageDownloadAdapter extends MediaDownloadAdapter implements Serializable {

        private static final long serialVersionUID = 431507030543077825L;
        private ElvavoMessage message;

        @Override
        public String getLocalFilePath() {
            return message.getMediaPath();
        }

        @Override
        public void setLocalFilePath(String localFilePath) {
            message.setMediaPath(localFilePath);
        }

        public ElvavoMessageDownloadAdapter(ElvavoMessage message, String url) {
            super(message.getMessageId(), message.getEmbeddedFile().getUrl(), url,
                    message.getEmbeddedFile().getSize(),
                    message.getContentType(),
                    TextUtils.isEmpty(url) ? FileUtil.FileType.Unsupport : FileUtil.getFileTypeOf(new File(url)));

            this.message = message;
        }
    }

    public static class ElvavoEmbeddedResourceDownloadAdapter extends MediaDownloadAdapter implements Serializable {

        private static final long serialVersionUID = 431507030543077825L;
        private ElvavoMessage message;

        @Override
        public String getLocalFilePath() {
            return message.getMediaPath();
        }

        @Override
        public void setLocalFilePath(String localFilePath) {
            message.setMediaPath(localFilePath);
        }

        /**
         * Starts with null identifiers, URL and types and a zero size. A subclass must supply them
         * before passing the adapter to download.
         */
        protected ElvavoEmbeddedResourceDownloadAdapter() {
            super(null, null, null, 0L, null, null);
        }
    }

    /**
     * Describes one download for the manager: where to fetch from, which message it belongs to,
     * and how to read and store the local path.
     */
    public abstract static class MediaDownloadAdapter {
        /**
         * The only non-final field, so a subclass can replace the URL after construction, as
         * ChannelPostDownloadAdapter does.
         */
        public String url;

        public final String messageId;
        public final String localPath;
        public final long fileSize;
        public final IM800Message.MessageContentType contentType;
        public final FileUtil.FileType fileType;

        protected MediaDownloadAdapter(String messageId, String url, String localPath,
                                       long fileSize, IM800Message.MessageContentType contentType, FileUtil.FileType fileType) {
            this.messageId = messageId;
            this.url = url;
            this.localPath = localPath;
            this.fileSize = fileSize;
            this.contentType = contentType;
            this.fileType = fileType;
        }

        public abstract String getLocalFilePath();
        public abstract void setLocalFilePath(String localFilePath);
    }

    /**
     * Bridges ElvavoMediaUtil's fetch events back to the manager for one adapter and URL.
     */
    static class MediaUtilGetEmbeddedDataCallback implements ElvavoMediaUtil.MediaUtilGetEmbeddedDataCallback {
        final MediaFileDownloadManager manager;
        MediaDownloadAdapter adapter;
        String messageUrl;

        public MediaUtilGetEmbeddedDataCallback(MediaFileDownloadManager manager, MediaDownloadAdapter adapter, String messageUrl) {
            this.manager = manager;
            this.adapter = adapter;
            this.messageUrl = messageUrl;
        }

        @Override
        public void onEmbeddedDataReady(Uri uri, String path, Object cookie) {
            // Reads the total recorded for the entry under path, which must still exist at this
            // point.
            long fileSize = manager.getDownloads().getProgress(path).getTotal();

            manager.notifyComplete(messageUrl, uri, adapter.messageId, fileSize);
        }

        @Override
        public void onEmbeddedDataFailed(String path, Object cookie) {
            String mId ;
            // Reads the id under this callback's lock before handing it to the manager.
            synchronized (this) {
                mId = adapter.messageId;
            }

            manager.notifyFailed(messageUrl, mId);
        }

        @Override
        public void onEmbeddedDataProgress(String fileName, Object cookie, int nProgress, int nTotal) {
            // Forwards only intermediate values. For example, 0 of 100 and 100 of 100 are dropped
            // and 50 of 100 is forwarded, so completion is reported only through
            // onEmbeddedDataReady.
            if (nProgress > 0 && nProgress < nTotal) {
                String mId;
                synchronized (this) {
                    mId = adapter.messageId;
                }

                manager.updateProgress(mId, nProgress, nTotal);
            }
        }
    }
}
