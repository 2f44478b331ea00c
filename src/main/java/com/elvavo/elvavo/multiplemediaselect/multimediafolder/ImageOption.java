/*
 * Holds shared image-loader display settings: exact scaling to the target size, 16-bit RGB_565
 * bitmaps, memory and disk caching, a 100 ms delay before loading, and views reset before each
 * load.
 */
package com.elvavo.elvavo.multiplemediaselect.multimediafolder;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public enum ImageOption {

	GALLERY_OPTIONS(new DisplayImageOptions.Builder()

	.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
	
	.cacheOnDisk(true).delayBeforeLoading(100).cacheInMemory(true).resetViewBeforeLoading(true).build()),

	;

	private DisplayImageOptions options;

	public DisplayImageOptions getDisplayImageOptions() {
		return options;
	}

	private ImageOption(DisplayImageOptions options) {
		this.options = options;
	}

}
