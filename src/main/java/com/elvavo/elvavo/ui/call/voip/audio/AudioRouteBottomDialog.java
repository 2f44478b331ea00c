/*
 * Bottom sheet offering three audio outputs: Bluetooth, speaker and phone. The constructor
 * inflates the layout and makes this dialog the click listener of all three rows. A click maps the
 * row id to an AudioRoute, reports it to the listener if one is set, marks that row selected and
 * dismisses the sheet. selectRoute is also called from outside before the sheet is shown, and it
 * hides the Bluetooth row whenever no Bluetooth headset is reported connected.
 */
package com.elvavo.elvavo.ui.call.voip.audio;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import com.elvavo.elvavo.call.AudioRoute;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.welvetra.wispiapp.R;

public class AudioRouteBottomDialog extends BottomSheetDialog implements View.OnClickListener {

    private View speakerContainer;
    private View phoneContainer;
    private View bluetoothContainer;

    /**
     * Package-private and may be null; onClick then skips the notification.
     */
    OnRouteSelectionListener routeListener;

    public AudioRouteBottomDialog(Context context) {
        super(context);
        initViews();
    }

    public void setListener(OnRouteSelectionListener listener) {
        this.routeListener = listener;
    }

    private void initViews() {
        setContentView(R.layout.audio_route_bottom_sheet);
        bluetoothContainer = findViewById(R.id.callscreen_audioroute_botomsheet_bluetooth_container);
        bluetoothContainer.setOnClickListener(this);
        speakerContainer = findViewById(R.id.callscreen_audioroute_botomsheet_speaker_container);
        speakerContainer.setOnClickListener(this);
        phoneContainer = findViewById(R.id.callscreen_audioroute_botomsheet_phone_container);
        phoneContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays UNDEFINED for a view id other than the three rows, and that value is still passed
        // to the listener and to selectRoute.
        AudioRoute route = AudioRoute.UNDEFINED;
        switch (v.getId()) {
            case R.id.callscreen_audioroute_botomsheet_bluetooth_container:
                route = AudioRoute.BLUETOOTH;
                break;
            case R.id.callscreen_audioroute_botomsheet_phone_container:
                route = AudioRoute.PHONE;
                break;
            case R.id.callscreen_audioroute_botomsheet_speaker_container:
                route = AudioRoute.SPEAKER;
                break;
        }
        if (routeListener != null) {
            routeListener.onRouteSelected(route);
        }
        // The selection is applied after the listener has run, then the sheet closes.
        selectRoute(route);
        dismiss();
    }

    public void selectRoute(AudioRoute route) {
        // All three rows are cleared first so that at most one is selected; UNDEFINED leaves none
        // selected.
        bluetoothContainer.setSelected(false);
        speakerContainer.setSelected(false);
        phoneContainer.setSelected(false);
        switch (route) {
            case BLUETOOTH:
                bluetoothContainer.setSelected(true);
                break;
            case SPEAKER:
                speakerContainer.setSelected(true);
                break;
            case PHONE:
                phoneContainer.setSelected(true);
                break;
        }

        // Visibility is recomputed on every call, so the Bluetooth row appears or disappears as
        // the headset state changes between showings.
        if (!DeviceInfoUtil.isBluetoothHeadsetConnected()) {
            bluetoothContainer.setVisibility(View.GONE);
        } else {
            bluetoothContainer.setVisibility(View.VISIBLE);
        }
    }

    public interface OnRouteSelectionListener {
            void onRouteSelected(AudioRoute route);
        }
}
