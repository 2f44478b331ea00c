/*
 * Gives a Mobile Vision MultiProcessor one tracker per detected barcode. Each tracker reports its
 * barcode to the shared listener when the barcode first appears, so a code held in view is
 * reported once rather than on every frame.
 */
package com.elvavo.elvavo.qrscanner.barcode;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private final IBarcodeListener listener;

    public interface IBarcodeListener {
        void onBarcodeDetected(Barcode data);
    }

    public BarcodeTrackerFactory(IBarcodeListener listener) {
        this.listener = listener;
    }
    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new BarcodeGraphicTracker();
    }

    private class BarcodeGraphicTracker extends Tracker<Barcode> {

        @Override
        public void onNewItem(int id, Barcode barcode) {
            // With a null listener, detections are ignored.
            if(listener != null) {
                listener.onBarcodeDetected(barcode);
            }
        }
    }
}
