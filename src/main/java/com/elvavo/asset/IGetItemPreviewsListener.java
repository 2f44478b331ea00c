package com.elvavo.asset;

import com.elvavo.asset.dto.IAssetPackagePreviews;

/**
 * Receives the previews of a store item, or why they could not be had.
 */
public interface IGetItemPreviewsListener {
    void onSuccess(IAssetPackagePreviews previews);

    void onError(String message);
}
