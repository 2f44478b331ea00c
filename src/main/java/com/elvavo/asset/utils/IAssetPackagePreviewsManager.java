package com.elvavo.asset.utils;

import com.elvavo.asset.IGetItemPreviewsListener;

/**
 * Gets the previews of a store item, from the cache folder or by downloading them.
 */
public interface IAssetPackagePreviewsManager {

    /**
     * @param itemId      the store item id; its previews are cached in a folder of that name
     * @param packageUri  where the preview archive is downloaded from
     * @param assetFolder the cache folder
     * @param listener    told the previews or the error; may be null
     */
    void fetchPreviews(String itemId, String packageUri, String assetFolder, IGetItemPreviewsListener listener);
}
