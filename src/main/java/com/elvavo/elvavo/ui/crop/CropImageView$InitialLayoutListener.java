package com.elvavo.elvavo.ui.crop;

import android.view.ViewTreeObserver;

class CropImageView$InitialLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CropImageView view;

    CropImageView$InitialLayoutListener(CropImageView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // One-shot: removed on its first call. Later size changes go through onSizeChanged.
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        view.updateLayout();
    }
}
