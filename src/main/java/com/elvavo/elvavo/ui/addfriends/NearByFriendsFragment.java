/*
 * Shows users near the device's position and lets the user open their info or a chat.
 * requestLocation checks the feature setting, location permission and location services before
 * asking LocationHelper for a position. onLocation then stops updates and sends one
 * findUsersByLocation request, whose response is turned into adapter rows on the main thread. The
 * adapter's switch toggles the excludeSearchLocation preference, and refreshState and
 * updateEmptyState keep the swipe control and the two hint views in step with the setting and the
 * result. Local contact_added and contact_removed broadcasts keep the adapter's pending jids and
 * rows current while the view exists.
 */
package com.elvavo.elvavo.ui.addfriends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoJsonResponseIQ;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl.ClientPreference;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.ElvavoDatabase$FriendRecommendation;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager.FragmentProcessor;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.ui.ElvavoFragmentPagerAdapter.PagerFragment;
import com.elvavo.elvavo.ui.contacts.ContactType;
import com.elvavo.elvavo.ui.contacts.UnitedUserFragment;
import com.elvavo.elvavo.ui.contacts.UnknownUserInfoFragment;
import com.elvavo.elvavo.ui.contacts.UserInfoFragment;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.ContactUtils;
import com.elvavo.elvavo.utils.LocationHelper;
import com.elvavo.elvavo.utils.LocationHelper.LocationListener;
import com.elvavo.elvavo.utils.SettingUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.management.messages.MUSSFindUsersByLocationResponse;
import com.elvavo.type.ElvavoError;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.List;
import java.util.Map;

/**
 * VIEW LOGIC
 */
public class NearByFriendsFragment extends ElvavoFragmentBase implements CompoundButton.OnCheckedChangeListener,
                                                                        PagerFragment, NearByFriendsAdapter.OnItemClickListener, LocationListener {

    /**
     * Created in initViews, so methods that read it, such as onPageSelected, need the view to
     * exist first.
     */
    NearByFriendsAdapter adapter;

    private TextView enableFeatureView;
    private TextView emptyView;
    private SwipeRefreshLayout swipeRefresh;

    // Location
    private LocationHelper locationHelper;
    /**
     * Registered against the BlockedUser table in onStart and removed in onStop; on a change it
     * checks location permission again. The lambda reads locationHelper when it runs, so it works
     * once initLocation has set it.
     */
    final FriendsChangeListener friendsChangeListener = new FriendsChangeListener(
        () -> locationHelper.checkLocationPermission()
    );

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_friends_listview, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        Log.debug("onViewCreated");
        initViews(v);

        // The receiver listens for both contact events and is unregistered in onDestroyView, so it
        // lives as long as the view.
        if (getActivity() != null) {
            IntentFilter filter = new IntentFilter("com.elvavo.elvavo.event.contact_removed");
            filter.addAction("com.elvavo.elvavo.event.contact_added");

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactReceiver, filter);
        }

        // initLocation runs after initViews, so the adapter and views exist before any location
        // callback arrives.
        initLocation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with removeListenerEverywhere in onStop, so the listener is active only while the
        // fragment is started.
        ManagedObjectContext.addListener(ElvavoTable.BlockedUser, friendsChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Nearby screen", NearByFriendsFragment.class.getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        ManagedObjectContext.removeListenerEverywhere(friendsChangeListener);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contactReceiver);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so LocationHelper can handle the result of the location-settings dialog it
        // shows.
        locationHelper.onActivityResult(requestCode, resultCode);
    }

    // Searches again when the page is shown with an empty list
    @Override
    public void onPageSelected() {
        // Only an empty list triggers a new search; a page that already has results keeps them.
        if (adapter.getContactCount() == 0) {
            requestLocation();
        }
    }

    // Location
    private void initLocation() {
        Log.debug("initLocation");
        locationHelper = new LocationHelper((BaseFragmentActivity) getActivity(), getLifecycle(), this);
        // When the location service state changes, permission is checked again through the same
        // helper.
        locationHelper.setServiceListener(locationHelper::checkLocationPermission);
    }

    private void requestLocation() {
        Log.debug("requestLocation");
        // Each failed check returns before the spinner starts. The checks run in order: setting,
        // then permission, then location services.
        if (!SettingUtil.isFeatureEnabled()) {
            Log.debug("Cannot request location. Location is disabled in settings");
            return;
        }

        // Returns here. The permission result comes back through onPermissionResult, which
        // calls requestLocation again when permission is granted.
        if (!locationHelper.checkLocationPermission()) {
            Log.debug("Cannot request location. Requesting location permission...");
            return;
        }

        // With location services off, the settings dialog is shown and no search starts. The user
        // can retry by swiping or by selecting the page again while it is empty.
        if (!locationHelper.isLocationEnabled()) {
            locationHelper.showLocationSettingsDialog();
            Log.debug("Cannot request location. Requesting enable location...");
            return;
        }

        // The spinner starts here. It is stopped by the response, an error toast, a denied
        // permission or turning the switch off.
        setRefreshing(true);
        // Both the last known position and live updates are requested. onLocation stops the
        // updates once it handles a position.
        locationHelper.requestLastLocation();
        locationHelper.requestLocationUpdates();
    }

    private void initViews(View v) {
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.elvavo_blue, R.color.elvavo_green, R.color.elvavo_amber,
                                             R.color.elvavo_grey);
        // Swipe-to-refresh runs the same checks as any other search.
        swipeRefresh.setOnRefreshListener(this::requestLocation);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.friends_list);
        adapter = new NearByFriendsAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);

        enableFeatureView = (TextView) v.findViewById(R.id.enable_feature);
        enableFeatureView.setText(R.string.add_friends_location_disabled);
        emptyView = (TextView) v.findViewById(R.id.empty_view);
        emptyView.setText(R.string.find_friends_empty_nearby);

        // Sets the switch, the swipe control and the hint text from the stored setting before any
        // search.
        refreshState();
    }

    @Override
    public void onItemClicked(String jid, UserProfile profile) {
        openUserInfo(jid, profile.getName());
    }

    @Override
    public void onChatButtonClicked(String jid, UserProfile profile) {
        openChatRoom(jid, profile);
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean checked) {
        Log.debug(String.format("onCheckedChanged: %s", checked));

        // Turning the feature off stops the spinner and empties the list at once, before the
        // preference is saved.
        if (!checked) {
            setRefreshing(false);
            adapter.clearItems();
            enableFeatureView.setVisibility(View.GONE);
        }

        swipeRefresh.setEnabled(checked);
        // The preference is stored inverted: a checked switch means the location is not excluded
        // from searches.
        ClientPreference.excludeSearchLocation.setEnabled(!checked);
        // The commit result may arrive off the main thread, so the view update is posted there.
        // refreshState rereads the setting so the views follow it.
        ClientPreference.commit(succeeded -> ElvavoServiceExecutor.postToMainThread(() -> {
            Log.debug(String.format("commitPendingPreferences: %s", succeeded));
            setRefreshing(false);
            refreshState();
        }));
    }

    @Override
    public void onPermissionResult(boolean granted) {
        Log.debug(String.format("onLocationPermission: %s", granted));
        // A granted permission reruns the full checks; a denied one only stops the spinner.
        if (granted) {
            requestLocation();
        } else {
            setRefreshing(false);
        }
    }

    @Override
    public void onLocation(Location location) {
        Log.debug("onLocationUpdated...");

        // A position may arrive after the fragment is detached, and the views are not touched
        // then.
        if (!isAdded()) {
            // Do nothing
            return;
        }

        if (!SettingUtil.isFeatureEnabled()) {
            Log.error("Setting location not Checked!");
            setRefreshing(false);
            return;
        }

        // Updates stop so that one position gives one search; a swipe or a page selection starts a
        // new one.
        locationHelper.stopLocationUpdates();

        IElvavoConnect connect = ApplicationClass.getInstance().getElvavoConnect();

        // Without a connection or a mass-market interface, no request is sent and the spinner is
        // left as it is.
        if (connect != null && connect.getMassMarket() != null) {
            // Sends the latitude and longitude with a 100.0 radius argument. The int result tells
            // whether the request went out; the answer comes later through the callback.
            int result = connect.getMassMarket().findUsersByLocation(location.getLatitude(),
                                                                                         location.getLongitude(),
                                                                                         100.0F,
                                                                                         new ElvavoIQCallback() {
                                                                                             @Override
                                                                                             public void onResult(
                                                                                                 String iqID,
                                                                                                 ElvavoIQ response) {
                                                                                                 Log.debug(String.format(
                                                                                                     "Find User By Location: %s ",
                                                                                                     response));
                                                                                                 // Only a JSON response with a
                                                                                                 // MUSSFindUsersByLocationResponse payload is used,
                                                                                                 // and that test is what makes the unchecked cast
                                                                                                 // hold. Anything else shows the error toast.
                                                                                                 if (response instanceof ElvavoJsonResponseIQ
                                                                                                     && ((ElvavoJsonResponseIQ) response)
                                                                                                        .getPayload() instanceof MUSSFindUsersByLocationResponse) {
                                                                                                     onFindUsersResponse(
                                                                                                         ((ElvavoJsonResponseIQ<MUSSFindUsersByLocationResponse>) response));
                                                                                                 } else {
                                                                                                     Log.error(
                                                                                                         "Unknown Response format!");
                                                                                                     showErrorDialog();
                                                                                                 }
                                                                                             }

                                                                                             @Override
                                                                                             public void onError(
                                                                                                 ElvavoIQ requestIQ) {
                                                                                                 Log.error(String.format(
                                                                                                     "Find User By Location: %s ",
                                                                                                     requestIQ));
                                                                                                 showErrorDialog();
                                                                                             }
                                                                                         });


            Log.debug(String.format("Location Search Status: %s", String.valueOf(result)));

            // Any code other than NO_ERROR shows the error toast, which also stops the spinner.
            if (result != ElvavoError.NO_ERROR.getCode()) {
                showErrorDialog();
            }
        }
    }

    @Override
    public void onLocationError(String errorMessage) {
        if (!isAdded()) {
            // Do nothing
            return;
        }

        Log.error(String.format("Location Update Failure! Cause: %s", errorMessage));
        showErrorDialog();
    }

    public void onFindUsersResponse(final ElvavoJsonResponseIQ<MUSSFindUsersByLocationResponse> response) {
        Log.debug("onRequestSucceed...");
        // Conversion runs on the calling thread; only the view work is posted to the main thread.
        final List<NearByFriendsAdapter.DataItem> dataItems = NearByFriendsAdapter
            .toDataItems(response.getPayload().getRecommendations());
        boolean isEmpty = dataItems.isEmpty();
        // The last-update time changes only when users were found, so an empty result keeps the
        // earlier time that the adapter shows.
        if (!isEmpty) {
            Log.debug("Recommend Friend List found!");
            ElvavoDatabase$FriendRecommendation.nearbyLastUpdate.setLong(System.currentTimeMillis());
        }
        ElvavoServiceExecutor.postToMainThread(
            () -> {
                // Results are dropped when the fragment is not visible. A later onPageSelected
                // with an empty list searches again.
                if (!isVisible()) return;
                setRefreshing(false);
                adapter.setItems(dataItems);
                // featureEnabled is passed as true because onLocation checked the setting before
                // sending the request. init is false, so the result decides which hint shows.
                updateEmptyState(true, isEmpty, false);
            }
        );
    }

    /**
     * Shows a short generic error toast and stops the spinner. It posts to the main thread because
     * network and location callbacks call it.
     */
    final void showErrorDialog() {
        Log.error("Showing Error Dialog!");
        ElvavoServiceExecutor.postToMainThread(() -> {
            if (!isAdded()) return;
            Toast.makeText(getActivity(), getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
            setRefreshing(false);
        });
    }

    // State
    private void refreshState() {
        boolean enabled = SettingUtil.isFeatureEnabled();
        swipeRefresh.setEnabled(enabled);
        // The switch shows the stored setting, and this fragment receives the switch's changes
        // through onCheckedChanged.
        adapter.setSwitchChecked(enabled, true);
        adapter.setCheckedChangeListener(this);
        // Because init is true, the enable-feature hint always shows here and the empty hint is
        // hidden, whatever the list holds.
        updateEmptyState(enabled, adapter.getContactCount() == 0, true);
    }

    private void updateEmptyState(boolean featureEnabled, boolean isEmpty, boolean init) {
        // On init the hint reads "disabled" or "search by location" depending on the setting, and
        // the empty view stays hidden.
        if (init) {
            enableFeatureView.setText(!featureEnabled
                                      ? R.string.add_friends_location_disabled
                                      : R.string.add_friends_search_by_location);
            enableFeatureView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            return;
        }

        // For an empty result with the settings-button config on, an enabled feature shows the
        // empty view and a disabled one shows the disabled hint. With that config off, the
        // enable-feature hint shows with the text for the current setting. A non-empty list hides
        // both views.
        if (isEmpty) { // Did we try to refresh and found nothing?
            if (ConfigUtils.isSettingButtonInFindFriends()) {
                if (featureEnabled) {
                    emptyView.setVisibility(View.VISIBLE);
                    enableFeatureView.setVisibility(View.GONE);
                } else {
                    enableFeatureView.setText(R.string.add_friends_location_disabled);
                    enableFeatureView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                enableFeatureView.setText(!featureEnabled
                                          ? R.string.add_friends_location_disabled
                                          : R.string.add_friends_search_by_location);
                enableFeatureView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            enableFeatureView.setVisibility(View.GONE);
        }
    }

    private void setRefreshing(boolean refreshing) {
        swipeRefresh.setRefreshing(refreshing);
    }

    // Navigation

    private void openUserInfo(final String mclid, final String displayName) {

        if (getActivity() == null) {
            return;
        }

        // A jid with no local user opens the generic unknown-user page.
        DBElvavoUser dbContact = ManagedObjectFactory$ElvavoUser.findByJid(mclid);

        if (dbContact == null) {
            openUnknownUserInfo(mclid, displayName);
            return;
        }

        long contactId = dbContact.getContactId();
        UnitedUserFragment fragment;
        // Phone labels of the device contact linked to this user. Their keys are passed as an
        // array to UserInfoFragment.
        Map<String, String> phoneLabels = ContactUtils.getPhoneLabels(contactId);

        // A known user with no phone labels is still shown with the unknown-user fragment, typed
        // as ELVAVO.
        if (phoneLabels.size() == 0) {
            UnknownUserInfoFragment unknownFragment = new UnknownUserInfoFragment();
            unknownFragment.setDisplayName(displayName);
            unknownFragment.setJid(mclid);
            unknownFragment.setContactType(ContactType.ELVAVO);
            fragment = unknownFragment;
        } else {
            UserInfoFragment userInfoFragment = new UserInfoFragment();
            fragment = userInfoFragment;
            userInfoFragment.setContactById(contactId,
                                    phoneLabels.keySet().toArray(new String[phoneLabels.keySet().size()]));
            userInfoFragment.setContactType(ContactType.ELVAVO);
        }
        ((MainActivity) getActivity()).getNavigationManager()
                                      .beginTransaction()
                                      .replace(fragment)
                                      .setTag(mclid)
                                      .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                                      .commit();
    }

    private void openUnknownUserInfo(final String mclId, final String displayName) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // The navigation manager creates the fragment, so its display name, type and jid are
            // set in the processor callback after creation.
            activity.getNavigationManager()
                    .beginTransaction()
                    .replace(FragmentInfo.UNKNOWN_USER_INFO)
                    .setTag(mclId)
                    .setFragmentProcessor(new FragmentProcessor() {
                        @Override
                        public void onFragmentChanged(Fragment fragment, FragmentInfo fragmentInfo) {
                            UnknownUserInfoFragment unknownUserInfoFragment = (UnknownUserInfoFragment) fragment;
                            unknownUserInfoFragment.setDisplayName(displayName);
                            unknownUserInfoFragment.setContactType(ContactType.ELVAVO);
                            unknownUserInfoFragment.setJid(mclId);
                        }
                    })
                    .commit();
        }
    }

    private void openChatRoom(String jid, UserProfile profile) {
        if (!TextUtils.isEmpty(jid) && profile != null) {
            // The profile from the search is stored under the jid before the room is looked up.
            ManagedObjectFactory$UserProfile.updateUserProfile(jid, profile, null);
            ElvavoChatMember member = new ElvavoChatMember(jid);
            // An existing room is found by the member's describe() id; when there is none,
            // getRoomByMember supplies the room.
            ElvavoChatRoom room = ElvavoChatRoom.getRoomById(member.describe());
            room = room == null ? ElvavoChatRoom.getRoomByMember(member) : room;
            ((MainActivity) getActivity()).openChatRoom(room);
        }
    }

    // Broadcast Receiver
    private BroadcastReceiver contactReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.elvavo.elvavo.event.contact_removed":
                    String jidToRemove = intent.getStringExtra("contact_jid");
                    if (jidToRemove != null && adapter != null) {
                        // Removing the jid from the pending set drops the friend indicator from
                        // that user's row on the next bind.
                        adapter.removePendingJid(jidToRemove);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case "com.elvavo.elvavo.event.contact_added":
                    String jidToAdd = intent.getStringExtra("contact_jid");
                    if (jidToAdd != null && adapter != null) {
                        // With friends excluded from nearby, the row of a newly added contact is
                        // removed. The loop stops at the first matching index, which removeItem
                        // takes as an index into items. Otherwise the row stays and is marked
                        // pending.
                        if (!ConfigUtils.isIncludeFriendsInNearby()) {
                            for (int i = 0; i < adapter.getContactCount(); i++) {
                                if (jidToAdd.equals(adapter.getJidAt(i))) {
                                    adapter.removeItem(i);
                                    break;
                                }
                            }
                        } else {
                            adapter.addPendingJid(jidToAdd);
                        }
                        // Every row is refreshed either way, since a row may have gone or changed.
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
}
