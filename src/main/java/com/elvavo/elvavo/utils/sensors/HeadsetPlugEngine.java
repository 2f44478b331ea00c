/*
 * Tracks whether a wired headset and a Bluetooth headset are connected, and reports each change to
 * one listener. register() first reads both flags from DeviceInfoUtil. It then subscribes the
 * nested receiver, through the application context, to wired-plug, SCO audio and Bluetooth headset
 * broadcasts; unregister() removes it. The receiver maps each broadcast to a new state for one
 * headset kind. It writes that state into the engine's shared flags and calls the listener only
 * when the flag actually flips.
 */
package com.elvavo.elvavo.utils.sensors;

import android.bluetooth.BluetoothHeadset;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import com.elvavo.Log;

public class HeadsetPlugEngine {
    boolean headphonePlugged;
    boolean bluetoothConnected;

    HeadsetStateListener stateListener;
    private BroadcastReceiverImpl receiver = new BroadcastReceiverImpl(this);

    private static HeadsetPlugEngine instance;

    /**
     * Creates the one shared engine lazily on the first call. The second null check inside the
     * lock stops two threads that both saw null from each building an instance.
     */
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

    /**
     * Replacing the listener drops the previous one. Passing null makes the receiver return early
     * on every broadcast, so both flags stay frozen until a listener is set again.
     */
    public void setStateListener(final HeadsetStateListener listener) {
        stateListener = listener;
    }

    public void unregister() {
        try {
            ApplicationClass.getInstance().unregisterReceiver(receiver);
        } catch (final IllegalArgumentException e) {
            //Safe to catch, the receiver might not have been registered
        }
    }

    /**
     * Reading the current state first means a broadcast that only restates it produces no
     * callback. For example, a plug intent with state 1 while a wired headset is already in
     * changes nothing.
     */
    public void register() {
        headphonePlugged = DeviceInfoUtil.isWiredHeadsetConnected();
        bluetoothConnected = DeviceInfoUtil.isBluetoothHeadsetConnected();
        ApplicationClass.getInstance().registerReceiver(receiver, createIntentFilter());
    }

    static class BroadcastReceiverImpl extends BroadcastReceiver {

        final HeadsetPlugEngine engine;

        BroadcastReceiverImpl(HeadsetPlugEngine engine)
        {
            super();
            this.engine = engine;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (engine.stateListener == null) return;
            final String action = intent.getAction();
            boolean headphonePlugggedState = engine.headphonePlugged;
            boolean bluetoothConnectedState = engine.bluetoothConnected;
            Headset headset = null;
            switch (action) {
                case Intent.ACTION_HEADSET_PLUG:
                    // A missing extra yields -1, which counts as unplugged, as 0 does; only 1
                    // means plugged.
                    final int state = intent.getIntExtra("state", -1);
                    headphonePlugggedState = (state == 1);
                    headset = Headset.HEADPHONE;
                    Log.verbose("ACTION_HEADSET_PLUG " + headphonePlugggedState);
                    break;

                case BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED:
                    final int stateExtra = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    Log.verbose("ACTION_AUDIO_STATE_CHANGED " + stateExtra);
                    // Any value other than audio-disconnected counts as connected, including -1
                    // when the extra is absent.
                    bluetoothConnectedState = (stateExtra != BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
                    headset = Headset.BLUETOOTH;
                    break;
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                    final int connectionState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    Log.verbose("ACTION_CONNECTION_STATE_CHANGED " + connectionState);
                    // Only a fully connected state counts; connecting and disconnecting both give
                    // false.
                    bluetoothConnectedState = (connectionState == BluetoothHeadset.STATE_CONNECTED);
                    headset = Headset.BLUETOOTH;
                    break;
                case AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED:
                    final int scoAudioState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                    intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
                    Log.verbose("SCO_AUDIO_STATE_CONNECTED " + scoAudioState);
                    // Without a usable state, ask the device directly
                    if (scoAudioState == AudioManager.SCO_AUDIO_STATE_ERROR) {
                        bluetoothConnectedState = DeviceInfoUtil.isBluetoothHeadsetConnected();
                    } else {
                        // Every state other than connected, such as connecting or disconnected,
                        // reads as not connected.
                        bluetoothConnectedState = (scoAudioState == AudioManager.SCO_AUDIO_STATE_CONNECTED);
                    }
                    headset = Headset.BLUETOOTH;
                    break;

                // Unmatched actions leave headset null, so neither check below fires.
                default:
                    Log.verbose("default state for " + action);
                    break;
            }

            // The flag is written before notifying, so a listener that reads the engine sees the
            // new value. Two connected broadcasts in a row give a single callback.
            if (headset == Headset.BLUETOOTH && engine.bluetoothConnected != bluetoothConnectedState) {
                engine.bluetoothConnected = bluetoothConnectedState;
                engine.stateListener.onHeadsetStateChanged(headset, engine.bluetoothConnected);
            }
            if (headset == Headset.HEADPHONE && engine.headphonePlugged != headphonePlugggedState) {
                engine.headphonePlugged = headphonePlugggedState;
                engine.stateListener.onHeadsetStateChanged(headset, engine.headphonePlugged);
            }
        }

    }

    static class ConstructorAccessTag {
    }

    /**
     * Class to differentiate headphone and bluetooth headset
     */

    public enum Headset {
        BLUETOOTH,
        HEADPHONE
    }

    /**
     * Called with the headset kind and its new connected value, only when that value differs from
     * the last one stored.
     */
    public interface HeadsetStateListener {
      public void onHeadsetStateChanged(final Headset headset, final boolean isConnected);  
    }
}
