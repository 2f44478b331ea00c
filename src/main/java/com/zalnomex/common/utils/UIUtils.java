/*
 * Pixel sizes for laying out against the screen: the default display's height from the window
 * manager, the theme's action bar size, and the status bar height from the platform's dimension
 * resource.
 */
package com.zalnomex.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class UIUtils {

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * The theme's action bar height; 0 when the theme has none.
     */
    public static int getActionBarSize(Context context) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        try {
            return attributes.getDimensionPixelSize(0, 0);
        } finally {
            // Recycled in finally, so the attribute array is released even when reading the
            // dimension throws.
            attributes.recycle();
        }
    }

    public static int getStatusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the platform has no such dimension, which reads as a height
        // of 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
