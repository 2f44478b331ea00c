package com.elvavo.elvavo.utils.sensors;

import android.bluetooth.BluetoothHeadset;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.DeviceInfoUtil;

/**
 * Tracks wired and Bluetooth headset state and reports each transition to a single listener.
 */
public class HeadsetPlugEngine {
    boolean headphonePlugged;
    boolean bluetoothConnected;

    /**
     * Only one listener is kept. Setting another replaces it, and null makes the receiver drop all
     * events.
     */
    HeadsetPlugEngine$HeadsetStateListener stateListener;
    private HeadsetPlugEngine$BroadcastReceiverImpl receiver = new HeadsetPlugEngine$BroadcastReceiverImpl(this);

    private static HeadsetPlugEngine instance;

    public static HeadsetPlugEngine getInstance() {
        if (instance == null) {
            synchronized (HeadsetPlugEngine.class) {
                if (instance == null) {
                    instance = new HeadsetPlugEngine();
                }
            }
        }
        return instance;
    }

    private static IntentFilter createIntentFilter()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        return intentFilter;
    }

    public void setStateListener(final HeadsetPlugEngine$HeadsetStateListener listener) {
        stateListener = listener;
    }

    public void unregister() {
        try {
            ApplicationClass.getInstance().unregisterReceiver(receiver);
        } catch (final IllegalArgumentException e) {
            //Safe to catch, the receiver might not have been registered
        }
    }

    public void register() {
        // Both states are read from the device before registering, so the receiver reports only
        // later transitions and never the current state.
        headphonePlugged = DeviceInfoUtil.isWiredHeadsetConnected();
        bluetoothConnected = DeviceInfoUtil.isBluetoothHeadsetConnected();
        ApplicationClass.getInstance().registerReceiver(receiver, createIntentFilter());
    }
}
