package com.elvavo.asset.dto;

import java.util.Map;

/**
 * Read-only view of an installed asset package. Index arguments run from 0 to size() - 1.
 */
public interface IAssetPackage {
    /* Get item package id */
    String getPackageId();

    /* Get package tab icon path */
    String getPackageTabIconPath();

    /* Get an asset id, e.g. resource name locating in asset package */
    String getAssetId(int index) throws IndexOutOfBoundsException;

    /* Get the path for the preview icon refer by the item id */
    String getPreviewIconPath(int index) throws IndexOutOfBoundsException;

    /* Get the localized item names */
    Map<String, String> getNames();

    /* Get applicationType */
    String getType();

    /* Size for the current asset package */
    int size();

    /**
     * The shown implementations return -1 when no purchase time is known.
     */
    long getPurchasedTime();
}
