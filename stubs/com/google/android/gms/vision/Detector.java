// Stand-in for Google Mobile Vision (play-services-vision is served only AndroidX-based, which clashes with the support library): finds items in frames.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    public interface Processor<T> {
        void receiveDetections(SparseArray<T> detections);

        void release();
    }

    private Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public void release() {
        Processor<T> current = processor;
        processor = null;
        if (current != null) {
            current.release();
        }
    }
}
