package com.elvavo.elvavo.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v7.content.res.AppCompatResources;
import android.os.Build;
import android.util.LruCache;
import android.widget.ImageView;

import com.elvavo.Log;
import com.elvavo.elvavo.main.ApplicationClass;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageUtils {
    private static final String TAG = ImageUtils.class.getSimpleName();

    // reserve 16th of available memory for ImageCache
    private static final int imageCacheDivisor = 16;
    /**
     * Shared by every cached decode and sized once, when the class loads. Keys are raw paths, so a
     * bitmap cached for a path is returned to any later caller of that path, whatever target size
     * or options that caller asks for.
     */
    private static final MemoryCache memoryCache = new MemoryCache();

    /**
     * Reads only the file header, so no pixel memory is allocated. Returns {width, height}. When
     * the file can't be decoded, BitmapFactory sets both values to -1 instead of throwing, so a
     * non-null result can still hold -1 values.
     */
    public static int[] getImageResolution(String path) {
        int[] resolution = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(path, opts);
            resolution = new int[]{opts.outWidth, opts.outHeight};
        } catch (Exception e) {
            Log.debug(TAG, "getImageResolution", e);
        }

        return resolution;
    }

    /**
     * Estimates memory for a full-size ARGB_8888 decode. For example, 4000x3000 gives 48,000,000
     * bytes. The int product exceeds the int range above about 536 million pixels.
     */
    public static int getImageMemorySize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // options.outWidth and options.outHeight give original size
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(path, options);

        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // 4 bytes per pixel for ARGB_8888
        return outWidth * outHeight * 4;
    }

    public static Bitmap loadBitmap(String path) {
        return decodeBitmap(path, null, false, true);
    }

    /**
     * Decodes the whole stream at full size with default options. Any failure, including a URI
     * that can't be opened, is logged and returns null.
     */
    public static Bitmap loadBitmapFromUri(Uri uri) {
        try {
            ContentResolver cr = ApplicationClass.getInstance().getContentResolver();
            AssetFileDescriptor afd = cr.openAssetFileDescriptor(uri, "r");
            FileInputStream instream = null;
            try {
                instream = afd.createInputStream();

                if (instream != null) {
                    return BitmapFactory.decodeStream(instream);
                }
            } finally {
                if (instream != null) {
                    instream.close();
                }
                afd.close();
            }
        } catch (Exception e) {
            Log.error("getBitmapFromAsset exception: " + e);
        }
        return null;
    }

    public static Bitmap decodeBitmap(String path, BitmapFactory.Options options, boolean secure, boolean useCache) {
        return decodeBitmapReusing(path, options, secure, false, null);
    }

    /**
     * When secure is true, the cache is neither read nor written, and a decoded bitmap with zero
     * width or height gets its file deleted. Returns null for a missing file or a failed decode.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static Bitmap decodeBitmapReusing(String path, BitmapFactory.Options options, boolean secure, boolean useCache, Bitmap reusableBitmap) {
        Bitmap bm = null;
        // 1st step: check with cache
        if (useCache && !secure) {
            // A caller may have recycled a shared cached bitmap. Such entries are evicted here so
            // a recycled bitmap is never handed out.
            synchronized (lock) {
                bm = memoryCache.getBitmap(path);
                if (bm != null) {
                    if (bm.isRecycled()) {
                        memoryCache.removeBitmap(path);
                    } else {
                        return bm;
                    }
                }
            }
        }

        // 2nd step: decode a new bitmap
        File imageFile = new File(path);
        if (!imageFile.isFile() || !imageFile.exists()) {
            Log.error(TAG, "File not found: " + path);
            return null;
        }

        // Use specified BitmapFactory.Options (or create new one)
        if (options == null) {
            options = new BitmapFactory.Options();
        }

        boolean useRegionDecoder = false;

        // inBitmap requires the decoded bitmap to be mutable
        options.inMutable = true;

        // The bounds pass reads the full-resolution size to decide whether reusableBitmap is large
        // enough. Setting inSampleSize to 1 here overrides any sample size the caller put in
        // options.
        if (reusableBitmap != null && reusableBitmap.isMutable()) {

            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

            int width = options.outWidth;
            int height = options.outHeight;

            if (height > 0 && width > 0) {
                // Sizing assumes 4 bytes per pixel whatever config the caller set. For example,
                // 1024x768 needs 3,145,728 bytes.
                int requiredByteCount = width * height * 4;
                /**
                 * From the official documentation
                 *
                 * As of KITKAT even re-sizing of the image works if only byte count of Reusable Bitmap >= Requested
                 * The pixel data layout of the reusable bitmap does not matter also
                 *
                 * This could potentially be a memory issue if bitmap fills only a small part of the reusable bitmap memory.
                 *
                 */

                // we use allocation byte count, since supplied byte count for reused bitmap
                // is frequently larger than a specific bitmap needs
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && reusableBitmap.getAllocationByteCount() >= requiredByteCount) {
                    options.inBitmap = reusableBitmap;
                } else if (reusableBitmap.getByteCount() >= requiredByteCount && options.inSampleSize == 1) {
                    useRegionDecoder = true;
                    // clear the previous content of the reused bitmap
                    reusableBitmap.eraseColor(Color.BLACK);
                    options.inBitmap = reusableBitmap;
                } else {
                    Log.debug(TAG, "cant use reusable bitmap");
                }

                // inJustDecodeBounds is only cleared inside this branch. If the bounds pass yields
                // no positive size, it stays true and the decode below returns no bitmap.
                options.inJustDecodeBounds = false;

            }
        }

        try {
            if (useRegionDecoder) {
                // read rectangle covering whole bitmap
                BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(imageFile.getAbsolutePath(), false);
                // The region spans the whole image, so the result keeps the original dimensions
                // and is decoded into inBitmap.
                try {
                    bm = regionDecoder.decodeRegion(new Rect(0, 0, regionDecoder.getWidth(), regionDecoder.getHeight()), options);
                } finally {
                    regionDecoder.recycle();
                }
            } else {
                // trying to read whole bitmap
                bm = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            }
        } catch (OutOfMemoryError | IOException e) {
            // OutOfMemoryError and IOException both end here with bm left null, so callers see
            // only null. A GC is requested after an OOM before returning.
            if (e instanceof OutOfMemoryError) {
                SystemTools.requestGc();
                Log.debug(TAG, "OOM do GC!!");
            }
            Log.debug(TAG, "ElvavoImageUtil", e);
        }

        if (bm == null) {
            Log.error(TAG, "error in decoding bitmap for " + path);
        }

        if (secure) {
            if (bm != null && (bm.getWidth() == 0 || bm.getHeight() == 0)) {
                FileUtil.deleteFile(imageFile);
                Log.debug(TAG, "Get a 0 width or height Bitmap!");
                bm = null;
            }
        } else {
            if (useCache && bm != null) {
                // store new image into cache for later usage
                synchronized (lock) {
                    // putBitmap ignores keys that are already present, so the first bitmap cached
                    // for a path stays until it is evicted or removed.
                    memoryCache.putBitmap(path, bm);
                }
            }
        }

        return bm;
    }

    /**
     * Load a bitmap and resample it to a smaller size. The resampling is
     * required to avoid out of memory exception.
     *
     * @param targetWidth The maximum desired width of the resampled Bitmap.
     * @param targetHeight The maximum desired height of the resampled Bitmap.
     */
    public static Bitmap loadScaledBitmap(String path, int targetWidth, int targetHeight) {
        return loadScaledBitmapWithCache(path, targetWidth, targetHeight, true);
    }

    /**
     * Load a bitmap from file and return it scaled down. This can use an internal memory cache for storing bitmaps that
     * have already been scaled.
     *
     * @param targetWidth The maximum desired width of the resampled Bitmap.
     * @param targetHeight The maximum desired height of the resampled Bitmap.
     */
    public static Bitmap loadScaledBitmapWithCache(String path, int targetWidth,
                                                   int targetHeight, boolean useCache) {
        // Results are cached under the path alone. A call with a different target size gets
        // whatever bitmap was cached first for that path. Fresh decodes are RGB_565 and are
        // rotated according to EXIF.
        Bitmap bm = null;

        if (useCache) {
            synchronized (lock) {
                bm = memoryCache.getBitmap(path);
                if (bm != null) {
                    if (bm.isRecycled()) {
                        memoryCache.removeBitmap(path);
                        bm = null;
                    } else {
                        return bm;
                    }
                }
            }
        }

        if (bm == null) {
            // query the dimension of the image
            int[] dimension = getImageResolution(path);
            if (dimension != null) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = false;
                opt.inSampleSize = calculateInSampleSize(dimension[0], dimension[1], targetWidth, targetHeight);

                // RGB_565 decoding will yield a 50% reduction in memory usage with no noticeable loss in display
                // quality
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                // enable dithering to yield a gradual pixel color change instead of a harsh stepping which
                // is more noticeable in the RGB_565
                opt.inDither = true;

                bm = BitmapFactory.decodeFile(path, opt);

                // Check if the bitmap has to be rotated and recycle the bitmap if necessary
                int rotation = getExifRotation(path);
                // After a decode, opt.outWidth and opt.outHeight hold the sampled size, so they
                // match bm. Only 90, 180 and 270 degree rotations reach this point.
                if (rotation > 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotation);

                    Bitmap rotatedBitmap = Bitmap
                            .createBitmap(bm, 0, 0, opt.outWidth, opt.outHeight, matrix, true);
                    if (rotatedBitmap != null) {
                        // The unrotated source is recycled once the rotated copy exists, so only
                        // the rotated bitmap is kept and cached.
                        bm.recycle();
                        bm = rotatedBitmap;
                    }
                }
            }
        } else {
            Log.debug(TAG, "Using image from cache");
        }

        if (bm != null && useCache) {
            synchronized (lock) {
                memoryCache.putBitmap(path, bm);
            }
        }

        return bm;
    }

    /**
     * Calculates the appropriate scale down size
     * based on the desired with and hight.
     *
     * @param rawWidth The orriginal width of the picture
     * @param rawHeight The orriginal height of the picture
     * @param targetWidth The desired width of the picture
     * @param targetHeight The desired height of the picture
     */
    public static int calculateInSampleSize(int rawWidth, int rawHeight,
                                            int targetWidth, int targetHeight) {
        int inSampleSize = 1;

        if (rawHeight > targetHeight || rawWidth > targetWidth) {
            final int halfHeight = rawHeight / 2;
            final int halfWidth = rawWidth / 2;

            while ((halfHeight / inSampleSize) > targetHeight
                    && (halfWidth / inSampleSize) > targetWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Works like decodeBitmapReusing but never touches the cache, and returns the bitmap with the
     * header dimensions. With deleteIfBroken, the file is deleted only when the decode ran without
     * throwing yet produced no bitmap. An OOM or IOException never deletes it.
     */
    public static BitmapWrapper decodeBitmapWrapper(String path, BitmapFactory.Options options, boolean deleteIfBroken, Bitmap reusableBitmap) {
        if (path == null)
            return null;

        File imageFile = new File(path);
        if (!imageFile.isFile() || !imageFile.exists()) {
            Log.error(TAG, "File not found: " + path);
            return null;
        }

        // Use specified BitmapFactory.Options (or create new one)
        if (options == null) {
            options = new BitmapFactory.Options();
        }

        int requestedWidth = 0;
        int requestedHeight = 0;


        boolean useRegionDecoder = false;

        // inBitmap requires the decoded bitmap to be mutable
        options.inMutable = true;

        // A non-mutable reusable bitmap is logged and ignored, and the decoder then allocates a
        // new bitmap.
        if (reusableBitmap != null) {
            if (reusableBitmap.isMutable()) {
                options.inJustDecodeBounds = true;
                options.inSampleSize = 1;
                BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

                int width = options.outWidth;
                int height = options.outHeight;
                // These stay 0 unless a mutable reusable bitmap triggered the bounds pass. A 0
                // makes the wrapper fall back to the decoded bitmap's own size.
                requestedWidth = width;
                requestedHeight = height;

                if (height > 0 && width > 0) {
                    int requiredByteCount = width * height * 4;
                /*
                 * From the official documentation
                 *
                 * As of KITKAT even re-sizing of the image works if only byte count of Reusable Bitmap >= Requested
                 * The pixel data layout of the reusable bitmap does not matter also
                 *
                 * This could potentially be a memory issue if bitmap fills only a small part of the reusable bitmap memory.
                 *
                 */

                    // we use allocation byte count, since supplied byte count for reused bitmap
                    // is frequently larger than a specific bitmap needs
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && reusableBitmap.getAllocationByteCount() >= requiredByteCount) {
                        Log.debug(TAG, "KITKAT using reusable bitmap :)");
                        options.inBitmap = reusableBitmap;
                    } else if (reusableBitmap.getByteCount() >= requiredByteCount && options.inSampleSize == 1) {
                        useRegionDecoder = true;
                        // clear the previous content of the reused bitmap
                        Log.debug(TAG, "using reusable bitmap with REGION_DECODER :)");
                        reusableBitmap.eraseColor(Color.BLACK);
                        options.inBitmap = reusableBitmap;
                    } else {
                        Log.debug(TAG, "cant use reusable bitmap");
                    }

                    options.inJustDecodeBounds = false;

                }
            } else {
                Log.error(TAG, "Reusable bitmap passed is non-mutable!!");
            }
        }
        // trying to read bitmap
        Bitmap bm = null;
        boolean fileStreamIntegrity = false;

        try {
            if (useRegionDecoder) {
                // read rectangle covering whole bitmap
                BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(imageFile.getAbsolutePath(), false);
                // The region comes from the header size read above, which is the full image.
                try {
                    bm = regionDecoder.decodeRegion(new Rect(0, 0, requestedWidth, requestedHeight), options);
                } finally {
                    regionDecoder.recycle();
                }
            } else {
                // normal decoding
                bm = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            }
            // Reached only when neither decoder threw. It separates a file that decoded to nothing
            // from a decode that ran out of memory or hit an I/O error.
            fileStreamIntegrity = true;
        } catch (OutOfMemoryError e) {
            SystemTools.requestGc();
            Log.debug(TAG, "OOM do GC!!");
            Log.debug(TAG, "ElvavoImageUtil", e);
        } catch (IOException e) {
            Log.debug(TAG, "ElvavoImageUtil", e);
        }

        if (bm == null) {
            Log.error(TAG, "error in decoding bitmap for " + path);
        } else {

            /**
             * Prefer the dimensions read from the image bounds, fall back to the decoded bitmap
             */
            int width = (requestedWidth == 0 ? bm.getWidth() : requestedWidth);
            int height = (requestedHeight == 0 ? bm.getHeight() : requestedHeight);
            BitmapWrapper wrapper = new BitmapWrapper(bm, width, height);

            if (reusableBitmap != null) {
                // The identity comparison shows whether the decoder wrote into reusableBitmap or
                // allocated a new bitmap.
                if (bm == reusableBitmap) {
                    Log.debug(TAG, String.format("Bitmap REUSED %dx%d", bm.getWidth(), bm.getHeight()));
                } else {
                    Log.debug(TAG, String.format("Bitmap NOT reused. allocation requires %dx%d. reusable bitmap provided %d",
                            bm.getWidth(), bm.getHeight(), reusableBitmap.getByteCount()));
                }
            }

            return wrapper;
        }

        if (fileStreamIntegrity && deleteIfBroken) {
            FileUtil.deleteFile(imageFile);
            Log.debug(TAG, "Deleting bitmap file. It is likely corrupt!");
        }

        return null;
    }

    /**
     * Read information from EXIF of an image and retrieve how much degrees need to be rotated to be displayed
     * properly further. This assumption applies to photos taken with a camera.
     *
     * @return Number of degrees the picture needs to be rotated right to be displayed properly.
     */
    public static int getExifRotation(String path) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            return 0;
        }

        if (exif == null) return 0;

        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Guards every read and write of memoryCache in this class. Static initializers finish before
     * any method runs, so declaring it below its uses is fine.
     */
    private static final Object lock = new Object();

    public static void setTintedImage(String icon, ImageView imageView, int color) {
        Bitmap bitmap = loadBitmap(icon);
        if (bitmap == null) {
            Log.error(TAG, "Cannot get image, path:" + icon);
            return;
        }

        Paint paint = new Paint();
        paint.setColorFilter(new LightingColorFilter(color, color));
        imageView.setImageBitmap(bitmap);

        Canvas c = new Canvas(bitmap);
        c.drawBitmap(bitmap, 0, 0, paint);
    }

    /**
     *
     * @param icon the path to the given icon
     * @param color the color of the image should change to
     * @return Tinted drawable in BitmapDrawable type
     */
    public static BitmapDrawable loadTintedDrawable(String icon, int color) {
        // Returns null when the file can't be decoded. The tint is a color filter, so the bitmap's
        // pixels are not changed.
        Context context = ApplicationClass.getInstance();
        Bitmap bitmap = loadBitmap(icon);

        if (bitmap == null) {
            Log.error(TAG, "Cannot get image, path:" + icon);
            return null;
        }

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        return tintDrawable(context, drawable, color);
    }

    /**
     *
     * @param context application context
     * @param resId resource id of the icon
     * @param color the color of the image should change to
     * @return Tinted drawable in BitmapDrawable type
     */
    public static BitmapDrawable getTintedDrawable(Context context,
            int resId, int color) {
        // The cast throws ClassCastException if resId names anything other than a bitmap resource.
        BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(resId);
        return tintDrawable(context, drawable, color);
    }

    public static BitmapDrawable tintDrawable(Context context, BitmapDrawable drawable, int color) {
        // Plain BitmapDrawables are wrapped so the tint can't be replaced through setColorFilter.
        // The wrapper shares the source bitmap. A drawable that is already a ThemedBitmapDrawable
        // is retinted in place, so the caller's instance changes.
        if (!(drawable instanceof ThemedBitmapDrawable)) {
            drawable = new ThemedBitmapDrawable(context.getResources(), drawable.getBitmap());
        }
        ((ThemedBitmapDrawable)drawable).applyTintColor(color);
        return drawable;
    }

    /**
     * setColorFilter does nothing here, so applyTintColor is the only way to set a filter.
     */
    public static class ThemedBitmapDrawable extends BitmapDrawable {
        public ThemedBitmapDrawable(Resources resources, Bitmap bitmap) {
            super(resources, bitmap);
        }

        public void applyTintColor(int color) {
            // SRC_ATOP keeps the icon's alpha and replaces its color, so the shape survives as a
            // solid silhouette.
            super.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        }

        // Make sure framework doesn't override color
        @Override
        public void setColorFilter(ColorFilter cf) {
        }
    }

    /**
     * The file is decoded twice, once for each state, and each result carries its own color
     * filter.
     */
    public static StateListDrawable createTabIconDrawable(String resource) {
        int normalColor = ApplicationClass
                .getInstance()
                .getApplicationContext()
                .getResources()
                .getColor(R.color.conf_bottom_tab_normal_color);

        int selectedColor = ApplicationClass
                .getInstance()
                .getApplicationContext()
                .getResources()
                .getColor(R.color.conf_bottom_tab_item_selected_color);
        Drawable normal = loadTintedDrawable(resource, normalColor);
        Drawable selected = loadTintedDrawable(resource, selectedColor);
        return createStateListDrawable(normal, selected);
    }

    public static StateListDrawable createTabDrawable(Context context,
            int resId) {
        Drawable normal;
        Drawable selected;

        // These tabs have dedicated off-state artwork instead of a tint. chat_smile_blue tints
        // only its normal state. Any other resource is tinted for both states and must be a bitmap
        // resource.
        if (resId == R.drawable.store_tab_animation) {
            normal = context.getResources().getDrawable(R.drawable.store_tab_animation_off);
            selected = context.getResources().getDrawable(R.drawable.store_tab_animation);
        } else if (resId == R.drawable.store_tab_audioeffect) {
            normal = context.getResources().getDrawable(R.drawable.store_tab_audioeffect_off);
            selected = context.getResources().getDrawable(R.drawable.store_tab_audioeffect);
        } else if (resId == R.drawable.store_tab_credits) {
            normal = context.getResources().getDrawable(R.drawable.store_tab_credits_off);
            selected = context.getResources().getDrawable(R.drawable.store_tab_credits);
        } else if (resId == R.drawable.chat_smile_blue) {
            normal = getTintedDrawable(context, resId, context.getResources()
                            .getColor(R.color.conf_bottom_tab_normal_color));
            selected = context.getResources().getDrawable(R.drawable.chat_smile_blue);
        } else if (resId == R.drawable.store_tab_home) {
            normal = context.getResources().getDrawable(R.drawable.store_tab_home_off);
            selected = context.getResources().getDrawable(R.drawable.store_tab_home);
        } else if (resId == R.drawable.store_tab_sticker) {
            normal = context.getResources().getDrawable(R.drawable.store_tab_sticker_off);
            selected = context.getResources().getDrawable(R.drawable.store_tab_sticker);
        } else {
            normal = getTintedDrawable(context, resId, context.getResources()
                            .getColor(R.color.conf_bottom_tab_normal_color));
            selected = getTintedDrawable(context, resId, context.getResources()
                            .getColor(R.color.conf_bottom_tab_item_selected_color));
        }

        return createStateListDrawable(normal, selected);
    }

    /**
     * Entries are matched in order and the first match wins. A pressed view shows selected. A
     * focused view that isn't pressed shows selected when selected, otherwise normal.
     */
    public static StateListDrawable createStateListDrawable(Drawable normal,
            Drawable selected) {
        StateListDrawable state = new StateListDrawable();
        state.addState(new int[] { -android.R.attr.state_focused,
                -android.R.attr.state_selected, -android.R.attr.state_pressed },
                normal);
        state.addState(new int[] { -android.R.attr.state_focused,
                android.R.attr.state_selected, -android.R.attr.state_pressed },
                selected);
        state.addState(new int[] { android.R.attr.state_pressed }, selected);
        state.addState(new int[] { android.R.attr.state_selected }, selected);
        state.addState(new int[] {}, normal);
        return state;
    }

    /**
     * The drawable resource (vector drawables included), or null for resource id 0.
     */
    public static Drawable loadDrawable(Context context, int resId) {
        return resId != 0 ? AppCompatResources.getDrawable(context, resId) : null;
    }

    /**
     * When the drawable has a bitmap, that same bitmap is returned uncopied, so recycling the
     * result recycles the drawable's bitmap. Otherwise the drawable is rendered into a new
     * ARGB_8888 bitmap at its intrinsic size, or at 500x500 when it reports no size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     *
     * @param bitmap     The source bitmap.
     * @return Circular copy of the bitmap, or null if no bitmap is given
     */
    public static Bitmap toCircularBitmap(Bitmap bitmap) {
        if(bitmap == null) return null;
        Bitmap output;
        output = makeCircularBitmap(bitmap);
        return output;
    }


    /**
     * The circle is centered and its diameter is the bitmap width. For a 200x300 source, the
     * radius is 100 at (100,150), and the top and bottom bands stay transparent. The source bitmap
     * is left unchanged.
     */
    public static Bitmap makeCircularBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        // get a canvas to paint over the bitmap
        Canvas canvas = new Canvas(output);

        // get a background image to paint over the Bitmap
        Paint bg = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        bg.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        bg.setColor(0xffffffff);

        // paint the background image
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, bg);

        // make sure that pixels from background are only painted where the oval
        // Bitmap will be placed
        bg.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps source pixels only where the white circle was drawn. Everything else stays
        // transparent.
        canvas.drawBitmap(bitmap, rect, rect, bg);
        return output;

    }

    static class MemoryCache {
        private LruCache<String, Bitmap> cache;

        public MemoryCache() {
            // Heap limit in KB. For example, a 256 MB limit gives 262,144 KB and a cache of 16,384
            // KB.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            final int cacheSize = maxMemory / imageCacheDivisor;

            cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return sizeOfBitmap(key, value);
                }

                protected int sizeOfBitmap(String key, Bitmap value) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return value.getRowBytes() * value.getHeight() / 1024;
                }
            };
        }

        public void putBitmap(String key, Bitmap value) {
            // don't allow adding already existing elements
            if (getBitmap(key) == null) {
                cache.put(key, value);
            }
        }

        public Bitmap getBitmap(String key) {
            return cache.get(key);
        }

        public void removeBitmap(String key) {
            cache.remove(key);
        }
    }
}
