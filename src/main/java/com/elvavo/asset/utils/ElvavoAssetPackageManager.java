/*
 * Manages installed asset packages in the database and on disk. installPackage unzips an archive,
 * then extractPackage reads and deletes manifest.json and validates the icon and each resource
 * image. It creates or updates the package row and one asset row per resource, links them and
 * saves; a failure after unzipping removes the whole extract folder. Packages are read through
 * getAssetPackages and getAssetPackage, and building one that has no asset views deletes it.
 * deletePackage removes the store rows, then the returned files and their folders.
 */
package com.elvavo.asset.utils;

import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.asset.dto.IAssetPackage;
import com.elvavo.asset.dto.ElvavoAssetPackage;
import com.elvavo.asset.dto.ElvavoAssetPackageJson;
import com.elvavo.asset.dto.ElvavoAssetViewPackage;
import com.elvavo.database.DBStoreItemAsset;
import com.elvavo.database.DBStoreItemPackage;
import com.elvavo.database.DBStorePackageAssetView;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$StoreAssetManagement;
import com.elvavo.json.ElvavoJson;
import com.elvavo.utils.ElvavoFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This implementation class of the IAssetPackageManager for manipulating the asset packages
 *
 */
public class ElvavoAssetPackageManager implements IAssetPackageManager {
    private static final String TAG = "ElvavoAssetPackageManager";

    /** Get the Asset Package list together with their Preview Thumbnails
     * @param categoryId String category id to get the assets(StickerCategory)
     * @return the Asset Package list consists of their Preview Thumbnails
     */
    @Override
    public List<IAssetPackage> getAssetPackages(String categoryId) {
        Log.error("getAssetPackages ");
        // Views arrive grouped per item; a group becomes a package only if it is non-empty and
        // passes verification.
        Map<String, List<DBStorePackageAssetView>> viewsByItem = ManagedObjectFactory$StoreAssetManagement.getAssetViewsByCategory(categoryId);
        List<IAssetPackage> packages = new ArrayList<IAssetPackage>();
        for (String key : viewsByItem.keySet()) {
            // If there is no any valid views in the list, do not check the views and item data
            // If there is no any valid data in the views, considered them invalid.
            List<DBStorePackageAssetView> views = viewsByItem.get(key);
            // Verification runs on a throwaway instance, and a second instance is built for the
            // result list.
            if (views != null && !views.isEmpty() && (new ElvavoAssetViewPackage(views)).getVerify()) {
                packages.add(new ElvavoAssetViewPackage(views));
            }
        }
        return packages;
    }

    @Override
    public IAssetPackage getAssetPackage(String itemId) {
        if (null == itemId) return null;
        ManagedObjectContext moc = new ManagedObjectContext();
        DBStoreItemPackage dbsip = ManagedObjectFactory$StoreAssetManagement.findStoreItemPackage(itemId, moc, false);

        return (null != dbsip) ? buildPackage(dbsip) : null;
    }

    /**
     * Returns null when the package has no item id, or when no asset views are found. In the second
     * case the package is also deleted from the store.
     */
    private IAssetPackage buildPackage(DBStoreItemPackage dbsip) {
        if (dbsip.getItemId() == null) {
            Log.wtf("Got a store package with item id null!!! " + dbsip);
            return null;
        }

        List<DBStorePackageAssetView> views = ManagedObjectFactory$StoreAssetManagement.findStorePackageAssetViews(dbsip.getItemId());

        //If there is no icon data example resource_NOT_found, \
        // do not add data into the list and remove all data related to this asset from database.
        if (views.isEmpty()) {
            deletePackage(dbsip.getItemId());
        } else {
            return new ElvavoAssetPackage(dbsip, views);
        }

        return null;
    }
	
	@Override
	public boolean installPackage(String itemId, File content, File extractFolder, boolean eulaAccepted, Map<String, String> eulas, String packageIconFilePath) {
        if (ElvavoFileUtil.unzip(content, extractFolder, 5)) {
            final boolean success = extractPackage(itemId, extractFolder, eulaAccepted, eulas, packageIconFilePath);
            if (!success) {
                // Removes everything unzipped, including files extracted before a later check
                // failed, leaving no partially installed files.
                ElvavoFileUtil.deleteRecursively(extractFolder);
            }
            return success;
        }
        Log.error("Failed to unzip : " + content.getAbsolutePath());
        return false;
	}
	
	private boolean extractPackage(String itemId, File extractFolder, boolean eulaAccepted, Map<String, String> eulas, String packageIconFilePath) {
		
		// check the folder only be used for unzip sticker package.
		if (!extractFolder.isDirectory()) {
			Log.error(TAG, "extractFolder is not a directory! : " + extractFolder.getAbsolutePath());
			return false;
		}
		
		// The manifest must sit at the top of the extracted tree, not in a subfolder.
		File manifestJsonFile = new File(extractFolder, "manifest.json");
		if (!manifestJsonFile.isFile()) {
			Log.error(TAG, "manifestJsonFile is not a file! : " + manifestJsonFile.getAbsolutePath());
			return false;
		}
		
		ElvavoAssetPackageJson json = readManifest(manifestJsonFile);

        // The manifest is deleted before its content is checked, so it is gone even when parsing
        // fails and the method returns false.
        final boolean deletedManifest = manifestJsonFile.delete();
        Log.debug(TAG, "json deletion success ? " + deletedManifest);

        Log.debug(TAG, "json: " + json);

        if (json == null) {
			Log.error(TAG, "ElvavoAssetPackageJson is null!");
			return false;
		}
		
		// A mismatch is only logged; the rows written below use the manifest's product id, not
		// itemId.
		if (!itemId.equals(json.getProductId()))
        {
            Log.debug(TAG, "itemId not equal to product id");
        }

        if(json.getIcon() == null)
        {
            Log.debug(TAG, "itemIcon is null");
        }

        List<Map<String,String>> assetResourceList = json.getResources();
        if(assetResourceList == null)
        {
            Log.debug(TAG, "assetResourceList is null");
        }
        else if(assetResourceList.isEmpty())
            Log.debug("assetResourceList is empty");
		
		String iconFileName = json.getIcon();
		String packageType = json.getType();
		List<Map<String,String>> assetList = json.getResources();
		// An empty icon name passes this check and means there is no package icon; an empty
		// resource list fails it.
		if (iconFileName == null || packageType == null || assetList == null || assetList.isEmpty()) {			
			Log.error(TAG, "parseAssetContent some of the value is missing or incorrect in the content zip.");
			return false;
		}
		
		File iconFile = null;
		
		if(iconFileName.length() != 0)
        {
            iconFile = new File(extractFolder, iconFileName);
            // Comparing canonical paths rejects names such as ../x that would resolve outside the
            // extract folder.
            if (!isInsideFolder(extractFolder, iconFile) || !iconFile.isFile()) {
                Log.error("packageIcon is not a file! : " + iconFile.getAbsolutePath());
                return false;
            }
        }
		
		ManagedObjectContext moc = new ManagedObjectContext();

        // Import store item
        DBStoreItemPackage dbsip = ManagedObjectFactory$StoreAssetManagement.findStoreItemPackage(json.getProductId(), moc, true);
        if (dbsip == null) {
            Log.error(TAG, "DBStoreItemPackage is null!");
            return false;
        }

        dbsip.setType(packageType);
        // Stores an absolute path, or null when the manifest gave an empty icon name.
        dbsip.setIconFilePath(iconFile != null ? iconFile.getAbsolutePath() : null);
        dbsip.setEulaAccepted(eulaAccepted);
        // Localized names given by the caller replace those from the manifest.
        if(eulas == null)
        {
            dbsip.setLocalizedName(json.getLocalizedName());
        }
        else
        {
            dbsip.setLocalizedName(eulas);
        }
        dbsip.setStatus(0);
        if (packageIconFilePath != null) {
            dbsip.setItemIconFilePath(packageIconFilePath);
        }

        List<String> assetIDs = Lists.newArrayList();
        // Import store image
        for (Map<String,String> asset : assetList) {
            // Each resource map supplies the asset id under "resource" and its image file name
            // under "image".
            String strAssetID = asset.get("resource");
            String strAssetImageName = asset.get("image");

            File assetIconFile = new File(extractFolder, strAssetImageName);
            if (!isInsideFolder(extractFolder, assetIconFile) || !assetIconFile.isFile()) {
                Log.error("assetIconFile is not a file! : " + assetIconFile.getAbsolutePath());
                return false;
            }
            DBStoreItemAsset dbsiv = ManagedObjectFactory$StoreAssetManagement.findStoreItemAsset(packageType, strAssetID, moc, true);
            if(dbsiv == null)
            {
                Log.error(TAG, "DBStoreItemAsset is null!");
                return false;
            }
            else
            {
                // An unset path, or a stored path whose file is missing, takes the new image. If
                // the stored file still exists at another path, that path is kept and the newly
                // extracted copy is deleted, e.g. an asset holding /a/x.png keeps it and /b/x.png
                // is removed.
                if(dbsiv.getImagePath() == null)
                {
                    dbsiv.setImagePath(assetIconFile.getAbsolutePath());
                }
                else
                {
                    if(!(new File(dbsiv.getImagePath()).isFile()))
                    {
                        dbsiv.setImagePath(assetIconFile.getAbsolutePath());
                    }
                    else if(!dbsiv.getImagePath().equals(assetIconFile.getAbsolutePath()))
                    {
                        boolean deleteAssetIconFile = assetIconFile.delete();
                        Log.debug(TAG, "assetIconFile deletion result : " + deleteAssetIconFile);
                    }
                }
            }
            // Ids are collected in manifest order, duplicates included, and linked to the package
            // after the loop.
            assetIDs.add(strAssetID);
        }
		ManagedObjectFactory$StoreAssetManagement.saveStorePackageAssets(dbsip, assetIDs, moc);
        // Returns the save result, so installPackage also deletes the extracted files when saving
        // fails.
        return moc.save();
	}

    @Override
    public boolean deletePackage(final String itemId) {
        // Deletes the database rows and returns the file paths to clean up; null entries are
        // skipped.
        final List<String> assetFiles = ManagedObjectFactory$StoreAssetManagement.deleteStoreItem(itemId);

        File lastFolder = null;
        boolean resFlag = true;

        for (String filePath : assetFiles){

            if(filePath == null) continue;

            File file = new File(filePath);
            File parentFile = file.getParentFile();
            // A folder is deleted when the loop reaches a file in a different folder, and the last
            // one after the loop; File.delete removes only empty folders. For a/1, a/2, b/1,
            // folder a goes after a/2 and b at the end.
            resFlag &= file.delete();

            if (lastFolder != null && !lastFolder.equals(parentFile)) {
                resFlag &= lastFolder.delete();
            }

            lastFolder = parentFile;
        }

        // The result is true whenever any non-null path was processed, and false for an item with
        // no files; the combined delete flag is only logged.
        if (lastFolder != null) {
            resFlag &= lastFolder.delete();
            Log.debug(TAG, "deleteAssetPackage result is " + resFlag);
            return true;
        }

        return false;
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Appending the separator stops a sibling such as /data/pkg2 from matching the base
            // /data/pkg.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private ElvavoAssetPackageJson readManifest(File manifestJsonFile) {
        if (!manifestJsonFile.isFile()) {
            // double check for unzip sticker package.
            Log.error("manifestJsonFile is not a file! : " + manifestJsonFile.getAbsolutePath());
            return null;
        }

        String jsonString = "";

        InputStream ips = null;
        try {
            ips = new FileInputStream(manifestJsonFile);

            // The buffer is sized from available() and filled by a single read; only a positive
            // byte count turns it into a string, decoded with the platform charset.
            byte[] data = new byte[ips.available()];
            int flag = ips.read(data);
            ips.close();

            if (flag > 0) jsonString = new String(data);

            ElvavoAssetPackageJson json = ElvavoJson.objectMapperWithNonNull().readValue(jsonString,
                    ElvavoAssetPackageJson.class);
            return json;
        } catch (Exception ex) {
            // Any failure, including a parse error, is logged and yields null, which
            // extractPackage rejects.
            Log.error(TAG, "Read \"manifest.json\" Failed", ex);
        } finally {
            if (ips != null) {
                try {
                    ips.close();
                } catch (IOException ioEx) {
                    Log.error(TAG, "Close \"manifest.json\" Failed", ioEx);
                }
            }
        }

        return null;
    }
}
