/*
 * Wraps each bitmap that Universal Image Loader hands to display in a RoundedDrawable built from
 * the bitmap and the corner radius given at construction, and sets it on the target; the load
 * source argument is not consulted, so cached and downloaded images are drawn the same way.
 */
package com.elvavo.elvavo.utils.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows images with rounded corners of cornerRadius pixels (chat bubbles, thumbnails).
 */
public class ElvavoRoundedBitmapDisplayer extends RoundedBitmapDisplayer {

    protected final int cornerRadius;

    public ElvavoRoundedBitmapDisplayer(int cornerRadius) {
        super(cornerRadius);
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, 0));
    }
}
