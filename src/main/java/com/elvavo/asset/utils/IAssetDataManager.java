package com.elvavo.asset.utils;

import com.elvavo.asset.AssetProgressListener;
import com.elvavo.filetransfer.ProgressListener;

import java.io.File;

/**
 * This IAssetDataManager interface is the interface for the API of asset data
 *
 */
public interface IAssetDataManager {

    /**
     * Download the sticker
     *
     * @param type
     *            The found type
     * @param assetId
     *            The asset id
     * @param listener
     *            The progress listener of the download sticker
     * @param checkFileExist
     *            Validate the sticker existing or not for the local file.
     *            true    make sure the sticker existed in the place which points to
     *            false   do not care the final status
     * @return the result of the download action
     */
     boolean downloadAsset(String type, String assetId, File parent,
                          AssetProgressListener listener, boolean checkFileExist);

    /**
     * Add the image size information
     *
     * @param assetId
     *            The asset id
     * @param assetSize
     *            The sticker image size
     */
     void putSize(String assetId, AssetSize assetSize);

    /**
     * Get the image size information
     *
     * @param assetId
     *            The asset id
     * @return the asset size
     */
     AssetSize loadAssetSize(String assetId, String type);

    /**
     * Query if the download is still on-going
     *
     * @param assetId
     *            The asset id
     * @param type
     *            The found type
     * @return true if the download is on-going else return false
     */
    boolean isDownloading(String type, String assetId);

    /**
     * Gets the download listener for the asset id.
     *
     * @param type
     *            The found type
     * @param assetId
     *            The asset id
     * @return Progress listener handles the downloaded asset
     */
    ProgressListener getDownloadListener(String type, String assetId);

    /**
     * Gets the asset size which is already cached
     *
     * @param key - key to check the cache (usually an asset id)
     * @return The requested asset size
     */
    AssetSize getCachedSize(String key);
}
