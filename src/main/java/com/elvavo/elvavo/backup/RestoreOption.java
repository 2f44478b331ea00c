/*
 * Lists where a restore can come from, each paired with the permission request it needs; the local
 * and external file sources share WriteExternal.
 */
package com.elvavo.elvavo.backup;

import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;

public enum RestoreOption {

    GOOGLE_DRIVE(PermissionRequestAction.GoogleDrive), LOCAL(PermissionRequestAction.WriteExternal), EXTERNAL_FILE(PermissionRequestAction.WriteExternal);

    private PermissionRequestAction requestAction;

    RestoreOption(PermissionRequestAction requestAction) {
        this.requestAction = requestAction;
    }

    public PermissionRequestAction getRequestAction() {
        return this.requestAction;
    }
}
