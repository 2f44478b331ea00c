package com.elvavo.elvavo.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import rx.functions.Func1;

class CropImageActivity$SaveBitmapFunction implements Func1 {
    final CropImageActivity activity;
    final Context context;
    final CropOptions options;

    CropImageActivity$SaveBitmapFunction(CropImageActivity activity, Context context, CropOptions options) {
        this.activity = activity;
        this.context = context;
        this.options = options;
    }

    @Override
    public Object call(Object o) {
        return saveBitmap((Bitmap) o);
    }

    /**
     * Second save step. It writes the cropped bitmap to the output URI, as PNG when getAsPng is
     * set. A failure goes to the save observer's onError, which shows the error dialog.
     */
    public Uri saveBitmap(Bitmap bitmap) {
        try {
            return Utils.saveCroppedImage(
                    context,
                    options.getSourceUri(),
                    options.getOutputUri(),
                    bitmap,
                    options.getAsPng()
            );
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }
}
