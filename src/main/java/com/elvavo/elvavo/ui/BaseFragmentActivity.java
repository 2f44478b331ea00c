/*
 * Base activity with runtime permission helpers that report every outcome as a local broadcast
 * carrying the request code and a single all-granted flag. checkAndRequestPermissions asks the
 * system only for permissions that are still missing, and that answer arrives through
 * onRequestPermissionsResult. When nothing needs asking, or the device is older than Marshmallow,
 * it builds the grant results itself and calls onRequestPermissionsResult directly. Either way,
 * receivers get the same broadcast. The other helpers only query grant state and whether a
 * rationale should be shown.
 */
package com.elvavo.elvavo.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.elvavo.Log;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.LocaleCompatActivity;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragmentActivity extends LocaleCompatActivity {
    private static final String TAG = BaseFragmentActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which the system can deliver when a request is interrupted, sends
        // no broadcast at all.
        final boolean isGranted = allGranted(grantResults);
        final int resultLength = grantResults.length;

        if (resultLength > 0) {
            // A single boolean is sent, not one value per permission, so receivers cannot tell
            // which permission was refused.
            final Intent intent = new Intent("com.elvavo.elvavo.broadcast.permission_result");
            intent.putExtra("com.elvavo.elvavo.broadcast.extra.request_code", requestCode);
            intent.putExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", isGranted);

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Returns false for an empty array and true only when every entry is granted; for example
     * {GRANTED, DENIED} gives false.
     */
    protected boolean allGranted(int[] grantResults) {
        boolean isGranted = false;
        final int resultLength = grantResults.length;

        if (resultLength > 0) {
            isGranted = true;
            for (int grantResult : grantResults) {
                isGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
        }

        return isGranted;
    }

    public void checkAndRequestPermissions(String permissions[], int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request only the permissions that are not granted yet
            List<String> requestedPermissions = new ArrayList<>();
            // Example: asking for camera and contacts with camera already granted requests only
            // contacts, so the system callback lists just that one.
            for (final String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestedPermissions.add(permission);
                }
            }

            final int requestedPermissionsLength = requestedPermissions.size();
            if (requestedPermissionsLength > 0) {
                requestPermissions(requestedPermissions.toArray(new String[requestedPermissionsLength]), requestCode);
                // Returns here because the result comes later through the system's
                // onRequestPermissionsResult call.
                return;
            }
        }

        //For older than MM, or granted permissions on MM or above
        int[] grantResults = new int[permissions.length];
        // Reached before Marshmallow, or when everything is already granted. A denial here is only
        // logged and answered with a dialog, and the loop stops at the first one. Entries after it
        // keep the default 0, which equals PERMISSION_GRANTED, but allGranted is already false
        // because of the denied entry.
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = ContextCompat.checkSelfPermission(this, permissions[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Log.error(TAG, "Unexpected error: permission " + permissions[i] + " denied");
                ElvavoDialogFactory.getInstance().showPermissionRequestDialog(this, permissions[i]);
                break;
            }
        }
        // Calls the handler directly so callers get the same broadcast as after a real request; an
        // empty permissions array sends none.
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void requestPermissionAction(PermissionRequestAction action, int requestCode) {
        if (action != null) {
            checkAndRequestPermissions(action.getPermissions(), requestCode);
        }
    }

    /**
     * Stops at the first permission that is missing; an action with no permissions counts as fully
     * granted.
     */
    public boolean hasAllPermissions(PermissionRequestAction action) {
        final String permissions[] = action.getPermissions();
        boolean isGranted = true;
        for (String permission : permissions) {
            isGranted &= isPermissionGranted(permission);
            if (!isGranted) break;
        }
        return isGranted;
    }

    /**
     * Also true for a permission that was never requested, because the platform shows no rationale
     * until after a first refusal.
     */
    public boolean isPermissionPermanentlyDenied(String permission) {
        boolean isDenied = !isPermissionGranted(permission);
        boolean accessDeniedPermanently = isDenied && !shouldShowRationale(permission);

        return accessDeniedPermanently;
    }

    public boolean isPermissionGranted(String permission) {
        try {
            // Both branches make the same check: the framework method from Marshmallow on, the
            // support library before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasContactPermission = checkSelfPermission(permission);
                if (hasContactPermission != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } else {
                int hasContactPermission = ContextCompat.checkSelfPermission(this, permission);
                if (hasContactPermission != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } catch (RuntimeException e) {
            // A failing permission check counts as not granted
            return false;
        }

        return true;
    }

    public boolean shouldShowRationale(String permission) {

        // Split by API level in the same way as isPermissionGranted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return shouldShowRequestPermissionRationale(permission);
        } else {
            return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
    }
}
