/*
 * Every call goes through one volatile switch, so a change made by setEnabled on one thread is
 * seen by the others. While the switch is off, every call does nothing. logPermissions lists each
 * permission the package requests and checks it for the calling process or this app.
 */
package com.zalnomex.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The GIF SDK's log, off until setEnabled(true).
 */
public class Logging {
    private static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        Logging.enabled = enabled;
    }

    public static void d(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.e(tag, message, throwable);
        }
    }

    /**
     * Logs each permission the app asks for and whether it is granted.
     */
    public static void logPermissions(Context context) {
        // Checked first, so the package manager is not queried when nothing would be logged.
        if (!enabled) {
            return;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // The requested permissions array is null when the package requests none, so the loop
            // is skipped.
            if (info.requestedPermissions == null) {
                return;
            }
            for (String permission : info.requestedPermissions) {
                boolean granted = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                Log.d("Permissions", permission + (granted ? " granted" : " denied"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Permissions", "no package info", e);
        }
    }
}
