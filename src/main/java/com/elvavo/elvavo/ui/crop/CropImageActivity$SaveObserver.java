package com.elvavo.elvavo.ui.crop;

import android.net.Uri;

import rx.Observer;

class CropImageActivity$SaveObserver implements Observer {
    final CropImageActivity activity;
    private Uri uri = null;

    CropImageActivity$SaveObserver(CropImageActivity activity) {
        this.activity = activity;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public void onCompleted() {
        // The cache entry is removed before finishing, so a recreated activity does not receive
        // this result a second time.
        activity.getObservableCache().remove("save_image");
        activity.cancelSave();
        activity.finishWithUri(uri);
        activity.hideProgress();
    }

    @Override
    public void onError(Throwable e) {
        // Dropping the entry on failure lets the next save tap start a new operation. The dialog
        // then sets the result.
        activity.getObservableCache().remove("save_image");
        activity.cancelSave();
        activity.hideProgress();
        activity.showErrorDialog(e);
    }

    @Override
    public void onNext(Object savedUri) {
        setUri((Uri) savedUri);
    }
}
