package com.elvavo.asset.dto;

import proguard.annotation.KeepPublicClassMembers;

/**
 * ProGuard keeps the public members of this interface, so they survive shrinking and keep their
 * names.
 */
@KeepPublicClassMembers
public interface IAssetPackagePreviews {
    /* Get the asset id, e.g. asset name locating in asset/ subfolder */
    public String getAssetId(int index) throws IndexOutOfBoundsException;

    /* Get the path for the preview icon refer by the item id and asset id */
    public String getPreviewIconPath(int index) throws IndexOutOfBoundsException;

    /* applicationType */
    public String getType();

    /* Size for the current asset package */
    public int size();
}
