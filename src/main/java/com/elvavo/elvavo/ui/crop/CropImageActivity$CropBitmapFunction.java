package com.elvavo.elvavo.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import rx.functions.Func1;

class CropImageActivity$CropBitmapFunction implements Func1 {
    final CropImageActivity activity;
    final Context context;
    final CropOptions options;
    final Utils.CropBitmapHolder holder;
    final Rect rect;

    CropImageActivity$CropBitmapFunction(CropImageActivity activity, Context context, CropOptions options, Utils.CropBitmapHolder holder, Rect rect) {
        this.activity = activity;
        this.context = context;
        this.options = options;
        this.holder = holder;
        this.rect = rect;
    }

    @Override
    public Object call(Object o) {
        return cropBitmap((Void)o);
    }

    /**
     * First save step. rect is in source pixels, from getScaledCropRect(holder.sampleSize). The
     * rotation found at load time is applied while decoding.
     */
    public Bitmap cropBitmap(Void aVoid) {
        return Utils.decodeCropped(context, options.getSourceUri(), holder.rotation, rect, options);
    }
}
