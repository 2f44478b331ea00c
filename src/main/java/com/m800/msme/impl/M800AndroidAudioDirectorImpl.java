/*
 * Controls call audio on Android: communication mode, audio focus, microphone mute, speaker and
 * Bluetooth SCO routing, and the ringback and connected tones. Tone requests from this class are
 * not played here; they are posted as DoWhat ordinals to a ToneHandler on its own HandlerThread,
 * which reads this object's pools, sample ids and loading flags. One lazily created instance is
 * shared, and static fields (call ids, headset proxy, headset-connected flag) are read directly by
 * ScoStateReceiver and ToneHandler. initialize(Context) must run first because it sets the
 * context, AudioManager and handler that later calls use. setCommunicationMode(true, ...) then
 * saves the prior audio mode, routes to Bluetooth when a headset is present and rebuilds the voice
 * pool, and setCommunicationMode(false, ...) restores the mode and releases that pool.
 */
package com.m800.msme.impl;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.HandlerThread;

import com.google.common.base.Strings;
import com.m800.msme.api.Log;
import com.m800.msme.api.M800AudioRoutes;
import com.m800.msme.jni.MSMEAndroidAudioDirector;

import java.util.List;

/**
 * Controls audio routing and ringtones.
 *
 * Contain 2 SoundPool. <code>voiceCallSoundPool</code> is initialized for a call and released when
 * communication mode is turned off; <code>dtmfSoundPool</code> is only initialized once in {@link #initialize(Context)}.
 */
public class M800AndroidAudioDirectorImpl extends MSMEAndroidAudioDirector implements AudioManager.OnAudioFocusChangeListener {

    /**
     * The single shared object returned by getInstance; the load-complete listener and the
     * ringback/disconnect methods call through it.
     */
    private static M800AndroidAudioDirectorImpl instance;

    private Context context;
    private boolean initialized = false;
    /**
     * Set when a focus request is not granted; it is cleared when communication mode turns off or
     * when focus is later gained.
     */
    private boolean focusRequestFailed = false;
    /**
     * Mirrors the last enabled value passed to setCommunicationMode, even when the mode itself
     * does not change; setBluetoothScoOn only starts SCO while this is true.
     */
    private boolean calling;
    /**
     * The audio mode saved on the off-to-on transition of communication mode and restored when it
     * turns off.
     */
    private int previousAudioMode = AudioManager.MODE_NORMAL;
    /**
     * Set by registerScoReceiver; updateBluetoothState treats a null adapter as no headset.
     */
    private static BluetoothAdapter bluetoothAdapter;

    static final String TAG = M800AndroidAudioDirectorImpl.class.getSimpleName();
    AudioManager audioManager;
    /**
     * Used when producing the ringing tone during outgoing call.
     */
    SoundPool voiceCallSoundPool = null;
    /**
     * Used when playing dtmf
     */
    SoundPool dtmfSoundPool = null;

    /**
     * SoundPool sound id associated with dtmf tone.
     */
    int dtmfToneId = -1;
    /**
     * Sample ids in voiceCallSoundPool, -1 until loaded or after a load throws; ToneHandler plays
     * a tone only when its id is above zero.
     */
    int ringbackToneId = -1;
    int connectedToneId = -1;

    /**
     * Set when communication mode turns on and compared with ringbackCallId to decide whether this
     * call already had its ringback.
     */
    static String currentCallId;

    /**
     * For checking whether ringback is played for the same call.
     */
    static String ringbackCallId;
    /**
     * Stream id returned when the looping ringback starts; STOP_CALLING passes it to
     * SoundPool.stop.
     */
    int callingTonePlayId;
    ToneHandler handler;
    /**
     * True when the headset proxy reports at least one connected device; refreshed by
     * updateBluetoothState.
     */
    static boolean bluetoothHeadsetConnected;
    static BluetoothHeadset bluetoothHeadset;
    /**
     * Set when a voice pool is built and cleared by a successful load callback for that sample or
     * by releaseSoundPool; while set, ToneHandler defers play requests.
     */
    boolean callingToneLoading = false;
    boolean connectedToneLoading = false;
    /**
     * Set by ToneHandler when a play request arrives during loading; the load callback clears it
     * and re-posts the request.
     */
    boolean playCallingPending = false;
    boolean playConnectedPending = false;
    private BluetoothProfile.ServiceListener profileListener;
    private BroadcastReceiver scoStateReceiver;
    private boolean communicationMode = false;

    /**
     * Status 0 means the sample loaded; the sample id picks which tone finished, and any deferred
     * request is re-posted through the handler so playback still happens on the tone thread.
     */
    private SoundPool.OnLoadCompleteListener loadCompleteListener = new SoundPool.OnLoadCompleteListener() {

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            if (status == 0) {
                if (ringbackToneId == sampleId) {
                    Log.debug(TAG, "CallingTone loaded: " + ringbackToneId);
                    callingToneLoading = false;
                    if (playCallingPending) {
                        playCallingPending = false;
                        instance.playCallingTone();
                    }
                } else if (connectedToneId == sampleId) {
                    Log.debug(TAG, "ConnectedSound loaded: " + connectedToneId);
                    connectedToneLoading = false;
                    if (playConnectedPending) {
                        playConnectedPending = false;
                        instance.playConnectedTone();
                    }
                }
            }
        }
    };

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private M800AndroidAudioDirectorImpl() {
        // Nop
    }

    /**
     * Creates the object on first call; every later call returns that same object.
     */
    public static M800AndroidAudioDirectorImpl getInstance() {
        if (instance == null) {
            instance = new M800AndroidAudioDirectorImpl();
        }
        return instance;
    }

    /**
     * The message what is the enum ordinal, which ToneHandler maps back through DoWhat.values(),
     * so the enum order is what both sides rely on.
     */
    private void stopCallingTone() {
        handler.sendEmptyMessage(DoWhat.STOP_CALLING.ordinal());
    }

    final void playCallingTone() {
        handler.sendEmptyMessage(DoWhat.PLAY_CALLING.ordinal());
    }

    final void playConnectedTone() {
        handler.sendEmptyMessage(DoWhat.PLAY_CONNECTED.ordinal());
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Looks up a raw resource by name in the app's own package; 0 means no resources, no such
     * resource, or a failed lookup, and callers load only ids above zero.
     */
    private int getRawResourceId(String resourceName) {

        Resources resources = context.getResources();
        if (resources == null) {
            return 0;
        }
        try {
            int resourceID = resources.getIdentifier(resourceName, "raw", context.getPackageName());
            return resourceID;
        } catch (Exception e) {
            Log.warn(TAG, "getVoiceResourceID failed ", e);
        }
        return 0;
    }

    /**
     * Order matters: context and audioManager are needed by the resource lookups and pool loads,
     * the handler must exist before any tone request, and registerScoReceiver reads the context;
     * the DTMF pool allows up to three streams on the DTMF stream.
     */
    public void initialize(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        dtmfSoundPool = new SoundPool(3, AudioManager.STREAM_DTMF, 0);
        int voiceID = getRawResourceId("dtmf_1024");
        if (voiceID > 0) {
            try {
                dtmfToneId = dtmfSoundPool.load(context, voiceID, 1);
            } catch (Exception e) {
                Log.warn(TAG, "Cannot load dtmf_1024", e);
                dtmfToneId = -1;
            }
        }

        // Create voiceCallSoundPool
        voiceCallSoundPool = null;
        // The null assignment just above makes this call build a new voice pool even if a pool
        // already exists.
        initializeSoundPool();

        // Tone playback gets its own thread; its looper drives ToneHandler so callers never block
        // on SoundPool.
        HandlerThread handlerThread = new HandlerThread("MSMEAndroidAudioDirectorImpl");
        handlerThread.start();
        handler = new ToneHandler(this, handlerThread.getLooper());
        initialized = true;
        registerScoReceiver();
    }

    /**
     * Builds the voice pool only when none exists, so repeated calls are harmless. The listener is
     * attached and both loading flags are set before the loads start, so a fast completion cannot
     * be missed. The pool is published to the field only after both loads are issued. One stream
     * on the voice-call stream means at most one tone plays from it at a time.
     */
    public synchronized void initializeSoundPool() {
        if (voiceCallSoundPool == null) {
            Log.debug(TAG, "initializeSoundPool");
            int id = -1;
            SoundPool pool = new SoundPool(1, AudioManager.STREAM_VOICE_CALL, 0);
            pool.setOnLoadCompleteListener(loadCompleteListener);
            callingToneLoading = true;
            connectedToneLoading = true;
            Log.debug(TAG, "ringback init");

            id = getRawResourceId("bell_ringback");
            if (id > 0) {
                try {
                    ringbackToneId = pool.load(context, id, 1);
                } catch (Exception e) {
                    Log.warn(TAG, "Cannot load bell_ringback", e);
                    ringbackToneId = -1;
                }
            }

            id = getRawResourceId("connected");
            if (id > 0) {
                try {
                    connectedToneId = pool.load(context, id, 1);
                } catch (Exception e) {
                    Log.warn(TAG, "Cannot load connected", e);
                    connectedToneId = -1;
                }
            }
            voiceCallSoundPool = pool;
        }
    }

    /**
     * The field is nulled before release, so ToneHandler sees null rather than a released pool;
     * the loading flags reset so the next pool starts clean.
     */
    public synchronized void releaseSoundPool() {
        if (voiceCallSoundPool != null) {
            SoundPool pool = voiceCallSoundPool;
            voiceCallSoundPool = null;
            Log.debug(TAG, "releaseSoundPool");
            pool.release();
            callingToneLoading = false;
            connectedToneLoading = false;
        }
    }

    @Override
    public void mute() {
        if (audioManager == null && !isInitialized()) {
            Log.error(TAG, "Mute is call but audio is not initialized");
            return;
        }
        audioManager.setMicrophoneMute(true);
    }

    @Override
    public void unmute() {
        if (audioManager == null && !isInitialized()) {
            Log.error(TAG, "Mute is call but audio is not initialized");
            return;
        }
        audioManager.setMicrophoneMute(false);
    }

    @Override
    public boolean isMute() {
        if (audioManager == null && !isInitialized()) {
            Log.error(TAG, "Mute is call but audio is not initialized");
            return false;
        }
        return audioManager.isMicrophoneMute();
    }

    @Override
    public void setActive(boolean active) {
        if (audioManager == null && !isInitialized()) {
            Log.error(TAG, "Mute is call but audio is not initialized");
            return;
        }
        Log.debug(TAG, "gainAudioPriorityForCall " + active);
        changeAudioFocus(active);
    }

    /**
     * On KitKat and later the request is exclusive transient, and before that plain transient;
     * both requests are made on the voice-call stream with this object as the focus listener. With
     * false it abandons focus and only logs the result.
     */
    private void changeAudioFocus(boolean gainAudioFocus) {
        int audioFocusType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            audioFocusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
        } else {
            audioFocusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
        }
        if (gainAudioFocus) {
            int requestResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_VOICE_CALL,
                    audioFocusType);
            if (requestResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusRequestFailed = true;
                Log.error(TAG, "failed to gain Audio Focus for Call !!!" + requestResult);
            }
        } else {
            Log.error(TAG, "\tmAudioManager.abandonAudioFocus(this);");
            int abandonResult = audioManager.abandonAudioFocus(this);
            if (abandonResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.warn(TAG, "Abandonning focus worked.");
            } else {
                Log.warn(TAG, "Abandonning focus failed.");
            }
        }
    }

    /**
     * calling is updated on every call, but the body runs only when the mode changes or force is
     * true. For example, enabling twice without force only logs the second time. With force the
     * steps run again, but the saved previous mode is kept because wasCommunicationMode is already
     * true.
     */
    public synchronized void setCommunicationMode(boolean enabled, boolean force, String callId) {
        Log.debug(TAG, "setCommunicationMode enabled=" + enabled + " force=" + force
                + " callId=" + callId);
        calling = enabled;

        if (communicationMode != enabled || force) {
            boolean wasCommunicationMode = communicationMode;
            communicationMode = enabled;

            changeAudioFocus(enabled);

            if (enabled) {
                registerScoReceiver();

                // Saving only on a real off-to-on change keeps a forced repeat from recording
                // MODE_IN_COMMUNICATION as the mode to restore.
                if (!wasCommunicationMode) {
                    previousAudioMode = audioManager.getMode();
                }
                // The headset flag is refreshed first so the SCO decision below uses current
                // state.
                updateBluetoothState();

                // SCO is wanted if it is already routing audio or a headset is connected.
                boolean bluetoothOn =
                    getAudioRoute() == M800AudioRoutes.BLUETOOTH
                    || bluetoothHeadsetConnected;

                setBluetoothScoOn(bluetoothOn);

                // On this one brand and model, matched case-insensitively, the audio mode is left
                // unchanged.
                if (Build.BRAND.equalsIgnoreCase("samsung") &&
                        Build.MODEL.equalsIgnoreCase("GT-N7100")) {
                    Log.debug(TAG, "setCommunicationMode - ignoring for Samsung Note-2 GT-N7100");
                } else {
                    Log.debug(TAG, "setCommunicationMode on");
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }

                // The call id is recorded before the pool is built, so the ringback check in
                // ToneHandler compares against this call.
                currentCallId = callId;
                initializeSoundPool();

            } else {
                Log.debug(TAG, "setCommunicationMode off ");
                // Teardown order: SCO is turned off, the saved mode is restored, the voice pool is
                // released and the SCO receiver is removed.
                focusRequestFailed = false;
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
                audioManager.setMode(previousAudioMode);
                releaseSoundPool();

                unregisterScoReceiver();
            }
        } else {
            Log.debug(TAG, "Communication mode was previously already set to " + enabled);
        }
    }

    /**
     * Runs only when a receiver is registered; nulling it lets registerScoReceiver create a fresh
     * one next time.
     */
    private void unregisterScoReceiver() {
        if (context != null && scoStateReceiver != null) {
            Log.debug("testblue", "Call terminated, unregister bluetooth sco state receiver");
            context.unregisterReceiver(scoStateReceiver);
            scoStateReceiver = null;
        }
    }

    /**
     * Does nothing without the BLUETOOTH permission, or before Honeycomb, or without an adapter.
     * The receiver is registered once, for ACL connect, disconnect and disconnect-requested
     * broadcasts and SCO audio-state updates. Each call then asks again for the headset profile
     * proxy, which the profile listener stores when it connects.
     */
    private void registerScoReceiver() {
        boolean hasBluetoothPermission;
        final String bluetoothPermission = "android.permission.BLUETOOTH";
        int hasPermission = context.checkCallingOrSelfPermission(bluetoothPermission);
        hasBluetoothPermission =  (hasPermission == PackageManager.PERMISSION_GRANTED);
        if (hasBluetoothPermission) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    && bluetoothAdapter != null) {
                if (scoStateReceiver == null) {
                    Log.debug(TAG, "Register ScoStateReceiver");
                    if (context != null) {
                        scoStateReceiver = new ScoStateReceiver(this);
                        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
                        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
                        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
                        context.registerReceiver(scoStateReceiver, filter);
                    }
                }

                // Releases the proxy held from an earlier call before a new one is requested.
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);

                BluetoothProfile.ServiceListener listener = this.getProfileListener();
                bluetoothAdapter.getProfileProxy(context, listener, BluetoothProfile.HEADSET);
            } else {
                Log.debug(TAG, "SDK <=10, Cannot add mProfileListener");
            }
        }
    }

    /**
     * Posts PLAY_CALLING; ToneHandler decides whether the ringback actually plays for this call.
     */
    @Override
    public void playRingback() {
        if (audioManager == null && !isInitialized()) {
            Log.error(TAG, "Mute is call but audio is not initialized");
            return;
        }
        instance.playCallingTone();
    }

    /**
     * Despite the name, this plays the connected tone.
     */
    @Override
    public void playDisconnect() {
        if (audioManager == null && !isInitialized()) {
            Log.error(TAG, "Mute is call but audio is not initialized");
            return;
        }
        instance.playConnectedTone();
    }

    /**
     * Only the ringback is stopped; the connected tone is not affected.
     */
    @Override
    public void stop() {
        if (audioManager == null && !isInitialized()) {
            Log.error(TAG, "Mute is call but audio is not initialized");
            return;
        }
        instance.stopCallingTone();

    }

    /**
     * Reflects ToneHandler's flag, which is set as soon as a PLAY_CALLING is accepted, before the
     * sound starts.
     */
    @Override
    public boolean isPlaying() {
        if (audioManager == null && !isInitialized()) {
            Log.error(TAG, "Mute is call but audio is not initialized");
            return false;
        }
        return handler.isRingbackPlaying();
    }

    public void setSpeakerOn(boolean on) {
        Log.debug(TAG, "setSpeaker " + on);
        if (audioManager == null && !isInitialized()) {
            Log.error(TAG, "Mute is call but audio is not initialized");
            return;
        }
        audioManager.setSpeakerphoneOn(on);
    }

    /**
     * SCO starts only when the device supports SCO off-call, on is true and a call is active; any
     * other combination turns SCO off. For example, on=true with calling=false takes the stop
     * branch.
     */
    public synchronized void setBluetoothScoOn(boolean on) {
        Log.debug(TAG, "Set Bluetooth" + on + " : isCalling : " + calling);
        if (audioManager == null && !isInitialized()) {
            Log.error(TAG, "Mute is call but audio is not initialized");
            return;
        }
        boolean isBluetoothScoAvailableOffCall = audioManager.isBluetoothScoAvailableOffCall();
        Log.debug(TAG + " bluetooth", " bluetoothScoAvailableOffCall " + isBluetoothScoAvailableOffCall);
        if (isBluetoothScoAvailableOffCall && on && calling) {
            Log.debug(TAG + " bluetooth", "start");
            try {
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
            } catch (Exception e) {
                Log.error(TAG + "bluetooth", e.toString());
            }
        } else {
            Log.debug(TAG + " bluetooth", "stop");
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }

    /**
     * Bluetooth SCO is checked before the speakerphone, and the earpiece is reported when neither
     * is on.
     */
    public M800AudioRoutes getAudioRoute() {
        if (audioManager == null && !isInitialized()) {
            Log.error(TAG, "Mute is call but audio is not initialized");
            return M800AudioRoutes.UNKNOWN;
        }
        if (audioManager.isBluetoothScoOn()) {
            Log.debug(TAG, "Route = M800AudioRoutes.BLUETOOTH");
            return M800AudioRoutes.BLUETOOTH;
        } else if (audioManager.isSpeakerphoneOn()) {
            Log.debug(TAG, "Route = M800AudioRoutes.SPEAKER");
            return M800AudioRoutes.SPEAKER;
        } else {
            Log.debug(TAG, "Route = M800AudioRoutes.EARPIECE");
            return M800AudioRoutes.EARPIECE;
        }
    }

    /**
     * The raw focus-change value is passed to M800AudioEventCenter delegates.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.debug(TAG, "onAudioFocusChange " + focusChange);

        // Regaining focus clears an earlier failed focus request.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN && focusRequestFailed) {
            focusRequestFailed = false;
        }

        M800AudioEventCenter.getInstance().notifyDelegates(focusChange);
    }

    /**
     * True only when both ids are non-empty and equal; for example, ringback id "a" with current
     * id "a" gives true, so the ringback is not played again.
     */
    static boolean isSameCall() {
        return !Strings.isNullOrEmpty(ringbackCallId)
                && !Strings.isNullOrEmpty(currentCallId)
                && currentCallId.equals(ringbackCallId);
    }

    /**
     * The flag is true only with an adapter, API level Honeycomb or later, and a headset proxy
     * listing at least one connected device; otherwise it is false.
     */
    final void updateBluetoothState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && bluetoothAdapter != null) {
            if (bluetoothHeadset != null) {
                List<BluetoothDevice> list = bluetoothHeadset.getConnectedDevices();
                bluetoothHeadsetConnected = !list.isEmpty();
            } else {
                bluetoothHeadsetConnected = false;
                Log.debug(TAG, "SDK level<=10, Cannot add mProfileListener");
            }
        } else {
            bluetoothHeadsetConnected = false;
        }
    }

    /**
     * Created once and reused on every registerScoReceiver call. On connect it stores the headset
     * proxy, refreshes the flag, applies SCO and notifies delegates; on disconnect it clears the
     * proxy and the flag.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private BluetoothProfile.ServiceListener getProfileListener() {
        if (profileListener != null) {
            return profileListener;
        }

        profileListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.HEADSET) {
                    bluetoothHeadset = (BluetoothHeadset) proxy;
                    updateBluetoothState();

                    boolean bluetoothOn =
                        getAudioRoute() == M800AudioRoutes.BLUETOOTH
                        || bluetoothHeadsetConnected;

                    setBluetoothScoOn(bluetoothOn);

                    M800AudioEventCenter.getInstance().notifyDelegates(bluetoothHeadsetConnected);
                    Log.debug(TAG, "Bluetooth onServiceConnected");
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                if (profile == BluetoothProfile.HEADSET) {
                    bluetoothHeadset = null;
                    bluetoothHeadsetConnected = false;
                    Log.debug(TAG, "Bluetooth onServiceDisconnected");
                }
            }
        };

        return profileListener;
    }

}
