package com.elvavo.asset.utils;

/**
 * Utility class to store sticker image size information
 */
public class AssetSize {
    /**
     * Immutable pair; putSize only caches sizes where both values are positive.
     */
    public final int width;
    public final int height;

    public AssetSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
