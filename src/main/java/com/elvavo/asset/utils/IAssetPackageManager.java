package com.elvavo.asset.utils;

import com.elvavo.asset.dto.IAssetPackage;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * This IAssetPackageManager interface is the interface for the API of asset package
 *
 */
public interface IAssetPackageManager {

    /**
     * Load the asset package list
     *
     * @param packageId
     *            The package id of the asset group
     * @return The list of asset package from the database
     */
    List<IAssetPackage> getAssetPackages(String packageId);

    /**
     * Install the downloaded asset package
     *
     * @param packageId
     *            The item id
     * @param content
     *            The sticker package file
     * @param extractFolder
     *            The final file path
     * @param eulaAccepted
     *            the license confirm result from the user.
     * @param eulas
     *            the localized eula messages of the downloaded package.
     * @param itemIconFilePath
     *            the icon image file path of the downloaded package.
     * @return True if the package is installed
     */
    boolean installPackage(String packageId, File content, File extractFolder, boolean eulaAccepted, Map<String, String> eulas, String itemIconFilePath);

    /**
     * Load the store asset package information from database
     *
     * @param itemId
     *            The item id
     * @return
     *            Return the asset package
     */
    IAssetPackage getAssetPackage(String itemId);

    /**
     * delete store item included the assets and the package
     *
     * @param itemId
     *            The item id
     * @return the result of the deletion of the item
     */
    boolean deletePackage(String itemId);
}
