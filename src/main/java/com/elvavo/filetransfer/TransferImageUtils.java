/*
 * Image helpers for transfers: createThumbnail fits a bitmap into a target box turned to the
 * image's orientation, compressBitmap lowers quality until the output fits a limit in KB, and
 * encodeBitmap Base64-encodes that output. Failures are logged and give null.
 */
package com.elvavo.filetransfer;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.media.ThumbnailUtils;

import com.elvavo.Log;

import java.io.ByteArrayOutputStream;

import org.jivesoftware.smack.util.Base64;

public class TransferImageUtils {

	public static Bitmap createThumbnail(Bitmap bm, int width, int height, int options) {
		int orgWidth = bm.getWidth();
		int orgHeight = bm.getHeight();

		if (orgWidth <= 0 && orgHeight <= 0) {
			Log.error("ElvavoImageUtils", "width and height should > 0");
			return null;
		}

		if (orgWidth <= width && orgHeight <= width && (orgWidth == orgHeight || Math.min(orgWidth, orgHeight) <= height)) {
			// small enough for the box as turned below (swapped for portrait, width x width for a
			// square), keep the original size
			width = orgWidth;
			height = orgHeight;
		} else if (orgWidth <= orgHeight) {
			if (orgWidth < orgHeight) { // portrait
				int tmp = width;
				width = height;
				height = tmp;
			} else { // square
				height = width;
			}
		}

		float imageWidth = (float) orgWidth;
		float imageHeight = (float) orgHeight;

		float screenWidth = (float) width;
		float screenHeight = (float) height;
		float ratio = imageWidth / imageHeight;
		float screenRatio = screenWidth / screenHeight;

		// Shrinks one side so the image's ratio is kept inside the box: 800x600 into 200x100 has
		// ratio 1.33, below 2, so width becomes 100*1.33 = 133 and the thumbnail is 133x100.
		if (ratio > screenRatio) {
			height = (int) (screenWidth / ratio);
		} else {
			width = (int) (screenHeight * ratio);
		}

		return ThumbnailUtils.extractThumbnail(bm, width, height, options);
	}

	public static byte[] compressBitmap(Bitmap bm, int maxSize, CompressFormat format) {
		byte[] buffer = null;
		int maxSizeBytes = maxSize * 1024;
		int quality = 90;
		int tryTime = 0;
		ByteArrayOutputStream baos = null;

		if (bm == null || format == null) {
			Log.warn("bitmap is null");
			return null;
		}

		try {
			if (maxSizeBytes != 0) {
				// Tries quality 90, 80, 70, 60 and 50, stopping at the first output within maxSize
				// KB; after five tries the last output is kept even if still larger. maxSize 0
				// means a single pass at quality 90.
				do {
					baos = new ByteArrayOutputStream();
					if (bm != null && format != null) {
						bm.compress(format, quality, baos);
					}
					quality -= 10;
					tryTime++;
				} while (baos.size() > maxSizeBytes && tryTime < 5);
			} else {
				baos = new ByteArrayOutputStream();
				if (bm != null && format != null) {
					bm.compress(format, 90, baos);
				}
			}
			buffer = baos.toByteArray();

		} catch (Exception error) {
			Log.error("bitmapToBytes", "", error);
		}
		return buffer;
	}

	public static String encodeBitmap(Bitmap bm, CompressFormat format, int maxSize) {
		String encodedStr = null;
		try {
			byte[] buffer = compressBitmap(bm, maxSize, format);
			encodedStr = Base64.encodeBytes(buffer);
		} catch (Exception error) {
			Log.error("encodeBitmapToBytes", "", error);
		}

		return encodedStr;
	}
}
