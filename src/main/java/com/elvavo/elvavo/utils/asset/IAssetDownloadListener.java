package com.elvavo.elvavo.utils.asset;

/**
 * Progress of one asset being made ready by AssetUtils. An asset already on disk goes straight to
 * transferFinished.
 */
public interface IAssetDownloadListener<T extends Asset> {
    default void transferStarted(String assetId, long maxBytes) {
    }

    default void transferProgress(long bytesTransferred) {
    }

    /**
     * Progress of one named part of an asset (such as one audio file of a voice sticker).
     */
    default void transferProgress(String key, long bytesTransferred) {
        transferProgress(bytesTransferred);
    }

    void transferFinished(T asset);

    void transferFailed(int errorCode, String message);
}
