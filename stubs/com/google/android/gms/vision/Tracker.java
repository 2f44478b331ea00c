// Stand-in for Google Mobile Vision (play-services-vision is served only AndroidX-based, which clashes with the support library): follows one detected item across frames.
package com.google.android.gms.vision;

public class Tracker<T> {
    public void onNewItem(int id, T item) {
    }

    public void onUpdate(T item) {
    }

    public void onDone() {
    }
}
