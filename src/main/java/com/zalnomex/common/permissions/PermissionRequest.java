package com.zalnomex.common.permissions;

import android.content.pm.PackageManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The permissions one feature needs and what happens once all are granted or any is denied.
 * Every permission starts as denied until a grant is recorded.
 */
public abstract class PermissionRequest {
    private final Map<String, Integer> states = new LinkedHashMap<String, Integer>();

    protected PermissionRequest(String... permissions) {
        for (String permission : permissions) {
            states.put(permission, PackageManager.PERMISSION_DENIED);
        }
    }

    public String[] permissionsNeeded() {
        return states.keySet().toArray(new String[0]);
    }

    /**
     * Records the state of a permission this request needs; others are ignored.
     */
    public void updatePermissionStateIfExists(String permission, int state) {
        if (states.containsKey(permission)) {
            states.put(permission, state);
        }
    }

    public boolean isAllPermissionsGranted() {
        for (int state : states.values()) {
            if (state != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public abstract void permissionsGranted();

    public abstract void permissionsDenied();
}
