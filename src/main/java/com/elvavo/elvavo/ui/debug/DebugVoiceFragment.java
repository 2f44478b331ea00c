/*
 * Debug dialog for call settings. It has checkboxes for call logging, auto answer, placing calls
 * automatically, an ICE-row switch and an MSS route override, plus buttons and a radio group for
 * the ICE setting. onViewCreated sets each current value from DebugUtils, ElvavoDatabase$System or
 * CallConfiguration before attaching listeners, so filling the form writes nothing back.
 * onCheckedChanged writes checkbox changes back, and handleAction handles button clicks. The
 * auto-place box changes only through its container's click listener and the onAutoCallStarted
 * callback from DebugAutoCallFragment.
 */
package com.elvavo.elvavo.ui.debug;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.call.CallConfiguration;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.debug.AutoCallUtils;
import com.elvavo.elvavo.debug.DebugUtils;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;
import com.elvavo.database.ElvavoDatabase$System;

public class DebugVoiceFragment extends ElvavoDebugDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DebugAutoCallFragment.Callback {

    private static final String logTag = DebugVoiceFragment.class.getSimpleName();

    /**
     * Shared by the container click listener, onCheckedChanged and onAutoCallStarted, and each of
     * them changes it through UiUtils.setCheckedSilently with this fragment as listener.
     */
    CheckBox placeCheckBox;
    private Button sipButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.debug(logTag, "onCreateView");
        return inflater.inflate(R.layout.debug_voice_layout, container);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.debug(logTag, "onViewCreated");

        super.onViewCreated(view, savedInstanceState);
        CheckBox loggingCheck = (CheckBox)view.findViewById(R.id.automatic_call_logging_checkbox);
        loggingCheck.setChecked(DebugUtils.isLogMode());
        loggingCheck.setOnCheckedChangeListener(this);

        CheckBox answerCheck = (CheckBox)view.findViewById(R.id.automatic_call_answer_checkbox);
        answerCheck.setChecked(DebugUtils.isAutoCallLogMode());
        answerCheck.setOnCheckedChangeListener(this);

        placeCheckBox = (CheckBox)view.findViewById(R.id.automatic_call_place_checkbox);
        UiUtils.setCheckedSilently(placeCheckBox, DebugUtils.isAutoCallLogMode(), this);
        view.findViewById(R.id.automatic_call_place_checkbox_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When unticked, this opens DebugAutoCallFragment with this fragment as its
                // Callback, and the box is ticked only when onAutoCallStarted comes back. When
                // ticked, this stops auto calls and unticks the box at once.
                if (!placeCheckBox.isChecked()) {
                    DebugAutoCallFragment.newInstance(DebugVoiceFragment.this).show(getFragmentManager(), DebugAutoCallFragment.class.getSimpleName());
                } else {
                    AutoCallUtils.stopAutoCalls();
                    UiUtils.setCheckedSilently(placeCheckBox, false, DebugVoiceFragment.this);
                }
            }
        });

        final CheckBox iceCheckbox = (CheckBox) view.findViewById(R.id.ice_checkbox);
        // Only the divider and wrapper visibility depend on ConfigUtils.isIceEnabled; the checkbox
        // itself is initialised and listened to either way.
        if (ConfigUtils.isIceEnabled()) {
            view.findViewById(R.id.ice_divider).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ice_wrapper).setVisibility(View.VISIBLE);
        }
        iceCheckbox.setChecked(DebugUtils.isSystemDatabaseDisabled());
        iceCheckbox.setOnCheckedChangeListener(this);

        final CheckBox mssCheckbox = (CheckBox) view.findViewById(R.id.mss_enabled_checkbox);
        // A stored override decides the box state; getBooleanOrDefault falls back to
        // isMssRouteEnabled when there is none. Example: no override and the route enabled leave
        // the box checked.
        boolean isMssEnabled = ElvavoDatabase$System.isMssRouteEnabled();
        mssCheckbox.setChecked(ElvavoDatabase$System.mssEnabledBackdoor.getBooleanOrDefault(isMssEnabled));
        mssCheckbox.setOnCheckedChangeListener(this);

        view.findViewById(R.id.mss_setting_reset_button).setOnClickListener(this);

        view.findViewById(R.id.connect_sip_button).setOnClickListener(this);

        sipButton = (Button) view.findViewById(R.id.sip_registration_button);
        updateSipButtonText();
        sipButton.setOnClickListener(this);

        view.findViewById(R.id.config_msme_button).setOnClickListener(this);

        RadioGroup iceSettingRadiogroup = (RadioGroup) view.findViewById(R.id.ice_setting_radiogroup);
        // 0 selects Enable, 1 selects Disable, and any other value selects Default; the listener
        // below maps the buttons back the other way.
        int iceSetting = CallConfiguration.getIceSetting();
        if (iceSetting == 0) {
            iceSettingRadiogroup.check(R.id.enable_radioButton);
        } else if (iceSetting == 1) {
            iceSettingRadiogroup.check(R.id.disable_radioButton);
        } else {
            iceSettingRadiogroup.check(R.id.default_radioButton);
        }

        iceSettingRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // 0 forces ICE on, 1 forces it off, 2 uses the default
                int iceSetting = 2;
                if (id == R.id.enable_radioButton) {
                    iceSetting = 0;
                } else if (id == R.id.disable_radioButton) {
                    iceSetting = 1;
                }
                // Every change to the radio selection saves the setting and then calls CallManager
                // start().
                CallConfiguration.setIceSetting(iceSetting);
                CallManager.getInstance().start();
            }
        });
    }

    /**
     * DebugAutoCallFragment calls this through the Callback interface; it is the only place that
     * ticks the place box.
     */
    @Override
    public void onAutoCallStarted() {
        UiUtils.setCheckedSilently(placeCheckBox, true, this);
    }

    /**
     * Always sets the label to Off, whatever the registration state.
     */
    private void updateSipButtonText() {
        sipButton.setText("Off");
    }

    /**
     * Every click goes to handleAction. Ids without a branch there, such as the two SIP buttons,
     * show the Do nothing toast.
     */
    @Override
    public void onClick(View v) {
        handleAction(v.getId());
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Log.debug(logTag, "onCheckedChanged");

        int id = button.getId();
        if (id == R.id.automatic_call_logging_checkbox) {
            DebugUtils.setLogMode(isChecked);

        } else if (id == R.id.automatic_call_answer_checkbox) {
            DebugUtils.setAutoCallLogMode(isChecked);

        } else if (id == R.id.automatic_call_place_checkbox) {
            // the container's click listener drives this checkbox, so a direct toggle is undone
            UiUtils.setCheckedSilently(placeCheckBox, !isChecked, this);

        } else if (id == R.id.ice_checkbox) {
            DebugUtils.setSystemDatabaseDisabled(isChecked);

        } else if (id == R.id.mss_enabled_checkbox) {
            ElvavoDatabase$System.mssEnabledBackdoor.setBoolean(isChecked);
        }
    }

    /**
     * Opens the MSME config dialog, or resets the MSS override. Any other id falls through to a
     * toast.
     */
    @Override
    protected void handleAction(int action) {
        if (action == R.id.config_msme_button) {
            DebugConfigMsmeFragment msmeFragment = new DebugConfigMsmeFragment();
            msmeFragment.show(getFragmentManager(), DebugConfigMsmeFragment.class.getSimpleName());

        } else if (action == R.id.mss_setting_reset_button) {
            // Setting null clears the override. The box is then re-read with its listener
            // detached, because setChecked would otherwise call onCheckedChanged and store the
            // value again as a new override.
            ElvavoDatabase$System.mssEnabledBackdoor.setString(null);
            CheckBox mssCheckbox = (CheckBox) getView().findViewById(R.id.mss_enabled_checkbox);
            boolean isMssRouteEnabled = ElvavoDatabase$System.isMssRouteEnabled();
            mssCheckbox.setOnCheckedChangeListener(null);
            mssCheckbox.setChecked(ElvavoDatabase$System.mssEnabledBackdoor.getBooleanOrDefault(isMssRouteEnabled));
            mssCheckbox.setOnCheckedChangeListener(this);

        } else {
            Toast.makeText(getActivity(), "Do nothing", Toast.LENGTH_LONG).show();
        }
    }
}
