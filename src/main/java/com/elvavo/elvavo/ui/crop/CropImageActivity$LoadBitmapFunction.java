package com.elvavo.elvavo.ui.crop;

import android.content.Context;
import android.net.Uri;

import rx.functions.Func1;

class CropImageActivity$LoadBitmapFunction implements Func1 {
    final CropImageActivity activity;
    final Context context;
    final Uri uri;

    CropImageActivity$LoadBitmapFunction(CropImageActivity activity, Context context, Uri uri) {
        this.activity = activity;
        this.context = context;
        this.uri = uri;
    }

    @Override
    public Object call(Object o) {
        return loadHolder((Void) o);
    }

    /**
     * Every failure, checked exceptions included, is wrapped in a RuntimeException. It then
     * reaches the load observer's onError, which finishes the screen with an error result.
     */
    public Utils.CropBitmapHolder loadHolder(Void aVoid) {
        try {
            return Utils.loadCropBitmap(context, uri);
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }
}
