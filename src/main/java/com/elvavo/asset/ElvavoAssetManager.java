/*
 * Provides one lazily created, process-wide object that implements the three asset interfaces by
 * forwarding each call to a matching delegate: one for previews, one for installed package
 * records, and one for downloads and sizes. The delegates are built once in the private
 * constructor, so every caller shares the same three. Beyond forwarding, it rejects null item ids
 * for install and delete, and after a successful delete it tells the storefront manager about the
 * item through claimNewPackage.
 */
package com.elvavo.asset;

import com.elvavo.Log;
import com.elvavo.asset.dto.IAssetPackage;
import com.elvavo.asset.utils.AssetSize;
import com.elvavo.asset.utils.IAssetDataManager;
import com.elvavo.asset.utils.IAssetPackageManager;
import com.elvavo.asset.utils.IAssetPackagePreviewsManager;
import com.elvavo.asset.utils.ElvavoAssetDataManager;
import com.elvavo.asset.utils.ElvavoAssetPackageManager;
import com.elvavo.asset.utils.ElvavoAssetPackagePreviewsManager;
import com.elvavo.channel.packet.store.dto.ServerItem;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.store.ElvavoStorefrontManager;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ElvavoAssetManager implements IAssetDataManager, IAssetPackageManager, IAssetPackagePreviewsManager {

    /**
     * volatile is what makes the double-checked lock below correct: a thread that reads a non-null
     * value also sees the fully built delegates.
     */
    private static volatile ElvavoAssetManager instance = null;

    private IAssetPackagePreviewsManager previewsManager;
    private IAssetPackageManager packageManager;
    private IAssetDataManager dataManager;

    public static ElvavoAssetManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer one from each creating an instance.
        if (instance == null) {
            synchronized (ElvavoAssetManager.class) {
                if (instance == null) {
                    instance = new ElvavoAssetManager();
                }
            }
        }
        return instance;
    }

    private ElvavoAssetManager() {
        previewsManager = new ElvavoAssetPackagePreviewsManager();
        packageManager = new ElvavoAssetPackageManager();
        dataManager = new ElvavoAssetDataManager();
    }

    /**
     * Takes the item's identifier and preview URI and passes them on as the item id and package
     * URI; item must be non-null.
     */
    public void requestPreviews(ServerItem item,
                                String resFolder,
                                IGetItemPreviewsListener listener) {

        fetchPreviews(item.getIdentifier(), item.getPreview(), resFolder, listener);
    }

    @Override
    public void fetchPreviews(String itemId,
                              String packageUri,
                              String assetFolder,
                              IGetItemPreviewsListener listener) {

        previewsManager.fetchPreviews(itemId, packageUri, assetFolder, listener);
    }

    @Override
    public List<IAssetPackage> getAssetPackages(String type) {
        return packageManager.getAssetPackages(type);
    }

    @Override
    public IAssetPackage getAssetPackage(String itemId) {
        return packageManager.getAssetPackage(itemId);
    }

    /**
     * Install a downloaded asset package to package database
     */
    @Override
    public boolean installPackage(String itemId,
                                  File packageFile,
                                  File assetFolder,
                                  boolean isUpdate,
                                  Map<String, String> assetSizeMap,
                                  final String fileHash) {
        // A null id returns false without reaching the package manager; unlike deletePackage,
        // nothing is logged here.
        if (itemId == null) {
            return false;
        }

        return packageManager.installPackage(itemId, packageFile, assetFolder, isUpdate, assetSizeMap, fileHash);
    }

    @Override
    public boolean deletePackage(String itemId) {
        if (itemId == null) {
            Log.wtf("itemId is null while deleting asset package");
            return false;
        }

        // The package manager's result is passed straight back to the caller.
        boolean result = packageManager.deletePackage(itemId);

        // The storefront is notified only when the delete succeeded; a false result leaves it
        // untouched.
        if (result)
            ElvavoStorefrontManager.claimNewPackage(itemId);

        return result;
    }

    @Override
    public boolean downloadAsset(final String itemId,
                                 String downloadFileName,
                                 File targetFile,
                                 AssetProgressListener listener,
                                 boolean validateFileSignature) {

        // Passes every argument through unchanged, including whether the file signature is
        // checked.
        return dataManager.downloadAsset(itemId, downloadFileName, targetFile, listener, validateFileSignature);
    }

    @Override
    public boolean isDownloading(String id, String applicationType) {
        return dataManager.isDownloading(id, applicationType);
    }

    @Override
    public void putSize(String id, AssetSize size) {
        dataManager.putSize(id, size);
    }

    @Override
    public AssetSize getCachedSize(String id) {
        return dataManager.getCachedSize(id);
    }

    @Override
    public AssetSize loadAssetSize(String id, String applicationType) {
        return dataManager.loadAssetSize(id, applicationType);
    }

    /**
     * Same as getCachedSize: it returns only what the data manager has cached and never loads; use
     * loadAssetSize with an application type to fetch one.
     */
    public AssetSize getAssetSize(String id) {
        return dataManager.getCachedSize(id);
    }

    @Override
    public ProgressListener getDownloadListener(String id, String applicationType) {
        return dataManager.getDownloadListener(id, applicationType);
    }
}
