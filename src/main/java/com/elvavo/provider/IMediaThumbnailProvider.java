/*
 * Pluggable thumbnail work: building a bitmap from a file flagged as video or not, and rescaling
 * an existing bitmap, each taking a play-icon flag.
 */
package com.elvavo.provider;

import android.graphics.Bitmap;

import java.io.File;

public interface IMediaThumbnailProvider {
    Bitmap createThumbnail(File file, boolean isVideo, boolean withPlayIcon);

    Bitmap scaleThumbnail(Bitmap thumbnail, boolean withPlayIcon);
}
