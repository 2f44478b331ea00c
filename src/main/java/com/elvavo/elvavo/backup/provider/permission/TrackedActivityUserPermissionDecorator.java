/*
 * Adapts a BaseFragmentActivity to the permission-decorator interface, checking permissions
 * directly and requesting them through the activity. A request registers a local broadcast
 * receiver and asks the activity to run the permission action with request code 1213. The receiver
 * waits for a permission-result broadcast carrying that code, passes the granted flag to the
 * stored listener and unregisters itself. The activity is held weakly, and once it has been
 * released hasPermission returns false and requestPermission returns without calling the listener.
 */
package com.elvavo.elvavo.backup.provider.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.elvavo.elvavo.backup.provider.AtomicOperation;
import com.elvavo.elvavo.backup.provider.IUserPermissionDecorator;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;

import java.lang.ref.WeakReference;

public class TrackedActivityUserPermissionDecorator extends AtomicOperation implements IUserPermissionDecorator {
    private static final String TAG = TrackedActivityUserPermissionDecorator.class.getSimpleName();

    /**
     * Held weakly so the decorator does not keep the activity alive, which means every access must
     * handle null.
     */
    private final WeakReference<BaseFragmentActivity> activityRef;
    private final LocalBroadcastManager broadcastManager;
    /**
     * Replaced on every request, so only the listener of the latest request receives a result.
     */
    IUserPermissionDecorator.PermissionResultListener resultListener;

    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // only handle results of the request made by this decorator
            if (intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1)
                    != 1213) {
                return;
            }

            if (resultListener != null) {
                // A missing result extra counts as not granted.
                resultListener.onPermissionResult(
                        intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false));
            }
            // Unregistered after one matching result, so each request produces at most one
            // callback.
            unregisterReceiver();
        }
    };

    public TrackedActivityUserPermissionDecorator(BaseFragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
        broadcastManager = LocalBroadcastManager.getInstance(activity);
    }

    @Override
    public boolean hasPermission(PermissionRequestAction action) {
        BaseFragmentActivity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "Failed to get permission, context is released");
            return false;
        }
        return activity.hasAllPermissions(action);
    }

    @Override
    public void requestPermission(PermissionRequestAction permissionRequestAction, IUserPermissionDecorator.PermissionResultListener permissionResultListener) {
        BaseFragmentActivity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "Failed to get permission, context is released");
            return;
        }
        resultListener = permissionResultListener;
        // Unregistering first means repeated requests leave only one registration of the receiver.
        broadcastManager.unregisterReceiver(resultReceiver);
        // Registered before the request is sent, so the receiver is already listening when the
        // result broadcast arrives.
        broadcastManager.registerReceiver(resultReceiver,
                new IntentFilter("com.elvavo.elvavo.broadcast.permission_result"));
        activity.requestPermissionAction(
                permissionRequestAction,
                1213
        );
    }

    final void unregisterReceiver() {
        broadcastManager.unregisterReceiver(resultReceiver);
    }

    private BaseFragmentActivity getActivity() {
        return activityRef.get();
    }
}
