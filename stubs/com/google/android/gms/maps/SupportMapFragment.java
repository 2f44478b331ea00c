// Stand-in for Google Maps (play-services-maps is served only AndroidX-based, which clashes with the support library): a support-library fragment whose view stands for the map; getMapAsync hands out its GoogleMap once the view
// exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        map = new GoogleMap(view);
        view.post(this::deliverPending);
    }

    @Override
    public void onDestroyView() {
        map = null;
        super.onDestroyView();
    }

    /** Calls back on the main thread once the map is ready; at once (posted) when it already is. */
    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (map != null && getView() != null) {
            getView().post(this::deliverPending);
        }
    }

    private void deliverPending() {
        while (map != null && !pending.isEmpty()) {
            pending.remove(0).onMapReady(map);
        }
    }
}
