/*
 * Resolves asset files and image sizes from a database row, an in-memory size cache and, when
 * needed, a queued download. downloadAsset either reports an existing local file synchronously
 * through onProgress and returns true, or hands the request to AssetDownloader and returns false,
 * so the result arrives later through the listener. Sizes are cached by asset id, both when a file
 * is found and when loadAssetSize reads them from the database. Download-state queries go through
 * the downloader's listener registry.
 */
package com.elvavo.asset.utils;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.asset.AssetProgressListener;
import com.elvavo.database.DBStoreItemAsset;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$StoreAssetManagement;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.utils.MemoryCache;

import java.io.File;
import java.util.HashMap;

/**
 * This implementation class of the IAssetDataManager for manipulating the asset files
 *
 */
public class ElvavoAssetDataManager implements IAssetDataManager {
	
	/**
	 * Keyed by asset id alone, so two types sharing an id share one size entry.
	 */
	private MemoryCache<AssetSize> cache = new MemoryCache<>(1000);

	@Override
	public boolean downloadAsset(String type, final String assetId, File parent,
                                 AssetProgressListener listener, boolean checkFileExist) {
		if (assetId == null) {
			Log.error("Provided assetId is null!");
			if (listener != null) {
				listener.onError(-1, null);
			}
			// The listener receives code -1 with a null message, and the method still returns
			// true.
			return true;
		}
        DBStoreItemAsset dbAsset = findAsset(type, assetId, checkFileExist);

        File file = null;
        int height = 0, width = 0;

        // A row without positive width and height counts as absent, so the asset is queued for
        // download even if its file exists.
        if (dbAsset != null && dbAsset.getWidth() > 0 && dbAsset.getHeight() > 0) {
            file = dbAsset.getFile(checkFileExist);
            width = dbAsset.getWidth();
            height = dbAsset.getHeight();
        }

        if (file == null) {
            AssetDownloader.getInstance().download(type, assetId, listener, parent);
            return false;
        } else {
            cache.put(assetId, new AssetSize(width, height));
            if (listener != null) {
                listener.onProgress(0, null, file.getAbsolutePath(), width, height, new HashMap<String, String>());
            }
            return true;
        }
	}
	
	@Override
	public void putSize(String assetId, AssetSize assetSize) {
		// Only a non-empty id with positive width and height is cached, e.g. a size of 0x120 is
		// ignored.
		if (TextUtils.isEmpty(assetId) || assetSize == null || assetSize.width <= 0 || assetSize.height <= 0) {
			// only proceed valid cases
			return;
		}
		cache.put(assetId, assetSize);
	}

    @Override
    public AssetSize getCachedSize(String key) {
        return cache.get(key);
    }

	@Override
	public AssetSize loadAssetSize(String assetId, String type) {
		// A cache hit skips the database; a miss whose row lacks positive dimensions returns null
		// and caches nothing.
		if (cache.get(assetId) != null) {
			return cache.get(assetId);
		}
		
		AssetSize assetSize = null;
		DBStoreItemAsset dbAsset = ManagedObjectFactory$StoreAssetManagement.findStoreItemAsset(type, assetId, new ManagedObjectContext(), false);
		if (dbAsset != null && dbAsset.getWidth() > 0 && dbAsset.getHeight() > 0) {
			assetSize = new AssetSize(dbAsset.getWidth(), dbAsset.getHeight());
			cache.put(assetId, assetSize);
		}
		
		return assetSize;
	}

    public DBStoreItemAsset findAsset(String type, String assetId, boolean checkFileExist) {
        ManagedObjectContext moc = new ManagedObjectContext();
        return ManagedObjectFactory$StoreAssetManagement.findStoreItemAsset(type, assetId, moc, false);
    }

	@Override
	public boolean isDownloading(String type, String assetId) {
		// True while the downloader still holds a listener under the type-plus-id key.
		return getDownloadListener(type, assetId) != null;
	}

	@Override
	public ProgressListener getDownloadListener(String type, String assetId) {
		return AssetDownloader.getInstance().getTaskListener(type, assetId);
	}
}
