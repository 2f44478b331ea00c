// Stand-in for Facebook's SoLoader (com.facebook.soloader 0.5.0, served, but its init needs the app's native library
// folder, which Robolectric leaves unset, so Fresco.initialize fails here): Fresco's drawee and image pipeline are
// the served ones; native libraries load through System.loadLibrary, which fails as on a device without them.
package com.facebook.soloader;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class SoLoader {
    private static final Set<String> loaded = new HashSet<>();
    public static void init(Context context, int flags) {
    }

    /** Loads lib{shortName}.so once; true when this call loaded it. */
    public static synchronized boolean loadLibrary(String shortName) {
        if (loaded.contains(shortName)) {
            return false;
        }
        System.loadLibrary(shortName);
        loaded.add(shortName);
        return true;
    }
}
