/*
 * Base for map screens that show the user's location: subclasses supply the menu items, views, map
 * setup and what to do with each location fix. Location work begins only when the fragment's entry
 * animation ends while it is resumed. After the permission check, a GoogleApiClient for
 * LocationServices is connected; on connection the LocationHelper is asked for the last known
 * location and then for ongoing updates, which reach onLocationReceived while the fragment is
 * visible. The map and the client can become ready in either order, so both onMapReady and the
 * connection callback turn on the my-location layer once the other is available, and onDestroyView
 * disconnects the client.
 */
package com.elvavo.elvavo.im.share.location;

import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.elvavo.Log;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.LocationHelper;
import com.welvetra.wispiapp.R;

import java.util.concurrent.TimeUnit;

public abstract class LocationFragment extends ElvavoFragmentBase implements OnMapReadyCallback {
    static final String TAG = ShareLocationFragment.class.getSimpleName();

    /**
     * Fade duration for caption changes: 200 ms.
     */
    private static final long animationDuration = TimeUnit.MILLISECONDS.toMillis(200L);
    /**
     * Created by connectLocationClient; null until location work has started.
     */
    private GoogleApiClient apiClient;
    /**
     * Built in onCreate with the fragment's lifecycle; used for permission, settings and location
     * requests.
     */
    LocationHelper locationHelper;
    /**
     * Set in onMapReady and null until then, so map-dependent code must check it or run only after
     * the map is ready.
     */
    GoogleMap map;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        initLocationHelper();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_location, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    @Override
    public boolean onAnimationFinished(Animation animation, int transit) {
        // Location work waits until the transition ends and is skipped if the fragment is not
        // resumed by then.
        if (isResumed()) {
            connectLocationClient();
        }
        return super.onAnimationFinished(animation, transit);
    }

    @Override
    public void onDestroyView() {
        disconnectApiClient();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MainActivity activity = (MainActivity) getActivity();
        // The menu is replaced only when this is the current fragment or the start drawer is open;
        // otherwise the menu is left as the superclass left it.
        if (!isCurrentFragment() && !activity.isDrawerOpen(Gravity.START)) {
            return;
        }

        // The location menu and action bar settings replace whatever was there before, and the
        // subclass adds its items last through setupMenu.
        menu.clear();

        inflater.inflate(R.menu.menu_location, menu);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setHomeButtonEnabled(true);

            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
            actionBar.setTitle(R.string.add_friends_settings_location);
        }

        setupMenu(menu, inflater);
    }

    abstract void setupMenu(Menu menu, MenuInflater inflater);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before the map exists, items go to the default handling; afterwards every item,
        // including ids not listed below, is reported as handled.
        if (map == null) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.menu_map_hybrid:
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case R.id.menu_map_satellite:
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.menu_map_standard:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
        }
        return true;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        UiSettings settings = map.getUiSettings();
        settings.setZoomControlsEnabled(true);
        settings.setIndoorLevelPickerEnabled(true);
        settings.setMyLocationButtonEnabled(true);
        settings.setScrollGesturesEnabled(true);
        settings.setZoomGesturesEnabled(true);

        this.map = map;
        if (apiClient != null && apiClient.isConnected()) {
            // Covers the case where the client connected before the map was ready.
            map.setMyLocationEnabled(true);
        }
        initMap(map);
    }

    abstract void initMap(GoogleMap map);

    abstract void setupViews(View view);

    public void moveCamera(final LatLng latlng, int offset, boolean animate){
        // Requires a ready map. The shifted center is then shown at zoom 15, animated or moved at
        // once depending on the animate flag.
        final float currentZoom = map.getCameraPosition().zoom;
        // Temporarily zoom to the target level so the offset is computed at that scale
        map.moveCamera(CameraUpdateFactory.zoomTo(15));
        final LatLng latlngCenter = offsetCenter(latlng, offset);
        // Restore the original zoom level
        map.moveCamera(CameraUpdateFactory.zoomTo(currentZoom));
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlngCenter, 15);
        if (animate) {
            map.animateCamera(cameraUpdate);
        } else {
            map.moveCamera(cameraUpdate);
        }
    }

    protected LatLng offsetCenter(LatLng currentLocation, int offset)
    {
        Point point = map.getProjection().toScreenLocation(currentLocation);
        final Point shiftedPoint = new Point();
        shiftedPoint.x = point.x;
        // Only half the offset is applied, with integer division: an offset of 201 px moves the
        // point 100 px down, so the camera centres below the target and the target shows 100 px
        // above the map's centre.
        shiftedPoint.y = point.y + offset / 2;
        return map.getProjection().fromScreenLocation(shiftedPoint);
    }

    public void setupCaptionSwitcher(final TextSwitcher view) {
        view.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // Each caption view the switcher creates is a TextView styled with
                // TextLocationCaption.
                ContextThemeWrapper context = new ContextThemeWrapper(getContext(), R.style.TextLocationCaption);
                return new TextView(context);
            }
        });

        // The old caption fades out and the new one fades in, each over 200 ms.
        Animation animOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        animOut.setDuration(animationDuration);
        Animation animIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        animIn.setDuration(animationDuration);
        view.setOutAnimation(animOut);
        view.setInAnimation(animIn);
    }


    private void initLocationHelper() {
        // Helper callbacks are dropped unless the fragment is visible; a granted permission calls
        // connectLocationClient again, and location errors are only logged.
        LocationHelper.LocationListener listener = new LocationHelper.LocationListener() {
            @Override
            public void onPermissionResult(boolean result) {
                if (isVisible() && result) {
                    connectLocationClient();
                }
            }

            @Override
            public void onLocation(Location location) {
                if (isVisible()) {
                    onLocationReceived(location);
                }
            }

            @Override
            public void onLocationError(String reason) {
                Log.error("Cannot update location!\n" + reason);
            }
        };
        // The host activity must be a BaseFragmentActivity, or this cast fails.
        locationHelper = new LocationHelper((BaseFragmentActivity) getActivity(),
                getLifecycle(),
                listener);
    }

    abstract void onLocationReceived(Location location);

    final void connectLocationClient() {
        // Without permission nothing is connected; the permission listener calls back here once
        // permission is granted.
        if (!locationHelper.checkLocationPermission()) {
            return;
        }

        // A disabled location setting only prompts the user; the client is still connected.
        if (!isLocationEnabled()) {
            locationHelper.showLocationSettingsDialog();
        }

        // Each call builds a new client and stores it in apiClient, the client that
        // disconnectApiClient later disconnects.
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        Log.debug(TAG, "mGoogleApiClient onConnected...");

                        // Asks for the last known fix before starting continuous updates; the
                        // map's my-location layer is enabled here if the map was ready first.
                        locationHelper.requestLastLocation();
                        if (map != null) {
                            map.setMyLocationEnabled(true);
                        }
                        locationHelper.requestLocationUpdates();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        Log.debug(TAG, "mGoogleApiClient onConnectionSuspended...");
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Log.error(TAG, "mGoogleApiClient onConnectionFailed...");
                    }
                })
                .addApi(LocationServices.API)
                .build();

        apiClient.connect();
    }

    private void disconnectApiClient() {
        // apiClient stays null if location work never started, for example when permission was
        // missing.
        if (apiClient != null)
            apiClient.disconnect();
    }

    /**
     * Protected so subclasses can override how the location setting is checked.
     */
    protected boolean isLocationEnabled() {
        return locationHelper.isLocationEnabled();
    }
}
