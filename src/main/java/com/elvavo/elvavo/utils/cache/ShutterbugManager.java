/*
 * Shares one ShutterbugDownloader per URL among all callers who ask for that URL while it is
 * running, so concurrent requests for the same URL cause a single download. Callers register their
 * listeners as observers on that downloader while holding a common lock. The downloader reports
 * back through onDownloadComplete, onDownloadFailed and onProgress, which drop it from the URL map
 * and pass the result to each observer, removing each observer once it has been told. A completed
 * download that left no temp file puts its URL into failedUrls, and later requests for that URL
 * fail at once without downloading. Image listeners receive the downloader's bitmap and file
 * listeners receive its temp file.
 */
package com.elvavo.elvavo.utils.cache;

import android.graphics.Bitmap;

import com.google.common.collect.Maps;
import com.elvavo.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.io.File;

/**
 *
 * ShutterbugManager manages the downloading of files
 *
 * Use downloadBitmap() / downloadBitmapSync() to download and convert a file to a Bitmap.
 * Use downloadFile() / downloadFileSync() to download the file.
 *
 */
public class ShutterbugManager implements ShutterbugDownloader.ShutterbugDownloaderListener {

    private final static String logTag = "ShutterbugManager";
    /**
     * Lazily created singleton; volatile lets the double-checked locking in getInstance hand a
     * fully constructed object to other threads.
     */
    private static volatile ShutterbugManager instance;
    /**
     * URLs whose completed download produced no temp file; checked before each download, and
     * nothing here removes entries, so such a URL stays rejected for the life of the singleton.
     */
    private List<String> failedUrls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Active downloader per URL. An entry is added when download creates a downloader and removed
     * on completion, failure or cancel; those paths touch the map under lock.
     */
    private Map<String, ShutterbugDownloader> downloaders = Maps.newHashMap();
    private final Object lock = new Object();

    // Constructor

    private ShutterbugManager() {

    }

    public static ShutterbugManager getInstance() {
        if (null == ShutterbugManager.instance) {
            synchronized (ShutterbugManager.class) {
                if (null == ShutterbugManager.instance) {
                    ShutterbugManager.instance = new ShutterbugManager();
                }
            }
        }
        return ShutterbugManager.instance;
    }

    // Downloading

    public boolean isDownloading(String url) {
        // True from the moment download registers a downloader for this URL until it completes,
        // fails or is cancelled.
        boolean task = (downloaders.get(url) != null);
        return task;
    }

    /**
     * This method downloads the file
     */
    public void downloadFile(String url, final ShutterbugManagerFileListener listener, AtomicBoolean cancelled) {
        download(url, listener, false, cancelled);
    }

    public void downloadFileSync(String url, final ShutterbugManagerFileListener listener, AtomicBoolean cancelled) {
        download(url, listener, true, cancelled);
    }

    /**
     * Cancels the shared download for a URL and reports failure to every observer attached to it,
     * including observers registered by other callers; a URL with no downloader does nothing.
     */
    public void cancelDownload(final String url) {
        ShutterbugDownloader downloader;
        synchronized (lock) {
            downloader = downloaders.get(url);
        }
        if (downloader != null) {
            downloader.cancel();

            // Removing the entry makes a later request for this URL create a new downloader
            // instead of joining the cancelled one.
            synchronized (lock) {
                downloaders.remove(url);
            }

            Iterator<Object> iter = downloader.getObservers().iterator();

            // notify the observers about the failure
            while (iter.hasNext()) {
                notifyFailure(iter.next(), url);
                iter.remove();
            }
        }
    }

    /**
     * With sync true the caller's listener becomes an observer and the call returns after starting
     * (startQueued) or joining the download. With sync false a new download is started with
     * start(), but a caller joining an existing download blocks here, polling until it ends, and
     * then calls its own listener.
     */
    private void download(String url, final ShutterbugManagerFileListener listener, boolean sync, AtomicBoolean cancelled) {
        Log.debug(logTag, "ShutterbugManagerFileListener downloading " + url);

        // Before downloading, check if url is already in the failedUrls pool
        if (url != null && !failedUrls.contains(url) && listener != null) {

            // Abort asyncDownload if cancelled
            if (cancelled != null && cancelled.get()) {
                Log.debug(logTag, "task cancelled. Signalling failure");
                listener.onFileFailed(this, url);
                return;
            }

            // The request given to a new downloader carries only this first caller's URL and
            // listener; callers that join later are reached through the observer list.
            DownloadRequest request = new DownloadRequest(url, listener);
            // Ends up true only when this call created the downloader, meaning this call must also
            // start it.
            boolean found = false;
            ShutterbugDownloader downloader;

            // Shared with a FileDownloadWaiter so this thread can learn the outcome of a download
            // started by another caller.
            final AtomicBoolean complete = new AtomicBoolean(false);
            final AtomicBoolean success = new AtomicBoolean(false);

            // Lookup, creation and observer registration happen under one lock, so two callers for
            // the same URL cannot both create a downloader.
            synchronized (lock) {
                downloader = downloaders.get(url);
                if (downloader == null) {
                    downloader = new ShutterbugDownloader(url, this, request, cancelled);
                    downloaders.put(url, downloader);
                    found = true;
                }

                // Example: call A creates the downloader and registers its listener; call B for
                // the same URL with sync false registers a waiter instead and then blocks below
                // until A's download ends.
                if (!sync && !found) {

                    final long id = Thread.currentThread().getId();

                    // Add an observer so we get notified when it's done. In the meantime sleep and wait
                    downloader.addObserver(new FileDownloadWaiter(this, id, success, complete));
                } else {
                    downloader.addObserver(listener);
                }
            }

            if (found) {
                if (sync)
                    downloader.startQueued();
                else
                    downloader.start();
            } else {
                // A joining caller with sync true returns now; its listener is notified later by
                // the downloader callbacks.
                if (!sync) {
                    boolean interrupted = false;
                    // Poll until the running download completes
                    while (!complete.get()) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            Log.warn(logTag, e.getMessage(), e);
                            // The interrupt is noted and waiting continues; the flag is restored
                            // after the loop so the caller still sees it.
                            interrupted = true;
                        }
                    }
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }

                    // The waiter sets success to true from onFileDownloaded and to false from
                    // onFileFailed.
                    if (success.get()) {
                        listener.onFileDownloaded(this, downloader.getTempFile(), downloader.getUrl());
                    } else {
                        listener.onFileFailed(this, downloader.getUrl());
                    }
                }
            }
        } else {
            // Reached for a null URL, a URL in failedUrls or a null listener; only a non-null
            // listener can be told.
            if (listener != null) {
                Log.debug(logTag, "Invalid url / Url cached in failedUrl pool . Cancelling asyncDownload" + url);
                notifyFailure(listener, url);
            }
        }
    }

    /**
     * This method downloads the file (and converts it to a Bitmap)
     */
    public void downloadBitmap(String url, final ShutterbugManagerImageListener listener, AtomicBoolean cancelled) {
        download(url, listener, false, cancelled);
    }

    public void downloadBitmapSync(String url, final ShutterbugManagerImageListener listener, AtomicBoolean cancelled) {
        download(url, listener, true, cancelled);
    }

    /**
     * Image counterpart of the file download above, with the same shared-downloader and waiting
     * rules; a success here also needs a non-null bitmap from the downloader.
     */
    private void download(final String url, final ShutterbugManagerImageListener listener, boolean sync, AtomicBoolean cancelled) {
        // Before downloading, check if url is already in the failedUrls pool
        if (url != null && !failedUrls.contains(url) && listener != null) {
            // Abort asyncDownload if cancelled
            if (cancelled != null && cancelled.get()) {
                Log.debug(logTag, "task cancelled. Signalling failure");
                listener.onImageFailed(this, url);
                return;
            }

            DownloadRequest request = new DownloadRequest(url, listener);

            boolean found = false;
            ShutterbugDownloader downloader;

            final AtomicBoolean complete = new AtomicBoolean(false);
            final AtomicBoolean success = new AtomicBoolean(false);

            synchronized (lock) {
                downloader = downloaders.get(url);
                if (downloader == null) {
                    downloader = new ShutterbugDownloader(url, this, request, cancelled);
                    downloaders.put(url, downloader);
                    found = true;
                }

                if (!sync && !found) {

                    final long id = Thread.currentThread().getId();

                    // Add an observer so we get notified when it's done. In the meantime sleep and wait
                    downloader.addObserver(new ImageDownloadWaiter(this, id, success, complete));
                } else {
                    downloader.addObserver(listener);
                }
            }
            if (found) {
                if (sync)
                    downloader.startQueued();
                else
                    downloader.start();
            } else {
                if (!sync) {
                    // Poll until the running download completes
                    while (!complete.get()) {
                        try {
                            // Interruptions are swallowed and polling continues; on this path the
                            // interrupt flag is not restored.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // Keep polling
                        }
                    }

                    boolean notified = false;

                    // The waiter is a file listener, so success only means the file callback
                    // fired. Example: the download succeeds but getBitmap() returns null, and the
                    // caller receives onImageFailed.
                    if (success.get() && downloader.getBitmap() != null) {
                        listener.onImageDownloaded(this, downloader.getBitmap(), downloader.getUrl());
                        notified = true;
                    }

                    if (!notified) {
                        listener.onImageFailed(this, downloader.getUrl());
                    }
                }
            }
        } else {
            if (listener != null) {
                notifyFailure(listener, url);
            }
        }
    }

    /**
     * ShutterbugDownloaderListener interface
     */

    @Override
    public void onDownloadComplete(ShutterbugDownloader downloader, DownloadRequest request) {
        // Remove from pool
        synchronized (lock) {
            // Removed before notifying, so a request arriving during notification starts a fresh
            // download instead of joining this finished one.
            downloaders.remove(request.getUrl());
        }

        List<Object> observers = downloader.getObservers();

        if (observers.size() > 0) {
            // Notify observers
            Iterator<Object> iter = observers.iterator();
            while (iter.hasNext()) {
                // Each observer is removed right after its callback, so the list is empty once all
                // have been told.
                notifySuccess(downloader, iter.next(), downloader.getUrl());
                iter.remove();
            }
        }

        // Checked after notifying, so observers have already been called; file observers received
        // whatever getTempFile() returned, null included, and only later requests are rejected
        // through failedUrls.
        if (downloader.getTempFile() == null) {// Add into failed urls pool
            failedUrls.add(request.getUrl());
        }
    }

    @Override
    public void onDownloadFailed(ShutterbugDownloader downloader, DownloadRequest request) {
        // Unlike completion, a failure does not add the URL to failedUrls, so the URL can be
        // requested again.
        synchronized (lock) {
            downloaders.remove(request.getUrl());
        }

        Iterator<Object> iter = downloader.getObservers().iterator();

        // notify the observers about the failure
        while (iter.hasNext()) {
            notifyFailure(iter.next(), request.getUrl());
            iter.remove();
        }
    }

    @Override
    public void onProgress(ShutterbugDownloader downloader, DownloadRequest request, int position, int max) {
        // Only file listeners get progress, and the waiters ignore it; image listeners have no
        // progress callback.
        List<Object> observers = downloader.getObservers();
        // Notify file listeners
        for (Object ob : observers) {
            if (ob instanceof ShutterbugManagerFileListener) {
                ((ShutterbugManagerFileListener) ob).onFileProgress(this, request.getUrl(), position, max);
            }
        }
    }

    /**
     * Make the failure call back
     */
    private void notifyFailure(Object ob, String url) {
        // Image listener is checked first, so an object implementing both interfaces gets only the
        // image callback; objects of any other type are skipped.
        if (ob instanceof ShutterbugManagerImageListener) {
            ((ShutterbugManagerImageListener) ob).onImageFailed(this, url);
        } else if (ob instanceof ShutterbugManagerFileListener) {
            ((ShutterbugManagerFileListener) ob).onFileFailed(this, url);
        }
    }

    /**
     * Image listeners get the downloader's bitmap, or a failure if it is null; file listeners get
     * the temp file.
     */
    private void notifySuccess(ShutterbugDownloader downloader, Object ob, String url) {
        if (ob instanceof ShutterbugManagerImageListener) {

            Bitmap bmp = downloader.getBitmap();

            if (bmp != null) {
                ((ShutterbugManagerImageListener) ob).onImageDownloaded(this, bmp, url);
            } else {
                ((ShutterbugManagerImageListener) ob).onImageFailed(this, url);
            }
        } else if (ob instanceof ShutterbugManagerFileListener) {
            ((ShutterbugManagerFileListener) ob).onFileDownloaded(this, downloader.getTempFile(), url);
        }
    }

    /**
     * Observer used by a caller joining an existing download: its callbacks set the shared success
     * and complete flags that the joining caller polls in download.
     */
    static class FileDownloadWaiter implements ShutterbugManagerFileListener
    {
        FileDownloadWaiter( ShutterbugManager manager, final long id,  AtomicBoolean success, AtomicBoolean complete) {
            this.manager = manager;
            this.threadId = id;
            this.success = success;
            this.done = complete;
        }

        final ShutterbugManager manager;
        final long threadId;
        final AtomicBoolean success;
        final AtomicBoolean done;

        @Override public void onFileFailed( ShutterbugManager shutterbug,  String url) {
            success.set(false); done.set(true);
        }

        @Override public void onFileDownloaded( ShutterbugManager shutterbug,  File file,  String url) {
            success.set(true); done.set(true);
        }

        @Override public void onFileProgress( ShutterbugManager shutterbug,  String url, int position, int max) {

        }
    }

    /**
     * Same as FileDownloadWaiter, for the image path. As a file listener it gets the file callback;
     * the waiting caller checks the bitmap.
     */
    static class ImageDownloadWaiter implements ShutterbugManagerFileListener
    {
        ImageDownloadWaiter( ShutterbugManager manager, final long id,  AtomicBoolean success, AtomicBoolean complete) {
            this.manager = manager;
            this.threadId = id;
            this.success = success;
            this.done = complete;
        }

        final ShutterbugManager manager;
        final long threadId;
        final AtomicBoolean success;
        final AtomicBoolean done;

        @Override public void onFileFailed( ShutterbugManager shutterbug,  String url) {
            success.set(false); done.set(true);
        }

        @Override public void onFileDownloaded( ShutterbugManager shutterbug,  File file,  String url) {
            success.set(true); done.set(true);
        }

        @Override public void onFileProgress( ShutterbugManager shutterbug,  String url, int position, int max) {

        }
    }

    /**
     * Required implementation to be notified after file is downloaded.
     */
    public interface ShutterbugManagerFileListener {
        /**
         * file is the downloader's temp file and can be null when the completed download produced
         * none.
         */
        void onFileDownloaded(ShutterbugManager shutterbug, File file, String url);

        void onFileFailed(ShutterbugManager shutterbug, String url);

        /**
         * position and max are passed through unchanged from the downloader's onProgress.
         */
        void onFileProgress(ShutterbugManager shutterbug, String url, int position, int max);
    }

    /**
     * Required implementation to be notified after image is downloaded.
     */
    public interface ShutterbugManagerImageListener {
        /**
         * Called only with a non-null bitmap; a missing bitmap leads to onImageFailed instead.
         */
        void onImageDownloaded(ShutterbugManager shutterbug, Bitmap bmp, String url);

        void onImageFailed(ShutterbugManager shutterbug, String url);
    }
}
