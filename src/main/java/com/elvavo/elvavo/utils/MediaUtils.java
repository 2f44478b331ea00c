/*
 * Helpers for media: opening a MediaMetadataRetriever on a content Uri or file path, mapping chat
 * content types to file types, copying media or bitmaps into public storage, and fetching a
 * zalnomex GIF. Save and download methods report failure through FileCallback.onProgress with -1
 * or a string resource id, and showErrorDialog turns exactly those codes into a message. Each save
 * compares free storage with the data size, writes the file, then asks the media scanner to index
 * it.
 */
package com.elvavo.elvavo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.graphics.BitmapCompat;
import android.text.TextUtils;

import com.zalnomex.core.GfyCore;
import com.m800.sdk.IM800Message.MessageContentType;
import com.elvavo.Log;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.FileUtil.FileCallback;
import com.elvavo.elvavo.utils.FileUtil.FileType;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MediaUtils {
    private final static String TAG = "MediaUtils";
    /**
     * The enum's name, "JPEG", used as a file extension, so default image names end in ".JPEG".
     */
    private static final String jpegFormatName = Bitmap.CompressFormat.JPEG.name();

    /**
     * Tries the Uri first; if the retriever rejects it, falls back to the path FileUtil resolves
     * for it, so the result is null when neither works. The caller owns a returned retriever and
     * must release it.
     */
    public static MediaMetadataRetriever createRetriever(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            return retriever;
        } catch (IllegalArgumentException e) {
            releaseQuietly(retriever);
            return createRetriever(FileUtil.resolvePath(context, uri));
        }
    }

    private static void releaseQuietly(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            Log.error(TAG, e.getMessage());
        }
    }

    public static MediaMetadataRetriever createRetriever(String path) {
        // Only a path naming a non-empty file is tried; otherwise null comes back without a
        // retriever being created.
        if (FileUtil.isNonEmptyFile(path)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
            } catch (RuntimeException e) {
                Log.error(e.getMessage());
                releaseQuietly(retriever);
                return null;
            }
            return retriever;
        } else {
            Log.error(TAG, "Unable set data source with path " + path);
            return null;
        }
    }

    /**
     * Gif is its own FileType and is not counted as media here.
     */
    public static boolean isMediaFile(String path) {
        FileType type = FileUtil.getFileTypeOf(new File(path));
        return (type == FileType.Image || type == FileType.Video || type == FileType.Audio);
    }

    /**
     * Only these four content types map to a file type, and zalnomex content is stored as Gif. Every
     * other type gives null.
     */
    public static FileType toFileType(MessageContentType type) {
        switch (type) {
            case video:
                return FileType.Video;
            case image:
                return FileType.Image;
            case audio:
                return FileType.Audio;
            case zalnomex:
                return FileType.Gif;
            default:
                return null;
        }
    }

    /**
     * The extension is kept only when present and matching the type per FileUtil.isFileType;
     * otherwise a default is used, e.g. a Video path "/x/clip" is saved with "mp4". Success is not
     * signalled through the callback, only failures.
     */
    public static void saveMedia(FileType type, String mediaPath, FileCallback callback) {
        try {
            String ext = FilenameUtils.getExtension(mediaPath);
            switch (type) {
                case Video:
                    ext = TextUtils.isEmpty(ext) || !FileUtil.isFileType(type, mediaPath) ? "mp4" : ext;
                    break;
                case Image:
                    ext = TextUtils.isEmpty(ext) || !FileUtil.isFileType(type, mediaPath) ? jpegFormatName : ext;
                    break;
                case Audio:
                    ext = TextUtils.isEmpty(ext) || !FileUtil.isFileType(type, mediaPath) ? "mp3" : ext;
                    break;
                default:
                    // Types without a default get an empty extension, so the destination then ends
                    // in a bare dot.
                    ext = TextUtils.isEmpty(ext) || !FileUtil.isFileType(type, mediaPath) ? "" : ext;
                    break;
            }

            final String destPath = FileUtil.getPublicDirectoryPath(type) + "." + ext;
            Log.debug(TAG, "copy " + mediaPath + " to " + destPath);

            // Free space must strictly exceed the source length; on a shortfall nothing is copied
            // and the full-storage string id is reported.
            if (DeviceInfoUtil.getFreeStorageBytes() > new File(mediaPath).length()) {
                FileUtil.copyFile(mediaPath, destPath);
                MediaScannerConnection.scanFile(ApplicationClass.getInstance(),
                        new String[]{destPath},
                        null,
                        null);
            } else {
                Log.error("Can't save media. Internal storage is full");
                callback.onProgress(R.string.err_full_storage);
            }
        } catch (IOException | NullPointerException e) {
            Log.error(TAG, e.getMessage());
            callback.onProgress(-1);
        }
    }

    /**
     * Writes JPEG at quality 100 and, unlike saveMedia, reports the saved path through onResult;
     * free space is checked against the bitmap's in-memory allocation, not the encoded size.
     */
    public static void saveBitmap(Bitmap bitmap, String destPath, FileCallback callback) {
        String path = getBitmapFilePath(destPath);
        if (TextUtils.isEmpty(path)) {
            callback.onProgress(-1);
            return;
        }
        try {
            Log.debug(TAG, "copy " + " to " + path);
            if (DeviceInfoUtil.getFreeStorageBytes() > BitmapCompat.getAllocationByteCount(bitmap)) {
                FileUtil.saveBitmapAsJpeg(path, bitmap, 100);
                MediaScannerConnection.scanFile(ApplicationClass.getInstance(),
                        new String[]{path},
                        null,
                        null);
                callback.onResult(path);
            } else {
                Log.error("Can't save media. Internal storage is full");
                callback.onProgress(R.string.err_full_storage);
            }
        } catch (IOException | NullPointerException e) {
            Log.error(TAG, e.getMessage());
            callback.onProgress(-1);
        }
    }

    /**
     * An empty destPath gives the default public image path plus ".JPEG"; otherwise destPath is
     * joined under the image directory, e.g. "a.jpg" becomes dir + "/a.jpg", and null results when
     * that directory lookup is empty.
     */
    private static String getBitmapFilePath(String destPath) {
        String path;
        if (TextUtils.isEmpty(destPath)) {
            path = FileUtil.getPublicDirectoryPath(FileType.Image) + "." + jpegFormatName;
        } else {
            String dir = FileUtil.getPublicDirectoryPathIfExists(FileType.Image);
            if (TextUtils.isEmpty(dir)) return null;
            path = dir + "/" + destPath;
        }
        return path;
    }

    public static void showErrorDialog(Context context, int errorRes) {
        MainThreadHandler.post(() -> {
            if (context == null) return;
            // -1, the generic failure code of the save methods, becomes the generic text; any
            // other value is used as a string resource id.
            int messageRes = errorRes == -1 ? R.string.error_generic : errorRes;
            ElvavoDialogFactory.getInstance()
                    .newBuilder(context)
                    .setTitle(R.string.error)
                    .setMessage(messageRes)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                    .show();
        });
    }

    /**
     * Looks up the record by its gfyId attribute on the io scheduler, then downloads its 1 MB GIF
     * URL as id + ".gif". A missing resource, attribute map or id returns without calling the
     * callback.
     */
    public static void downloadZalnomex(EmbeddedResource embeddedResource, FileCallback callback) {
        if (embeddedResource == null) {
            Log.error("empty embedded resource or attributes for Zalnomex");
            return;
        }
        Map<String, String> map = embeddedResource.workingAttributes;
        if (map == null) {
            return;
        }
        String id = map.get("gfyId");
        if (TextUtils.isEmpty(id)) {
            Log.error("downloadFile missing id!");
            return;
        }
        GfyCore.getFeedManager().getZalnomex(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(zalnomex -> ImageManager.getInstance()
                                .downloadMedia(zalnomex.getGif1mbUrl(), id + ".gif", file -> {
                                    // Only a failed download is reported; a successful one does
                                    // not call back.
                                    if (file == null) {
                                        callback.onProgress(-1);
                                    }
                                }),
                        error -> callback.onProgress(-1));
    }
}
