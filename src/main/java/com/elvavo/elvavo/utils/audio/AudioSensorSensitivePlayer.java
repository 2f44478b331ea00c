/*
 * Singleton player that plays a MediaPlayer track over the voice-call path and adapts it to
 * headset plugging and the proximity sensor. Resuming switches the audio mode to in-communication,
 * routes output to Bluetooth SCO, speaker or wired headset, records the voice-call volume once,
 * registers both sensor engines and takes a wake lock before starting. Pausing drops back to
 * normal mode and unregisters the sensors; stopping notifies the listener, releases the player and
 * restores volume, mode and Bluetooth SCO. Sensor callbacks pause and rewind playback, or switch
 * to the earpiece, depending on the current route.
 */
package com.elvavo.elvavo.utils.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.sensors.HeadsetPlugEngine;
import com.elvavo.elvavo.utils.sensors.ProximitySensorEngine;

import java.util.concurrent.TimeUnit;

public class AudioSensorSensitivePlayer implements IAudioPlayer, HeadsetPlugEngine.HeadsetStateListener, ProximitySensorEngine.StateListener {

	/**
	 * 1000 ms, used to rewind playback by one second.
	 */
	private static final int ONE_SECOND_MILLIS = (int) TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS);

	private static AudioSensorSensitivePlayer instance;

	private String currentFilePath = null;
	private MediaPlayer mediaPlayer = null;
	private AudioPlayerEventListener eventListener = null;
	private TimerPlayedAsyncTask timerTask = null;
	
	private AudioManager audioManager;
	/**
	 * -1 means no volume is saved; restoreAudioState writes it back once and resets it to -1.
	 */
	private int savedVolume = -1;
	private boolean playing;

	private final WakeLockPlayer wakeLockPlayer = new WakeLockPlayer();
	private final AudioFocusChangeListener focusListener = new AudioFocusChangeListener(this);
	private final HeadsetPlugEngine headsetEngine = HeadsetPlugEngine.getInstance();
	private final ProximitySensorEngine proximityEngine = ProximitySensorEngine.getInstance();

	private AudioSensorSensitivePlayer() {
		proximityEngine.setStateListener(this);
		headsetEngine.setStateListener(this);
		wakeLockPlayer.setProximityEnabled(false);
	}

	/**
	 * Created lazily; the constructor registers this instance as the listener of both sensor
	 * engines.
	 */
	public static AudioSensorSensitivePlayer getInstance() {
		if(instance == null) {
			synchronized (AudioSensorSensitivePlayer.class) {
				if(instance == null) {
					instance = new AudioSensorSensitivePlayer();
				}
			}
		}
		return instance;
	}

	@Override
	public boolean isPlaying() {
		// && binds tighter than ||, so this is playing || (mediaPlayer != null &&
		// mediaPlayer.isPlaying()).
		return playing  || mediaPlayer != null && mediaPlayer.isPlaying();
	}

	@Override
	public boolean pause() {
		boolean success = false;
		
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			
			ensureAudioManager();
			audioManager.setMode(AudioManager.MODE_NORMAL);
			
			if (eventListener != null) {
				int stoppedTime = mediaPlayer.getCurrentPosition();
				eventListener.onPaused(stoppedTime);
			}
			success = true;
		}
	 
		// Sensors and the wake lock are released even when nothing was playing.
		stopSensors();
		return success;
	}
	
	@Override
	public boolean resume() {
		if (mediaPlayer != null) {
			ensureAudioManager();
			// The mode is switched before routing so speaker and SCO settings apply to the
			// communication path.
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			routeAudioOutput();
			
			startPlayback();
			return true;
		}
		return false;
	}

	@Override
	public boolean stop() {
		if (mediaPlayer != null) {
			// The position is read before stop so the listener gets where playback ended.
			int duration = mediaPlayer.getCurrentPosition();
			mediaPlayer.stop();
			
			finishPlayback(false, duration);
			return true;
		}
		return false;
	}

	private void startPlayback() {
		ensureAudioManager();
		// Only the first start after a restore captures the volume, so pause/resume cycles keep
		// the original value.
		if (savedVolume < 0) {
			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}
		proximityEngine.register();
		headsetEngine.register();
		wakeLockPlayer.acquireWakeLock();
		mediaPlayer.start();
	}

	private synchronized void finishPlayback(boolean completed, int duration) {
		if (timerTask != null) {
			timerTask.cancel(true);
		}
		
		if (eventListener != null) {
			// The listener receives the path before it is cleared below.
			eventListener.onStopped(currentFilePath, completed, duration);
		}
		
		currentFilePath = null;
		releasePlayer();
		stopSensors();
		restoreAudioState();
	}

	@Override
	public int getCurrentPosition() {
		if (mediaPlayer != null) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public boolean seekTo(int position) {
		return AudioUtils.seekTo(mediaPlayer, position);
	}

	@Override
	public void onHeadsetStateChanged(HeadsetPlugEngine.Headset headset, boolean attached) {
		if (attached) {
			// if the user connected a headset, play audio via the headset
			if (headset == HeadsetPlugEngine.Headset.HEADPHONE) {
				routeAudioOutput();
			} else {
                pauseAndSeekBy(0, false);
			}
		}

		pauseAndSeekBy(0, attached);
	}
	
	@Override
	public void onProximityStateChanged(boolean isNear) {
		// With a wired or Bluetooth route active, the proximity state does not change playback.
		if (isExternalRouteActive()) {	// Do not need to deal within proximity sensor state
			return;
		}
		
		if(isNear && isPlaying()) {
			// switch to earpiece when user held the phone next to their ear
			ensureAudioManager();
		    audioManager.setSpeakerphoneOn(false);
		    // Switching to the earpiece replays the last second, e.g. position 5000 becomes 4000.
		    seekTo(mediaPlayer.getCurrentPosition() - ONE_SECOND_MILLIS);
		} else {
			// Moving away while playing pauses and rewinds one second; near but not playing does
			// nothing.
			pauseAndSeekBy(ONE_SECOND_MILLIS, isNear);
		}
	}

	private void pauseAndSeekBy(int seekDistanceMillis, boolean shouldPlay) {
		// make sure we catch up to the moment when speaker was muted
        if (!shouldPlay  && isPlaying()) {
            pause();
            seekTo(getCurrentPosition() - seekDistanceMillis);
        }
    }

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void stopSensors() {
		wakeLockPlayer.releaseWakeLock();
		headsetEngine.unregister();
		proximityEngine.unregister();
	}

	private void restoreAudioState() {
		ensureAudioManager();
		if (savedVolume >= 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
			savedVolume = -1;
		}
		audioManager.setMode(AudioManager.MODE_NORMAL);
		
		audioManager.setBluetoothScoOn(false);
		// SCO is always switched off on finish, whether or not routing turned it on.
		audioManager.stopBluetoothSco();
	}

	private void ensureAudioManager() {
		if (audioManager == null) {
			Context applicationContext = ApplicationClass.getInstance().getApplicationContext();
			audioManager = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);
		}
	}

	private boolean isExternalRouteActive() {
		if(DeviceInfoUtil.isWiredHeadsetConnected()) {
			return true;
		}
		
		ensureAudioManager();
		return audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn();
	}

	/**
	 * A Bluetooth headset gets SCO with the speaker off; otherwise SCO is off and the speaker is
	 * on unless a wired headset is connected.
	 */
	private void routeAudioOutput() {
		ensureAudioManager();
		if (DeviceInfoUtil.isBluetoothHeadsetConnected()) {
			audioManager.setSpeakerphoneOn(false);
			
			audioManager.setBluetoothScoOn(true);
			audioManager.startBluetoothSco();
		} else {
			audioManager.setBluetoothScoOn(false);
			audioManager.stopBluetoothSco();
			
			audioManager.setSpeakerphoneOn(!DeviceInfoUtil.isWiredHeadsetConnected());
		}
	}

}
