/*
 * Resolves URIs handed over by other apps and pickers into local file paths by checking their
 * scheme, then their authority. Document URIs from the external storage, downloads and media
 * providers are decoded from their document id. The app's own provider goes through
 * FileProvider.getFilePath. Any other content URI is asked for its data column through
 * queryDataColumn, which reads a single row. getRawResourceUri builds resource URIs from the
 * package name and a resource id.
 */
package com.elvavo.elvavo.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.elvavo.main.ApplicationClass;

/**
 * Turns the URIs other apps and pickers hand over (file, media store, documents) into file paths,
 * and builds URIs for the app's own raw resources.
 */
public class FileUriUtils {
    private static final String TAG = FileUriUtils.class.getSimpleName();

    private FileUriUtils() {
    }

    /** android.resource:// URI of a raw resource, for players and notification sounds. */
    public static Uri getRawResourceUri(int resId) {
        Context context = ApplicationClass.getInstance();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }

    public static boolean isContentUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
    }

    /**
     * The file path behind a URI, or null when the URI names no local file.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A URI without a scheme is taken as a bare path and returned as it stands.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Ids here have the form "<volume>:<path>". Only the primary volume maps to the
                // external storage root, so "primary:DCIM/a.jpg" gives <root>/DCIM/a.jpg. Other
                // volumes give null, and so does a path with another colon, because it splits into
                // more than two parts.
                String[] split = documentId.split(":");
                if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id carries the path itself after its four-character prefix.
                if (documentId.startsWith("raw:")) {
                    return documentId.substring(4);
                }
                // Any other id must be numeric so it can be appended to the public downloads URI;
                // a non-numeric id gives null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // Ids have the form "<type>:<row id>". The type picks the MediaStore table and the
                // row id fills the _id selection; unknown types fall back to the generic files
                // table.
                String[] split = documentId.split(":");
                if (split.length != 2) {
                    return null;
                }
                Uri contentUri;
                switch (split[0]) {
                    case "image":
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "video":
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "audio":
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        break;
                    default:
                        contentUri = MediaStore.Files.getContentUri("external");
                        break;
                }
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        }
        // Document URIs of other authorities also reach this check, falling through the branches
        // above.
        if (context.getPackageName().concat(".provider").equals(uri.getAuthority())) {
            return FileProvider.getFilePath(uri);
        }
        return queryDataColumn(context, uri, null, null);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            // Only the first row is read; a missing column or an empty path gives null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = index >= 0 ? cursor.getString(index) : null;
                return TextUtils.isEmpty(path) ? null : path;
            }
        } catch (RuntimeException e) {
            // Failed queries are logged and end as null instead of reaching the caller.
            Log.warn(TAG, "Cannot read the path of " + uri + ": " + e.getMessage());
        } finally {
            // Runs on every exit, including the early return above, so the cursor is always
            // closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
