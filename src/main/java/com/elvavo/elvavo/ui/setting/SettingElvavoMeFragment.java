/*
 * Shows the general settings screen and keeps its switches in step with stored preferences and
 * with the Elvavo Me display setting held by the connection service. onCreateView restores switch
 * states from PrefStore and SettingUtil, then attaches listeners. Row clicks toggle their switch,
 * and onCheckedChanged sends each change to a preference write, to commitSetting, or to a request
 * on IElvavoConnect. Display-mode requests report to one static MToggleUserElvavoMeListener, which
 * stores the result and posts SUCCESS or FAILURE to MHandler so the switches are re-enabled on the
 * handler's thread. The receive mode is kept as an int 0, 1 or 2 under its own key and is
 * rewritten as the receive and Wi-Fi switches change.
 */
package com.elvavo.elvavo.ui.setting;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.SettingUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.welvetra.wispiapp.R;
import android.os.Handler;
import android.os.Message;
import java.lang.ref.WeakReference;
import com.elvavo.connect.impl.ElvavoConnectImpl;

/**
 * General settings: Elvavo Me show/receive options, Wi-Fi limit, the add-friends switches, grey
 * tick and the backup link.
 */
public class SettingElvavoMeFragment extends CommitSettingsFragment implements View.OnClickListener {
    static final String TAG = SettingElvavoMeFragment.class.getSimpleName();
    /**
     * Static, so every instance of this fragment shares it. onCreate re-points it at the newest
     * fragment through setFragment, so a result from a request started earlier is delivered to
     * whichever fragment was created last.
     */
    private static MToggleUserElvavoMeListener toggleListener;
    /**
     * Built with the no-argument Handler constructor during field initialisation, so it is bound
     * to the Looper of the thread that creates the fragment. Listener callbacks post here rather
     * than touching views themselves.
     */
    public MHandler handler = new MHandler(this);
    /**
     * Null until onConnected runs; toggleShowToFriends checks for this and shows the
     * services-unavailable dialog instead of sending a request.
     */
    private IElvavoConnect elvavoConnect;
    private SwitchCompat showToFriendsSwitch;
    private SwitchCompat receiveFromFriendsSwitch;
    private SwitchCompat greyTickSwitch;
    private SwitchCompat limitToWifiSwitch;
    private SwitchCompat recommendationSwitch;
    private SwitchCompat locationSwitch;
    private SwitchCompat pinSwitch;
    private View recommendationRow;
    private View locationRow;
    private View pinRow;

    private View greyTickView;

    private View showToFriendsRow;
    private View receiveFromFriendsRow;
    private View limitWifiRow;

    /**
     * Creates the shared listener on first use and returns that same instance on every later call.
     */
    private MToggleUserElvavoMeListener getToggleListener() {
        if (toggleListener != null) {
            return toggleListener;
        }
        return toggleListener = new MToggleUserElvavoMeListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.debug(TAG, "onCreate");
        // Without this re-bind, results would go to the previous fragment's handler, or be dropped
        // once that fragment has been collected.
        getToggleListener().setFragment(this);
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only the fragment currently on top adjusts the action bar, so a fragment hidden in the
        // back stack doesn't overwrite the title.
        if (isCurrentFragment()) {
            final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
                actionBar.setTitle(R.string.settings_general);
            }
        }
    }

    @Override
    public void onConnected(IElvavoConnect elvavoService) {
        Log.debug(TAG, "onElvavoServiceResume");
        // -1 is the default when no display mode has been stored yet. onResult only ever writes 1
        // or 0 here, so any other value means the server value is already known.
        int displayMode = PrefStore.getIntOrDefault("c.m.m.maaiime.dm", -1);
        elvavoConnect = elvavoService;
        if (displayMode == -1) {
            Log.debug(TAG, "Yet to retrieve display mode. Retrieving from server");
            // Stays disabled until the fetch answers; MHandler then re-enables it through
            // onSettingToggled(true).
            showToFriendsSwitch.setEnabled(false);
            elvavoConnect.fetchElvavoMeSetting(getToggleListener());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_maaiime, container, false);

        showToFriendsSwitch = (SwitchCompat) view.findViewById(R.id.maaiime_show_to_friends_switch);
        receiveFromFriendsSwitch = (SwitchCompat) view.findViewById(R.id.receive_from_friends_switch);
        recommendationSwitch = (SwitchCompat) view.findViewById(R.id.recommendation_switch);
        limitToWifiSwitch = (SwitchCompat) view.findViewById(R.id.limit_to_wifi_switch);
        locationSwitch = (SwitchCompat) view.findViewById(R.id.location_switch);
        pinSwitch = (SwitchCompat) view.findViewById(R.id.pin_switch);
        greyTickSwitch = (SwitchCompat) view.findViewById(R.id.grey_tick_switch);

        greyTickView = view.findViewById(R.id.grey_tick);

        showToFriendsRow = view.findViewById(R.id.show_to_friends_row);
        receiveFromFriendsRow = view.findViewById(R.id.receive_from_friends_row);
        limitWifiRow = view.findViewById(R.id.limit_wi_fi_row);
        recommendationRow = view.findViewById(R.id.layout_add_friends_settings_recommendation);
        locationRow = view.findViewById(R.id.layout_add_friends_settings_location);
        pinRow = view.findViewById(R.id.layout_add_friends_settings_pin);

        // Runs before bindListeners, so the setChecked calls made while restoring reach no
        // checked-change listener and write nothing back to preferences or the server.
        restoreSwitchStates();
        bindListeners(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "General Settings screen", TAG);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.maaiime_show_to_friends_switch:
                toggleShowToFriends();
                break;
            case R.id.receive_from_friends_switch:
                setReceiveFromFriendsMode(receiveFromFriendsSwitch.isChecked());
                break;
            case R.id.limit_to_wifi_switch:
                // Skipped while receiving is off. Turning the receive switch off stores 0, and
                // setViewElvavoMeMode(0) then unchecks the Wi-Fi switch, which fires this case
                // again. Without the check, that callback would call setLimitToWifiMode(false) and
                // overwrite the stored 0 with 2.
                if (receiveFromFriendsSwitch.isChecked()) {
                    setLimitToWifiMode(limitToWifiSwitch.isChecked());
                }
                break;
            case R.id.recommendation_switch:
                commitSetting(recommendationSwitch.isChecked(), recommendationSwitch, SettingBaseFragment.SettingType.Recommendation);
                break;
            case R.id.location_switch:
                commitSetting(locationSwitch.isChecked(), locationSwitch, SettingBaseFragment.SettingType.Location);
                break;
            case R.id.pin_switch:
                commitSetting(pinSwitch.isChecked(), pinSwitch, SettingBaseFragment.SettingType.PinAndPhone);
                break;
            case R.id.grey_tick_switch:
                // The grey tick is only stored locally; no request is sent for it.
                PrefStore.putBoolean("com.elvavo.setting.grey_tick", greyTickSwitch.isChecked());
                break;
        }
    }

    private void toggleShowToFriends() {
        // Checks run in order: network first, then the service. Either failure shows a dialog and
        // passes the switch to revertSwitch instead of sending the change.
        if (!ElvavoNetworkUtil.isNetworkConnected()) {
            showDialog();
            revertSwitch(showToFriendsSwitch);
        } else if (elvavoConnect == null) {
            ElvavoDialogFactory.getInstance().createServicesUnavailableDialog(getActivity()).show();
            revertSwitch(showToFriendsSwitch);
        } else {
            // The two-argument form sends the requested value. onResult then stores whatever value
            // the service reports back under the display-mode key.
            elvavoConnect.fetchElvavoMeSetting(showToFriendsSwitch.isChecked(), getToggleListener());
        }
    }

    @Override
    public void onClick(View v) {
        // Row clicks toggle their switch, which in turn runs onCheckedChanged. Clicks on the
        // switches themselves carry switch ids that match no case here, so only the switch's own
        // toggle and its checked-change callback apply.
        switch (v.getId()) {
            case R.id.setting_backup:
                ((MainActivity) getActivity()).getNavigationManager().beginTransaction().
                        setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD).
                        replace(FragmentInfo.SETTING_BACKUP).
                        commit();
                break;
            case R.id.grey_tick:
                greyTickSwitch.toggle();
                break;
            case R.id.show_to_friends_row:
                // The show-to-friends and Wi-Fi rows respect their switch's enabled state. This
                // stops a row click from toggling a switch that is disabled while the display mode
                // is unknown or while receiving is off.
                if (showToFriendsSwitch.isEnabled()) {
                    showToFriendsSwitch.toggle();
                }
                break;
            case R.id.receive_from_friends_row:
                receiveFromFriendsSwitch.toggle();
                break;
            case R.id.limit_wi_fi_row:
                if (limitToWifiSwitch.isEnabled()) {
                    limitToWifiSwitch.toggle();
                }
                break;
            case R.id.layout_add_friends_settings_recommendation:
                recommendationSwitch.toggle();
                break;
            case R.id.layout_add_friends_settings_location:
                locationSwitch.toggle();
                break;
            case R.id.layout_add_friends_settings_pin:
                pinSwitch.toggle();
                break;
        }
    }

    /**
     * Maps a receive mode onto the two switches. For example, 1 leaves both checked with Wi-Fi
     * enabled, while 0 unchecks both and disables Wi-Fi. Any value other than 0, 1 or 2 changes
     * nothing. Once listeners are attached, each setChecked that changes a state also runs
     * onCheckedChanged.
     */
    private void setViewElvavoMeMode(int elvavoMeViewMode) {
        Log.debug(TAG, "setViewElvavoMeMode " + elvavoMeViewMode);
        switch (elvavoMeViewMode) {
            // not receiving from friends
            case 0:
                receiveFromFriendsSwitch.setChecked(false);
                limitToWifiSwitch.setChecked(false);
                limitToWifiSwitch.setEnabled(false);
                break;
            // receiving on Wi-Fi only
            case 1:
                receiveFromFriendsSwitch.setChecked(true);
                limitToWifiSwitch.setChecked(true);
                limitToWifiSwitch.setEnabled(true);
                break;
            // receiving on any network
            case 2:
                receiveFromFriendsSwitch.setChecked(true);
                limitToWifiSwitch.setChecked(false);
                limitToWifiSwitch.setEnabled(true);
                break;
        }
    }

    private void bindListeners(View view) {
        showToFriendsSwitch.setOnClickListener(this);
        showToFriendsRow.setOnClickListener(this);

        receiveFromFriendsSwitch.setOnClickListener(this);
        receiveFromFriendsRow.setOnClickListener(this);

        limitToWifiSwitch.setOnClickListener(this);
        limitWifiRow.setOnClickListener(this);

        recommendationSwitch.setOnClickListener(this);
        recommendationRow.setOnClickListener(this);

        locationSwitch.setOnClickListener(this);
        locationRow.setOnClickListener(this);

        pinSwitch.setOnClickListener(this);
        pinRow.setOnClickListener(this);

        recommendationSwitch.setOnCheckedChangeListener(this);
        locationSwitch.setOnCheckedChangeListener(this);
        pinSwitch.setOnCheckedChangeListener(this);

        showToFriendsSwitch.setOnCheckedChangeListener(this);
        receiveFromFriendsSwitch.setOnCheckedChangeListener(this);
        limitToWifiSwitch.setOnCheckedChangeListener(this);
        greyTickSwitch.setOnCheckedChangeListener(this);

        view.findViewById(R.id.setting_backup).setOnClickListener(this);

        greyTickSwitch.setOnClickListener(this);
        greyTickView.setOnClickListener(this);
    }

    /**
     * Sets every switch from stored values. It must run while no listeners are attached.
     */
    private void restoreSwitchStates() {
        recommendationSwitch.setChecked(SettingUtil.isNotificationDisabled());
        locationSwitch.setChecked(SettingUtil.isFeatureEnabled());
        pinSwitch.setChecked(SettingUtil.isNotificationSettingDisabled());

        int displayMode = PrefStore.getIntOrDefault("c.m.m.maaiime.dm", -1);
        // With no stored display mode the switch stays disabled and its checked state is left as
        // in the layout. A stored 1 enables it checked; a stored 0 enables it unchecked.
        if (displayMode == -1) {
            showToFriendsSwitch.setEnabled(false);
        } else {
            showToFriendsSwitch.setEnabled(true);
            showToFriendsSwitch.setChecked(displayMode != 0);
        }
        // Falls back to SettingUtil.getElvavoMeState() when no receive mode has been stored.
        setViewElvavoMeMode(PrefStore.getIntOrDefault("c.m.m.maaiime.vm", SettingUtil.getElvavoMeState()));
        greyTickSwitch.setChecked(SettingUtil.isGreyTickEnabled());
    }

    /**
     * Turning receiving on always picks mode 2 (any network), so an earlier Wi-Fi-only choice is
     * not restored. Turning it off stores 0. Updating the view then enables or disables the Wi-Fi
     * switch to match.
     */
    private void setReceiveFromFriendsMode(boolean receiveEnabled) {
        int mode;
        if (receiveEnabled) {
            mode = 2;
            PrefStore.putInt("c.m.m.maaiime.vm", 2);
        } else {
            mode = 0;
            PrefStore.putInt("c.m.m.maaiime.vm", 0);
        }
        setViewElvavoMeMode(mode);
    }

    /**
     * Only writes the preference, since the switch already shows the user's choice. It is reached
     * only while receiving is on, so the stored value moves between 1 and 2.
     */
    private void setLimitToWifiMode(boolean isChecked) {
        if (isChecked) {
            PrefStore.putInt("c.m.m.maaiime.vm", 1);
        } else {
            PrefStore.putInt("c.m.m.maaiime.vm", 2);
        }
    }

    @Override
    protected void onSettingToggled(boolean enable) {
        receiveFromFriendsSwitch.setEnabled(enable);
        showToFriendsSwitch.setEnabled(enable);
        limitToWifiSwitch.setEnabled(enable);

        receiveFromFriendsSwitch.setClickable(enable);
        showToFriendsSwitch.setClickable(enable);
        limitToWifiSwitch.setClickable(enable);

        receiveFromFriendsRow.setClickable(enable);
        showToFriendsRow.setClickable(enable);
        limitWifiRow.setClickable(enable);

        recommendationSwitch.setEnabled(enable);
        locationSwitch.setEnabled(enable);
        pinSwitch.setEnabled(enable);

        recommendationSwitch.setClickable(enable);
        locationSwitch.setClickable(enable);
        pinSwitch.setClickable(enable);

        recommendationRow.setClickable(enable);
        locationRow.setClickable(enable);
        pinRow.setClickable(enable);
    }

    /**
     * Runs on the Looper of the thread that created it. It holds the fragment weakly so that
     * pending messages don't keep a destroyed fragment alive.
     */
    static class MHandler extends Handler {
        private WeakReference<SettingElvavoMeFragment> fragmentRef;

        public MHandler(SettingElvavoMeFragment parent) {
            fragmentRef = new WeakReference<SettingElvavoMeFragment>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingElvavoMeFragment parent = fragmentRef.get();

            if (parent == null) {
                return;
            }

            // Check if parent's View is already destroyed and make sure we are not currently saving state
            boolean validContext = parent.getView() != null && parent.getActivity() != null && !((MainActivity) parent.getActivity()).isSavingState();
            // msg.what carries an MHandlerEnum ordinal, as sent by MToggleUserElvavoMeListener.
            // values()[what] turns it back into the constant, so the enum's order must stay fixed.
            MHandlerEnum value = MHandlerEnum.values()[msg.what];

            switch (value) {
                case SUCCESS:
                    if (validContext) {
                        parent.onSettingToggled(true);
                    }
                    break;
                case FAILURE:
                    // On failure the switches are re-enabled only if a display mode was stored
                    // earlier. With none stored, they stay disabled because there is no known
                    // value to show.
                    if (PrefStore.getIntOrDefault("c.m.m.maaiime.dm", -1) != -1) {
                        if (validContext) {
                            parent.onSettingToggled(true);
                        }
                    }
                    break;
            }
        }
    }

    enum MHandlerEnum {
        SUCCESS,
        FAILURE
    }

    /**
     * Receives results from both forms of fetchElvavoMeSetting, the fetch-only one and the one
     * that sets a value.
     */
    static class MToggleUserElvavoMeListener implements ElvavoConnectImpl.AccessElvavoMeSettingListener {
        private WeakReference<SettingElvavoMeFragment> fragmentRef;

        public void setFragment(SettingElvavoMeFragment fragment) {
            fragmentRef = new WeakReference<SettingElvavoMeFragment>(fragment);
        }

        @Override
        public void onResult(boolean displayMode) {
            Log.debug(SettingElvavoMeFragment.TAG, "Show to friends. Set/Retrieve userElvavoMeDisplayPreference SUCCESS. Current value: " + displayMode);
            // Written before the fragment is looked up, so the preference is updated even when no
            // fragment is alive to show it.
            PrefStore.putInt("c.m.m.maaiime.dm", displayMode ? 1 : 0);

            SettingElvavoMeFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Posts through the handler instead of changing views from this callback.
            Message msg = fragment.handler.obtainMessage(MHandlerEnum.SUCCESS.ordinal());
            msg.obj = displayMode;
            fragment.handler.sendMessage(msg);
        }

        @Override
        public void onError(int responseCode) {
            Log.error(SettingElvavoMeFragment.TAG, "Show to friends. Set/Retrieve userElvavoMeDisplayPreference FAILED");

            SettingElvavoMeFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Posts FAILURE with no payload; the response code goes no further than this method.
            fragment.handler.sendEmptyMessage(MHandlerEnum.FAILURE.ordinal());
        }
    }
}
