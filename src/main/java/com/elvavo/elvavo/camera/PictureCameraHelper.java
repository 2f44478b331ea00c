/*
 * Helpers for the camera and gallery flow: computing a camera display orientation, and resolving a
 * content URI to a readable file path. When no path can be found, the content is copied into a
 * local temp file. The copy step clears the image loader's memory and disk caches so that a reused
 * file name does not show a stale image.
 */
package com.elvavo.elvavo.camera;

import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.utils.ElvavoUriUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class PictureCameraHelper {

    private static final String logTag = PictureCameraHelper.class.getSimpleName();

    private PictureCameraHelper() {

    }

    private static void invalidateImageCache(){
        Log.debug(logTag, "Invalidation cache...");
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    /**
     * For a front camera the device rotation is subtracted, for others it is added. A negative
     * result is wrapped, and anything not a multiple of 90 becomes 0. For example, front 270 with
     * rotation 90 gives 180, and back 90 with rotation 270 gives 0.
     */
    public static int getDisplayOrientation(Camera.CameraInfo info, int rotation) {
        int MAX_DEGREE = 360;
        int degrees;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degrees = (info.orientation - rotation) % MAX_DEGREE;
        }
        else {
            degrees = (info.orientation + rotation + MAX_DEGREE) % MAX_DEGREE;
        }
        if (degrees < 0) {
            degrees += MAX_DEGREE;
        }
        if ((degrees % 90) != 0) {
            degrees = 0;
        }
        return degrees;
    }


    public static String getRealPathFromUri(Context context, Uri contentURI) {
        if ("file".equals(contentURI.getScheme()))
            return contentURI.getPath();

        String realPath = null;
        Log.debug(logTag, "Gallery result real path from uri is " + realPath);
        String mediaType = null;

        try {
            realPath = ElvavoUriUtil.getFilePath(context, contentURI);
            // On KitKat and later, a document URI's id is split at the colon and its first part
            // kept as the media type, which is used only to choose the temp file extension.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (DocumentsContract.isDocumentUri(context, contentURI)) {
                    final String docId = DocumentsContract.getDocumentId(contentURI);
                    final String[] split = docId.split(":");
                    mediaType = split[0];
                }
            }
        } catch (Exception e) {
            Log.error(logTag, "Error on getting content URI type.", e);
        }

        if (realPath == null) {
            Log.debug(logTag, "Still cannot get URI real path. Copy the URI file to temp location.");
            try {
                // Unknown or missing media types default to a jpg name. The fixed names mean each
                // copy replaces the previous one of the same type.
                String fileName = "selected.jpg";
                if (mediaType != null) {
                    switch (mediaType) {
                        case "video":
                            fileName = "selected.mp4";
                            break;
                        case "audio":
                            fileName = "selected.m4a";
                            break;
                    }
                }

                File fileSDTmp = FileUtil.getFile(FileUtil.FileType.ProfileImage, fileName);

                if (fileSDTmp != null && context != null) {
                    // Copies only when no file exists there or the old one was deleted; if
                    // deletion fails, the path stays null.
                    if (!(fileSDTmp.isFile() && !fileSDTmp.delete())) {
                        File resultCopied = FileUtil.copyUriToFile(context, contentURI, fileSDTmp);
                        if (resultCopied != null) {
                            invalidateImageCache();
                            realPath = fileSDTmp.getAbsolutePath();
                        }
                    }
                }
            } catch (Exception e) {
                Log.error(logTag, "Output picture error", e);
            }
        }

        // Null when neither the lookup nor the copy produced a path.
        return realPath;
    }

}
