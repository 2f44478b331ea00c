// Stand-in helper for the GCM and FCM push stand-ins (no registry serves play-services-gcm; Firebase is served only
// AndroidX-based): finds the app's own service that its manifest registers for a push action.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class ServiceFinder {
    private ServiceFinder() {
    }

    /** The class name of the app's service that the manifest registers for the action, or null. */
    public static String find(Context context, String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty() || services.get(0).serviceInfo == null) {
            return null;
        }
        return services.get(0).serviceInfo.name;
    }

    /** A new instance of the app's service for the action, as the system would create it; null when none. */
    public static <T> T instantiate(Context context, String action, Class<T> type) {
        String name = find(context, action);
        if (name == null) {
            return null;
        }
        try {
            Object service = Class.forName(name, true, context.getClassLoader()).getDeclaredConstructor().newInstance();
            return type.isInstance(service) ? type.cast(service) : null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create push service " + name, e);
        }
    }
}
