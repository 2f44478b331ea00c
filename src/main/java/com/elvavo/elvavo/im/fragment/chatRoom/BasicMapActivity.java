/*
 * Shows one location from the launching intent as a marker on a Google map, with the user name as
 * the title and an optional date as the subtitle. The map is requested asynchronously; onMapReady
 * stores it and places the marker and camera. Three tab buttons switch between normal, satellite
 * and hybrid maps by keeping their enabled, selected and indicator states mutually exclusive. Tab
 * clicks do nothing until the map has arrived, and all tabs are disabled when Google Play services
 * is unavailable.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.base.Strings;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.welvetra.wispiapp.R;

public class BasicMapActivity extends BaseFragmentActivity {
    /**
     * Null until onMapReady delivers the map; the tab listener and initMap both check it.
     */
    GoogleMap googleMap;
    View standardTab;
    View satelliteTab;
    View hybridTab;
    View standardButton = null;
    View satelliteButton = null;
    View hybridButton = null;
    private String userName;

    /**
     * Each branch disables and selects the clicked button, enables and deselects the other two,
     * shows only the clicked tab's indicator, and sets the matching map type. Because the active
     * button is disabled, it cannot be clicked again.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (googleMap == null) {
                return;
            }
            int id = v.getId();

            // A view id that matches none of the three buttons leaves everything unchanged.
            if (id == R.id.btn_standard) {
                standardButton.setEnabled(false);
                satelliteButton.setEnabled(true);
                hybridButton.setEnabled(true);
                standardButton.setSelected(true);
                satelliteButton.setSelected(false);
                hybridButton.setSelected(false);
                standardTab.setVisibility(View.VISIBLE);
                satelliteTab.setVisibility(View.INVISIBLE);
                hybridTab.setVisibility(View.INVISIBLE);
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            } else if (id == R.id.btn_satellite) {
                standardButton.setEnabled(true);
                satelliteButton.setEnabled(false);
                hybridButton.setEnabled(true);
                standardButton.setSelected(false);
                satelliteButton.setSelected(true);
                hybridButton.setSelected(false);
                standardTab.setVisibility(View.INVISIBLE);
                satelliteTab.setVisibility(View.VISIBLE);
                hybridTab.setVisibility(View.INVISIBLE);
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

            } else if (id == R.id.btn_hybrid) {
                standardButton.setEnabled(true);
                satelliteButton.setEnabled(true);
                hybridButton.setEnabled(false);
                standardButton.setSelected(false);
                satelliteButton.setSelected(false);
                hybridButton.setSelected(true);
                standardTab.setVisibility(View.INVISIBLE);
                satelliteTab.setVisibility(View.INVISIBLE);
                hybridTab.setVisibility(View.VISIBLE);
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_layout);
        // Called again from onResume; the null check inside initMap stops a new request once the
        // map is set.
        initMap();
        // Used both for the action bar title and for the marker title in showLocation.
        userName = getIntent().getStringExtra("userName");
        String date = getIntent().getStringExtra("date");


        //Setup Navigation Tab
        standardButton = findViewById(R.id.btn_standard);
        standardButton.setOnClickListener(tabClickListener);

        // Each tab button holds its own textIndicator child, which carries the tab's label.
        TextView standardButtonText = (TextView) standardButton.findViewById(R.id.textIndicator);
        standardButtonText.setText(R.string.map);
        standardButtonText.setVisibility(View.VISIBLE);

        satelliteButton = findViewById(R.id.btn_satellite);
        satelliteButton.setOnClickListener(tabClickListener);

        TextView satelliteButtonText = (TextView) satelliteButton.findViewById(R.id.textIndicator);
        satelliteButtonText.setText(R.string.MAP_SATELLITE);
        satelliteButtonText.setVisibility(View.VISIBLE);

        hybridButton = findViewById(R.id.btn_hybrid);
        hybridButton.setOnClickListener(tabClickListener);

        TextView hybridButtonText = (TextView) hybridButton.findViewById(R.id.textIndicator);
        hybridButtonText.setText(R.string.MAP_HYBRID);
        hybridButtonText.setVisibility(View.VISIBLE);

        standardTab = findViewById(R.id.standard_tab);
        satelliteTab = findViewById(R.id.satellite_tab);
        hybridTab = findViewById(R.id.hybrid_tab);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        // Title and subtitle are set only when the extras are non-empty, so otherwise the action
        // bar keeps its default text.
        if (!Strings.isNullOrEmpty(userName)) {
            actionBar.setTitle(userName);
        }

        if (!Strings.isNullOrEmpty(date)) {
            actionBar.setSubtitle(date);
        }

        // When Play services is unavailable, all three tabs are disabled. Otherwise the standard
        // tab starts selected and disabled, which matches the normal map type.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            setButtonsEnabled(false);
        } else {
            standardButton.setEnabled(false);
            standardButton.setSelected(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The close icon in the home position behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        initMap();
    }

    private void initMap() {
        if (googleMap == null) {
            // The map fragment comes from map_layout, so setContentView must run before this
            // lookup.
            SupportMapFragment mapFragment =
                    (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    googleMap = map;
                    if (googleMap != null) {
                        showLocation();
                    }
                }
            });
        }
    }

    final void showLocation() {
        // Missing extras default to 0.0, which places the marker at latitude 0, longitude 0.
        double lat = getIntent().getDoubleExtra("lat", 0.0);
        double lon = getIntent().getDoubleExtra("lon", 0.0);
        LatLng latlon = new LatLng(lat, lon);
        googleMap.addMarker(new MarkerOptions().position(latlon).title(userName));
        // Centers the camera on the marker at zoom level 15.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlon, 15.0F));
    }

    /**
     * Turns all three tab buttons on or off together; in this class it is only called with false.
     */
    private void setButtonsEnabled(boolean enabled) {
        if (enabled) {
            standardButton.setEnabled(true);
            satelliteButton.setEnabled(true);
            hybridButton.setEnabled(true);
        } else {

            standardButton.setEnabled(false);
            satelliteButton.setEnabled(false);
            hybridButton.setEnabled(false);
        }
    }

}
