/*
 * Resolves content URIs to file-system paths through MediaStore, and builds the file server
 * address from stored instance allocations. getFilePath first tries a lookup by document id, then
 * falls back to querying the URI itself, and reads the DATA column of the first row.
 * getFileServerUri uses only the first file-server allocation.
 */
package com.elvavo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;

import java.net.URI;
import java.util.List;
import com.elvavo.database.ElvavoDatabase$System;

public class ElvavoUriUtil {
    public static String getFilePath(Context context, Uri uri) {
        String[] columns = {MediaStore.Images.Media.DATA};
        Cursor c = null;

        // On API 19 and later, a document id such as "image:42" selects the MediaStore table from
        // its type and the row by _ID 42. A URI that is not a document, or an id without a colon,
        // throws; the error is logged and the fallback query below is used.
        try {
            // Uri is different in versions after KITKAT (Android 4.4), we need different way
            // to find the file path.
            if (Build.VERSION.SDK_INT >= 19) {
                // Document id is "type:id"
                String[] parts = DocumentsContract.getDocumentId(uri).split(":");
                final String docType = parts[0];
                final String docId = parts[1];

                ContentResolver cr = context.getContentResolver();

                Uri targetUri = null;

                if (docType != null) {
                    switch(docType) {
                        case "image":
                            targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "video":
                            targetUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "audio":
                            targetUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            break;
                        // A type other than image, video or audio leaves no table, so the fallback
                        // query is used.
                        default:
                            targetUri = null;
                    }
                }

                if (targetUri != null)
                    c = cr.query(targetUri, columns, MediaStore.MediaColumns._ID + "=?", new String[] { docId }, null);
            }
        } catch (Exception ex) {
            Log.error("Error on getting file path using Android 4.4 method!", ex);
            c = null;
        }

        // i.e. Uri is from other source
        if(c == null || c.isClosed()) {
            c = context.getContentResolver().query(uri, null, null, null, null);
        }

        // The cursor is closed in finally on every path, including the return. The path is null
        // when the cursor has no rows or no DATA column.
        if (c != null && !c.isClosed()) {
            try {
                int imageDataIndex = -1;
                int videoDataIndex = -1;
                String path = null;

                if (c.moveToFirst()) {
                    imageDataIndex = c.getColumnIndex(MediaStore.Images.Media.DATA);
                    videoDataIndex = c.getColumnIndex(MediaStore.Images.Media.DATA);

                    if (imageDataIndex >= 0) {
                        path = c.getString(imageDataIndex);
                    }

                    if (path == null && videoDataIndex >= 0) {
                        path = c.getString(videoDataIndex);
                    }
                }
                return path;
            } finally {
                c.close();
            }
        }
        return null;

    }

	public static URI getFileServerUri() {
		URI fileServerUri = null;

        List<MUMSInstanceAllocation> allocations = ElvavoDatabase$System.getAllocations2(MUMSInstanceAllocation.Type.FS);

        if (!allocations.isEmpty()) {
            MUMSInstanceAllocation allocation = allocations.get(0);
            try {
                String fileServerUrl = allocation.getProtocol() + "://" + allocation.getHost() + ":" +
                        allocation.getPort() + "/";

                fileServerUri = new URI(fileServerUrl);
            } catch (Exception e) {
            }
        }

        return fileServerUri;
	}

}
