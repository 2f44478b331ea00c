// Stand-in for the budiyev Code Scanner's CodeScanner (com.budiyev.android:code-scanner, not served by any
// registry): the camera is a device not rebuilt here, so no preview frames arrive and nothing is decoded; the
// preview state and callback are kept as the real scanner keeps them.
package com.budiyev.android.codescanner;

import android.content.Context;

public final class CodeScanner {
    private final Context context;
    private final CodeScannerView scannerView;
    private volatile DecodeCallback decodeCallback;
    private boolean previewActive;
    private boolean released;

    public CodeScanner(Context context, CodeScannerView view) {
        this.context = context;
        this.scannerView = view;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void startPreview() {
        released = false;
        previewActive = true;
    }

    public void stopPreview() {
        previewActive = false;
    }

    public void releaseResources() {
        previewActive = false;
        released = true;
    }

    public boolean isPreviewActive() {
        return previewActive && !released;
    }
}
