/*
 * Turns Bluetooth ACL and SCO audio-state broadcasts into headset-state refreshes, SCO starts and
 * notifications to M800AudioEventCenter for the owning audio director. After ACL connects it polls
 * the owner's headset state on a timer until a headset shows up or the retries run out, then
 * starts SCO after one more delay. SCO state changes refresh and report the headset flag, which is
 * read through the owner's static field after each updateBluetoothState call.
 */
package com.m800.msme.impl;

import static com.m800.msme.impl.M800AndroidAudioDirectorImpl.TAG;
import static com.m800.msme.impl.M800AndroidAudioDirectorImpl.bluetoothHeadsetConnected;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;

import com.m800.msme.api.Log;

class ScoStateReceiver extends BroadcastReceiver {
    final M800AndroidAudioDirectorImpl owner;

    ScoStateReceiver(M800AndroidAudioDirectorImpl owner) {
        this.owner = owner;
    }

    /**
     * Up to 10 retries 1000 ms apart: the first check plus retries gives at most 11 checks over
     * about ten seconds.
     */
    int maxRetries = 10;
    long retryDelayMs = 1000;
    /**
     * Bound to the looper of the thread that constructs the receiver.
     */
    final Handler handler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            Log.debug(TAG, "BluetoothDevice.ACTION_ACL_CONNECTED");
            // Connecting to bluetooth takes some time, so refresh the state
            // after a delay, up to maxRetries times.
            Runnable r = new Runnable() {
                private int retryCount = 0;

                @Override
                public void run() {
                    // Each run refreshes the flag; when a headset is found, SCO starts one delay
                    // later, and otherwise this runnable re-posts itself until the retry count
                    // reaches maxRetries.
                    owner.updateBluetoothState();
                    if (bluetoothHeadsetConnected) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                owner.setBluetoothScoOn(true);
                            }
                        }, retryDelayMs);
                    } else if (retryCount < maxRetries) {
                        retryCount++;
                        Log.debug(TAG,
                                "receive broadcast: ACTION_ACL_CONNECTED - retry starting bluetooth sco ");
                        handler.postDelayed(this, retryDelayMs);
                    } else {
                        // Resetting after the last failed check lets the count start from zero if
                        // this runnable runs again.
                        retryCount = 0;
                    }
                }
            };
            // A new ACL connect cancels any earlier polling or pending SCO start, then runs the
            // first check at once.
            handler.removeCallbacksAndMessages(null);
            r.run();
        } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) ||
                intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
            Log.debug(TAG, intent.getAction());
            // Disconnects report false directly, without refreshing the headset state.
            M800AudioEventCenter.getInstance().notifyDelegates(false);
        } else if (intent.getAction().equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
            Log.debug(TAG, "receive broadcast: ACTION_SCO_AUDIO_STATE_UPDATED");
            // -1 is returned when the extra is absent and falls through to the final branch.
            int state = intent
                    .getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
            // Both connected and disconnected SCO states report the refreshed headset flag, not
            // the SCO state itself.
            if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                Log.debug(TAG, "AudioManager.SCO_AUDIO_STATE_CONNECTED");
                owner.updateBluetoothState();
                M800AudioEventCenter.getInstance().notifyDelegates(bluetoothHeadsetConnected);
            } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                Log.debug(TAG, "AudioManager.SCO_AUDIO_STATE_DISCONNECTED");
                owner.updateBluetoothState();
                M800AudioEventCenter.getInstance().notifyDelegates(bluetoothHeadsetConnected);
            } else if (state == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                Log.debug(TAG, "AudioManager.SCO_AUDIO_STATE_CONNECTING");
            } else {
                Log.debug(TAG, "AudioManager " + state);
            }
        }

    }

}
