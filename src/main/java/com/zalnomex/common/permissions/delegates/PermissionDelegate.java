package com.zalnomex.common.permissions.delegates;

import android.content.Context;

/**
 * What asks the system for permissions: an activity or a fragment.
 */
public interface PermissionDelegate {
    Context getContext();

    void requestPermission(String[] permissions, int requestCode);

    boolean shouldShowRequestPermissionRationale(String[] permissions);
}
