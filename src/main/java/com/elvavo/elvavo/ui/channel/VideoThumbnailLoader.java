/*
 * Supplies video thumbnails to the image loading manager, keyed by the URI's string form in an
 * in-memory cache. loadBitmap returns a cached bitmap or builds a MINI_KIND thumbnail from the
 * URI's file path and caches it. getCachedBitmap only reads the cache. Neither method uses the
 * requested width or height.
 */
package com.elvavo.elvavo.ui.channel;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.image.LoadImageTaskManager;
import com.elvavo.utils.MemoryCache;

public class VideoThumbnailLoader implements LoadImageTaskManager.ImageLoader{
	private static final String TAG = VideoThumbnailLoader.class.getSimpleName();
	
	private MemoryCache<Bitmap> thumbnailCache = new MemoryCache<Bitmap>(20);
	
	@Override
	public Bitmap loadBitmap(Uri uri, int maxWidth, int maxHeight) {
		Bitmap bitmap = null;
		
		if(thumbnailCache.get(uri.toString())!=null) {
			bitmap = thumbnailCache.get(uri.toString());
		} else {
			// The thumbnail is read from uri.getPath(), so the URI must name a local file; a null
			// result is logged and not cached, so a later call tries again.
			bitmap = ThumbnailUtils.createVideoThumbnail(uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
			if(uri.toString()!=null && bitmap!=null) {
				thumbnailCache.put(uri.toString(), bitmap);
			} else {
				Log.error(TAG, "invalid bitmap, key: "+ uri.toString()+" bitmap:"+bitmap);
			}
		}
		
		return bitmap;
	}
	
	@Override
	public Bitmap getCachedBitmap(Uri uri, int maxWidth, int maxHeight) {
		// Returns null on a cache miss and never creates a thumbnail itself.
		return thumbnailCache.get(uri.toString());
	}
}
