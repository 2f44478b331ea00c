package com.elvavo.asset.utils;

import com.elvavo.asset.IGetItemPreviewsListener;
import com.elvavo.asset.dto.IAssetPackagePreviews;
import com.elvavo.filetransfer.FileDownload;

import java.io.File;

public class ElvavoAssetPackagePreviewsManager implements IAssetPackagePreviewsManager {

	IAssetPackagePreviewsParser parser = new ElvavoAssetPackagePreviewsParser();

	@Override
	public void fetchPreviews(String assetId, String source, String cachePath, final IGetItemPreviewsListener listener) {

		 // Previews are cached per asset under cachePath/assetId. A cache that parses is returned
		 // without downloading.
		 File cache = new File(cachePath,assetId);

		IAssetPackagePreviews exist = parser.parse(cache);

		if(exist != null) {
			if(listener != null) {
				listener.onSuccess(exist);
			}
		}else{

			// A plain file in the cache's place is removed so the directory can be created.
			if(!cache.isDirectory()) {
				if (cache.isFile()) {
					cache.delete();
				}
				cache.mkdirs();
			}

			FileDownload.downloadAsync(source,new File(cache,"preview.zip").getAbsolutePath(),
					new ElvavoAssetPackagePreviewsManager$PreviewDownloadListener(this, cache, listener));

		}

	}
}
