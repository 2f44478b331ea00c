package com.elvavo.elvavo.multiplemediaselect.multimediaedit;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Wraps the thumbnail ImageView for the image loader, reporting the static ProcessEditFile size
 * set by the most recently built task.
 */
class ProcessEditFile$ThumbnailImageAware extends ImageViewAware {
    final ProcessEditFile processEditFile;

    ProcessEditFile$ThumbnailImageAware(ProcessEditFile processEditFile, ImageView imageView, boolean decodeToRemote) {
        super(imageView, decodeToRemote);
        this.processEditFile = processEditFile;
    }

    // thumbnail width reported to the image loader
    @Override
    public int getWidth() {
        return ProcessEditFile.thumbnailWidth;
    }

    // thumbnail height reported to the image loader
    @Override
    public int getHeight() {
        return ProcessEditFile.thumbnailHeight;
    }
}
