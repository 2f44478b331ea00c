package com.elvavo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Base64;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * Image decoding, scaling and the on-disk cache of decoded images. A cache entry is named by a
 * key (the MD5 of the Base64 data for embedded images, or a remote URL), in one folder per
 * {@link ImageCacheType}.
 */
public class ImageHelper {

    private static final String TAG = ImageHelper.class.getSimpleName();
    private static final String CACHE_FOLDER = "elvavo_images";
    /**
     * Largest side of a MINI cache image and of a thumbnail, in pixels.
     */
    private static final int MINI_SIZE = 96;
    private static final int JPEG_QUALITY = 80;

    public enum ImageCacheType {
        MINI, FULL
    }

    /**
     * Told the outcome of a decode: the token (MD5 of the Base64 data), the cached files by type,
     * and whether the files were already cached. A weak callback is held only weakly while the
     * decode runs.
     */
    public interface DecodeImageDataCallback {
        boolean onDecodeResult(boolean success, String token, Hashtable<ImageCacheType, File> files, boolean fromCache);

        boolean isWeak();
    }

    /**
     * The cache file for a key and type, which may not exist yet. Null for an empty key or
     * without an app context.
     */
    public static File getCachedFile(String key, ImageCacheType type) {
        Context context = ElvavoDB.getContext();
        if (TextUtils.isEmpty(key) || context == null) {
            return null;
        }
        File folder = new File(new File(context.getCacheDir(), CACHE_FOLDER), type.name().toLowerCase());
        return new File(folder, MD5.hash(key));
    }

    /**
     * Same as {@link #decodeImageData(String, DecodeImageDataCallback)}.
     */
    public static void processBase64ImageData(String base64, DecodeImageDataCallback callback) {
        decodeImageData(base64, callback);
    }

    /**
     * Decodes Base64 image data in the background and caches it as FULL (the image) and MINI (a
     * small copy), then tells the callback. Data cached before is not decoded again.
     */
    public static void decodeImageData(final String base64, DecodeImageDataCallback callback) {
        final DecodeImageDataCallback strong = callback != null && !callback.isWeak() ? callback : null;
        final WeakReference<DecodeImageDataCallback> weak = new WeakReference<>(callback);
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Hashtable<ImageCacheType, File> files = new Hashtable<>();
                boolean fromCache = false;
                String token = null;
                boolean success = false;
                try {
                    token = MD5.hash(base64);
                    File full = getCachedFile(token, ImageCacheType.FULL);
                    File mini = getCachedFile(token, ImageCacheType.MINI);
                    if (full != null && full.isFile() && mini != null && mini.isFile()) {
                        fromCache = true;
                        success = true;
                    } else if (full != null && mini != null) {
                        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (bitmap != null) {
                            success = writeBytes(full, bytes) && writeJpeg(mini, createThumbnail(bitmap));
                            bitmap.recycle();
                        }
                    }
                    if (success) {
                        files.put(ImageCacheType.FULL, full);
                        files.put(ImageCacheType.MINI, mini);
                    }
                } catch (Exception e) {
                    Log.error(TAG, "Cannot decode image data", e);
                    success = false;
                }
                DecodeImageDataCallback target = strong != null ? strong : weak.get();
                if (target != null) {
                    target.onDecodeResult(success, token, files, fromCache);
                }
            }
        });
    }

    private static boolean writeBytes(File file, byte[] bytes) throws IOException {
        File folder = file.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        return true;
    }

    private static boolean writeJpeg(File file, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            return false;
        }
        File folder = file.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        OutputStream out = new FileOutputStream(file);
        try {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            out.close();
        }
    }

    /**
     * {width, height} of encoded image bytes, or null when they are not an image.
     */
    public static int[] getImageResolution(byte[] data) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return options.outWidth > 0 && options.outHeight > 0 ? new int[]{options.outWidth, options.outHeight} : null;
    }

    /**
     * {width, height} of an image file, or null when it is not an image.
     */
    public static int[] getImageResolution(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0 ? new int[]{options.outWidth, options.outHeight} : null;
    }

    public static boolean isValidImageFile(File file) {
        return file != null && file.isFile() && getImageResolution(file.getAbsolutePath()) != null;
    }

    public static boolean isValidImage(File file) {
        return isValidImageFile(file);
    }

    /**
     * Power-of-two sample size that brings the larger side down to maxSize or less.
     */
    private static int sampleSize(int width, int height, int maxSize) {
        int sample = 1;
        if (maxSize > 0) {
            while (Math.max(width, height) / sample > maxSize) {
                sample *= 2;
            }
        }
        return sample;
    }

    /**
     * Decodes a file with its larger side at most maxSize (sampled by powers of two, so it can be
     * up to half that). Null when the file is not an image.
     */
    public static Bitmap decodeScaledFile(String path, int maxSize) {
        int[] size = getImageResolution(path);
        if (size == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(size[0], size[1], maxSize);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes image bytes and fits them in a largeDim x smallDim box (swapped for portrait), as
     * TransferImageUtils.createThumbnail does with the given options. Null when not an image.
     */
    public static Bitmap decodeBytesScaled(byte[] data, int largeDim, int smallDim, int options) {
        int[] size = getImageResolution(data);
        if (size == null) {
            return null;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize(size[0], size[1], largeDim);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        if (bitmap == null) {
            return null;
        }
        return com.elvavo.filetransfer.TransferImageUtils.createThumbnail(bitmap, largeDim, smallDim, options);
    }

    /**
     * A copy with the larger side at most MINI_SIZE pixels, keeping the aspect ratio; a bitmap
     * already that small is returned as is. Null gives null.
     */
    public static Bitmap createThumbnail(Bitmap source) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int larger = Math.max(width, height);
        if (larger <= MINI_SIZE) {
            return source;
        }
        float scale = (float) MINI_SIZE / larger;
        return ThumbnailUtils.extractThumbnail(source, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)));
    }

    /**
     * The EXIF orientation tag of an image file; ORIENTATION_UNDEFINED when it cannot be read.
     */
    public static int getExifOrientation(String path) {
        try {
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            Log.error(TAG, "Cannot read EXIF of " + path, e);
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    /**
     * The matrix that turns an image stored with the EXIF orientation upright.
     */
    public static Matrix getRotationMatrix(int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                break;
        }
        return matrix;
    }

    /**
     * A blurred copy: each pixel becomes the average of the square of the given radius around it
     * (a box blur). Null for a null bitmap or a radius below 1.
     */
    public static Bitmap fastBlur(Bitmap source, int radius) {
        if (source == null || radius < 1) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] blurred = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int dy = -radius; dy <= radius; dy++) {
                    int yy = y + dy;
                    if (yy < 0 || yy >= height) continue;
                    for (int dx = -radius; dx <= radius; dx++) {
                        int xx = x + dx;
                        if (xx < 0 || xx >= width) continue;
                        int p = pixels[yy * width + xx];
                        a += p >>> 24;
                        r += (p >> 16) & 0xFF;
                        g += (p >> 8) & 0xFF;
                        b += p & 0xFF;
                        count++;
                    }
                }
                blurred[y * width + x] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(blurred, 0, width, 0, 0, width, height);
        return result;
    }
}
