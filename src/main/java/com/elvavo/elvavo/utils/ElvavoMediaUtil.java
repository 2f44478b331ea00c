/*
 * Fetches and caches media for chat messages, channel posts and users' profile videos, and keeps
 * one in-memory record per download URL so that concurrent requests for the same file share a
 * single download. Embedded media requests go through getMessageEmbeddedData: a local-path or
 * disk-cache hit is answered at once as a content URI. Otherwise the request joins downloadInfoMap
 * and, if no download for that URL is running, a ShutterbugManager download is started whose
 * listener stores the file, builds thumbnails, notifies every registered callback and then drops
 * the record. Profile videos are resolved by getElvavoMeState and fetchElvavoMe, which pick a
 * user, pending or default URL and map it to a cache file named from the URL's hash.
 * cacheUserElvavoMe writes the pending file and preference bits that those two read back, and
 * removeElvavoMeFromCache deletes entries under the same naming scheme.
 */
package com.elvavo.elvavo.utils;

import android.content.Context;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.chat.MessageElementFactory.EmbeddedFile;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.utils.FileProvider.MediaType;
import com.elvavo.elvavo.utils.FileUtil.FileType;
import com.elvavo.elvavo.utils.cache.MediaCache;
import com.elvavo.elvavo.utils.cache.ShutterbugManager;
import com.elvavo.elvavo.utils.download.MediaFileDownloadManager.ChannelPostDownloadAdapter;
import com.elvavo.elvavo.utils.download.MediaFileDownloadManager.ElvavoMessageDownloadAdapter;
import com.elvavo.elvavo.utils.download.MediaFileDownloadManager.MediaDownloadAdapter;
import com.elvavo.type.UserProfile.ProfileImageType;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$System;

/**
 * Singleton holder; instance state is only defaultElvavoMeUrl, while the download records live in
 * the static downloadInfoMap.
 */
public class ElvavoMediaUtil {
    private static final String TAG = "ElvavoMediaUtil";
    /**
     * Created lazily by getInstance on first use.
     */
    private static ElvavoMediaUtil instance;

    /**
     * SYNCED_* values come from whether the user's profile has a video URL; PENDING_* values come
     * from bits in a local preference set by cacheUserElvavoMe. Only getElvavoMeState produces
     * these.
     */
    public enum ElvavoMeState {
        SYNCED_NO, PENDING_NO, SYNCED_YES, PENDING_YES
    }

    public static interface MediaUtilCallback {
        /**
         * elvavoMeIsDefault is true when the delivered video is a default rather than the user's
         * own.
         */
        public void onElvavoMeReady(Uri elvavoMeUri, boolean elvavoMeIsDefault);

        /**
         * fetchElvavoMe passes false when no usable URL exists or the user has no own video and no
         * default was wanted, and true after a download attempt failed.
         */
        public void onElvavoMeFailed(boolean notifyFailure);
    }

    public static interface PrepareHighQualityThumbnailCallback {
        void onThumbnailPrepared(String key, File thumbnailFile);
    }

    /**
     * One record per download URL in downloadInfoMap, collecting every callback waiting on that
     * download until the listener finishes and removes it.
     */
    public static class MediaDownloadInfo {
        public Set<ElvavoMediaUtil.MediaUtilGetEmbeddedDataCallback> callbacks;
        /**
         * Holds the flag of the request that created the record; later requests that join the same
         * download keep their own flags out of it.
         */
        public AtomicBoolean cancelFlag;

        public MediaDownloadInfo(ElvavoMediaUtil.MediaUtilGetEmbeddedDataCallback callback, AtomicBoolean cancelFlag) {
            // A set, so a callback registered twice for one URL is notified once.
            this.callbacks = new HashSet<MediaUtilGetEmbeddedDataCallback>();
            if (callback != null) {
                this.callbacks.add(callback);
            }
            this.cancelFlag = cancelFlag;
        }
    }

    public interface MediaUtilGetEmbeddedDataCallback {
        void onEmbeddedDataReady(Uri localFile, String messageId, Object reference);

        void onEmbeddedDataFailed(String messageId, Object reference);

        void onEmbeddedDataProgress(String messageId, Object reference, int pos, int total);
    }

    private ElvavoMediaUtil() {
    }

    public static ElvavoMediaUtil getInstance() {
        if (instance == null) {
            instance = new ElvavoMediaUtil();
        }
        return instance;
    }

    /**
     * Runs on ElvavoServiceExecutor. The callback is invoked on that thread, with a null file when
     * no thumbnail could be made.
     */
    public void prepareHighQualityThumbnail(final String key, final File srcFile, final FileType type, final PrepareHighQualityThumbnailCallback callback) {
        // The decode, scale and disk write in createThumbnailFile run on the executor, not on the
        // caller's thread.
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                File resultFile = createThumbnailFile(key, srcFile, type);
                if (callback != null) {
                    callback.onThumbnailPrepared(key, resultFile);
                }
            }
        });
    }

    /**
     * Decodes the source into a bitmap and hands it to cacheThumbnailBitmap under the given key.
     * Only Image and Video produce a bitmap; Audio, File and Gif fall through to a null result, as
     * do an empty key or a null file or type.
     */
    protected File createThumbnailFile(String key, File srcFile, FileType type) {
        if (TextUtils.isEmpty(key) || srcFile == null || type == null) return null;

        Bitmap bitmap = null;
        switch (type) {
            case Image:
                bitmap = ChatRoomUtil.loadScaledBitmap(srcFile);
                break;
            case Video:
                // ThumbnailUtils returns null when no frame can be extracted, which leads to a
                // null result file.
                bitmap = ThumbnailUtils.createVideoThumbnail(srcFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                break;
            default:
                break;
        }

        File resultFile = null;
        if (bitmap != null) {
            // fromOrigin is true because the bitmap was created here, so cacheThumbnailBitmap may
            // recycle it once a scaled copy exists.
            resultFile = cacheThumbnailBitmap(key, bitmap, type, true);
        }

        return resultFile;
    }

    /**
     * Scales the bitmap for its type, saves it through the file manager and registers the saved
     * file in MediaCache under key. Returns that file, or null on bad arguments or any exception
     * during save.
     */
    protected File cacheThumbnailBitmap(String key, Bitmap bitmap, FileType type, boolean fromOrigin) {
        if (TextUtils.isEmpty(key) || bitmap == null || type == null) return null;

        Bitmap scaledBitmap = null;
        switch (type) {
            case Image:
                scaledBitmap = ChatRoomUtil.scaleBitmapForUpload(bitmap, false, false);
                break;

            case Video:
                scaledBitmap = ChatRoomUtil.scaleBitmap(bitmap, false);
                break;
            default:
                break;
        }

        // When scaling yields nothing (e.g. a type other than Image or Video), the original bitmap
        // is saved unscaled.
        if (scaledBitmap != null) {
            if (fromOrigin) {
                // Recycling only when fromOrigin is true leaves a caller-owned bitmap usable after
                // this call.
                bitmap.recycle();
            }
            bitmap = scaledBitmap;
        }

        File result = null;

        try {
            File thumbFile = ElvavoConnectImpl.getInstance().getFileManager().saveBitmap(bitmap, 900);

            //Cache against uri
            MediaCache.getInstance().putFileToDisk(thumbFile, key);

            result = thumbFile;
        } catch (Exception ex) {
            Log.error(TAG, ex.toString(), ex);
        }

        return result;
    }

    /**
     * Checks the pending preference bits only when token is the current user, then falls back to
     * the profile video URL for anyone. token must be non-null once a current user exists, because
     * it is dereferenced.
     */
    public ElvavoMeState getElvavoMeState(String token) {
        Log.debug(TAG, "UserHasElvavoMe? " + token);

        // Without a logged-in user every token is reported as SYNCED_NO, before any profile
        // lookup.
        if (null == ElvavoDatabase$User.currentUser.getString()) {
            Log.warn(TAG, "NO current user!! returning default SYNCED_NO");
            return ElvavoMeState.SYNCED_NO;
        }
        if (token.equals(ElvavoDatabase$User.currentUser.getString())) {
            // The pending state sits in a bit field of this preference and is extracted with the
            // ElvavoMeThumbnail mask and shift.
            int tempUserMediaCached = PrefStore.getIntOrDefault("xcom.elvavo.elvavo.ElvavoImageUtil.tmpusermediacached", 0);
            int tempUserMethodResult =
                    (tempUserMediaCached & ElvavoImageUtil$RequestType.ElvavoMeThumbnail.getMask()) >> ElvavoImageUtil$RequestType.ElvavoMeThumbnail.getShift();
            // Values 2 and 3 are the ones cacheUserElvavoMe ORs in: 2 when no file was chosen, 3
            // when one was cached. Any other value falls through to the profile URL check.
            switch (tempUserMethodResult) {
                case 2:
                    Log.debug(TAG, "UserHasElvavoMe == PENDING_NO");
                    return ElvavoMeState.PENDING_NO;
                case 3:
                    Log.debug(TAG, "UserHasElvavoMe == PENDING_YES");
                    return ElvavoMeState.PENDING_YES;
            }
        }
        // Reached for other users, and for the current user when the pending value is neither 2
        // nor 3; a null or empty video URL means no synced video.
        if (Strings.isNullOrEmpty(ManagedObjectFactory$UserProfile.getProfileImageUrl(token, ProfileImageType.maaiime_video))) {
            Log.debug(TAG, "UserHasElvavoMe == SYNCED_NO");
            return ElvavoMeState.SYNCED_NO;
        }
        Log.debug(TAG, "UserHasElvavoMe == SYNCED_YES");
        return ElvavoMeState.SYNCED_YES;
    }

    /**
     * Fetches and downloads video as quickly as possible.
     * <p/>
     * The result is delivered through the callback. If the video is not cached locally it is downloaded in the background.
     *
     * @param token                  a user's token/XMPP id, defaults to default maaiime if null is given as token.
     * @param callback               result gets pushed back upon completion.
     * @param singleExecution        if true the tutorial default maaiime is used as the default.
     * @param drop_defaultAlternative if true, fall back to the default maaiime when the user's one is not available.
     */
    @Deprecated
    public void fetchElvavoMe(String token, MediaUtilCallback callback, boolean singleExecution, boolean drop_defaultAlternative) {
        // Works in three steps: pick the user's, pending or default URL; fall back to a
        // provisioned or packaged default; then serve the URL's cache file or download it.
        Log.debug(TAG, "getElvavoMe for " + token + " failOverToDefault = " + drop_defaultAlternative);
        String targetUrl = null;
        boolean fetchingDefault = false;

        // A null token skips user lookup and goes straight to the default URL; token == null is
        // later folded into the "is default" flag given to callbacks.
        if (token != null) {
            ElvavoMeState maaiimeState = getElvavoMeState(token);
            // True when the user has no video of their own. It is passed to callbacks as
            // elvavoMeIsDefault.
            fetchingDefault = maaiimeState == ElvavoMeState.SYNCED_NO || maaiimeState == ElvavoMeState.PENDING_NO;
            if (maaiimeState == ElvavoMeState.PENDING_YES) {
                Log.debug(TAG, ":) :) :) :)");
                // The "_XX_" suffix matches the key cacheUserElvavoMe stores the pending video
                // under.
                targetUrl = ManagedObjectFactory$UserProfile.getPendingProfileImageUrl(token, ProfileImageType.maaiime_video) + "_XX_";
            } else if (maaiimeState == ElvavoMeState.PENDING_NO &&
                    drop_defaultAlternative &&
                    token.equals(ElvavoDatabase$User.currentUser.getString())) {
                // leave targetUrl unset so the default one is used
            } else {
                // Used for SYNCED_YES and SYNCED_NO, and for PENDING_NO when the current-user
                // fallback conditions above do not all hold; for SYNCED_NO this URL may be null,
                // which routes to the default branch below.
                targetUrl = ManagedObjectFactory$UserProfile.getProfileImageUrl(token, ProfileImageType.maaiime_video);
            }
        }
        // singleExecution chooses the tutorial default URL, otherwise the general default.
        if (null == targetUrl) {
            if (singleExecution) {
                targetUrl = ElvavoDatabase$System.accDefaultVideoUrl.getString();
            } else {
                targetUrl = ElvavoDatabase$System.defaultVideoUrl.getString();
                // Remembered only for the non-tutorial default, so removeElvavoMeFromCache(null)
                // can find its cache entry.
                defaultElvavoMeUrl = targetUrl;
            }
            if (null == targetUrl) {
                Log.debug(TAG, "no provisioned default maaiime");
            }
        }
        // No user or default URL at all: with fallback allowed the packaged asset URI is delivered
        // as a default, even if it is null; without fallback the failure is reported with
        // notifyFailure false.
        if (null == targetUrl) {
            if (drop_defaultAlternative) {
                callback.onElvavoMeReady(singleExecution ? getAppPackagedElvavoMe("default_maaiime_tutorial.mp4") : getAppPackagedElvavoMe("default_maaiime.mp4"), true);
            } else {
                Log.debug(TAG, "getElvavoMeVideoFail. targetUrl == null");
                callback.onElvavoMeFailed(false);
            }
        } else {
            // Example: a user in SYNCED_NO with drop_defaultAlternative false gets a null user
            // URL, then a default URL, and lands here as fetchingDefault, so the caller is told of
            // failure instead of receiving a default video.
            if (fetchingDefault && !drop_defaultAlternative) {
                Log.debug(TAG, "getElvavoMeVideoFail");
                callback.onElvavoMeFailed(false);
            } else {
                Log.debug(TAG, "targetUrl ->" + targetUrl);
                // Cache names are the URL's String.hashCode plus ".mp4". The hash can be negative,
                // giving names like "-12345.mp4". removeElvavoMeFromCache relies on the same
                // scheme.
                String fileName = String.valueOf(targetUrl.hashCode()) + ".mp4";
                File cacheFile = MediaCache.getInstance().getDiskFile(fileName);
                if (null != cacheFile) {
                    Log.debug(TAG, "File is cached locally");
                    // Access is granted on the file before its content URI is handed out, as in
                    // every other delivery path here.
                    FileProvider.grantAccessPermission(cacheFile);
                    Uri uri = Uri.fromFile(cacheFile);
                    final Uri uriToUse = FileProvider.getContentUriForFile(uri, MediaType.video);
                    callback.onElvavoMeReady(uriToUse, fetchingDefault || token == null);
                } else {
                    Log.debug(TAG, "File is NOT cached locally. Attempting asyncDownload");
                    final String fileName1 = fileName;
                    final MediaUtilCallback callback1 = callback;
                    // Captured as finals so the anonymous listener can read them after this method
                    // has returned.
                    final boolean wasFetchingDefault = fetchingDefault || token == null;
                    final boolean fetchedWithToken = token != null;
                    final boolean failOverToDefault = drop_defaultAlternative;
                    final boolean singleExecution1 = singleExecution;

                    // The null cancel flag means this download is not tied to any caller's cancel
                    // flag.
                    ShutterbugManager.getInstance().downloadFileSync(targetUrl, new ShutterbugManager.ShutterbugManagerFileListener() {
                        @Override
                        public void onFileDownloaded(ShutterbugManager instance, File targetFile, String url) {
                            Log.debug(TAG, "onDownloadSuccess " + url);
                            // The downloaded file is moved into MediaCache and read back, so the
                            // delivered URI points at the cache-owned file.
                            MediaCache.getInstance().putFileToDisk(targetFile, fileName1);
                            File cacheFile = MediaCache.getInstance().getDiskFile(fileName1);
                            if (null != cacheFile) {
                                FileProvider.grantAccessPermission(cacheFile);
                                Uri uri = Uri.fromFile(cacheFile);
                                final Uri uriToUse = FileProvider.getContentUriForFile(uri, FileProvider.MediaType.video);
                                callback1.onElvavoMeReady(uriToUse, wasFetchingDefault);
                            } else
                                onFileFailed(null, url);
                        }

                        @Override
                        public void onFileFailed(ShutterbugManager instance, String url) {
                            Log.debug(TAG, "<onDownloadFailure> FailOverToDefault == " + failOverToDefault + " WasFetchingDefault == " + wasFetchingDefault);
                            // Retries with a null token and fallback on. Trace: that retry
                            // resolves a default URL; if it also fails, fetchedWithToken is false
                            // and wasFetchingDefault is true there, so it goes to the packaged
                            // asset instead of retrying again.
                            if (failOverToDefault && fetchedWithToken) {
                                Log.debug(TAG, "<onDownloadFailure> Attempting to fetch default maaiime");
                                fetchElvavoMe(null, callback1, singleExecution1, true);
                            } else if (wasFetchingDefault) {
                                Log.debug(TAG, "<onDownloadFailure> Attempting to use APK packaged maaiime");
                                // A missing or uncopyable asset gives a null URI, reported below
                                // as a failure with notifyFailure true.
                                Uri uriToUse = singleExecution1 ? getAppPackagedElvavoMe("default_maaiime_tutorial.mp4") : getAppPackagedElvavoMe("default_maaiime.mp4");
                                if (uriToUse != null) {
                                    callback1.onElvavoMeReady(uriToUse, true);
                                    return;
                                }
                                callback1.onElvavoMeFailed(true);
                            } else {
                                callback1.onElvavoMeFailed(true);
                            }
                        }

                        @Override
                        public void onFileProgress(ShutterbugManager instance, String url, int pos, int total) {
                        }
                    }, null);
                }
            }
        }

    }

    /**
     * Only the non-tutorial default path of fetchElvavoMe sets this; until then
     * removeElvavoMeFromCache(null) finds no URL and does nothing.
     */
    private String defaultElvavoMeUrl;

    public void getEmbeddedDataForMessage(ElvavoMessage message, MediaUtilGetEmbeddedDataCallback callback, Object reference, AtomicBoolean cancelFlag) {
        // The adapter gets a fresh timestamp-plus-extension file name derived from the message's
        // embedded file.
        final String fileName = generateEmbeddedFileName(message.getEmbeddedFile());
        getMessageEmbeddedData(new ElvavoMessageDownloadAdapter(message, fileName), callback, reference, cancelFlag);
    }

    public void getEmbeddedDataForPost(PostData postData, MediaUtilGetEmbeddedDataCallback callback, Object reference, AtomicBoolean cancelFlag) {
        getMessageEmbeddedData(new ChannelPostDownloadAdapter(postData), callback, reference, cancelFlag);
    }

    public void cancelDownload(String url) {
        // Cancels by URL, the same string used as the downloadInfoMap key.
        ShutterbugManager.getInstance().cancelDownload(url);
    }

    /**
     * Serves an embedded file from a local path or the disk cache, otherwise registers the
     * callback for the URL and starts the download if none is running. Results, failures and
     * progress all arrive through the callback.
     */
    public void getMessageEmbeddedData(final MediaDownloadAdapter adapter, final MediaUtilGetEmbeddedDataCallback callback, final Object reference, AtomicBoolean cancelFlag) {
        Log.debug(TAG, "getMessageEmbeddedData: " + adapter.messageId);
        String fileName;
        String path = adapter.getLocalFilePath();
        // Despite the name, fileName holds the remote URL; it is both the download key and the
        // downloadInfoMap key.
        fileName = adapter.url;

        if (fileName == null) {
            Log.error(TAG, "The message contains no URL for embedded file!");
            if (callback != null)
                callback.onEmbeddedDataFailed(adapter.messageId, reference);
            return;
        }

        // The disk-cache key is derived from the URL, so the same URL maps to the same cache entry
        // across requests.
        String cacheFileName = ElvavoImageUtil.getInstance().getUriCacheKey(Uri.parse(fileName));
        final FileType type;
        // Both audio and itunes map to Audio, and zalnomex maps to Gif.
        switch (adapter.contentType) {
            case audio:
            case itunes:
                type = FileType.Audio;
                break;
            case file:
                type = FileType.File;
                break;
            case zalnomex:
                type = FileType.Gif;
                break;
            case image:
                type = FileType.Image;
                break;
            case video:
                type = FileType.Video;
                break;
            default:
                // For any other content type, type and the media type stay null, yet the lookup
                // and download below still run.
                Log.wtf(TAG, "Impossible to get other type of message in media gallery!!!");
                type = null;
        }

        File cacheFile = null;
        final MediaType _mt;
        if (type == null) {
            _mt = null;
        } else {
            switch (type) {
                case Audio:
                    _mt = MediaType.audio;
                    break;
                case Video:
                    _mt = MediaType.video;
                    break;
                case Gif:
                    _mt = MediaType.gif;
                    break;
                case File:
                    _mt = MediaType.file;
                    break;
                case Image:
                    _mt = MediaType.image;
                    break;
                default:
                    _mt = null;
                    break;
            }
        }

        // The disk cache is only consulted when the adapter has a path that no longer exists; with
        // a null path cacheFile stays null and a download is requested.
        if (path != null) {
            cacheFile = new File(path);
            if (!cacheFile.exists()) {
                cacheFile = MediaCache.getInstance().getDiskFile(cacheFileName);
            }
        }

        // A hit is answered synchronously on the caller's thread and never touches
        // downloadInfoMap.
        if (cacheFile != null) {
            // Retrieve File from Cache
            File finalCacheFile = cacheFile;
            Uri uri = Uri.fromFile(finalCacheFile);
            final Uri uriToUse = FileProvider.getContentUriForFile(uri, _mt);
            FileProvider.grantAccessPermission(finalCacheFile);
            if (callback != null)
                callback.onEmbeddedDataReady(uriToUse, adapter.messageId, reference);
        } else {
            // File Not Cached
            final WeakReference<Object> _ref = new WeakReference<Object>(reference);

            // A second request for a URL already recorded only adds its callback; the first
            // request's cancel flag stays in force.
            if (downloadInfoMap.get(fileName) != null) {
                if (callback != null && !downloadInfoMap.get(fileName).callbacks.contains(callback)) {
                    downloadInfoMap.get(fileName).callbacks.add(callback);
                }
            } else {
                /* Cancel flag is set from outside, to determine whether the call should be CANCELED */
                downloadInfoMap.put(fileName, new MediaDownloadInfo(callback, cancelFlag));
            }

            // If a download for this URL is already running, its listener will notify the callback
            // just added, so no second download starts.
            if (!ShutterbugManager.getInstance().isDownloading(fileName)) {
                //Add cancel flag type in download manager
                final String cacheFileNameFinal = cacheFileName;
                ShutterbugManager.getInstance().downloadFileSync(fileName, new ShutterbugManager.ShutterbugManagerFileListener() {
                    @Override
                    public void onFileDownloaded(ShutterbugManager shutterbugManager, File file, String url) {
                        // File, Video and Gif are copied into a storage directory and served from
                        // that copy rather than from MediaCache.
                        if (type == FileType.File || type == FileType.Video || type == FileType.Gif) {
                            File parentDir = null;
                            // A local name whose extension counts as audio sends the copy to the
                            // public audio directory instead of the type's directory.
                            if (!TextUtils.isEmpty(adapter.localPath) && FileType.Audio == FileUtil.getFileType(adapter.localPath)) {
                                parentDir = FileUtil.getPublicDirectory(FileType.Audio);
                            }
                            if (parentDir == null)
                                parentDir = FileUtil.getDirectory(type);
                            // Returns null if the name resolves outside parentDir or the copy
                            // fails; an existing file with that name is returned without copying.
                            File newfile = ElvavoMediaUtil.saveFileToPhoneStorage(adapter.localPath, file, parentDir);
                            // The video thumbnail is keyed by the URL's cache key plus ".thumb"
                            // and built only when none is cached; a null copy makes
                            // createThumbnailFile return null at once.
                            if (type == FileType.Video) {
                                String cacheFileNameThumbnail = ElvavoImageUtil.getInstance().getUriCacheKey(Uri.parse(url)) + ".thumb";
                                File cacheFile = MediaCache.getInstance().getDiskFile(cacheFileNameThumbnail);
                                if (cacheFile == null) {
                                    Log.debug(TAG, "Build a thumbnail file for " + url);
                                    createThumbnailFile(cacheFileNameThumbnail, newfile, type);
                                }
                            }

                            if (newfile != null) {
                                onDownloadComplete(newfile, adapter, _mt, url, adapter.messageId, _ref);
                            } else {
                                onFileFailed(null, url);
                            }
                            // Returning here keeps these types out of the MediaCache path below.
                            return;
                        }

                        // Audio, Image and unmapped types are stored in MediaCache under the key
                        // computed before the download.
                        MediaCache.getInstance().putFileToDisk(file, cacheFileNameFinal);

                        File cacheFile = MediaCache.getInstance().getDiskFile(cacheFileNameFinal);
                        if (cacheFile != null) {
                            // createThumbnailFile only yields a thumbnail for Image here; Audio
                            // returns null from it.
                            if (type != null) {
                                String cacheFileNameThumbnail = ElvavoImageUtil.getInstance().getUriCacheKey(Uri.parse(url)) + ".thumb";
                                if (MediaCache.getInstance().getDiskFile(cacheFileNameThumbnail) == null) {
                                    Log.debug(TAG, "Build a thumbnail file for " + url);
                                    createThumbnailFile(cacheFileNameThumbnail, cacheFile, type);
                                }
                            }

                            // A storage copy is also written, but the delivered URI points at the
                            // cache file; the copy's result is not used.
                            ElvavoMediaUtil.saveFileToPhoneStorage(adapter.localPath, cacheFile, FileUtil.getDirectory(type));

                            // Recording the path lets the next request for this item take the
                            // local-path branch instead of downloading.
                            adapter.setLocalFilePath(cacheFile.getAbsolutePath());
                            Uri uri = Uri.fromFile(cacheFile);
                            final Uri uriToUse = FileProvider.getContentUriForFile(uri, _mt);

                            FileProvider.grantAccessPermission(cacheFile);

                            // Every waiting callback is notified, then the record is removed so
                            // later requests start a fresh lookup.
                            for (MediaUtilGetEmbeddedDataCallback _cb : downloadInfoMap.get(url).callbacks) {
                                _cb.onEmbeddedDataReady(uriToUse, adapter.messageId, _ref.get());
                            }
                            downloadInfoMap.remove(url);

                        } else {
                            onFileFailed(null, url);
                        }
                    }

                    @Override
                    public void onFileFailed(ShutterbugManager shutterbugManager, String url) {
                        String messageId;
                        // Reads the message id under a lock on this listener object.
                        synchronized (this) {
                            messageId = adapter.messageId;
                        }
                        for (MediaUtilGetEmbeddedDataCallback _cb : downloadInfoMap.get(url).callbacks) {
                            _cb.onEmbeddedDataFailed(messageId, _ref.get());
                        }
                        downloadInfoMap.remove(url);
                    }

                    @Override
                    public void onFileProgress(ShutterbugManager shutterbugManager, String url, int pos, int total) {
                        String messageId;
                        synchronized (this) {
                            messageId = adapter.messageId;
                        }
                        // Progress goes to every callback registered for the URL; the record stays
                        // until success or failure.
                        for (MediaUtilGetEmbeddedDataCallback _cb : downloadInfoMap.get(url).callbacks) {
                            _cb.onEmbeddedDataProgress(messageId, _ref.get(), pos, total);
                        }
                    }
                }, cancelFlag);
            }
        }
    }

    /**
     * Finishes a download delivered as a storage copy: records the copy's path on the adapter,
     * notifies each callback waiting on the URL and removes its record.
     */
    final void onDownloadComplete(File newfile, final MediaDownloadAdapter adapter, final MediaType _mt, final String url, final String messageId, final WeakReference<Object> refObject) {
        adapter.setLocalFilePath(newfile.getAbsolutePath());
        Uri uri = Uri.fromFile(newfile);
        final Uri uriToUse = FileProvider.getContentUriForFile(uri, _mt);

        for (MediaUtilGetEmbeddedDataCallback _cb : downloadInfoMap.get(url).callbacks) {
            _cb.onEmbeddedDataReady(uriToUse, messageId, refObject.get());
        }
        downloadInfoMap.remove(url);
    }

    /**
     * Copies a bundled asset into MediaCache once and returns a video content URI for it, or null
     * when the asset cannot be read or the cached file is absent afterwards.
     */
    final Uri getAppPackagedElvavoMe(String defaultAPKElvavoMeName) {
        Uri uri = null;
        File cacheFile;

        Log.debug(TAG, "getAppPackagedDefaultElvavoMe");

        String fileName;
        // The asset name plus a fixed suffix is hashed into the cache name, so changing the suffix
        // changes the key and forces a new copy.
        fileName = defaultAPKElvavoMeName + "2.4.0";
        fileName = String.valueOf(fileName.hashCode()) + ".mp4";
        cacheFile = MediaCache.getInstance().getDiskFile(fileName);
        if (null == cacheFile) {
            Context context = ApplicationClass.getInstance().getApplicationContext();
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(defaultAPKElvavoMeName);
                MediaCache.getInstance().putStreamToDisk(inputStream, fileName);
                // The disk cache is flushed before the file is looked up again below.
                MediaCache.getInstance().flushDiskCache();
            } catch (IOException e) {
                Log.error(TAG, e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
            cacheFile = MediaCache.getInstance().getDiskFile(fileName);
        }
        // Both a cache entry and an existing file are needed before a URI is produced.
        if (null != cacheFile && cacheFile.exists()) {
            FileProvider.grantAccessPermission(cacheFile);
            Uri fileUri = Uri.fromFile(cacheFile);
            uri = FileProvider.getContentUriForFile(fileUri, MediaType.video);
        }

        return uri;
    }

    /**
     * Writes a stream into the directory for fileType under originalName. An existing file with
     * that name is returned as is and the stream is left unread; the stream is not closed here.
     */
    public static File saveStreamToPhoneStorage(String originalName, InputStream stream, FileType fileType) {
        Log.debug(TAG, "saveToPhoneStorage. FileName -> " + originalName);
        File savePath = FileUtil.getDirectory(fileType);
        if (savePath != null) {
            File resultFile = new File(savePath, originalName);
            // Example: originalName "../x.mp4" resolves to the directory's parent, so nothing is
            // written and null is returned.
            if (!isInsideDirectory(savePath, resultFile)) {
                Log.error(TAG, "Failed to save Media");
                return null;
            }
            if (!resultFile.exists()) {
                FileUtil.copyStreamToFile(stream, resultFile);
            }
            return resultFile;
        } else {
            Log.error(TAG, "Failed to save Media");
            return null;
        }
    }

    /**
     * Copies srcFile into savePath under originalName, reusing an existing file with that name. On
     * a copy error the partial target is deleted and null is returned.
     */
    public static File saveFileToPhoneStorage(String originalName, File srcFile, File savePath) {
        Log.debug(TAG, "saveToPhoneStorage. FileName -> " + originalName);
        if (savePath != null) {
            File resultFile = new File(savePath, originalName);
            if (!isInsideDirectory(savePath, resultFile)) {
                Log.error(TAG, "Failed to save Media");
                return null;
            }
            if (!resultFile.exists()) {
                try {
                    FileUtil.copyFileChecked(srcFile, resultFile, true);
                } catch (IOException ex) {
                    Log.error(TAG, ex);
                    resultFile.delete();
                    return null;
                }
            }
            return resultFile;
        } else {
            Log.error(TAG, "Failed to save Media");
            return null;
        }
    }

    /**
     * Canonical paths resolve ".." and links before the prefix test. Adding the separator matters:
     * for base "/data/media", "/data/media2/x" fails the test while "/data/media/x" passes. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            Log.error(TAG, e);
            return false;
        }
    }

    /**
     * Builds "<current millis>.<extension of the embedded name>"; a null embedded file gives null.
     */
    public static String generateEmbeddedFileName(EmbeddedFile embeddedFile) {
        String fileName = null;
        if (embeddedFile == null) {
            Log.debug("Embedded file is null");
        } else {
            String extension = StringUtil.substringAfterLast(embeddedFile.name, ".");
            fileName = System.currentTimeMillis() + "." + extension;
        }
        return fileName;
    }

    /**
     * Same scheme as above with commons-lang: "clip.mp4" becomes "<millis>.mp4", and a name with
     * no dot becomes "<millis>." since substringAfterLast returns an empty string then.
     */
    public static String generateMediaItemName(String mediaItemName) {
        String fileName = null;
        if (TextUtils.isEmpty(mediaItemName)) {
            Log.error("Media item name is null or empty");
        } else {
            String extension = StringUtils.substringAfterLast(mediaItemName, ".");
            fileName = System.currentTimeMillis() + "." + extension;
        }
        return fileName;
    }

    /**
     * Stores the chosen video under the current user's pending key and marks the preference so
     * getElvavoMeState reports PENDING_YES; a null file only marks PENDING_NO. Bits are only ORed
     * in here, so once 3 is set a later null call still leaves 3 (3 | 2 == 3).
     */
    public void cacheUserElvavoMe(File selectedFile) {
        Log.debug(TAG, "cacheUserElvavoMe ->" + selectedFile);
        int tempUserMediaCached = PrefStore.getIntOrDefault("xcom.elvavo.elvavo.ElvavoImageUtil.tmpusermediacached", 0);
        int resultTempUserMediaCached;
        if (selectedFile != null) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(selectedFile);
            } catch (FileNotFoundException e) {
                Log.error(TAG, "FAIL", e);
                // A missing file returns before the preference is touched, so the pending state is
                // unchanged.
                return;
            }
            // The key is the pending URL plus "_XX_", hashed, plus ".mp4". This must stay
            // identical to the key fetchElvavoMe builds for PENDING_YES, or the cached pending
            // video is not found.
            String fileName = ManagedObjectFactory$UserProfile.getPendingProfileImageUrl(ElvavoDatabase$User.currentUser.getString(), ProfileImageType.maaiime_video) + "_XX_";
            fileName = String.valueOf(fileName.hashCode()) + ".mp4";
            MediaCache.getInstance().putStreamToDisk(inputStream, fileName);
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.error(TAG, e);
            }
            resultTempUserMediaCached = (tempUserMediaCached | 3);
        } else {
            resultTempUserMediaCached = (tempUserMediaCached | 2);
        }
        Log.debug(TAG, "<tempCacheUserElvavoMe> setting PrefStore ElvavoImageUtil.TEMP_USER_MEDIA_CACHED = " + resultTempUserMediaCached);
        PrefStore.putInt("xcom.elvavo.elvavo.ElvavoImageUtil.tmpusermediacached", resultTempUserMediaCached);
    }

    /**
     * Deletes the cached video for a user, or for the remembered default URL when token is null,
     * using the same hash-plus-".mp4" name fetchElvavoMe writes. For a user token the profile
     * thumbnail entry is removed as well.
     */
    public void removeElvavoMeFromCache(String token) {
        Log.debug(TAG, "removeElvavoMeFromCache -> " + token);
        String urlToCache = null;
        if (token == null) {
            urlToCache = defaultElvavoMeUrl;
        } else {
            urlToCache = ManagedObjectFactory$UserProfile.getCachedProfileImageUrl(token, ProfileImageType.maaiime_video);
        }

        if (null == urlToCache) return;
        Log.debug(TAG, "remove mapped entry " + urlToCache);
        int hash = urlToCache.hashCode();
        String fileName = String.valueOf(hash) + ".mp4";
        MediaCache.getInstance().removeFromDisk(fileName);

        // The default video has no thumbnail entry to remove.
        if (token == null) return;

        urlToCache = ManagedObjectFactory$UserProfile.getCachedProfileImageUrl(token, ProfileImageType.maaiime_thumbnail);
        if (null == urlToCache) return;
        Log.debug(TAG, "remove mapped entry " + urlToCache);
        hash = urlToCache.hashCode();
        // Thumbnail entries use the bare hash with no extension, unlike the ".mp4" video names.
        fileName = String.valueOf(hash);
        MediaCache.getInstance().removeFromDisk(fileName);
    }

    /**
     * Static and concurrent, keyed by download URL; getMessageEmbeddedData adds entries and the
     * download listeners and onDownloadComplete remove them.
     */
    static final Map<String, MediaDownloadInfo> downloadInfoMap = new ConcurrentHashMap<String, MediaDownloadInfo>();

    /**
     * Returns null when no download for the URL is pending.
     */
    public MediaDownloadInfo getDownloadInfo(String uri) {
        return downloadInfoMap.get(uri);
    }
}
