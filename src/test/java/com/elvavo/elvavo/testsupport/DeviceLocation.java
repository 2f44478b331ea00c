/*
 * Stands in, under Robolectric, for the Play services location stack the app calls. fix() builds
 * the location, the shadowed FusedLocationProviderClient hands it out either at once or by posting
 * it to the caller's looper, and the shadowed GoogleApiClient.Builder returns a Connected client
 * that reports its connection on the main looper. The builder's callback list is passed to the
 * client it builds, so both hold the same list. Nothing posted here reaches a callback until the
 * test lets that looper run its queued tasks.
 */
package com.elvavo.elvavo.testsupport;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The device's location, the host's part: Robolectric has no Google Play services, so the Google
 * API client and the fused location provider that the app uses answer here as on a device with
 * Play services and a location fix: the client connects, and the provider hands out the device's
 * fix (Central, Hong Kong, 12 m). Registered for every run in robolectric.properties.
 */
public final class DeviceLocation {

    private DeviceLocation() {
    }

    /** The device's current fix. */
    public static Location fix() {
        // A new Location on each call, stamped with the current clock, so callers never share one
        // instance and two calls can differ in time.
        Location fix = new Location("fused");
        fix.setLatitude(22.2810);
        fix.setLongitude(114.1590);
        fix.setAccuracy(12f);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Implements(FusedLocationProviderClient.class)
    public static class ShadowFusedLocationProviderClient {

        @Implementation
        protected Task<Location> getLastLocation() {
            // The task is already complete, so a success listener added to it runs without waiting
            // on any looper.
            return Tasks.forResult(fix());
        }

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            // The result is posted, not delivered in place, so the callback runs only when that
            // looper is idled; it arrives once, since the request is not read and nothing repeats
            // it.
            new Handler(looper).post(() -> callback.onLocationResult(LocationResult.create(List.of(fix()))));
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeLocationUpdates(LocationCallback callback) {
            // No callback is kept, so there is nothing to cancel; removal only reports success.
            return Tasks.forResult(null);
        }
    }

    /** A client built here connects at once, as Play services on a device answers. */
    @Implements(GoogleApiClient.Builder.class)
    public static class ShadowGoogleApiClientBuilder {
        /**
         * The real builder is returned from the shadowed call so that chained builder calls keep
         * working.
         */
        @RealObject
        private GoogleApiClient.Builder builder;
        /**
         * Each builder gets its own list of callbacks.
         */
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callback) {
            callbacks.add(callback);
            return builder;
        }

        @Implementation
        protected GoogleApiClient build() {
            // The client receives this list itself, not a copy, so a callback added to the builder
            // after build() still reaches the client.
            return new Connected(callbacks);
        }
    }

    private static final class Connected extends GoogleApiClient {
        private final List<ConnectionCallbacks> callbacks;
        private boolean connected;

        Connected(List<ConnectionCallbacks> callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void connect() {
            // isConnected() stays false until the main looper runs this task; each callback gets a
            // null hint, and the loop walks a copy so a callback that unregisters inside
            // onConnected does not disturb the iteration.
            new Handler(Looper.getMainLooper()).post(() -> {
                connected = true;
                for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            // No callback hears of the disconnect.
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void reconnect() {
            // Each call posts another connect, so calling it twice delivers onConnected twice.
            connect();
        }

        @Override
        public ConnectionResult blockingConnect() {
            // Marks the client connected at once, without posting anything or calling the
            // callbacks.
            connected = true;
            return new ConnectionResult(ConnectionResult.SUCCESS);
        }

        @Override
        public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
            return blockingConnect();
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            return connected;
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            // Reports SUCCESS whether or not connect has run.
            return new ConnectionResult(ConnectionResult.SUCCESS);
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            // Any caller of this method gets the exception.
            throw new UnsupportedOperationException("no account on this device");
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callback) {
            return callbacks.contains(callback);
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.remove(callback);
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            // Failed-connection listeners are never stored, as this client never fails to connect.
            return false;
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }
}
