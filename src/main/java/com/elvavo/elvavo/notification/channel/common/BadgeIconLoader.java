/*
 * Loads notification icons from a uri at a fixed pixel size through a shared image loader.
 * loadBadgedIcon returns the loaded bitmap as is on Lollipop and later; below Lollipop it copies
 * it onto a slightly larger canvas and draws a round badge holding the placeholder chat icon over
 * the lower-right corner. It returns null when the uri is empty or loading fails.
 * loadIconWithFallback instead substitutes the fallback drawable given at construction whenever
 * nothing was loaded.
 */
package com.elvavo.elvavo.notification.channel.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;

import com.elvavo.elvavo.utils.image.CircularImageLoader;
import com.elvavo.elvavo.utils.image.LoadImageTaskManager;
import com.elvavo.elvavo.utils.image.UniversalImageLoader;
import com.welvetra.wispiapp.R;

public class BadgeIconLoader {

    /**
     * Both load methods request bitmaps of iconSize by iconSize from this loader.
     */
    private LoadImageTaskManager.ImageLoader imageLoader = new CircularImageLoader(new UniversalImageLoader());
    private Resources resources;
    private int badgeSize;
    private int placeholderIconRes = R.drawable.android_chatlist_default_wispi;
    private int fallbackIconRes;
    private int iconSize;
    private int padding;
    private Paint imagePaint;
    private Paint backgroundPaint;

    public BadgeIconLoader(Resources resources, int fallbackIconRes) {
        // Sizes are read once as pixel offsets: badgeSize is the badge diameter and padding is how
        // far the badged canvas grows past the loaded bitmap on the right and bottom.
        badgeSize = resources.getDimensionPixelOffset(R.dimen.notification_badge_dimen);
        iconSize = resources.getDimensionPixelOffset(R.dimen.notification_badge_icon_dimen);
        padding = resources.getDimensionPixelOffset(R.dimen.notification_badge_padding);
        this.resources = resources;
        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
        imagePaint.setFilterBitmap(true);
        int bg = ResourcesCompat.getColor(resources, R.color.notification_badge_icon_bg, null);
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(bg);
        this.fallbackIconRes = fallbackIconRes;
    }

    public Bitmap loadBadgedIcon(String uri) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(uri)) {
            bitmap = imageLoader.loadBitmap(Uri.parse(uri), iconSize, iconSize);
            // Return the loaded bitmap as is, or with a badge drawn on it when the loader delivered it on pre-Lollipop versions
            if (bitmap != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // The badge is only drawn below Lollipop
                Bitmap icon = Bitmap.createBitmap(bitmap.getWidth() + padding, bitmap.getWidth() + padding, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(icon);
                canvas.drawBitmap(bitmap, 0, 0, imagePaint);

                Bitmap chatIcon = ((BitmapDrawable) ResourcesCompat.getDrawable(resources, placeholderIconRes, null)).getBitmap();
                // The badge square ends at the canvas edge: width 64, badge 24 and padding 8 give
                // left 48 and right 72, so the badge overlaps the icon by 16 pixels.
                int rectLeft = bitmap.getWidth() - badgeSize + padding;
                int rectTop = bitmap.getHeight() - badgeSize + padding;
                RectF dst = new RectF(rectLeft, rectTop, rectLeft + badgeSize, rectTop + badgeSize);
                // The oval is filled first so the chat icon, scaled into the same rectangle, sits
                // on the background color.
                canvas.drawOval(dst, backgroundPaint);
                canvas.drawBitmap(chatIcon, null, dst, imagePaint);
                return icon;
            }
        }
        return bitmap;
    }

    public Bitmap loadIconWithFallback(String uri) {
        Bitmap icon = null;

        if (!TextUtils.isEmpty(uri)) {
            icon = imageLoader.loadBitmap(Uri.parse(uri),
                    iconSize,
                    iconSize);
        }

        // Covers both an empty uri and a loader returning null; the fallback resource must be a
        // BitmapDrawable or the cast throws.
        if (icon == null) {
            icon = ((BitmapDrawable) ResourcesCompat.getDrawable(resources, fallbackIconRes, null)).getBitmap();
        }

        return icon;
    }
}
