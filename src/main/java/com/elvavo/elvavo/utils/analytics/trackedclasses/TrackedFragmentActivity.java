/*
 * Abstract activity base that reports start and stop to Google Analytics, forwards resume and
 * pause to the app's IElvavoConnect, and runs runtime-permission requests. Requests go through
 * requestPermissionsCompat. It either asks the system for the permissions still missing or reports
 * the current grant state at once. Both routes end in onRequestPermissionsResult, which turns the
 * outcome into a local broadcast carrying the request code and a single all-granted flag. The
 * other public helpers check grant and rationale state for one permission or for a
 * PermissionRequestAction.
 */
package com.elvavo.elvavo.utils.analytics.trackedclasses;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.LocaleCompatActivity;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;

import java.util.ArrayList;
import java.util.List;

public abstract class TrackedFragmentActivity extends LocaleCompatActivity
{
    private static final String TAG = TrackedFragmentActivity.class.getSimpleName();

    @Override
    protected void onStart()
    {
        super.onStart();

        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A null connect object means resume is not forwarded at all.
        IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();
        if (elvavoConnect != null)
        {
            elvavoConnect.onResume(this);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        IElvavoConnect elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();
        if (elvavoConnect != null)
        {
            elvavoConnect.onPause();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reached after a real system request and also directly from requestPermissionsCompat. An
     * empty grantResults sends no broadcast. Otherwise receivers get the request code and true
     * only if every entry was granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean bPermissionGranted = allGranted(grantResults);
        if (grantResults.length > 0)
        {
            Intent intent = new Intent("com.elvavo.elvavo.broadcast.permission_result");
            intent.putExtra("com.elvavo.elvavo.broadcast.extra.request_code", requestCode);
            intent.putExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", bPermissionGranted);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Returns false for an empty array, otherwise ANDs every entry against PERMISSION_GRANTED;
     * e.g. {GRANTED, DENIED} goes true, then false, giving false.
     */
    protected boolean allGranted(int[] grantResults)
    {
        boolean allGranted = false;
        if (grantResults.length > 0)
        {
            allGranted = true;
            for (int result : grantResults)
            {
                // The loop keeps scanning after a denial, but once the flag is false it cannot
                // become true again.
                allGranted &= (result == PackageManager.PERMISSION_GRANTED);
            }
        }

        return allGranted;
    }

    /**
     * Provide compatibility for requestPermissions method in Activity with less than Android M
     *
     * @param permissions
     * @param requestCode
     */
    public void requestPermissionsCompat(String[] permissions, int requestCode)
    {
        // On Android M and later only the permissions not yet granted are requested. The system
        // then answers later through onRequestPermissionsResult with this request code, and this
        // method returns without reporting anything itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            final List<String> list = new ArrayList<String>();
            for (String permission : permissions)
            {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                {
                    list.add(permission);
                }
            }

            int size = list.size();
            if (size > 0)
            {
                requestPermissions(list.toArray(new String[size]), requestCode);
                return;
            }
        }
        // Report the current grant state directly; the first denied permission shows a dialog.
        int[] permissionResults = new int[permissions.length];
        // Reached below M, or on M and later when every permission is already held. Entries after
        // the first denied one stay at the array default 0, but the denied entry alone still makes
        // the broadcast flag false.
        for (int i = 0; i < permissions.length; i++)
        {
            permissionResults[i] = ContextCompat.checkSelfPermission(this, permissions[i]);
            if (permissionResults[i] != PackageManager.PERMISSION_GRANTED)
            {
                Log.error(TAG, "Unexpected error: permission " + permissions[i] + " denied");
                ElvavoDialogFactory.getInstance()
                        .showPermissionRequestDialog(this, permissions[i]);
                break;
            }
        }

        // Calls the callback synchronously so listeners receive the same broadcast as after a
        // system request; an empty permissions array ends with no broadcast.
        onRequestPermissionsResult(requestCode, permissions, permissionResults);
    }

    /**
     * Request the permissions of the given permission request action.
     *
     * @param action      request action
     * @param requestCode
     */
    public void requestPermissionAction(PermissionRequestAction action, int requestCode)
    {
        // A null action is ignored: nothing is requested and no broadcast is sent.
        if (action != null)
        {
            requestPermissionsCompat(action.getPermissions(), requestCode);
        }
    }

    /**
     * Check if we have all permissions.
     *
     * @param action
     * @return
     */
    public boolean hasAllPermissions(PermissionRequestAction action)
    {
        // The action must be non-null, since getPermissions is called unconditionally. The method
        // returns false at the first permission not granted and true for an empty permission list.
        boolean hasAllPermissions = false;
        final String[] permissionList = action.getPermissions();
        for (String permission : permissionList)
        {
            if (!isPermissionGranted(permission))
            {
                // Any permissions rejected, just fail it...
                return hasAllPermissions;
            }
        }
        hasAllPermissions = true;
        return hasAllPermissions;
    }

    /**
     * Check the permission is permanently denied.
     *
     * @param permission required permission
     * @return true if the permission is denied permanently.
     */
    public boolean isPermissionPermanentlyDenied(String permission)
    {
        // Combines the two helpers below: true only when the permission is not granted and no
        // rationale should be shown.
        return !isPermissionGranted(permission) && !shouldShowRationale(permission);
    }

    /**
     * Check the permission is granted
     *
     * @param permission required permission
     * @return true if the permission has been granted.
     */
    private boolean isPermissionGranted(String permission)
    {
        boolean hasPermission = false;
        try
        {
            // M and later use the activity's own checkSelfPermission, earlier versions go through
            // ContextCompat; both compare against PERMISSION_GRANTED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                hasPermission = (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            } else
            {
                hasPermission = (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
            }
        } catch (RuntimeException e)
        {
            // Treated as not granted.
        }
        return hasPermission;
    }

    /**
     * Get if we should show the rational of the permission
     *
     * @param permission the permission to check for
     * @return true if we should show a rationale
     */
    public boolean shouldShowRationale(String permission)
    {
        // The same version split as the grant check: the framework method on M and later, the
        // support-library ActivityCompat call below it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? shouldShowRequestPermissionRationale(permission) : ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
    }

}
