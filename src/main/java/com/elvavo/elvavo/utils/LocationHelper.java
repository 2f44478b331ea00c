/*
 * Wraps the fused location provider for one activity and reports fixes, errors and permission
 * outcomes to a single LocationListener. The constructor subscribes to a local permission-result
 * broadcast and to the lifecycle. On destroy it unsubscribes, stops updates and releases the
 * activity. Callers check permission and provider state, may show a dialog that opens the location
 * settings, and then ask for a last-known fix or for periodic updates, which arrive through the
 * LocationCallback overrides. onActivityResult passes cancelled returns from the settings screen
 * to an optional LocationServiceListener.
 */
package com.elvavo.elvavo.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.elvavo.Log;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.welvetra.wispiapp.R;

import java.util.concurrent.TimeUnit;

public class LocationHelper extends LocationCallback implements LifecycleObserver {
    /**
     * Used as the update interval of 10 000 ms in requestLocationUpdates.
     */
    private static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10);

    private BaseFragmentActivity activity;
    private FusedLocationProviderClient fusedClient;
    private LocationManager locationManager;

    /**
     * Package-private so that PermissionReceiver can read it through its helper reference.
     */
    LocationListener listener;
    /**
     * Optional listener notified when the location settings screen returns cancelled.
     */
    private LocationServiceListener serviceListener;

    public LocationHelper(BaseFragmentActivity activity,
                          Lifecycle lifecycle,
                          LocationListener listener) {
        this.activity = activity;
        this.listener = listener;

        fusedClient = LocationServices.getFusedLocationProviderClient(activity);
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // permissionReceiver is set by a field initializer, which Java runs before this
        // constructor body, so it is already non-null here.
        LocalBroadcastManager.getInstance(activity).registerReceiver(permissionReceiver,
                new IntentFilter("com.elvavo.elvavo.broadcast.permission_result"));

        // Observing the lifecycle is what triggers the onDestroy cleanup; without it the receiver
        // and the updates would outlive the activity.
        lifecycle.addObserver(this);
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // Only the newest fix in the batch is forwarded.
        Location lastLocation = locationResult.getLastLocation();
        if (lastLocation != null) {
            listener.onLocation(lastLocation);
        } else {
            Log.error("Location Result is missing!");
            listener.onLocationError("Location is null");
        }
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        // Only the unavailable state is reported; regaining availability sends nothing.
        if (!locationAvailability.isLocationAvailable()) {
            final String error = String.format("Location is Unavailable! Cause: %s",
                    locationAvailability.toString());
            Log.error(error);
            listener.onLocationError("Location is Unavailable!");
        }
    }

    public void setServiceListener(LocationServiceListener serviceListener) {
        this.serviceListener = serviceListener;
    }

    /**
     * Checks the location permission and requests it when missing.
     *
     * @return true if it was already granted, false otherwise.
     */
    public boolean checkLocationPermission() {
        // Returns false after starting the request; the grant outcome arrives later, not from this
        // call.
        if (!activity.hasAllPermissions(PermissionRequestAction.GetLocation)) {
            activity.requestPermissionAction(PermissionRequestAction.GetLocation, 0);
            Log.error("Missing permission! Requesting Location...");
            return false;
        }
        return true;
    }

    public void showLocationSettingsDialog() {
        LocationSettingsDialogListener dialogListener = new LocationSettingsDialogListener();
        // Cancel just dismisses the dialog. Go Now opens the system location settings with request
        // code 1300, which onActivityResult checks.
        ElvavoDialogFactory.getInstance().buildFromResIdsWithIcon(activity,
                R.string.reminder,
                R.string.LOCATION_DISABLED,
                0)
                .setNegativeButton(R.string.CANCEL, null)
                .setPositiveButton(R.string.ACCOUNT_GONOW, dialogListener)
                .show();
    }

    @SuppressLint("MissingPermission")
    public void requestLastLocation() {
        // Permission is not checked here, so call checkLocationPermission first. A null last
        // location is only logged, and the listener hears nothing.
        fusedClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            listener.onLocation(location);
                        } else {
                            Log.error("Missing last Location!");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.error("Location Failure!", e);
                        listener.onLocationError(e.getLocalizedMessage());
                    }
                });
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates() {
        // Requests high accuracy with an update about every 10 s, delivered on the main thread to
        // onLocationResult and onLocationAvailability until stopLocationUpdates or destroy.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(TIMEOUT_MILLIS);
        fusedClient.requestLocationUpdates(locationRequest, this, Looper.getMainLooper());
    }

    public void stopLocationUpdates() {
        // Passes this as the callback key, matching the registration in requestLocationUpdates.
        fusedClient.removeLocationUpdates(this);
    }

    public boolean isLocationEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The activity must forward its own onActivityResult here. Only request code 1300 from the
     * settings dialog is handled, and only a cancelled result notifies serviceListener.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode != 1300) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED && serviceListener != null) {
            serviceListener.onLocationSettingsResult();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        // Unregisters the same receiver instance that the constructor registered; the activity is
        // then nulled to drop the reference.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(permissionReceiver);
        activity = null;
        fusedClient.removeLocationUpdates(this);
    }

    private final BroadcastReceiver permissionReceiver = new PermissionReceiver(this);

    /**
     * A static nested class with an explicit helper reference. It forwards the granted extra to
     * the listener, using false when the extra is absent.
     */
    static class PermissionReceiver extends BroadcastReceiver {
        final LocationHelper helper;

        PermissionReceiver(LocationHelper helper) {
            this.helper = helper;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Intents without an action are ignored.
            if (TextUtils.isEmpty(action)) return;
            switch (action) {
                case "com.elvavo.elvavo.broadcast.permission_result": {
                    final boolean granted = intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false);
                    helper.listener.onPermissionResult(granted);
                    break;
                }
            }
        }
    }

    private class LocationSettingsDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivityForResult(intent, 1300);
        }
    }

    /**
     * Location callback
     */
    public interface LocationListener {

        /**
         * @param granted whether the location permission was granted
         */
        void onPermissionResult(boolean granted);

        void onLocation(Location lastLocation);

        void onLocationError(String message);

    }


    /**
     * LocationService Settings Listener for fallback information.
     *
     */
    public interface LocationServiceListener {

        /**
         * Called when the settings screen for location services has been closed.
         */
        void onLocationSettingsResult();

    }



}
