package com.elvavo.elvavo.multiplemediaselect.multimediaedit;

import android.graphics.Bitmap;

/**
 * Called from onPostExecute on the main thread; the bitmap may be null.
 */
public interface ProcessVideoFile$OnDisplayListener {
        void onBitmapReady(Bitmap result);
    }
