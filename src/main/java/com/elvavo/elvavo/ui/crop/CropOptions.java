/*
 * Holds the settings for one crop: the source and output URIs, the aspect ratio, the maximum
 * output size, PNG or JPEG output, and the overlay shape. Callers build it with of() and chained
 * setters. putInto copies it into Intent extras, and fromIntent rebuilds it on the receiving side
 * with the same keys and defaults, so the two methods must stay in step.
 */
package com.elvavo.elvavo.ui.crop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

public final class CropOptions {
    /**
     * Serves as the field default and as the fallback when an Intent carries a missing or unknown
     * shape name.
     */
    private static final OverlayShape DEFAULT_SHAPE = OverlayShape.RECTANGULAR;

    private final Uri sourceUri;
    private final Uri outputUri;
    private int aspectX = 1;
    private int aspectY = 1;
    /**
     * The cap is 1024 px per side by default; decodeCropped treats zero or negative maxima as no
     * limit.
     */
    private int maxWidth = 1024;
    private int maxHeight = 1024;
    private boolean asPng = false;
    private OverlayShape overlayShape = DEFAULT_SHAPE;

    private CropOptions(final Uri sourceUri, final Uri outputUri) {
        this.sourceUri = sourceUri;
        this.outputUri = outputUri;
    }

    public static CropOptions of(final Uri sourceUri, final Uri outputUri) {
        return new CropOptions(sourceUri, outputUri);
    }

    public CropOptions setAspect(final int aspectX, final int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        return this;
    }

    public CropOptions setMaxSize(final int maxWidth, final int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        return this;
    }

    public CropOptions setAsPng(final boolean asPng) {
        this.asPng = asPng;
        return this;
    }

    public CropOptions setOverlayShape(final OverlayShape shape) {
        this.overlayShape = shape;
        return this;
    }


    public void putInto(final Intent intent) {
        intent.setData(sourceUri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("aspect_x", aspectX);
        intent.putExtra("aspect_y", aspectY);
        intent.putExtra("max_x", maxWidth);
        intent.putExtra("max_y", maxHeight);
        intent.putExtra("as_png", asPng);
        // The shape is stored as its enum constant name so that valueOf can turn it back.
        intent.putExtra("overlay_shape", overlayShape.name());
    }

    public static CropOptions fromIntent(final Intent intent) {
        // An Intent without extras gets an empty Bundle, so every field falls back to its default.
        final Bundle extras = intent.getExtras()  != null ? intent.getExtras() : new Bundle();
        final CropOptions options = new CropOptions(
                intent.getData(),
                extras.containsKey(MediaStore.EXTRA_OUTPUT) ? (Uri)extras.getParcelable(MediaStore.EXTRA_OUTPUT) : null);
        options.aspectX = extras.getInt("aspect_x", 1);
        options.aspectY = extras.getInt("aspect_y", 1);
        options.maxWidth = extras.getInt("max_x", 1024);
        options.maxHeight = extras.getInt("max_y", 1024);
        options.asPng = extras.getBoolean("as_png", false);
        try {
            options.overlayShape = OverlayShape.valueOf(extras.getString("overlay_shape", DEFAULT_SHAPE.name()));
        } catch(IllegalArgumentException e) {
            options.overlayShape = DEFAULT_SHAPE;
        }
        return options;
    }

    Uri getSourceUri() { return sourceUri;
    }
    Uri getOutputUri() { return outputUri;
    }
    int getAspectX() { return aspectX;
    }
    int getAspectY() { return aspectY;
    }
    int getMaxWidth() { return maxWidth;
    }
    int getMaxHeight() { return maxHeight;
    }
    boolean getAsPng() { return asPng;
    }
    OverlayShape getOverlayShape() { return overlayShape;
    }
}
