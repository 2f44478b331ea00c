/*
 * Shows one fixed place on a map, read from the "point" and "name" arguments, and lets the user
 * re-centre on it, centre on their own position, share it or start navigation to it. onViewCreated
 * turns the arguments into selectedLocation and placeName before the superclass setup runs.
 * setupViews then wires the map, the clickable card and two FABs, and animateCardIn raises the
 * card after a short delay, showing the FABs as that transition starts. Each location fix updates
 * currentLocation and the distance caption, and the local FAB later centres on that stored fix.
 */
package com.elvavo.elvavo.im.share.location;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.design.widget.FloatingActionButton;
import android.support.transition.AutoTransition;
import android.support.transition.Transition;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elvavo.Log;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.welvetra.wispiapp.R;

import java.util.concurrent.TimeUnit;
import android.support.transition.TransitionManager;

public class PreviewLocationFragment extends LocationFragment implements View.OnClickListener {

    /**
     * These are plain 200 ms and 300 ms: the card animation waits TRANSITION_DELAY_MS after setup,
     * then runs for TRANSITION_DURATION_MS.
     */
    private static final long TRANSITION_DELAY_MS = TimeUnit.MILLISECONDS.toMillis(200);
    private static final long TRANSITION_DURATION_MS = TimeUnit.MILLISECONDS.toMillis(300);

    private String placeName;
    private TextSwitcher accurateTextSwitcher;

    private Location selectedLocation;
    private Location currentLocation;

    /**
     * Package-private so ShowFabsTransitionListener can show them; both are assigned in setupViews
     * before animateCardIn posts the transition that reads them.
     */
    FloatingActionButton localFab;
    FloatingActionButton routesFab;

    /**
     * The keys "point" and "name" must match those read in initLocationHelper; a missing point
     * makes the fragment throw when its view is created, while a missing name is allowed.
     */
    public static PreviewLocationFragment newInstance(LatLng point, String name) {
        PreviewLocationFragment fragment = new PreviewLocationFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("point", point);
        arguments.putString("name", name);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment receives no options menu callbacks, so the share action would
        // never appear or be handled.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fills placeName and selectedLocation first, because setupViews, initMap,
        // onLocationReceived and onClick all read them and selectedLocation is null until this
        // runs.
        initLocationHelper();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Preview Location screen", PreviewLocationFragment.class.getSimpleName());
    }

    @Override
    public void setupViews(View view) {
        FragmentManager fragmentManager = getChildFragmentManager();
        SupportMapFragment supportMapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.fragment_view_map);

        // The map arrives asynchronously with this fragment as the callback, so nothing in
        // setupViews touches the map itself.
        supportMapFragment.getMapAsync(this);

        view.findViewById(R.id.location_layout_card).setOnClickListener(this);

        TextView textName = (TextView) view.findViewById(R.id.location_text_name);
        textName.setOnClickListener(this);
        textName.setText(placeName);

        accurateTextSwitcher = (TextSwitcher) view.findViewById(R.id.location_text_accurate);
        setupCaptionSwitcher(accurateTextSwitcher);
        // This placeholder stays until the first fix replaces it with the distance in
        // onLocationReceived.
        accurateTextSwitcher.setText(getString(R.string.ss_loading));

        localFab = (FloatingActionButton) view.findViewById(R.id.location_local_fab);
        localFab.setOnClickListener(this);

        routesFab = (FloatingActionButton) view.findViewById(R.id.location_routes_fab);
        routesFab.setOnClickListener(this);

        // Runs last, after both FABs are assigned, because the transition listener shows them when
        // the animation starts.
        animateCardIn(view);
    }

    @Override
    public void setupMenu(Menu menu, MenuInflater inflater) {
        // Integer.MAX_VALUE is the item id that onOptionsItemSelected tests for; the two values
        // must stay equal.
        MenuItem shareItem = menu.add(Menu.NONE, Integer.MAX_VALUE, Menu.NONE, R.string.default_maaiime_share);
        shareItem.setIcon(R.drawable.ic_share_variant_white_24dp);
        MenuItemCompat.setShowAsAction(shareItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Integer.MAX_VALUE) {
            // true picks the geo share URI rather than the navigation URI.
            launchMapIntent(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLocationReceived(Location location) {
        currentLocation = location;
        // distanceTo gives metres as a float and the int cast truncates, so 152.9 m shows as
        // "152"; selectedLocation must already be set here.
        accurateTextSwitcher.setText(getString(R.string.accurate_range_location, String.valueOf((int) location.distanceTo(selectedLocation))));
    }

    @Override
    void initMap(GoogleMap googleMap) {
        LatLng placeLatLng = new LatLng(selectedLocation.getLatitude(), selectedLocation.getLongitude());

        // Only the selected place gets a marker; the user's own position is not marked by this
        // method.
        googleMap.addMarker(new MarkerOptions().position(placeLatLng));
        googleMap.getUiSettings().setCompassEnabled(false);
        moveCamera(placeLatLng, 0, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.location_text_name:
            case R.id.location_layout_card:
                moveCamera(new LatLng(selectedLocation.getLatitude(), selectedLocation.getLongitude()), 0, true);
                break;

            case R.id.location_local_fab:
                // The local FAB does nothing until the first fix has set currentLocation.
                if (currentLocation != null) {
                    moveCamera(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 0, true);
                }
                break;

            case R.id.location_routes_fab:
                launchMapIntent(false);
                break;
        }
    }

    /**
     * Each of the two checks throws, so the fragment cannot run without a point; the name is read
     * as-is and may be null.
     */
    private void initLocationHelper() {
        Bundle arguments = getArguments();

        if (arguments == null) {
            throw new NullPointerException();
        }

        LatLng selectedPoint = arguments.getParcelable("point");

        if (selectedPoint == null) {
            throw new NullPointerException();
        }

        placeName = arguments.getString("name");

        // Wraps the point in a Location so onLocationReceived can measure the distance to it with
        // distanceTo.
        selectedLocation = new Location("");
        selectedLocation.setLatitude(selectedPoint.latitude);
        selectedLocation.setLongitude(selectedPoint.longitude);
    }

    /**
     * Animating card in while showing FABs
     */
    private void animateCardIn(View view) {
        // The card's bottom margin becomes this dimension in pixels once the constraints are
        // applied.
        int offset = getResources().getDimensionPixelOffset(R.dimen.location_select_height);

        final ConstraintLayout layout = (ConstraintLayout) view.findViewById(R.id.fragment_location_parent);

        final ConstraintSet constraintSet = new ConstraintSet();
        // Cloning captures the current constraints, so the target state differs from the shown
        // layout only in the card's bottom margin.
        constraintSet.clone(layout);
        constraintSet.setMargin(R.id.location_layout_card, ConstraintSet.BOTTOM, offset);

        // Listener and duration are set before the transition is posted. The constraint changes
        // are applied in ApplyCardConstraintsRunnable after TRANSITION_DELAY_MS.
        final Transition transition = new AutoTransition();
        transition.setInterpolator(new AccelerateDecelerateInterpolator());
        transition.addListener(new ShowFabsTransitionListener(this));
        transition.setDuration(TRANSITION_DURATION_MS);

        layout.postDelayed(new ApplyCardConstraintsRunnable(this, layout, transition, constraintSet), TRANSITION_DELAY_MS);
    }

    private void launchMapIntent(boolean isSharing) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setAction(Intent.ACTION_VIEW);

        // Sharing builds a geo URI whose query repeats the coordinates with an encoded label:
        // 52.5, 13.4 and "Cafe Nord" give geo:52.5,13.4?q=52.5,13.4(Cafe%20Nord).
        if (isSharing) {
            intent.setData(Uri.parse(String.format("geo:%1$s,%2$s?q=%1$s,%2$s(%3$s)",
                    selectedLocation.getLatitude(), selectedLocation.getLongitude(), Uri.encode(placeName))));
        } else {
            // Routes builds a navigation URI with only the coordinates, for example
            // google.navigation:q=52.5,13.4.
            intent.setData(Uri.parse(String.format("google.navigation:q=%1$s,%2$s",
                    selectedLocation.getLatitude(), selectedLocation.getLongitude())));
        }

        // Checking for a handling activity first avoids the ActivityNotFoundException that
        // startActivity would throw; with no handler only an error is logged.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Log.error("Missing Application to send location!");
        }
    }

    /**
     * Static, with explicit references to the fragment, layout, transition and target constraints,
     * and posted from animateCardIn to run after the delay.
     */
    static class ApplyCardConstraintsRunnable implements Runnable {
        final PreviewLocationFragment fragment;
        final ConstraintLayout layout;
        final Transition transition;
        final ConstraintSet constraintSet;

        ApplyCardConstraintsRunnable(PreviewLocationFragment fragment, ConstraintLayout layout, Transition transition, ConstraintSet constraintSet) {
            this.fragment = fragment;
            this.layout = layout;
            this.transition = transition;
            this.constraintSet = constraintSet;
        }

        @Override
        public void run() {
            // beginDelayedTransition must come before applyTo so the current layout is captured as
            // the start state; in the other order the card would jump without animating.
            TransitionManager.beginDelayedTransition(layout, transition);
            constraintSet.applyTo(layout);
        }
    }

    /**
     * Shows both FABs as soon as the card transition begins; the remaining callbacks do nothing.
     */
    static class ShowFabsTransitionListener implements Transition.TransitionListener {
        final PreviewLocationFragment fragment;

        ShowFabsTransitionListener(PreviewLocationFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTransitionStart(Transition transition) {
            this.fragment.localFab.show();
            this.fragment.routesFab.show();
        }

        @Override
        public void onTransitionEnd(Transition transition) {

        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    }
}
