/*
 * Plays the incoming-call ringtone and message notification sounds through one shared MediaPlayer
 * and drives the vibrator, as a lazily created singleton. playRinger starts ring vibration and a
 * looping ringtone on the ring stream, while playThemedMessageNotificationSound picks a raw sound
 * by theme and plays it once on the notification stream. Both go through startUriPlayback, which
 * prepares asynchronously; onPrepared then starts the player through startPlayer, which requests
 * transient audio focus only while ringing. Stopping, completion and errors set playbackStopped
 * and post message 11 to MHandler on the main looper, which after 20 seconds replaces the player
 * if playback is still stopped.
 */
package com.elvavo.elvavo.utils.asset;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.call.CallUtils;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.DeviceInfoUtil.RingerMode;
import com.elvavo.elvavo.utils.FileUriUtils;
import com.elvavo.elvavo.utils.NotificationsPrefStore;
import com.elvavo.elvavo.utils.NotificationsPrefStore.VibrateOptions;
import com.welvetra.wispiapp.R;

/**
 * Player utility class for playing notification sounds and vibration.
 */
public class ElvavoRingerUtils implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener,
	MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    static final String TAG = ElvavoRingerUtils.class.getSimpleName();
	private final AudioManager audioManager;
	MediaPlayer mediaPlayer;
	/**
	 * Set when playback ends, fails or is stopped, and cleared once a new source is prepared;
	 * MHandler only releases the player while this is true.
	 */
	boolean playbackStopped = false;
    boolean prepared = false;
    /**
     * Hash of the last URI passed to startUriPlayback; the same URI arriving while the player is
     * still playing restarts it instead of preparing again. MHandler sets it to -1 on release.
     */
    int lastUriHash;

	/**
	 * With vibrate(pattern, 0) this means wait 1000 ms, vibrate 1000 ms, then repeat from index 0
	 * until cancelled.
	 */
	private final static long[] vibratePattern = new long[] { 1000, 1000 };

	private boolean vibrating = false;
	private volatile boolean playing = false;
	private Vibrator vibrator;
	/**
	 * True from playCallRing until stopPlayback; startPlayer requests ring focus only while it is
	 * set.
	 */
	private volatile boolean ringing = false;
	/**
	 * Together with ringing, tells onPrepared whether a prepared sound is still wanted.
	 */
	private volatile boolean notificationPlaying;

	private static volatile ElvavoRingerUtils instance;

	/**
	 * Bound to the main looper, so the delayed release runs on the main thread whichever thread
	 * posted it.
	 */
	private Handler handler;

	private ElvavoRingerUtils() {
		ApplicationClass ac = ApplicationClass.getInstance();
		this.audioManager = (AudioManager) ac.getSystemService(Context.AUDIO_SERVICE);
        this.handler = new MHandler(this, ac.getMainLooper());
	}

	public static ElvavoRingerUtils getInstance() {
		if (instance == null) {
			instance = new ElvavoRingerUtils();
		}
		return instance;
	}

	/**
	 * Vibrates once with the LONG pattern (repeat index -1 means no repeat), only when a vibrator
	 * exists and the ringer is silent.
	 */
	public final void vibrateLong() {
		if (hasVibrator() && RingerMode.isSilentMode()) {
			vibrator.vibrate(VibrateOptions.LONG.getPattern(), -1);
		}
	}

	/**
	 * Reuses the current player, or creates one with this object as its prepared, error and
	 * completion listener; a new player starts unprepared.
	 */
	private synchronized MediaPlayer initMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
            prepared = false;
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnCompletionListener(this);
		}

		return mediaPlayer;
	}

    /**
     * Leaves mediaPlayer non-null: the old player is released and a fresh unprepared one built at
     * once.
     */
    final synchronized void resetMediaPlayer() {
        Log.debug(TAG, "resetMediaPlayer");
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        initMediaPlayer();
    }

	/**
	 * Play ringer
	 */
	public boolean playRinger(Context context) {
		Log.debug(TAG, "Playing ringer");
		// During a native call nothing is played, and the returned flag only reflects whatever
		// ringing was already set.
		if (CallManager.getInstance().isNativeCallActive()) {
			Log.info(TAG, "Not play notification while in native call.");
			return ringing;
		}

		playCallRing(context);

		// True after playCallRing even when no ringtone started, for example outside normal ringer
		// mode or with no ringtone URI set.
		return ringing;
	}

	private synchronized void playCallRing(Context context) {
		Log.debug(TAG, "playCallRing " + ringing);
		// Set before any sound starts so startPlayer asks for ring focus and onPrepared keeps the
		// prepared player.
		ringing = true;
        notificationPlaying = false;

		startRingVibration(context);

		playRingtone();
	}

	/**
	 * Case by case: not silent and option not ONLY_IF_SILENT vibrates with the default pattern if
	 * the option is enabled by default, else with the option's own pattern; silent with
	 * ONLY_IF_SILENT uses the default pattern; the other two cases don't vibrate. Repeat index 0
	 * loops until stopPlayback cancels it.
	 */
	private void startRingVibration(Context context) {
		if (vibrating || !hasVibrator()) {
			return;
		}

		VibrateOptions options = NotificationsPrefStore.getVoiceVibrateOptions();
		if (!RingerMode.isSilentMode() && options != VibrateOptions.ONLY_IF_SILENT) {
			vibrating = true;
			vibrator.vibrate(options.isEnabledByDefault() ? vibratePattern : options.getPattern(), 0);
		} else if (options == VibrateOptions.ONLY_IF_SILENT && RingerMode.isSilentMode()) {
			vibrating = true;
			vibrator.vibrate(vibratePattern, 0);
		}
	}

	private void playRingtone() {
		if (playing || !RingerMode.isNormalMode()) {
			return;
		}

		Uri ringtoneUri = NotificationsPrefStore.getVoiceRingtoneUri();
        if (ringtoneUri == null) {
            return;
        }

        // Passing true selects the ring stream with looping.
        startUriPlayback(ringtoneUri, ApplicationClass.getInstance(), true);
    }

	public synchronized void stopPlayback(Context context) {
		Log.debug(TAG, "Stopping playback");
		ringing = false;

        // Lets the pending or later release message free the player.
        playbackStopped = true;

		// Always set audio mode to normal
		audioManager.setMode(AudioManager.MODE_NORMAL);

		Log.debug(TAG, "stop theme ringer");

		// The running vibration is cancelled through a freshly fetched service, not the cached
		// field.
		if (vibrating) {
			vibrating = false;
			Vibrator vibrator = (Vibrator) ApplicationClass.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.cancel();
			}
		}

		Log.debug(TAG, "" + playing + " " + (mediaPlayer != null) + " " + prepared);
		// A player still preparing isn't stopped here; onPrepared stops it when neither ringing
		// nor notificationPlaying is set.
		if (playing && mediaPlayer != null && prepared) {
			try {
				Log.debug(TAG, "Tried to stop MediaPlayer");
				mediaPlayer.stop();
			} catch (Exception e) {
				Log.debug(TAG, "Failed to stop MediaPlayer");
				Log.error(TAG, e);
                // Even when stop throws, a release is still posted for 20 seconds later.
                handler.sendEmptyMessageDelayed(11, 20000);
			}

			audioManager.setSpeakerphoneOn(false);
			// Schedule to release resources in 20s.
			scheduleRelease();
		}
	}

	public synchronized boolean isRinging() {
		return ringing;
	}

	public void playMessageNotification(Context context, String theme, boolean incoming, ElvavoChatRoom toRoom) {
		// Rooms flagged as notification rooms stay silent; a null room still plays.
		if (toRoom != null && toRoom.isNotification()) {
			return;
		}

		playThemedMessageNotificationSound(context, theme, incoming);
	}

	public synchronized void playThemedMessageNotificationSound(Context context, String theme, boolean isIncoming) {

		Log.debug(TAG, "playThemedMessageNotificationSound -> themeId = " + theme);

		// Skipped during any call, and while another sound or vibration is active.
		if (CallUtils.isCallActive()) {
			Log.info(TAG, "Not play notification while in-call.");
			return;
		}

		if (playing || vibrating) {
			return;
		}

		if (isIncoming) {
			// An incoming message vibrates 500 ms once when a vibrator exists, the ringer isn't
			// silent and the option isn't ONLY_IF_SILENT.
			boolean vibrateOnNotify = (NotificationsPrefStore.getVibrateOptions(false) != VibrateOptions.ONLY_IF_SILENT);
			if (hasVibrator() && !RingerMode.isSilentMode() && vibrateOnNotify) {
				vibrator.vibrate(500);
			}
		}

		Log.debug(TAG, "theme id : " + theme);

		// Set default sound resource: dt_im/ dt_om
		int resId = isIncoming ? R.raw.dt_im : R.raw.dt_om;

		// Null or unknown theme names keep the dt_im/dt_om default; for example theme "forest"
		// with isIncoming false plays forest_outgoing_alert.
		if (theme != null) {
			switch (theme) {
				case "space_battle":
					resId = isIncoming ? R.raw.space_incoming_alert : R.raw.space_outgoing_alert;
					break;

				case "candy":
					resId = isIncoming ? R.raw.candy_incoming_alert : R.raw.candy_outgoing_alert;
					break;

				case "forest":
					resId = isIncoming ? R.raw.forest_incoming_alert : R.raw.forest_outgoing_alert;
					break;

				case "beach":
					resId = isIncoming ? R.raw.beach_incoming_alert : R.raw.beach_outgoing_alert;
					break;

				case "starry_night":
					resId = isIncoming ? R.raw.starry_night_incoming_alert : R.raw.starry_night_outgoing_alert;
					break;

				case "mountains":
					resId = isIncoming ? R.raw.mountains_incoming_alert : R.raw.mountains_outgoing_alert;
					break;

				case "clouds":
					resId = isIncoming ? R.raw.clouds_incoming_alert : R.raw.clouds_outgoing_alert;
					break;

				case "birthday":
					resId = isIncoming ? R.raw.birthday_incoming_alert : R.raw.birthday_outgoing_alert;
					break;
			}
		}

        // Set before playback so onPrepared, which sees ringing false for a message, still starts
        // this sound.
        notificationPlaying = true;
		startUriPlayback(FileUriUtils.getRawResourceUri(resId), context, false);
	}

    private void startUriPlayback(Uri uri, Context context, boolean play) {
        Log.debug(TAG, "prepare media player");
        MediaPlayer player = initMediaPlayer();

        // Same URI still playing: seek to the start and play again without re-preparing.
        if (lastUriHash == uri.hashCode() && player.isPlaying()) {

            Log.debug(TAG, "play media player");
            player.seekTo(0);
            playing = true;
            startPlayer(player);

            return;
        }

        Log.debug(TAG, "reset media player");
        // reset returns the player to idle so setDataSource is allowed; prepared stays false until
        // onPrepared.
        player.reset();
        prepared = false;

        // The play flag picks ring stream with looping, or notification stream played once.
        if (play) {
            player.setAudioStreamType(AudioManager.STREAM_RING);
            player.setLooping(true);
            Log.debug(TAG, "play ring");
        } else {
            player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            player.setLooping(false);
            Log.debug(TAG, "play notification");
        }

        try {
            player.setDataSource(context, uri);
            player.prepareAsync();
            playing = true;
            playbackStopped = false;
            if (handler != null) {
                // Drops any pending release so the 20-second timer can't free the player now being
                // prepared.
                handler.removeMessages(11);
            }
        } catch (Exception e) {
            Log.error(TAG, e.getLocalizedMessage());
        }

        lastUriHash = uri.hashCode();
    }

    private void startPlayer(MediaPlayer player) {
        Log.debug(TAG, "play");

        // Starts at 1, the value of AUDIOFOCUS_REQUEST_GRANTED, so notification sounds play
        // without asking for focus.
        int result = 1;
        if (ringing) {
            // Request audio focus for playback
            Log.debug(TAG, "Playing for ringer");
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_RING,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        else {
            Log.debug(TAG, "Playing for message notification");
        }

        // When focus is denied, playing is cleared and the prepared player is left unstarted.
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.error(TAG, "AUDIO focus not granted!");
            playing = false;
            return;
        }

        Log.debug(TAG, "Play sound");
        audioManager.setSpeakerphoneOn(true);
        player.start();
    }

	// MediaPlayer listeners

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Focus changes are only logged; playback isn't paused or lowered in response.
		Log.debug(TAG, "onAudioFocusChange. New focus-> " + focusChange);
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		Log.debug(TAG, "onPrepared");
        // Runs under the instance lock so it can't interleave with stopPlayback; a prepare that is
        // no longer wanted is stopped and released later rather than started.
        synchronized (this) {
            if (!ringing && !notificationPlaying) {
                Log.debug(TAG, "onPrepared: Phone no longer ringing. Damn I was too slow!");
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    Log.error(TAG, e);
                }
                scheduleRelease();
                return;
            }

            prepared = true;
            startPlayer(player);
        }
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		Log.debug(TAG, "onCompletion");

		// Only a non-looping notification sound completes; a looping ringtone doesn't reach here.
		audioManager.abandonAudioFocus(this);
		audioManager.setSpeakerphoneOn(false);
		playing = false;
		scheduleRelease();
	}

	@Override
	public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
		Log.error(TAG, "MediaPlayer Error: " + what + extra);

		if (handler == null) {
            ApplicationClass ac = ApplicationClass.getInstance();
			handler = new MHandler(this, ac.getMainLooper());
		}
		audioManager.abandonAudioFocus(this);
		notificationPlaying = false;
		playing = false;
        playbackStopped = true;
		handler.sendEmptyMessageDelayed(11, 20000);
		return false;
	}

	/**
	 * MHandler resets the player after 20000 ms only if playbackStopped is still true; a new
	 * playback in between clears it and removes pending 11 messages, so it keeps the player.
	 */
	private synchronized void scheduleRelease() {
		Log.debug(TAG, "onMediaPlayerCompletion");

		playing = false;
		notificationPlaying = false;

        playbackStopped = true;
		// The handler releases the media player after 20s
		handler.sendEmptyMessageDelayed(11, 20000);

		audioManager.abandonAudioFocus(this);
	}

	/**
	 * Caches the vibrator service on first use; false when the service is missing or the device
	 * has no vibrator.
	 */
	private boolean hasVibrator() {
		if (vibrator == null) {
			vibrator = (Vibrator) ApplicationClass.getInstance().getApplicationContext()
					.getSystemService(Context.VIBRATOR_SERVICE);
		}

		return vibrator != null && vibrator.hasVibrator();
	}

	/**
	 * Message 11 is the release request: under the utils lock it clears lastUriHash and prepared
	 * and replaces the player, only if playback is still stopped and a player exists.
	 */
	static class MHandler extends Handler {

		final ElvavoRingerUtils ringerUtils;

		public MHandler(ElvavoRingerUtils toUpdate, Looper looper) {
			super(looper);
			this.ringerUtils = toUpdate;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 11) {
				Log.debug(TAG, "MHandler received RELEASE");

                synchronized (ringerUtils) {
                    if (ringerUtils.playbackStopped && ringerUtils.mediaPlayer != null) {
                        ringerUtils.lastUriHash = -1;
                        ringerUtils.prepared = false;
                        ringerUtils.resetMediaPlayer();
                    }
                }
			}
		}
	}
}
