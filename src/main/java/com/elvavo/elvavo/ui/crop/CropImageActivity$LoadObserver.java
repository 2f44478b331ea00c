package com.elvavo.elvavo.ui.crop;

import rx.Observer;

/**
 * Load observer. onNext only stores the holder; the view is updated in onCompleted.
 */
class CropImageActivity$LoadObserver implements Observer {
    final CropImageActivity activity;
    private Utils.CropBitmapHolder holder = null;

    CropImageActivity$LoadObserver(CropImageActivity activity) {
        this.activity = activity;
    }

    public void setHolder(Utils.CropBitmapHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCompleted() {
        // Clearing the subscription means the next onResume loads the image again.
        activity.cancelLoad();
        activity.applyHolder(holder);
    }

    @Override
    public void onError(Throwable e) {
        activity.cancelLoad();
        activity.finishWithError(e);
    }

    @Override
    public void onNext(Object cropBitmapHolder) {
        setHolder((Utils.CropBitmapHolder) cropBitmapHolder);
    }
}
