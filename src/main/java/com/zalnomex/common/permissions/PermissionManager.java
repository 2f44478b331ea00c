/*
 * Runs a set of permission requests through the runtime-permission flow, using a delegate for the
 * context and the system calls. requestPermissions settles and drops requests that are already
 * fully granted, then asks once for the union of missing permissions under the stored request
 * code. onRequestPermissionsResult takes the matching result, updates each remaining request,
 * stores never-ask-again flags in preferences, and gives each request a granted or denied
 * callback.
 */
package com.zalnomex.common.permissions;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.zalnomex.common.permissions.delegates.PermissionDelegate;
import com.zalnomex.common.utils.Logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PermissionManager {
    private final PermissionDelegate delegate;
    private final int requestCode;

    private final List<PermissionRequest> permissionRequests;

    public PermissionManager(PermissionDelegate delegate, int requestCode, PermissionRequest... permissionRequests) {
        this.delegate = delegate;
        // This copies into an ArrayList because the list that Arrays.asList returns is fixed size,
        // and the iterator.remove call in requestPermissions would throw on it.
        this.permissionRequests = new ArrayList<>(Arrays.asList(permissionRequests));
        this.requestCode = requestCode;
    }

    public void requestPermissions() {
        final List<String> permissionsToRequest = new ArrayList<>();
        for (Iterator<PermissionRequest> permissionRequestIterator = permissionRequests.iterator();
             permissionRequestIterator.hasNext(); ) {
            final PermissionRequest permissionRequest = permissionRequestIterator.next();
            for (String permission : permissionRequest.permissionsNeeded()) {
                if (ContextCompat.checkSelfPermission(delegate.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    // Duplicates are skipped, so two requests that both need the same permission
                    // add it to the system request only once.
                    if (!permissionsToRequest.contains(permission)) {
                        permissionsToRequest.add(permission);
                    }
                } else {
                    permissionRequest.updatePermissionStateIfExists(permission, PackageManager.PERMISSION_GRANTED);
                }
            }
            if (permissionRequest.isAllPermissionsGranted()) {
                permissionRequest.permissionsGranted();
                // Removal goes through the iterator to avoid ConcurrentModificationException, and
                // it keeps a request that is already granted out of the result handler, which
                // would otherwise call back again.
                permissionRequestIterator.remove();
            }
        }
        // When nothing is missing, no system request is made, and the result handler will not run
        // for this round.
        if (!permissionsToRequest.isEmpty()) {
            delegate.requestPermission(permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                    requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logging.logPermissions(delegate.getContext());
        // Results under other request codes are ignored entirely.
        if (this.requestCode == requestCode) {
            for (PermissionRequest permissionRequest : permissionRequests) {
                for (int i = 0; i < permissions.length; i++) {
                    permissionRequest.updatePermissionStateIfExists(permissions[i], grantResults[i]);
                }
                for (int i = 0; i < permissions.length; i++) {
                    // A denial with no rationale to show is recorded as never-ask-again, which
                    // isPermissionNeverAskAgain reads back later.
                    if (grantResults.length > 0
                            && grantResults[i] == PackageManager.PERMISSION_DENIED
                            && !delegate.shouldShowRequestPermissionRationale(new String[]{permissions[i]})) {
                        PermissionsManagerPrefs.setPermissionNeverAskAgain(delegate.getContext(), permissions[i], true);
                    }
                }
                // Each remaining request gets exactly one callback per matching result, including
                // requests whose permissions did not appear in it.
                if (permissionRequest.isAllPermissionsGranted()) {
                    permissionRequest.permissionsGranted();
                } else {
                    permissionRequest.permissionsDenied();
                }
            }
        }
    }

    public boolean isPermissionNeverAskAgain(String permission) {
        return PermissionsManagerPrefs.isPermissionNeverAskAgain(delegate.getContext(), permission);
    }
}
