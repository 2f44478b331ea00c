/*
 * A playback controller that registers a proximity sensor and holds a wake lock while playback
 * runs, and gives up both on pause or when the wifi lock is released. When the sensor's state
 * changes, it moves audio to the earpiece only while the device is near and playing; otherwise it
 * moves audio to the speakerphone, unless the device does not support switching or the helper
 * ignores proximity.
 */
package com.elvavo.elvavo.mediaplayer;

import android.content.Context;

import com.elvavo.Log;
import com.elvavo.elvavo.mediaplayer.utils.AudioFocusHelper;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.audio.WakeLockPlayer;
import com.elvavo.elvavo.utils.sensors.ProximitySensorEngine;

/**
 * Playback controller that switches the audio output based on the proximity sensor.
 */
class ProximitySensitivePlaybackController extends MediaPlaybackController implements ProximitySensorEngine.StateListener {

    private final ProximitySensorEngine proximitySensor;
    private final WakeLockPlayer wakeLock;

    ProximitySensitivePlaybackController(final Context context, final AudioFocusHelper player) {
        // Passes no queue command interceptor to the base controller.
        super(context, player, null);

        Log.debug("register proximity listener");

        proximitySensor = ProximitySensorEngine.getInstance();
        wakeLock = new WakeLockPlayer();

        proximitySensor.setStateListener(this);
        wakeLock.setProximityEnabled(false);
    }

    @Override
    protected void startPlayback(final com.google.android.exoplayer2.Player player) {
        // The sensor and wake lock are taken only after the base class has started playback.
        super.startPlayback(player);

        proximitySensor.register();
        wakeLock.acquireWakeLock();
    }

    @Override
    public void pausePlayback(final com.google.android.exoplayer2.Player player) {
        // The sensor and wake lock are released before the base class pauses.
        wakeLock.releaseWakeLock();
        proximitySensor.unregister();

        super.pausePlayback(player);
    }

    @Override
    public void routeAudioStream(final com.google.android.exoplayer2.Player player, final int newStream) {
        // Intentionally empty: routing follows the proximity sensor.
    }

    @Override
    public void onProximityStateChanged(boolean isNear) {
        Log.debug(" is " + isNear);

        if (isProximityDisabled()) {
            return;
        }

        // Near while paused also selects the speakerphone, as does any far reading.
        if (isNear && audioFocusHelper.getPlayer().isPlaying()) {
            audioFocusHelper.switchToEarpiece();
        } else {
            audioFocusHelper.switchToSpeakerphone();
        }
    }

    private boolean isProximityDisabled() {
        return DeviceInfoUtil.isProximitySwitchingUnsupported() || audioFocusHelper.isProximityIgnored();
    }

    @Override
    protected void releaseWifiLock() {
        super.releaseWifiLock();

        Log.debug(" proximity sensor and wakelock ");

        wakeLock.releaseWakeLock();
        proximitySensor.unregister();
    }

    @Override
    public void release() {
        super.release();
        // The listener is cleared after the base release, so sensor events stop reaching this
        // controller.
        proximitySensor.clearStateListener();
    }
}
