package com.elvavo.elvavo.ui.crop;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;

/**
 * Deferred save factory. It captures the crop rect from the moment of the tap, so panning or
 * zooming afterwards does not change this save.
 */
class CropImageActivity$SaveObservableFactory implements Func0 {
    final CropImageActivity activity;
    final Context context;
    final CropOptions options;
    final Utils.CropBitmapHolder holder;
    final Rect rect;

    CropImageActivity$SaveObservableFactory(CropImageActivity activity, Context context, CropOptions options, Utils.CropBitmapHolder holder, Rect rect) {
        this.activity = activity;
        this.context = context;
        this.options = options;
        this.holder = holder;
        this.rect = rect;
    }

    @Override
    public Observable<Uri> call() {
        return getSaveObservable();
    }

    /**
     * Each call builds a new save observable from the captured arguments.
     */
    public Observable<Uri> getSaveObservable() {
        return activity.createSaveObservable(context, options, holder, rect)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
