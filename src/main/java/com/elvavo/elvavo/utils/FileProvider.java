package com.elvavo.elvavo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.elvavo.main.ApplicationClass;

import java.io.File;

/**
 * Hands the app's media files to other apps (share, open with) and maps between file URIs, content
 * URIs of the app's provider (authority &lt;package&gt;.provider) and paths kept relative to the
 * external storage root.
 */
public class FileProvider {
    private static final String TAG = FileProvider.class.getSimpleName();

    public enum MediaType {
        image, video, audio, gif, file
    }

    private FileProvider() {
    }

    private static Context context() {
        return ApplicationClass.getInstance();
    }

    private static String authority() {
        return context().getPackageName() + ".provider";
    }

    /**
     * The file a URI names: a file:// URI, a plain path, or a content URI of the app's provider
     * whose last segments are the path under the external storage root. Null otherwise.
     */
    public static File resolveFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath() != null ? new File(uri.getPath()) : null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) && authority().equals(uri.getAuthority())) {
            String path = uri.getPath();
            if (path != null) {
                // Paths of the provider are "/<root name>/<relative path>".
                int slash = path.indexOf('/', 1);
                if (slash > 0) {
                    return new File(Environment.getExternalStorageDirectory(), path.substring(slash + 1));
                }
            }
        }
        return null;
    }

    public static String getFilePath(Uri uri) {
        File file = resolveFile(uri);
        return file != null ? file.getAbsolutePath() : null;
    }

    /**
     * The path of the URI's file under the external storage root ("WispiApp/Video/x.mp4"), or the
     * absolute path when it lies elsewhere.
     */
    public static String toRelativePath(Uri uri) {
        String path = getFilePath(uri);
        if (path == null) {
            return null;
        }
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        return path.startsWith(root) ? path.substring(root.length()) : path;
    }

    /**
     * A content URI other apps can read for the file the URI names, or null when there is no such
     * file.
     */
    public static Uri getContentUriForFile(Uri uri, MediaType type) {
        File file = resolveFile(uri);
        if (file == null || !file.isFile()) {
            Log.warn(TAG, "getContentUriForFile: no file for " + uri + " (" + type + ")");
            return null;
        }
        try {
            return android.support.v4.content.FileProvider.getUriForFile(context(), authority(), file);
        } catch (IllegalArgumentException e) {
            // The file lies outside the provider's paths: share it as a file URI.
            Log.warn(TAG, "getContentUriForFile: " + e.getMessage());
            grantAccessPermission(file);
            return Uri.fromFile(file);
        }
    }

    /**
     * Lets the URI be put into an intent for another app. File URIs are let through the system's
     * file-URI check; their file is made readable.
     */
    public static void grantAccessForUri(Uri uri) {
        if (uri == null) {
            return;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || TextUtils.isEmpty(uri.getScheme())) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            File file = resolveFile(uri);
            if (file != null) {
                grantAccessPermission(file);
            }
        }
    }

    /** Makes the file readable by other apps. */
    public static void grantAccessPermission(File file) {
        if (file != null && file.exists() && !file.setReadable(true, false)) {
            Log.warn(TAG, "Cannot make readable: " + file);
        }
    }
}
