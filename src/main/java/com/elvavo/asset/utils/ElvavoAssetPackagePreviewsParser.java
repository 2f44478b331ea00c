/*
 * Turns a preview folder into an IAssetPackagePreviews by reading its manifest.json with the
 * non-null JSON mapper and tying the result to that folder. extractAndParse is the path for a
 * freshly downloaded archive: it unzips into the folder, runs the same parse, removes the archive,
 * and only then reports to the listener. parse can also be called alone on a folder that is
 * already extracted. Every failure, from a bad folder to malformed JSON, ends as a null result
 * rather than an exception.
 */
package com.elvavo.asset.utils;

import com.elvavo.Log;
import com.elvavo.asset.IGetItemPreviewsListener;
import com.elvavo.asset.dto.ElvavoAssetPackagePreviews;
import com.elvavo.asset.dto.IAssetPackagePreviews;
import com.elvavo.json.ElvavoJson;
import com.elvavo.utils.ElvavoFileUtil;

import java.io.File;

/**
 * A preview folder holds manifest.json ({"type": .., "previews": [{"resource": .., "image": ..}]})
 * and the preview images it names.
 */
public class ElvavoAssetPackagePreviewsParser implements IAssetPackagePreviewsParser {

    private static final String TAG = ElvavoAssetPackagePreviewsParser.class.getSimpleName();
    static final String MANIFEST = "manifest.json";

    /**
     * Null when the manifest is missing or unreadable, or an image it names is missing.
     */
    @Override
    public IAssetPackagePreviews parse(File folder) {
        // A null or non-directory folder is rejected before a manifest File is built from it.
        if (folder == null || !folder.isDirectory()) {
            return null;
        }
        File manifest = new File(folder, MANIFEST);
        if (!manifest.isFile()) {
            return null;
        }
        try {
            // Any failure while reading or mapping the JSON is caught below, logged with the
            // folder and turned into null.
            ElvavoAssetPackagePreviews previews = ElvavoJson.objectMapperWithNonNull()
                    .readValue(manifest, ElvavoAssetPackagePreviews.class);
            // Ties the parsed previews to the folder they were read from.
            previews.setIconFolder(folder);
            return previews;
        } catch (Exception e) {
            Log.error(TAG, "Cannot read previews in " + folder, e);
            return null;
        }
    }

    /**
     * The archive is deleted after extracting.
     */
    @Override
    public void extractAndParse(File archive, File folder, IGetItemPreviewsListener listener) {
        IAssetPackagePreviews previews = null;
        // previews stays null when unzipping fails, so the listener gets onError rather than
        // onSuccess.
        if (ElvavoFileUtil.unzip(archive, folder, 5)) {
            previews = parse(folder);
        } else {
            Log.error(TAG, "Failed to unzip " + archive);
        }
        // The archive is removed whether extraction and parsing succeeded or not, and before the
        // listener runs; a failed delete is only logged.
        if (archive != null && archive.isFile() && !archive.delete()) {
            Log.warn(TAG, "Cannot delete " + archive);
        }
        // With no listener the work is still done, including the archive deletion, but nobody is
        // told.
        if (listener == null) {
            return;
        }
        if (previews != null) {
            listener.onSuccess(previews);
        } else {
            listener.onError("Invalid preview package: " + archive);
        }
    }
}
