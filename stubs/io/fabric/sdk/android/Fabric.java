// Stand-in for Fabric (io.fabric.sdk.android, not served by any registry): keeps the kits started with with() so
// their singletons (Answers.getInstance()) find them; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric {
    private static volatile Fabric singleton;
    private final Map<Class<? extends Kit>, Kit> kits = new LinkedHashMap<>();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                Fabric fabric = new Fabric();
                Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                for (Kit kit : kits) {
                    fabric.kits.put(kit.getClass(), kit);
                    kit.onStart(appContext);
                }
                singleton = fabric;
            }
            return singleton;
        }
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    /** The kit of that class given to with(), or null when Fabric was not started or had no such kit. */
    public static <T extends Kit> T getKit(Class<T> type) {
        Fabric fabric = singleton;
        return fabric == null ? null : type.cast(fabric.kits.get(type));
    }
}
