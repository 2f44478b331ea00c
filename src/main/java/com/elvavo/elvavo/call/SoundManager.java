/*
 * Wraps the M800 audio engine and the Android AudioManager in a lazily created application-wide
 * object that call code uses for ringing, routing, mute and speaker state. Every engine call is
 * guarded, so when M800Factory returns no engine the methods log and fall back, for example to
 * route UNDEFINED or mute true, rather than throw. Ringing is tracked in a static flag set from
 * the ringer utility's start result and cleared by stopRinging, which also broadcasts so a ringing
 * notification can be dismissed.
 */
package com.elvavo.elvavo.call;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.google.common.collect.Sets;
import com.m800.msme.api.M800Audio;
import com.m800.msme.api.M800AudioDelegate;
import com.m800.msme.impl.M800Factory;
import com.elvavo.Log;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.asset.ElvavoRingerUtils;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.Set;

/**
 * One {@link SoundManager} per application.
 */
public class SoundManager implements M800AudioDelegate {
    private final static String logTag = SoundManager.class.getSimpleName();

    /**
     * Copy-on-write lets a listener add or remove itself while notifications iterate, without a
     * ConcurrentModificationException; adding the same listener twice keeps one entry.
     */
    private final Set<BluetoothStatusChangeListener> bluetoothListeners = Sets.newCopyOnWriteArraySet();
    private final AudioManager audioManager;

    private static SoundManager instance;

    final ElvavoRingerUtils ringerUtils;

    private final M800Audio audioEngine;

    private boolean speakerOn = false;

    /**
     * Set only from playRinger results and cleared only by stopRinging; tryStopRinging leaves it
     * as is.
     */
    static boolean ringing;

    private SoundManager(final Context context) {
        audioEngine = M800Factory.getAudio();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ringerUtils = ElvavoRingerUtils.getInstance();

        // Returning here leaves audioEngine null and no delegate registered, so no engine
        // callbacks arrive and every later method takes its no-engine branch.
        if (null == audioEngine) {
            Log.error(logTag, "create: no audio engine");
            return;
        }
        audioEngine.setDelegate(this);
    }

    public static SoundManager getInstance() {
        // Built on first use from the application context, so it outlives any activity.
        if (instance == null) {
            instance = new SoundManager(ApplicationClass.getInstance());
        }
        return instance;
    }

    @Override
    public void onStatusChanged(int newStatus) {
        // NO-OP
    }

    @Override
    public void onMuteChanged(boolean muted) {
        notifyBluetoothStatusListeners(muted);
    }

    public AudioRoute getAudioRoute() {
        if (audioEngine == null) {
            return AudioRoute.UNDEFINED;
        }
        return AudioRoute.fromM800Route(audioEngine.getAudioRoute());
    }

    public void addBluetoothListener(final BluetoothStatusChangeListener listener) {
        bluetoothListeners.add(listener);
    }

    public boolean removeBluetoothListener(final BluetoothStatusChangeListener listener) {
        return bluetoothListeners.remove(listener);
    }

    boolean hasAudioEngine() {
        return audioEngine != null;
    }

    /**
     * call this method to stop ringing immediately
     */
    @Deprecated
    void stopRinging(final Runnable resultRunnable) {

        if (null == audioEngine) {
            Log.error(logTag, "stopRinging: no audio engine");
        } else {
            audioEngine.setMuted(false);
        }

        // The broadcast goes out only when the flag was set, but playback is stopped either way;
        // resultRunnable then runs on the calling thread after everything else.
        if (ringing) {
            ApplicationClass.getInstance().sendBroadcast(new Intent("com.elvavo.elvavo.main.broadcast.stop.ringing.notification"));
        }

        ringing = false;
        ringerUtils.stopPlayback(ApplicationClass.getInstance());

        if (resultRunnable != null) {
            resultRunnable.run();
        }
    }

    /**
     * Returns true only when a volume key stopped an active ringer, letting the caller consume the
     * key; any other key, or no ringing, gives false.
     */
    public boolean handleKeyEvent(final int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Stop ringing on volume key press
                if (tryStopRinging()) {
                    Log.debug(logTag, "handleKeyEvent: stop ringing on key pressed");
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Retrieve value of mute status.
     *
     * @return Value of the mute setting. true for mute is on, false otherwise.
     */
    public boolean isMute() {
        if (null == audioEngine) {
            Log.error(logTag, "isMute: no audio engine");
            return true;
        } else {
            return audioEngine.isSpeakerEnabled();
        }
    }

    public interface BluetoothStatusChangeListener {
        void onBluetoothStatusChanged(boolean isConnected);
    }

    /**
     * Updates the ringing flag with the result of starting the ringer
     */
    void updateRingingState() {
        // A failed ringer start leaves the flag false.
        ringing = ringerUtils.playRinger(ApplicationClass.getInstance());
    }

    /**
     * Updates the ringing flag through {@link ElvavoServiceExecutor}
     */
    void scheduleRingingCheck() {
        // The flag changes only once the posted runnable runs on the main thread, so isRinging
        // called right after may still return the old value.
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                ringing = ringerUtils.playRinger(ApplicationClass.getInstance());
            }
        });
    }

    boolean isRinging() {
        return ringing;
    }

    /**
     * Toggle speaker
     */
    synchronized void setSpeakerOn(boolean isOn) {
        Log.debug(logTag, "toggleSpeaker: enable = " + isOn + ", disable bluetooth");
        // Records the requested state even when there is no engine.
        speakerOn = isOn;
        if (null == audioEngine) {
            Log.error(logTag, "toggleSpeaker: no audio engine");
        } else {
            audioEngine.setSpeakerEnabled(false);
            audioEngine.setMuted(isOn);
        }
    }

    boolean isSpeakerOn() {
        Log.debug(logTag, "isSpeakerOn: enabled = " + speakerOn);
        return speakerOn;
    }

    boolean isWiredHeadsetOn() {
        final boolean res = audioManager.isWiredHeadsetOn();
        Log.debug(logTag, "isWiredHeadsetOn: enabled = " + res);
        return res;
    }

    boolean isBluetoothConnected() {
        return getAudioRoute() == AudioRoute.BLUETOOTH;
    }

    boolean isHeadsetOn() {
        // Bluetooth is detected through getAudioRoute, so without an engine only a wired headset
        // counts.
        final boolean res = audioManager.isWiredHeadsetOn() || getAudioRoute() == AudioRoute.BLUETOOTH;
        Log.debug(logTag, "isHeadsetOn: wired = " + res);
        return res;
    }

    synchronized void toggleBluetooth(final boolean isOn) {
        if (null == audioEngine) {
            Log.error(logTag, "toggleBluetooth: no audio engine");
        } else {
            audioEngine.setSpeakerEnabled(isOn);
        }
        // Cleared whether or not an engine exists.
        speakerOn = false;
    }

    /**
     * controls mute/unmute
     *
     * @param isMute if we want to be mute or unmute
     */
    void setMute(final boolean isMute) {
        if (null == audioEngine) {
            Log.error(logTag, "setMute: no audio engine");
        } else if (isMute() == isMute) { // same state no need to set
            return;
        } else if (isMute) {
            audioEngine.start();
        } else {
            audioEngine.stop();
        }
        Log.debug(logTag, "setMute: newValue = " + isMute);
    }

    /**
     * pre-configure the audio engine for the given call
     */
    void setCommunicationMode(final String destination) {
        Log.debug(logTag, "setCommunicationMode: callId = " + destination);
        if (null == audioEngine) {
            Log.error(logTag, "setCommunicationMode: no audio engine");
        } else {
            audioEngine.configure(true, true, destination);
        }
    }

    /**
     * Perform play/stop action related to sound.
     *
     * @param action of the action we want to perform
     */
    void playTone(final SoundManager.Tone action) {
        if (null == audioEngine) {
            Log.error(logTag, "playTone: no audio engine");
            return;
        }

        // Both tones take the same path.
        switch (action) {
            case CONNECTED:
            case DISCONNECTED:
                audioEngine.release();
                break;
        }
    }

    /**
     * If we want to reset the settings around the call session
     */
    void setDefaultCallSetting() {
        Log.debug(logTag, "setDefaultCallSetting");
        // Unmute runs before the route reset.
        setMute(false);
        setDefaultRoute();
    }

    /**
     * If we want to reset the settings upon call clean up
     */
    void onCallCleanUp() {
        Log.debug(logTag, "onCallCleanUp");
        // stopRinging runs only when the static flag is set; mute is reset in every case.
        if (ringing) {
            stopRinging(null);
        }
        setMute(false);
    }

    private void notifyBluetoothStatusListeners(boolean isConnected) {
        Log.debug(logTag, "notifyBluetoothStatusListener: isConnected = " + isConnected);
        for (BluetoothStatusChangeListener listener : bluetoothListeners) {
            listener.onBluetoothStatusChanged(isConnected);
        }
    }

    private boolean tryStopRinging() {
        // Asks the ringer utility directly rather than the static flag, and unlike stopRinging it
        // sends no broadcast and leaves the flag unchanged.
        final boolean isRinging = ringerUtils.isRinging();
        // Stop ringing on volume key press
        if (isRinging) {
            ringerUtils.stopPlayback(ApplicationClass.getInstance());
            return true;
        } else {
            return false;
        }
    }

    private void setDefaultRoute() {
        // The flag is cleared first, and setSpeakerOn(false) is called only when the engine route
        // is SPEAKER, so other routes such as Bluetooth are left as they are.
        speakerOn = false;
        final AudioRoute currentRoute = getAudioRoute();
        Log.debug(logTag, "setDefaultRoute: current route = " + currentRoute);

        if (AudioRoute.SPEAKER == currentRoute) {
            setSpeakerOn(false);
        }
    }

    enum Tone {
        CONNECTED, DISCONNECTED
    }
}
