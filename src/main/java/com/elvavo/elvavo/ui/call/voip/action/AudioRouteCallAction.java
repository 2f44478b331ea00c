/*
 * Turns taps on the speaker checkbox into route choices sent to the callback, and keeps the
 * checkbox in step with the route that SoundManager reports. The direct toggle and a route picked
 * in the sheet both end in onRouteSelected, which calls one callback method and then refreshes.
 * The checked state is always re-read from SoundManager rather than kept here. Bluetooth changes
 * reach this class only between onResume and onPause. createView must run before refresh or any
 * status call, because both use the checkbox.
 */
package com.elvavo.elvavo.ui.call.voip.action;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.elvavo.elvavo.call.AudioRoute;
import com.elvavo.elvavo.call.SoundManager;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.ui.call.voip.audio.AudioRouteBottomDialog;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

/**
 * Speaker button. Without a bluetooth headset a tap switches between speaker and earpiece; with
 * one, a sheet offers bluetooth, speaker and phone. The button is checked while the sound does
 * not go to the earpiece.
 */
public class AudioRouteCallAction implements View.OnClickListener, ICallAction,
        AudioRouteBottomDialog.OnRouteSelectionListener, SoundManager.BluetoothStatusChangeListener {

    /**
     * There is one method per route. This class does not change the route itself; after calling
     * one of these, it reads the route back from SoundManager.
     */
    public interface AudioRouteCallActionCallback {
        void onBluetoothSelected();

        void onSpeakerSelected();

        void onPhoneSelected();
    }

    private final AudioRouteCallActionCallback callback;

    private CheckBox routeCheckBox;
    /**
     * Built on the first tap that finds a bluetooth headset and reused after that; it stays null
     * until then, which onDestroy checks.
     */
    private AudioRouteBottomDialog routeDialog;

    /**
     * The call view is not needed: the route is read from SoundManager.
     */
    public AudioRouteCallAction(AudioRouteCallActionCallback callback, IVoipCallView callView) {
        this.callback = callback;
    }

    @Override
    public ICallAction.Type getType() {
        return ICallAction.Type.AUDIO_ROUTE;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        routeCheckBox = new CheckBox(inflater.getContext());
        routeCheckBox.setText(R.string.audio_route_speaker);
        routeCheckBox.setOnClickListener(this);
        // The actions panel keeps the height of the view's own layout params.
        routeCheckBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return routeCheckBox;
    }

    @Override
    public void onClick(View v) {
        if (DeviceInfoUtil.isBluetoothHeadsetConnected()) {
            if (routeDialog == null) {
                routeDialog = new AudioRouteBottomDialog(v.getContext());
                routeDialog.setListener(this);
            }
            // Preselects the current route, so the sheet opens on whatever is playing now.
            routeDialog.selectRoute(SoundManager.getInstance().getAudioRoute());
            routeDialog.show();
        } else if (SoundManager.getInstance().getAudioRoute() == AudioRoute.SPEAKER) {
            onRouteSelected(AudioRoute.PHONE);
        } else {
            onRouteSelected(AudioRoute.SPEAKER);
        }
        // The tap has already flipped the CheckBox's own checked state. This sets it back from
        // SoundManager, which matters when only the sheet was shown and nothing was picked yet.
        refresh();
    }

    @Override
    public void onRouteSelected(AudioRoute route) {
        // A route outside the three cases calls no callback, but the button is still refreshed.
        switch (route) {
            case BLUETOOTH:
                callback.onBluetoothSelected();
                break;
            case SPEAKER:
                callback.onSpeakerSelected();
                break;
            case PHONE:
                callback.onPhoneSelected();
                break;
            default:
                break;
        }
        refresh();
    }

    @Override
    public void onBluetoothStatusChanged(boolean isConnected) {
        refresh();
    }

    @Override
    public void onCallStatusChanged(IVoipCallView.IVoipCallPresenter.CallStatus callStatus) {
        // The button is disabled once the call has ended and while an incoming call still waits
        // for an answer. Every other status, outgoing ringing included, enables it.
        switch (callStatus) {
            case TERMINATED:
            case TERMINATED_BUSY:
            case TERMINATED_DECLINED:
            case TERMINATED_NO_ANSWER:
            case INCOMING_CALL_WAITING_TO_ANSWER:
                UiUtils.setEnabledDimmed(routeCheckBox, false);
                break;

            default:
                UiUtils.setEnabledDimmed(routeCheckBox, true);
                break;
        }
    }

    /**
     * Needs createView to have run, since it uses routeCheckBox. For example, BLUETOOTH or SPEAKER
     * makes it checked and PHONE makes it unchecked.
     */
    @Override
    public void refresh() {
        AudioRoute route = SoundManager.getInstance().getAudioRoute();
        routeCheckBox.setChecked(route == AudioRoute.SPEAKER || route == AudioRoute.BLUETOOTH);
    }

    @Override
    public void onPanelChanged(IVoipCallView.PanelType panelType, boolean opened) {
    }

    @Override
    public void onResume() {
        // Registered only while resumed, so bluetooth connect and disconnect events refresh the
        // button only then; onPause removes it.
        SoundManager.getInstance().addBluetoothListener(this);
    }

    @Override
    public void onPause() {
        SoundManager.getInstance().removeBluetoothListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters, and dismisses the sheet if one was ever built.
        SoundManager.getInstance().removeBluetoothListener(this);
        if (routeDialog != null) {
            routeDialog.dismiss();
        }
    }
}
