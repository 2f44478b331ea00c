/*
 * Stores one boolean per permission in a private preferences file, keyed by the permission string.
 * A permission that was never set reads as false. Writes use apply, so they are saved in the
 * background.
 */
package com.zalnomex.common.permissions;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the permissions the user denied with "never ask again".
 */
public class PermissionsManagerPrefs {
    private static final String PREFS = "com.zalnomex.common.permissions";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isPermissionNeverAskAgain(Context context, String permission) {
        return prefs(context).getBoolean(permission, false);
    }

    public static void setPermissionNeverAskAgain(Context context, String permission, boolean neverAskAgain) {
        prefs(context).edit().putBoolean(permission, neverAskAgain).apply();
    }
}
