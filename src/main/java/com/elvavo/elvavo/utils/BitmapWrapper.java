/*
 * Pairs a bitmap with a width and height supplied separately; the sizes are stored as given and
 * never checked against the bitmap's own dimensions.
 */
package com.elvavo.elvavo.utils;

import android.graphics.Bitmap;

public class BitmapWrapper {

    public final Bitmap bitmap;
    private final int width, height;

    public BitmapWrapper(final Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }
}
