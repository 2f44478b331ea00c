/*
 * Returns package previews from a per-asset cache folder, or downloads them when the cache cannot
 * be parsed. A successful parse of cachePath/assetId answers the listener at once; otherwise the
 * folder is prepared and preview.zip is fetched into it. PreviewDownloadListener then has the
 * manager's parser extract and parse that archive into the same folder, and the parser reports to
 * the listener. Download errors become an onError message built from the code.
 */
package com.elvavo.asset.utils;

import com.elvavo.asset.IGetItemPreviewsListener;
import com.elvavo.asset.dto.IAssetPackagePreviews;
import com.elvavo.filetransfer.FileDownload;

import java.io.File;
import com.elvavo.filetransfer.ProgressListener;
import java.util.Map;

public class ElvavoAssetPackagePreviewsManager implements IAssetPackagePreviewsManager {

	IAssetPackagePreviewsParser parser = new ElvavoAssetPackagePreviewsParser();

	@Override
	public void fetchPreviews(String assetId, String source, String cachePath, final IGetItemPreviewsListener listener) {

		 File cache = new File(cachePath,assetId);

		IAssetPackagePreviews exist = parser.parse(cache);

		if(exist != null) {
			if(listener != null) {
				listener.onSuccess(exist);
			}
		}else{

			// A plain file occupying the folder's name is removed first so that mkdirs can create
			// the directory.
			if(!cache.isDirectory()) {
				if (cache.isFile()) {
					cache.delete();
				}
				cache.mkdirs();
			}

			FileDownload.downloadAsync(source,new File(cache,"preview.zip").getAbsolutePath(),
					new PreviewDownloadListener(this, cache, listener));

		}

	}

	static class PreviewDownloadListener implements ProgressListener {
	    final ElvavoAssetPackagePreviewsManager manager;
	    final File dir;
	    final IGetItemPreviewsListener listener;

	    PreviewDownloadListener(ElvavoAssetPackagePreviewsManager manager, File dir, IGetItemPreviewsListener listener) {
	        this.manager = manager;
	        this.dir = dir;
	        this.listener = listener;
	    }

	    @Override
	    public void onComplete(int httpStatus, String contentType, String downloadPath, Map<String, String> metaData) {
	        File file;
	        file = new File(downloadPath);
	        // The parser receives the listener and reports success or failure itself; nothing else
	        // is reported here.
	        manager.parser.extractAndParse(file, dir, listener);
	    }

	    @Override
	    public void onError(int errorCode, String errorMsg) {
	        // Only the code reaches the listener, e.g. 404 gives "HTTP failed: 404"; errorMsg is
	        // dropped.
	        String message = "HTTP failed: " + errorCode;
	        if (listener != null) {
	            listener.onError(message);
	        }
	    }

	    @Override
	    public void onProgress(long currentSize) {
	        //Do nothing here
	    }

	    @Override
	    public void onStart(String itemName, long fileSize) {
	        //Do nothing here
	    }
	}
}
