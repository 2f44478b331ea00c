package com.elvavo.elvavo.multiplemediaselect.multimediaedit;

import android.graphics.Bitmap;
import android.view.View;

import com.elvavo.elvavo.multiplemediaselect.multimediafile.ProcessFullScreenImageFile;
import com.welvetra.wispiapp.R;

/**
 * Shows the loaded full-screen image, or the placeholder colour when no bitmap came back, and
 * hides the spinner in both cases.
 */
class MultiMediaEditAdapter$PageObject$ImageReadyListener implements ProcessFullScreenImageFile.OnDisplayListener {
    final MultiMediaEditAdapter$PageObject pageObject;

    MultiMediaEditAdapter$PageObject$ImageReadyListener(MultiMediaEditAdapter$PageObject pageObject) {
        this.pageObject = pageObject;
    }

    @Override
    public void onImageReady(final Bitmap result) {
        if (null != result) {
            this.pageObject.thumbnail.setImageBitmap(result);
        } else {
            this.pageObject.thumbnail.setImageResource(R.color.gallery_defalut);
        }
        this.pageObject.progressBar.setVisibility(View.GONE);
    }
}
