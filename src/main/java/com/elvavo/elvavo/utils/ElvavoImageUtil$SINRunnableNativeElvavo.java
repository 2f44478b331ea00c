/*
 * The concrete pooled fetch task. run chooses one of five loaders by fetchType. Each loader ends
 * with deliver and a Bitmap, a BitmapWrapper or null. deliver stores the value in result and posts
 * the task to the main-thread handler. It uses a callback-only delivery when no view was
 * configured and a view update otherwise. Instances come from executor.obtainRunnable and are
 * reset when recycled, so configure must be called again on each reuse.
 */
package com.elvavo.elvavo.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.elvavo.Log;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.elvavo.utils.cache.MediaCache;
import com.elvavo.elvavo.utils.cache.ShutterbugManager;

import java.io.File;
import java.lang.ref.WeakReference;

class ElvavoImageUtil$SINRunnableNativeElvavo extends ElvavoImageUtil$ImageFetcherRunnable {

    private long contactId;
    private String requestJid;
    private Uri sourceUri;
    private ElvavoImageUtil$RequestType requestType;
    private ElvavoImageUtil$Type fetchType;
    private String extra;
    private String thumbnailKey;

    ElvavoImageUtil$SINRunnableNativeElvavo(ElvavoImageUtil util) {
        super(util);
    }

    @Override
    public void reset() {
        // The base class clears the shared fields and the flag. This adds the subclass's own
        // fields and sets contactId to -1.
        super.reset();
        contactId = -1;
        requestJid = null;
        ticket = null;
        imageViewRef = null;
        fetchType = null;
        requestType = null;
        callbackRef = null;
        sourceUri = null;
        extra = null;
        cacheable = false;
        thumbnailKey = null;
    }

    /**
     * The callback is held weakly. A callback that nothing else references can be collected before
     * the result arrives, and it then hears nothing. A null p leaves callbackRef as reset left it,
     * which is null.
     */
    public void configure(Uri uri, ElvavoImageUtil$Type fetchType, ElvavoImageUtil$Ticket ticket,
            WeakReference<ImageView> imageView, ElvavoImageUtil$ImageUtilCallback p, boolean cacheable) {

        this.fetchType = fetchType;
        this.ticket = ticket;
        this.imageViewRef = imageView;
        this.sourceUri = uri;
        this.cacheable = cacheable;

        if (p != null) {
            this.callbackRef = new WeakReference<>(p);
        }
    }

    /**
     * The callback-only form has no ticket and no view, so deliver uses DELIVER_BITMAP and
     * handleDefaultCase caches nothing.
     */
    public void configure(Uri uri, ElvavoImageUtil$Type fetchType, ElvavoImageUtil$ImageUtilCallback p) {
        configure(uri, fetchType, null, null, p, false);
    }

    @Override
    public void run() {

        // Reached by a task that was reset but never configured.
        if (fetchType == null) {
            Log.wtf(ElvavoImageUtil.getLogTag(), "How did we get here?");
            return;
        }

        switch (fetchType) {
            case SINO:
                loadCachedPhoto();
                break;
            case SIMO:
                loadElvavoPhoto();
                break;
            case SIURI:
                loadUri();
                break;
            case SINP_FROM_CONTACTID:
                loadByContactId();
                break;
            case SINP_FROM_JID:
                loadByJid();
                break;
            default:
                Log.wtf(ElvavoImageUtil.getLogTag(), "How did we get here?");
        }
    }

    /**
     * Covers three cases: a file already in the disk cache, a remote http(s) URL that is
     * downloaded, and any other uri, which is read as a file path.
     */
    private void loadUri() {
        final String key = util.getUriCacheKey(sourceUri);
        // Step 1: Check disk
        File f = MediaCache.getInstance().getDiskFile(key);

        if (f != null && f.exists()) {
            String filePath = f.getAbsolutePath();
            // The estimated size selects a pooled bitmap of at least that many bytes for reuse, or
            // null if none fits.
            int allocationSize = ImageUtils.getImageMemorySize(filePath);
            deliver(ImageUtils.decodeBitmapWrapper(filePath, null, true,
                    util.obtainPooledBitmap(allocationSize)));
        } else {
            // Not cached
            if (TextUtils.equals("http", sourceUri.getScheme())
                    || TextUtils.equals("https", sourceUri.getScheme())) {
                // Remote. Record the callback so that other requests for the same URL
                // receive the progress of this download.
                ElvavoImageUtil$ImageDownloadInfo downloadInfo =
                        ElvavoImageUtil.downloadInfos.get(sourceUri.toString());

                // There is one info per URL string. A later request for the same URL overwrites
                // the callback and cancel flag with its own, so progress reaches the most recent
                // requester.
                if (downloadInfo == null) {
                    downloadInfo = new ElvavoImageUtil$ImageDownloadInfo();
                    ElvavoImageUtil.downloadInfos.put(sourceUri.toString(), downloadInfo);
                }

                downloadInfo.callbackRef = this.callbackRef;
                downloadInfo.cancelFlag = this.cancelFlag;

                ShutterbugManager.getInstance().downloadFile(
                        sourceUri.toString(),
                        new ShutterbugManager.ShutterbugManagerFileListener() {

                            @Override
                            public void onFileDownloaded(
                                    ShutterbugManager manager,
                                    File file, String url) {
                                // The download is stored under the same key that step 1 checks, so
                                // the next request for this URL decodes from disk.
                                MediaCache.getInstance().putFileToDisk(file,
                                        key);
                                if (file != null && file.exists()) {

                                    String filePath = file.getAbsolutePath();

                                    int allocationSize = ImageUtils.getImageMemorySize(filePath);
                                    BitmapWrapper wrapper = ImageUtils.decodeBitmapWrapper(filePath, null, true,
                                            util.obtainPooledBitmap(allocationSize));

                                    // Bonus enhancement by thumbnail generation
                                    String thumbnailKey = ElvavoImageUtil.getInstance().getUriCacheKey(
                                            Uri.parse(url));
                                    // The thumbnail key is the URL's cache key with ".thumb"
                                    // appended. A thumbnail is written only when no such file
                                    // exists and decoding succeeded.
                                    File thumbnailFile = MediaCache.getInstance().getDiskFile(thumbnailKey + ".thumb");
                                    if (thumbnailFile == null && wrapper != null) {
                                        Log.debug(ElvavoImageUtil.getLogTag(), "Build a thumbnail file for " + url);

                                        ElvavoMediaUtil.getInstance().cacheThumbnailBitmap(
                                                thumbnailKey + ".thumb", wrapper.bitmap,
                                                FileUtil.FileType.Image, false);
                                    }

                                    deliver(wrapper);
                                }
                            }

                            @Override
                            public void onFileFailed(ShutterbugManager manager,
                                    String url) {
                                // Here the null result is posted first and the placeholder is
                                // cached afterwards. The other loaders do it the other way round.
                                deliver((BitmapWrapper) null);
                                handleDefaultCase();
                            }

                            @Override
                            public void onFileProgress(ShutterbugManager manager,
                                    String url, int soFar, int total) {

                                // Fire back to all callbacks waiting to
                                // receive information
                                // about this particular fetch
                                ElvavoImageUtil$ImageDownloadInfo downloadInfo =
                                        ElvavoImageUtil.downloadInfos.get(url);
                                // Progress goes to whichever callback is currently recorded for
                                // the URL, which may belong to a newer request, but carries this
                                // task's jid.
                                if (downloadInfo != null
                                        && downloadInfo.callbackRef != null) {
                                    ElvavoImageUtil$ImageUtilCallback callback =
                                            downloadInfo.callbackRef.get();

                                    if (callback != null) {
                                        callback.onProgress(jid, soFar, total);
                                    }
                                }

                            }
                        }, cancelFlag);

            } else {
                // The uri string is used directly as a file path. The cacheable flag from
                // configure is passed here, whereas the disk-cache branch passes true.
                String filePath = sourceUri.toString();
                int allocationSize = ImageUtils.getImageMemorySize(filePath);
                BitmapWrapper wrapper = ImageUtils.decodeBitmapWrapper(filePath, null, cacheable,
                        util.obtainPooledBitmap(allocationSize));
                if (wrapper == null) {
                    handleDefaultCase();
                }
                deliver(wrapper);
            }
        }
    }

    /**
     * Only consults the native contact thumbnail for contactId. A miss caches the placeholder and
     * delivers null.
     */
    private void loadCachedPhoto() {
        Bitmap bitmap = util.getCachedPhoto(contactId, requestType);
        if (bitmap == null) {
            handleDefaultCase();
        }
        deliver(bitmap);
    }

    /**
     * Fetches by jid, with extra as the URL appendix. An empty extra makes getElvavoPhoto read the
     * appendix from the stored profile.
     */
    private void loadElvavoPhoto() {
        util.getElvavoPhoto(requestJid, new ShutterbugManager.ShutterbugManagerImageListener() {

            @Override
            public void onImageDownloaded(ShutterbugManager manager, Bitmap bitmap,
                    String url) {
                deliver(bitmap);
            }

            @Override
            public void onImageFailed(ShutterbugManager manager, String url) {
                handleDefaultCase();
                deliver((Bitmap) null);
            }
        }, requestType, extra, cancelFlag);
    }

    private void loadByContactId() {
        util.fetchPhotoByContactId(contactId, requestJid,
                new ShutterbugManager.ShutterbugManagerImageListener() {

                    @Override
                    public void onImageDownloaded(ShutterbugManager manager, Bitmap bitmap,
                            String url) {
                        deliver(bitmap);
                    }

                    @Override
                    public void onImageFailed(ShutterbugManager manager, String url) {
                        handleDefaultCase();
                        deliver((Bitmap) null);
                    }
                }, requestType, cancelFlag);
    }

    private void loadByJid() {
        // Check if this contact is contact of me.
        DBElvavoUser newContact = ManagedObjectFactory$ElvavoUser.findByJid(requestJid);

        // A contact id of 0 is treated as having no native contact. Such users, like unknown jids,
        // go straight to getElvavoPhoto.
        if (newContact != null && newContact.getContactId() != 0) { // is contact from my Contact list
            util.fetchPhotoByContactId(newContact.getContactId(), newContact.getJid(),
                    new ShutterbugManager.ShutterbugManagerImageListener() {

                        @Override
                        public void onImageDownloaded(ShutterbugManager manager, Bitmap bitmap,
                                String url) {
                            deliver(bitmap);
                        }

                        @Override
                        public void onImageFailed(ShutterbugManager manager, String url) {
                            handleDefaultCase();
                            deliver((Bitmap) null);
                        }
                    }, requestType, cancelFlag);
            return;
        } else {
            // NOT CONTACT SO
            util.getElvavoPhoto(requestJid, new ShutterbugManager.ShutterbugManagerImageListener() {

                @Override
                public void onImageDownloaded(ShutterbugManager manager, Bitmap bitmap, String url) {
                    deliver(bitmap);
                }

                @Override
                public void onImageFailed(ShutterbugManager manager, String url) {
                    handleDefaultCase();
                    deliver((Bitmap) null);
                }
            }, requestType, extra, cancelFlag);
        }
    }

    /**
     * result is written before the message is posted, so the handler reads it on the main thread.
     * From here on the task belongs to the main thread until release.
     */
    private void deliver(BitmapWrapper wrapper) {
        this.result = wrapper;
        if (imageViewRef == null) {
            util.deliverBitmap(this);
        } else {
            util.deliverUpdateView(this);
        }
    }

    private void deliver(Bitmap bitmap) {
        this.result = bitmap;
        if (imageViewRef == null) {
            util.deliverBitmap(this);
        } else {
            util.deliverUpdateView(this);
        }
    }


    /**
     * Without a ticket, or with a ticket whose key is null, nothing is cached. Otherwise the key
     * is the prefix, the ticket key and "true". For example, key "abc" gives
     * "com.elvavo.cache.contact.image.abctrue".
     */
    final void handleDefaultCase() {
        if (ticket == null) {
            Log.warn(ElvavoImageUtil.getLogTag(), "handleDefaultCase: mTicket is null");
            return;
        }

        if (ticket.key == null) {
            Log.warn(ElvavoImageUtil.getLogTag(), "handleDefaultCase: mTicket receipt is null");
            return;
        }

        // Cache the placeholder for 2 minutes
        MediaCache.getInstance().putBitmap(ElvavoImageUtil.placeholderBitmap,
                "com.elvavo.cache.contact.image." + String.valueOf(ticket.key) + "true", 2 * 60 * 1000L);
    }
}
