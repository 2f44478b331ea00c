package com.elvavo.elvavo.backup.provider;

/**
 * Callback that receives a single boolean permission result.
 */
public abstract interface IUserPermissionDecorator$PermissionResultListener {
    public abstract void onPermissionResult(boolean paramBoolean);
}
