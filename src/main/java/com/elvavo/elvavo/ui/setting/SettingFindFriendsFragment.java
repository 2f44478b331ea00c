/*
 * Find-friends settings screen with three switches (recommendation, location, PIN and phone), each
 * inside a clickable row. onCreateView loads the starting states from SettingUtil, then gives each
 * switch two paths that both start an IqAsyncTask with the switch's new state and its SettingType.
 * A row tap flips the switch itself first, while a tap on the switch reads the state the switch
 * has already taken. onSettingToggled turns every switch and row on or off together, and onCreate
 * sets the title and icon resources.
 */
package com.elvavo.elvavo.ui.setting;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavo.elvavo.utils.SettingUtil;
import com.welvetra.wispiapp.R;

import proguard.annotation.Keep;

@Keep
public class SettingFindFriendsFragment extends SettingBaseFragment {

    /**
     * These are package-visible. setChecked does not fire an OnClickListener, so neither loading
     * states nor a row's manual flip causes a second send.
     */
    SwitchCompat recommendationSwitch, locationSwitch, pinSwitch;
    private View recommendationLayout, locationLayout, pinLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_find_friends, container, false);

        recommendationSwitch = (SwitchCompat) rootView.findViewById(R.id.recommendation_switch);
        locationSwitch = (SwitchCompat) rootView.findViewById(R.id.location_switch);
        pinSwitch = (SwitchCompat) rootView.findViewById(R.id.pin_switch);

        // Runs before any listener is attached, so restoring the saved states starts no task.
        loadSwitchStates();

        recommendationLayout = rootView.findViewById(R.id.layout_add_friends_settings_recommendation);
        recommendationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping first means the task gets the value the user now sees. For example, a
                // switch that was off sends true.
                recommendationSwitch.setChecked(!recommendationSwitch.isChecked());

                //noinspection unchecked
                new IqAsyncTask(recommendationSwitch.isChecked(), SettingType.Recommendation).execute();
            }
        });
        // The switch has already toggled itself when this runs, so isChecked is the new state and
        // no manual flip is needed.
        recommendationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //noinspection unchecked
                new IqAsyncTask(recommendationSwitch.isChecked(), SettingType.Recommendation).execute();
            }
        });

        locationLayout = rootView.findViewById(R.id.layout_add_friends_settings_location);
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationSwitch.setChecked(!locationSwitch.isChecked());

                //noinspection unchecked
                new IqAsyncTask(locationSwitch.isChecked(), SettingType.Location).execute();
            }
        });
        locationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //noinspection unchecked
                new IqAsyncTask(locationSwitch.isChecked(), SettingType.Location).execute();
            }
        });

        pinLayout = rootView.findViewById(R.id.layout_add_friends_settings_pin);
        pinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinSwitch.setChecked(!pinSwitch.isChecked());

                //noinspection unchecked
                new IqAsyncTask(pinSwitch.isChecked(), SettingType.PinAndPhone).execute();
            }
        });
        pinSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //noinspection unchecked
                new IqAsyncTask(pinSwitch.isChecked(), SettingType.PinAndPhone).execute();
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Assigned in onCreate, before any view exists, as fields inherited from the base class.
        titleRes = R.string.add_friends_title;
        iconRes = R.drawable.ic_arrow_left_white_24dp;
    }

    private void loadSwitchStates() {
        boolean isRecommendationChecked = SettingUtil.isNotificationDisabled();
        recommendationSwitch.setChecked(isRecommendationChecked);

        boolean isLocationEnabled = SettingUtil.isFeatureEnabled();
        locationSwitch.setChecked(isLocationEnabled);

        boolean isPinEnabled = SettingUtil.isNotificationSettingDisabled();
        pinSwitch.setChecked(isPinEnabled);
    }

    /**
     * Disabling alone would still let the rows take taps, so clickability of switches and rows is
     * changed as well. With newState false, none of the six listeners can start an IqAsyncTask.
     */
    @Override
    protected void onSettingToggled(boolean newState) {
        //Enable or disable all switches and layouts
        recommendationSwitch.setEnabled(newState);
        locationSwitch.setEnabled(newState);
        pinSwitch.setEnabled(newState);

        //Toggle clicking for switches and layouts
        recommendationSwitch.setClickable(newState);
        locationSwitch.setClickable(newState);
        pinSwitch.setClickable(newState);

        recommendationLayout.setClickable(newState);
        locationLayout.setClickable(newState);
        pinLayout.setClickable(newState);
    }
}
