/*
 * Lets the user pick a point on a map, or a place from a nearby or text search around it, and
 * posts it as a ShareLocationEvent before closing the screen. initMap wires the map listeners and
 * either replays the static lastKnownLocation or shows a 0,0 default. The first fix or any map tap
 * calls selectLocation and loadVenues. Debounced search text feeds loadVenues around
 * selectedLatLng, and results return through PlacesSearchListener, which updates placesAdapter on
 * the main thread. PlacesListScroll moves the place list to top, centre or bottom as search
 * expands, the map is tapped or the map is dragged.
 */
package com.elvavo.elvavo.im.share.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;
import com.elvavo.Log;
import com.elvavo.elvavo.debug.DebugUtils;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.room.ShareLocationEvent;
import com.elvavo.elvavo.im.share.location.foursquare.VenuesSearchTask;
import com.elvavo.elvavo.im.share.location.foursquare.VenuesSearchWorker;
import com.elvavo.elvavo.im.share.location.googleplaces.PlacesNearbyTask;
import com.elvavo.elvavo.im.share.location.googleplaces.PlacesSearchWorker;
import com.elvavo.elvavo.im.share.location.googleplaces.PlacesTextSearchTask;
import com.elvavo.elvavo.im.share.location.helper.OnSearchPlacesListener;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.store.ThemingUtils;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.welvetra.wispiapp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;
import com.google.common.collect.Lists;
import com.elvavo.utils.ElvavoServiceExecutor;
import java.util.List;

public class ShareLocationFragment extends LocationFragment implements View.OnClickListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMyLocationButtonClickListener, AbsRecyclerViewAdapter.OnItemClickListener {

    static final String LOG_TAG = "ShareLocationFragment";

    /**
     * Pauses shorter than 400 ms are merged: typing "caf" then "cafe" within 400 ms starts one
     * search, for "cafe".
     */
    private static final long SEARCH_DEBOUNCE_MS = TimeUnit.MILLISECONDS.toMillis(400);

    static final long SCROLL_DURATION_MS = TimeUnit.MILLISECONDS.toMillis(400);

    /**
     * Static, so it outlives this fragment: a reopened screen's initMap replays the last fix at
     * once instead of starting from 0,0.
     */
    private static Location lastKnownLocation;

    private TextSwitcher accurateLocationText;

    private GoogleMap googleMap;
    private Marker marker;

    /**
     * These package-private fields are read and changed by the static nested listener classes
     * below.
     */
    View progressView;
    PlacesListScroll placesListScroll;
    PlacesAdapter placesAdapter;
    TextView emptyView;

    private View placesLayout;
    View chooseLocationLayout;
    private TextView sendLocationText;

    /**
     * Null until the first fix or a map tap; the search handler and the my-location send both
     * depend on it.
     */
    LatLng selectedLatLng;

    @SuppressLint("InflateParams")
    private SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_location, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Share Location screen", LOG_TAG);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_my_location:
                // With no selection the send falls back to 0,0, which sendLocation rejects with an
                // error toast.
                if (selectedLatLng != null) {
                    sendLocation(selectedLatLng.latitude,
                            selectedLatLng.longitude,
                            null,
                            null,
                            null);
                } else {
                    sendLocation(0d, 0d, null, null, null);
                }
                break;
        }
    }

    @Override
    void setupViews(View view) {
        FragmentManager fragmentManager = getChildFragmentManager();
        SupportMapFragment supportMapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.fragment_view_map);

        supportMapFragment.getMapAsync(this);

        progressView = view.findViewById(R.id.recycler_progress_view);
        placesLayout = view.findViewById(R.id.main_places_layout);
        emptyView = (TextView) view.findViewById(R.id.recycler_empty_view);

        accurateLocationText = (TextSwitcher) view.findViewById(R.id.text_accurate_location);
        setupCaptionSwitcher(accurateLocationText);

        sendLocationText = (TextView) view.findViewById(R.id.text_send_location);

        placesAdapter = new PlacesAdapter();
        placesAdapter.setOnItemClickListener(this);
        placesAdapter.setHasStableIds(true);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(placesAdapter);

        chooseLocationLayout = view.findViewById(R.id.layout_choose_place);

        View myLocation = view.findViewById(R.id.layout_my_location);
        placesListScroll = new PlacesListScroll(getContext(), this, placesLayout, myLocation, this);
        placesListScroll.setup(view, myLocation, chooseLocationLayout);
    }

    @Override
    @SuppressLint("CheckResult")
    void setupMenu(Menu menu, MenuInflater inflater) {
        // Item id 0; its expand and collapse are handled by SearchExpandListener, not by
        // onOptionsItemSelected.
        MenuItem item = menu.add(Menu.NONE, 0, Menu.NONE, R.string.ss_placeholder_search_media);
        item.setIcon(R.drawable.ic_magnify_white_24dp);

        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setOnActionExpandListener(item, new SearchExpandListener(this));

        // Inflated with no parent because it is attached as the menu item's action view below.
        searchView = (SearchView) LayoutInflater.from(getContext()).inflate(R.layout.search_view, null, false);
        ThemingUtils.setSearchViewCursor(searchView, R.drawable.search_view_cursor);

        RxSearchView.queryTextChangeEvents(searchView)
                .debounce(SEARCH_DEBOUNCE_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Without a selected point there is nothing to search around; the error state
                    // is shown only while the fragment is visible.
                    if (selectedLatLng == null) {
                        Log.error(LOG_TAG, "Selected location missing for search!");

                        if (!isVisible()) {
                            return;
                        }

                        hideChooseLocation();
                        showEmptyError();
                        return;
                    }

                    String queryString = event.queryText().toString();
                    Log.debug(LOG_TAG, "onQueryTextChanged: " + queryString);
                    // An empty query, for example after the box is cleared, reaches loadVenues and
                    // runs a nearby search.
                    loadVenues(selectedLatLng, queryString);
                });

        MenuItemCompat.setActionView(item, searchView);
    }

    @Override
    void onLocationReceived(Location location) {
        // Stored before the visibility check so the static cache stays current even while the
        // fragment is hidden.
        lastKnownLocation = location;

        if (!isVisible()) {
            return;
        }

        // Accuracy is in metres and the cast truncates it: 12.8 shows as "12".
        accurateLocationText.setText(getString(R.string.accurate_location, String.valueOf((int) location.getAccuracy())));

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        // Only the first fix picks the point and loads venues; later fixes just refresh the
        // accuracy caption and leave a tapped point alone.
        if (selectedLatLng == null) {
            loadVenues(latLng, null);
            selectLocation(latLng);
            showCurrentLocationText();
        }
    }

    @Override
    void initMap(GoogleMap googleMap) {
        this.googleMap = googleMap;

        this.googleMap.setOnMapClickListener(this);
        this.googleMap.setOnMyLocationButtonClickListener(this);
        this.googleMap.setOnCameraMoveStartedListener(this);
        this.googleMap.getUiSettings().setCompassEnabled(true);

        placesListScroll.setMap(googleMap);

        // Replays a cached fix through onLocationReceived, so a reopened screen selects it without
        // waiting for a new one.
        if (lastKnownLocation != null) {
            onLocationReceived(lastKnownLocation);
        } else {
            showDefaultLocation();
        }
    }

    /**
     * Marks 0,0 without setting selectedLatLng, so searches show an error and the my-location send
     * is refused until a real fix or a map tap.
     */
    private void showDefaultLocation() {
        LatLng latLng = new LatLng(0.0, 0.0);
        marker = googleMap.addMarker(new MarkerOptions().position(latLng));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(offsetCenter(latLng, computeMapPadding())));
        sendLocationText.setText(getString(R.string.send_selected_location));
    }

    @Override
    public void onMapClick(LatLng latLng) {
        selectLocation(latLng);
        // Centres the place list, then starts a nearby search around the tapped point.
        placesListScroll.setPosition(Gravity.CENTER, SCROLL_DURATION_MS);
        loadVenues(latLng, null);
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Only user gestures push the list to the bottom; camera moves started by selectLocation
        // leave it in place.
        if (GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE == reason) {
            placesListScroll.setPosition(Gravity.BOTTOM, SCROLL_DURATION_MS);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        PlacesItem item = placesAdapter.getItem(position);

        // Item coordinates are strings; Double.valueOf throws NumberFormatException on text that
        // is not a number.
        LatLng latLng = new LatLng(Double.valueOf(item.getLatitude()), Double.valueOf(item.getLongitude()));
        selectLocation(latLng);

        //click location from search list item
        sendLocation(latLng.latitude,
                latLng.longitude,
                item.getName(),
                item.getAddress(),
                item.getId());
    }

    /**
     * A null or empty searchText runs a nearby search; otherwise it runs a text search around
     * latLng. Any provider other than FOUR_SQUARE uses the Google Places worker. Results return
     * through PlacesSearchListener.
     */
    void loadVenues(LatLng latLng, String searchText) {
        Log.debug(LOG_TAG, "Starting load Venues...");

        // Spinner on and empty text off; PlacesSearchListener hides the spinner again when either
        // callback arrives.
        progressView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        OnSearchPlacesListener onSearchPlacesListener = new PlacesSearchListener(this);

        if (DebugUtils.getSearchLocationType() == SearchLocationType.FOUR_SQUARE) {
            VenuesSearchTask searchTask;

            if (TextUtils.isEmpty(searchText)) {
                searchTask = new VenuesSearchTask(latLng, onSearchPlacesListener);
            } else {
                searchTask = new VenuesSearchTask(latLng, onSearchPlacesListener, searchText);
            }

            VenuesSearchWorker.getInstance().search(searchTask);
        } else {
            PlacesNearbyTask searchTask;

            if (TextUtils.isEmpty(searchText)) {
                searchTask = new PlacesNearbyTask(latLng, onSearchPlacesListener);
            } else {
                // PlacesTextSearchTask is a subtype of PlacesNearbyTask, so one variable and one
                // worker serve both kinds of search.
                searchTask = new PlacesTextSearchTask(latLng, onSearchPlacesListener, searchText);
            }

            PlacesSearchWorker.getInstance().search(searchTask);
        }
    }

    private void sendLocation(double latitude, double longitude, String name, String address, String id) {
        // Exactly 0,0 means no location: only a toast is shown and no event is posted.
        if (latitude == 0d && longitude == 0d) {
            Toast.makeText(getActivity(), getResources().getString(R.string.ERROR), Toast.LENGTH_LONG).show();
            return;
        }

        // The provider string is the GOOGLE_PLACE name, "google".
        String providerString = SearchLocationType.GOOGLE_PLACE.getName();

        int zoomLevel = 1;
        if (googleMap != null) {
            // Zoom is truncated, so 15.7 is sent as "15"; without a map the value stays 1.
            zoomLevel = (int) googleMap.getCameraPosition().zoom;
        }

        // -1 stands for no known fix; otherwise this is the accuracy in whole metres.
        int accurate = -1;
        if (lastKnownLocation != null) {
            accurate = (int) lastKnownLocation.getAccuracy();
        }

        RxEventBus.getInstance().post(new ShareLocationEvent(3410, latitude, longitude, accurate, providerString, String.valueOf(zoomLevel), name, address, id));

        Activity activity = getActivity();
        // Closes the screen through back navigation, skipped if the activity is gone or already
        // finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.onBackPressed();
        }
    }

    private void selectLocation(LatLng latLng) {
        // One marker is reused: the first selection adds it and later selections move it.
        if (marker == null) {
            marker = googleMap.addMarker(new MarkerOptions().position(latLng));
        } else {
            marker.setPosition(latLng);
        }

        sendLocationText.setText(getString(R.string.send_selected_location));

        selectedLatLng = latLng;
        moveCamera(latLng, computeMapPadding(), true);
    }

    /**
     * Returns location_scroll_default in pixels, or 0 when the list's top margin is at most that
     * value: with a 200 px default, a 150 px margin gives 0 and a 400 px margin gives 200.
     */
    private int computeMapPadding() {
        int topPadding = getResources().getDimensionPixelOffset(R.dimen.location_scroll_default);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) placesLayout.getLayoutParams();

        if (layoutParams.topMargin <= topPadding) {
            topPadding = 0;
        }

        return topPadding;
    }

    final void hideChooseLocation() {
        // Hides the choose row only while the search view is expanded; when it is collapsed the
        // row stays visible.
        if (!searchView.isIconified()) {
            chooseLocationLayout.setVisibility(View.GONE);
        }
    }

    final void showEmptyError() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(getString(R.string.cht_ss_error_try_again));
    }

    @Override
    public boolean onMyLocationButtonClick() {
        showCurrentLocationText();
        // Returning false lets the map run its default behaviour of moving to the device location.
        return false;
    }

    private void showCurrentLocationText() {
        // The caption changes only when isLocationEnabled() returns true.
        if (!isLocationEnabled()) {
            return;
        }

        sendLocationText.setText(getString(R.string.cht_ss_current_location));
    }

    /**
     * Static, with an explicit fragment reference; each callback posts its UI work to the main
     * thread and drops it if the fragment is no longer visible.
     */
    static class PlacesSearchListener implements OnSearchPlacesListener {
        final ShareLocationFragment fragment;

        PlacesSearchListener(ShareLocationFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSearchStarted() {
            // Puts the screen into its error state: hides the choose row during search, turns the
            // spinner off, shows the retry message and empties the list.
            Log.error(ShareLocationFragment.LOG_TAG, "onError");

            ElvavoServiceExecutor.postToMainThread(() -> {
                if (!this.fragment.isVisible()) {
                    return;
                }

                this.fragment.hideChooseLocation();

                this.fragment.progressView.setVisibility(View.GONE);
                this.fragment.showEmptyError();
                this.fragment.placesAdapter.setItems(Lists.newArrayList());
            });
        }

        @Override
        public void onPlacesLoaded(final List<PlacesItem> placesItems) {
            Log.debug(ShareLocationFragment.LOG_TAG, "onSearchVenues: " + placesItems.size());

            ElvavoServiceExecutor.postToMainThread(() -> {
                if (!this.fragment.isVisible()) {
                    return;
                }

                // An empty result shows the no-result text and hides the choose row during search;
                // otherwise the empty view is hidden.
                if (placesItems.isEmpty()) {
                    this.fragment.emptyView.setText(this.fragment.getString(R.string.No_result));
                    this.fragment.emptyView.setVisibility(View.VISIBLE);
                    this.fragment.hideChooseLocation();

                } else {
                    this.fragment.emptyView.setVisibility(View.GONE);
                }

                this.fragment.progressView.setVisibility(View.GONE);
                // The adapter items are replaced in either case, so an empty result also clears
                // the old places.
                this.fragment.placesAdapter.setItems(placesItems);
            });
        }
    }

    /**
     * Keeps the list position and the choose row in step with the search action view as it opens
     * and closes.
     */
    static class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {
        final ShareLocationFragment fragment;

        SearchExpandListener(ShareLocationFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem menuItem) {
            Log.debug(ShareLocationFragment.LOG_TAG, "onMenuItemActionCollapse");

            this.fragment.chooseLocationLayout.setVisibility(View.VISIBLE);

            if (this.fragment.selectedLatLng != null) {
                // Collapsing reloads nearby places around the selected point, replacing the text
                // search results, when a point is selected.
                this.fragment.loadVenues(this.fragment.selectedLatLng, null);
            }

            this.fragment.placesListScroll.setPosition(Gravity.CENTER, ShareLocationFragment.SCROLL_DURATION_MS);
            // Returning true lets the collapse go ahead.
            return true;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem menuItem) {
            Log.debug(ShareLocationFragment.LOG_TAG, "onMenuItemActionExpand");

            // Expanding raises the list to the top and hides the choose row so the search results
            // have the space.
            this.fragment.placesListScroll.setPosition(Gravity.TOP, ShareLocationFragment.SCROLL_DURATION_MS);
            this.fragment.chooseLocationLayout.setVisibility(View.GONE);
            return true;
        }
    }
}
