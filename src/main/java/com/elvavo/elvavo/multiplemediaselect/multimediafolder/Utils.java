/*
 * Turns a media cursor into a list of MediaObject entries and formats byte counts as text in B, KB
 * or MB; the two static helpers share only the one-decimal size format.
 */
package com.elvavo.elvavo.multiplemediaselect.multimediafolder;

import android.database.Cursor;

import com.elvavo.elvavo.utils.StringUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    private static final DecimalFormat sizeFormat = new DecimalFormat("#.#");

    public static List<MediaObject> queryMediaObjects (Cursor cursor, MediaType type) {

        List<MediaObject> objs = new ArrayList<>();

        try {
            // Column 0 is read as the id and column 1 as the path. A null or empty cursor gives an
            // empty list, and the finally block closes the cursor even if a read throws.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(1);
                    long mediaModifiedTime = getFileModifiedTime(path);
                    MediaObject obj = new MediaObject(cursor.getInt(0), path, type, mediaModifiedTime);
                    objs.add(obj);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return objs;
    }

    private static long getFileModifiedTime(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.lastModified();
        } else {
            // A path with no file on disk gets the current time.
            return System.currentTimeMillis();
        }
    }

    /**
     * Zero or negative sizes give 0KB. 1536 goes through integer division to 1 KB, and 1572864
     * divided by 1048576 is formatted as 1.5 MB.
     */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0KB";
        } else if (size < 1024) {
            return size + StringUtil.space + "B";
        } else if (size < 1024 * 1024) {
            return size / 1024 + StringUtil.space + "KB";
        } else {
            return sizeFormat.format((size / (1024.0 * 1024))) + StringUtil.space + "MB";
        }
    }
}
