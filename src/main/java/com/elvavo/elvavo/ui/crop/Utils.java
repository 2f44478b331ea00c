/*
 * Loads, crops, scales and saves images for the crop screen. Loading reads the EXIF rotation and a
 * power-of-two sample size capped by the GL texture limit, then decodes a reduced bitmap.
 * decodeCropped maps a crop rectangle back to the unrotated source, decodes only that region,
 * scales it to fit the maximum size, and can cut it to a circle. saveCroppedImage then applies the
 * EXIF rotation and compresses the result to the output URI.
 */
package com.elvavo.elvavo.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.opengl.GLES10;
import android.support.media.ExifInterface;

import com.elvavo.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Utils {
	private final static String TAG = "Utils";

	public static int dpToPx(final Context context, final float dp) {
		final float s = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive values to the nearest pixel: 10 dp at
		// density 1.75 is 17.5 px and becomes 18.
		return (int) (dp * s + 0.5f);
	}

	public static void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	public static Uri saveCroppedImage(final Context context, final Uri sourceUri, final Uri output, final Bitmap cropped, final boolean asPng) throws IOException {
		if (output != null) {
			OutputStream outStream = null;
			try {
				final Matrix m = new Matrix();
				// The cropped pixels were decoded from the unrotated source, so the source's EXIF
				// angle is applied here, before compressing.
				m.preRotate(getRotation(context, sourceUri));

				outStream = context.getContentResolver().openOutputStream(output);
				if (outStream != null) {
					Bitmap rotated = Bitmap.createBitmap(cropped, 0, 0, cropped.getWidth(), cropped.getHeight(), m, true);
					rotated.compress(asPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, outStream);
				}
			} finally {
				Utils.closeQuietly(outStream);
			}
			// The output URI is returned even when the resolver gave no stream and nothing was
			// written; the method returns null only when no output URI was given.
			return output;
		}
		return null;
	}

	static Bitmap decodeCropped(final Context context, final Uri sourceUri, final int rotation, final Rect src, final CropOptions options) {
		int outWidth = src.width();
		int outHeight = src.height();
		// Shrinks the crop to fit the maximum box while keeping its ratio. A 3000 x 2000 crop with
		// 1024 x 1024 limits has ratio 1.5, wider than the box's 1.0, so the width becomes 1024
		// and the height 1024 / 1.5 + 0.5, which is 683. A crop already within the limits keeps
		// its size.
		if (options.getMaxWidth() > 0 && options.getMaxHeight() > 0 && (outWidth > options.getMaxWidth() || outHeight > options.getMaxHeight())) {
			float ratio = (float) outWidth / outHeight;
			if ((float) options.getMaxWidth() / options.getMaxHeight() > ratio) {
				outHeight = options.getMaxHeight();
				outWidth = (int) (options.getMaxHeight() * ratio + .5f);
			} else {
				outWidth = options.getMaxWidth();
				outHeight = (int) (options.getMaxWidth() / ratio + .5f);
			}
		}
		return decodeScaledRegion(context, sourceUri, rotation, src, outWidth, outHeight, options.getOverlayShape() ==  OverlayShape.CURCULAR);
	}

	private static Bitmap decodeScaledRegion(Context context, Uri sourceUri, int rotation, Rect src, int outWidth, int outHeight, boolean makeCircular) {
		InputStream is = null;
		Bitmap region = null;
		BitmapRegionDecoder decoder = null;

		RectF dstRect = new RectF(0, 0, outWidth, outHeight);

		try {
			is = context.getContentResolver().openInputStream(sourceUri);
			decoder = BitmapRegionDecoder.newInstance(is, false);
			int width = decoder.getWidth();
			int height = decoder.getHeight();
			Rect rect;
			if (rotation != 0) {
				// map the crop rect back into the unrotated source coordinates
				final Matrix matrix = new Matrix();
				// At 90 degrees, a displayed rect (10,20,110,70) maps to (20,-110,70,-10), and its
				// negative top is brought into range by adding the decoded image height. The
				// destination rect is rotated the same way, so at 90 or 270 degrees its width and
				// height swap to match the unrotated region.
				matrix.setRotate(-rotation);
				final RectF rotatedRect = new RectF();
				matrix.mapRect(rotatedRect, new RectF(src));
				matrix.mapRect(dstRect, new RectF(0, 0, outWidth, outHeight));

				rotatedRect.offset(rotatedRect.left < 0 ? width : 0, rotatedRect.top < 0 ? height : 0);
				rect = new Rect((int) rotatedRect.left, (int) rotatedRect.top, (int) rotatedRect.right, (int) rotatedRect.bottom);
			} else {
				rect = src;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The region is subsampled by the same factor used for the full image; the matrix
			// below then scales it to the exact target size either way.
			options.inSampleSize = calculateSampleSize(context, sourceUri);

			region = decoder.decodeRegion(rect, options);
			if (region != null) {
				Matrix m = new Matrix();
				m.postScale(dstRect.width() / region.getWidth(), dstRect.height() / region.getHeight());
				region = Bitmap.createBitmap(region, 0, 0, region.getWidth(), region.getHeight(), m, true);
				if (makeCircular) {
					region = makeCircular(region.getWidth(), region.getHeight(), region);
				}
			}
		} catch (Exception e) {
			// Any failure is logged, and the method returns whatever region it has, which may be
			// null.
			Log.error(TAG, e);
		} finally {
			if (decoder != null) {
				decoder.recycle();
			}
			closeQuietly(is);
		}

		return region;
	}

	private static Bitmap makeCircular(int width, int height, Bitmap alt) {
		// The shader paints the bitmap from the canvas origin, so the circle shows the part of the
		// image it covers.
		BitmapShader shader = new BitmapShader(alt, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);

		final Bitmap circular = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas paintCanvas = new Canvas(circular);
		// The circle is centered and fits the shorter side: 200 x 100 gives radius 50 at (100,
		// 50), and the corners stay transparent.
		int radius = Math.min(width, height) / 2;
		paintCanvas.drawCircle(width / 2, height / 2, radius, paint);
		return circular;
	}

	public static CropBitmapHolder loadCropBitmap(final Context context, final Uri uri) throws IOException {
		InputStream in = null;
		try {
			int rotation = getRotation(context, uri);
			float sampleSize = calculateSampleSize(context, uri);

			in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inSampleSize = (int) sampleSize;
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, o);
			// The rotation is not applied to the pixels; it goes back in the holder along with the
			// sample size.
			return new CropBitmapHolder(bitmap, rotation, sampleSize);
		} finally {
			closeQuietly(in);
		}
	}

	public static int getRotation(final Context context, final Uri uri) {
		if (uri == null) {
			return 0;
		}

		int rotate = -1;
		try {
			ExifInterface exif;
			if ("file".equals(uri.getScheme())) {
				exif = new ExifInterface(uri.getPath());
			} else {
				InputStream is = null;
				try {
					is = context.getContentResolver().openInputStream(uri);
					exif = new ExifInterface(is);
				} catch (IOException e) {
					Log.error(TAG, e);
					// A source that cannot be opened counts as unrotated.
					return 0;
				} finally {
					if (is != null) {
						is.close();
					}
				}
			}
			rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		} catch (IOException e) {
			Log.debug(TAG, "Error getting Exif data", e);
		}

		// Only the three pure rotations are mapped; mirrored, transposed, undefined or unreadable
		// orientations all give 0.
		switch (rotate) {
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		}
		return 0;
	}

	public static int calculateSampleSize(Context context, Uri uri) throws IOException {
		int inSampleSize = 1;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, o);
		} finally {
			closeQuietly(in);
		}

		int maxSize = getMaxBitmapSize();
		// Doubles the factor until both sides fit: 6000 x 4000 with a 2048 limit goes 1, 2, 4,
		// since 6000 / 4 is 1500. If the bounds could not be read, the sizes are not positive and
		// the result is 1.
		while (o.outHeight / inSampleSize > maxSize || o.outWidth / inSampleSize > maxSize) {
			inSampleSize = inSampleSize << 1;
		}

		return inSampleSize;
	}

	private static int getMaxBitmapSize() {
		int maxBitmapSize = queryMaxTextureSize();
		// A zero result, as when the query writes nothing into the array, falls back to 2048; real
		// limits are capped at 4096.
		if (maxBitmapSize == 0) {
			maxBitmapSize = 2048;
		} else {
			maxBitmapSize = Math.min(maxBitmapSize, 4096);
		}
		return maxBitmapSize;
	}

	private static int queryMaxTextureSize() {
		int[] maxSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
		return maxSize[0];
	}

	/**
	 * Bundles a decoded bitmap with its EXIF rotation, which is not applied to the pixels, and the
	 * sample factor used for decoding.
	 */
	static final class CropBitmapHolder {
		public final Bitmap bitmap;
		public final int rotation;
		public final float sampleSize;

		public CropBitmapHolder(Bitmap bitmap, int rotation, float sampleSize) {
			this.bitmap = bitmap;
			this.rotation = rotation;
			this.sampleSize = sampleSize;
		}
	}

	private Utils() {
	}
}
