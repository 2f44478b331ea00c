package com.elvavo.elvavo.backup.provider;

import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;

/**
 * Checks and requests the runtime permissions a backup or restore needs; the result of a request
 * arrives through the listener.
 */
public interface IUserPermissionDecorator extends ICancelable {
    boolean hasPermission(PermissionRequestAction action);

    void requestPermission(PermissionRequestAction action, PermissionResultListener listener);

    /**
     * Callback that receives a single boolean permission result.
     */
    public abstract interface PermissionResultListener {
        public abstract void onPermissionResult(boolean paramBoolean);
    }
}
