/*
 * Reads a bundled Android asset into a UTF-8 string, and trims a list of package asset views down
 * to those whose asset ids appear in a pipe-delimited id string. The two static methods share no
 * state. Read failures are logged and come back as a null result rather than being thrown.
 */
package com.elvavo.utils;

import android.content.Context;

import com.google.common.collect.Sets;
import com.elvavo.Log;
import com.elvavo.database.DBStorePackageAssetView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

public class ElvavoAssetUtil {

    /**
     * Read the file from Asset dir and output as a string
     */
    public static String readAssetAsString(Context context, String assetName) {
        String result = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetName);

            // The buffer size comes from available(), the count of bytes the stream reports as
            // readable without blocking, and is filled by one read call.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);

            result = new String(buffer, "UTF-8");

        } catch (Exception e) {
            // Any failure, including a missing asset, leaves result null, so callers get null
            // instead of an exception.
            Log.error("Error on opening country list JSON file - " + assetName, e);
        } finally {
            //Make sure to close this stream here too.
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.error("Error on close JSON file - " + assetName, e);
                }
        }
        return result;
    }

    public static void filterAssetViews(String installedAssetIds, List<DBStorePackageAssetView> packageViewList) {
        if (packageViewList == null)
            return;

        // A null list is left untouched, while a null id string means nothing matches, so every
        // view is removed.
        if (installedAssetIds == null) {
            packageViewList.clear();
            return;
        }

        // Matches are collected first and removed after the loop, because removing from the list
        // inside the for-each would throw ConcurrentModificationException.
        Set<DBStorePackageAssetView> removedItems = Sets.newHashSet();
        for (DBStorePackageAssetView packageView : packageViewList) {
            // Ids are matched as "|id|" substrings, so every id in installedAssetIds must be
            // wrapped in pipes; for example, "|12|34|" keeps asset 34 but drops asset 3.
            if (!installedAssetIds.contains("|" + packageView.getAssetId() + "|")) {
                removedItems.add(packageView);
            }
        }

        packageViewList.removeAll(removedItems);
    }
}
