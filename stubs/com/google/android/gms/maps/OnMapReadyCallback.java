// Stand-in for Google Maps (play-services-maps is served only AndroidX-based, which clashes with the support library).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
