package com.elvavo.elvavo.multiplemediaselect.multimediaedit;

import android.graphics.Bitmap;
import android.view.View;

import com.welvetra.wispiapp.R;

/**
 * Video counterpart of the image listener: placeholder colour on a null bitmap, spinner hidden
 * either way.
 */
class MultiMediaEditAdapter$PageObject$VideoBitmapReadyListener implements ProcessVideoFile$OnDisplayListener {
    final MultiMediaEditAdapter$PageObject pageObject;

    MultiMediaEditAdapter$PageObject$VideoBitmapReadyListener(MultiMediaEditAdapter$PageObject pageObject) {
        this.pageObject = pageObject;
    }

    @Override
    public void onBitmapReady(final Bitmap bitmap) {
        if (null != bitmap) {
            this.pageObject.thumbnail.setImageBitmap(bitmap);
        } else {
            this.pageObject.thumbnail.setImageResource(R.color.gallery_defalut);
        }
        this.pageObject.progressBar.setVisibility(View.GONE);
    }
}
