/*
 * Plays audio on one stream type through a MediaPlayer, with one weakly held shared instance per
 * stream. playInternal() stops earlier playback, sets the data source from a raw resource or a
 * file path, requests transient audio focus, optionally sets the stream volume, takes a wake lock,
 * starts a timer task and then starts playback. resetPlayer() is the shared teardown for stop(),
 * completion and failure: it cancels the timer, reports onStopped, releases the player, restores
 * the volume, abandons focus, releases the wake lock and wakes threads waiting on this object.
 * playDownloaded() fetches a URL into a cache file once, remembers it by URL, and plays it, with
 * download progress routed by fileId through the static progressListeners map.
 */
package com.elvavo.elvavo.utils.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.util.SparseArray;

import com.elvavo.Log;
import com.elvavo.filetransfer.FileDownload;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.elvavo.im.ui.inputbar.InputBar;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.FileUtil.FileType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An audio player that can play audio files and maintain original system
 * settings, one such audio player is kept per stream type.
 * 
 */
public class AudioPlayer implements IAudioPlayer {
	private static final String tag = AudioPlayer.class.getSimpleName();
	/**
	 * Weak references let an instance no one else holds be collected; getInstance() then creates a
	 * new one for that stream.
	 */
	private static final SparseArray<WeakReference<AudioPlayer>> playersByStream = new SparseArray<WeakReference<AudioPlayer>>();
	/**
	 * Shared by all players and keyed by fileId; playDownloaded clears it, so it holds the
	 * listener of the latest download only.
	 */
	static final Map<String, WeakReference<ProgressListener>> progressListeners = new ConcurrentHashMap<String, WeakReference<ProgressListener>>();

	private AudioManager audioManager;
	private final HashMap<String, File> downloadedFiles = new HashMap<>();
	private String currentSource = null;
	/**
	 * Sound playing
	 */
	private MediaPlayer mediaPlayer = null;
	private AudioPlayerEventListener eventListener = null;

	private TimerPlayedAsyncTask timerTask = null;
	/**
	 * True for the whole of playInternal, so isPlaying() already reports true before
	 * MediaPlayer.start() is reached.
	 */
	private boolean starting = false;

	private PowerManager.WakeLock wakeLock = null;

	/**
	 * -1 means this playback left the stream volume alone, so resetPlayer() has nothing to
	 * restore.
	 */
	private int originalVolume = -1;
	/**
	 * Volume applied while playing; -1 until first derived from maxVolume, later the level the
	 * stream had when playback last ended.
	 */
	private int savedVolume = -1;
	private final int streamType;
	private final AudioFocusChangeListener focusListener;
	private WeakReference<AudioPlayerEventListener> weakListener;

	public static AudioPlayer getInstance() {
		return getInstance(AudioManager.STREAM_MUSIC);
	}

	public static AudioPlayer getInstance(int streamType) {
		AudioPlayer player = null;
		WeakReference<AudioPlayer> ref = playersByStream.get(streamType);
		if (ref != null) {
			player = ref.get();
			if (player != null) {
				return player;
			}
		}
		player = new AudioPlayer(streamType);
		ref = new WeakReference<AudioPlayer>(player);
		playersByStream.put(streamType, ref);
		return player;
	}

	private AudioPlayer(int stramType) {
		this.streamType = stramType;
		focusListener = new AudioFocusChangeListener(this);
	}

	public boolean play(String filename, String fileId, AudioPlayerEventListener eventListener) {
		// A maxVolume of -1 keeps the current stream volume, and a progress of 0 starts from the
		// beginning.
		return play(filename, fileId, eventListener, -1);
	}

	public boolean play(String filename, String fileId, AudioPlayerEventListener eventListener, float maxVolume) {
		return play(filename, fileId, eventListener, maxVolume, 0);
	}

	public synchronized boolean play(String filename, String fileId, AudioPlayerEventListener eventListener,
			float maxVolume, int progress) {
		return playInternal(filename, -1, fileId, eventListener, maxVolume, progress);
	}

	/**
	 * A resId above zero wins over filename; returns true only when setup reaches the end without
	 * an exception.
	 */
	@SuppressLint("NewApi")
	public synchronized boolean playInternal(String filename, int resId, String fileId,
			AudioPlayerEventListener eventListener, float maxVolume, int progress) {
		if (filename == null && resId < 0) { // nothing to play
			return false;
		}

		FileInputStream inputStream = null;
		Boolean bFinished = false;

		// stop() runs before the new listener is stored, so the previous listener receives
		// onStopped for the source it was playing.
		AudioSensorSensitivePlayer.getInstance().stop();

		// Stop it first
		stop();
		starting = true;

		this.eventListener = eventListener;

		try {
			this.currentSource = fileId;

			mediaPlayer = new MediaPlayer();
			mediaPlayer.setVolume(1.0f, 1.0f);

			if (resId > 0) {
				try {
					AssetFileDescriptor res = ApplicationClass.getInstance()
							.getApplicationContext().getResources().openRawResourceFd(resId);
					if (res != null) {
						try {
							mediaPlayer.setDataSource(res.getFileDescriptor(), res.getStartOffset(), res.getLength());
						} finally {
							res.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (filename != null) {
				try {
					inputStream = new FileInputStream(filename);
				} catch (FileNotFoundException exp) {
				}
				// When the file cannot be opened as a stream, the string itself goes to
				// MediaPlayer, which can also take it as a path or URL.
				if (inputStream != null) {
					mediaPlayer.setDataSource(inputStream.getFD());
				} else {
					mediaPlayer.setDataSource(filename);
				}
			}
			mediaPlayer.setLooping(false);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Natural completion reports playNext true with progress 0, unlike stop(),
					// which reports false and the current position.
					resetPlayer(true, 0);
				}
			});
			mediaPlayer.setAudioStreamType(streamType);

			// prepare() is synchronous and has to finish before seekTo() and start().
			mediaPlayer.prepare();
			if (audioManager == null)
				audioManager = (AudioManager) ApplicationClass.getInstance().getApplicationContext()
						.getSystemService(Context.AUDIO_SERVICE);

			// we have to listen for audio focus events.
			// we also will have tinkered with the volume
			// so we will tinker again to get the original one back.
			focusListener.setWasInterrupted(false);
			audioManager.requestAudioFocus(focusListener, streamType,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			if (maxVolume >= 0) {
				originalVolume = audioManager.getStreamVolume(streamType);
				int maxiSound = audioManager.getStreamMaxVolume(streamType);
				if (savedVolume < 0) {
					// For example, with a stream maximum of 15 and maxVolume 0.5, savedVolume
					// becomes 7 after int truncation; once set, later plays reuse it and ignore
					// maxVolume.
					savedVolume = (int) (maxiSound * maxVolume);
				}
				audioManager.setStreamVolume(streamType, savedVolume, 0);
			} else {
				originalVolume = -1;
				// do nothing just use stock
			}

			// resetPlayer() releases and nulls the lock, so each playback creates and acquires a
			// new one.
			if (wakeLock == null) {
				PowerManager powerManager = (PowerManager) ApplicationClass.getInstance()
						.getApplicationContext().getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, InputBar.class.getSimpleName());
			}

			wakeLock.acquire();

			// progress is a position in milliseconds, used to continue where an earlier stop()
			// reported.
			if (progress > 0) {
				mediaPlayer.seekTo(progress);
			}

			mediaPlayer.start();

			// The timer task gets this player and the current listener; resetPlayer() cancels it.
			timerTask = new TimerPlayedAsyncTask(this, this.eventListener);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				timerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				timerTask.execute();
			}

			if (this.eventListener != null) {
				this.eventListener.onFailure();
			}

			bFinished = true;
		} catch (Exception e) {
			e.printStackTrace();
			// stop() returns false only when no MediaPlayer exists; resetPlayer() then still runs
			// so the listener gets onStopped and focus, volume and wake lock are released.
			if (!stop()) {
				resetPlayer(true, 0);
			}
		} finally {
			// Reset in finally so isPlaying() does not stay true after a failed start.
			starting = false;

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException exp) {
				}
			}
		}

		return bFinished;
	}

	/**
	 * A URL downloaded earlier in this instance's lifetime is played from its remembered file
	 * without a new download.
	 */
	public synchronized boolean playDownloaded(String downloadUrl, String fileId, AudioPlayerEventListener eventListener,
			ProgressListener progressListener, float maxVolume) {
		AudioSensorSensitivePlayer.getInstance().stop();
		stop();
		File file = downloadedFiles.get(downloadUrl);
		// Held weakly and read back for play(), so a listener collected during the download leaves
		// playback with no listener.
		setWeakEventListener(eventListener);
		if (file == null) {
			// download from itunes
			try {
				final String prefix = "itunes_";
				// The name combines a fixed prefix and the URL's hash; createTempFile adds its own
				// unique part, so equal URLs still get separate files.
				file = File.createTempFile(prefix + downloadUrl.hashCode(), ".m4a", FileUtil.getDirectory(FileType.Cache));
			} catch (IOException e) {
				Log.debug(tag, "Cannot create temp file for playing itunes.", e);
				return false;
			}

			URI uri = null;
			try {
				uri = new URI(downloadUrl);
			} catch (URISyntaxException e) {
				Log.debug(tag, "playing itunes - URISyntaxException", e);
				return false;
			}
			// The request is sent with a custom User-Agent header.
			Map<String, String> headers = Collections.singletonMap("User-Agent",
					"iTunes/9.0.2 (Macintosh; Intel Mac OS X 10.5.8) AppleWebKit/531.21.8");

			// Clear old listener
			progressListeners.clear();
			progressListeners.put(fileId, new WeakReference<ProgressListener>(progressListener));

			// On failure the listener entry and the partial file are discarded, and nothing is
			// played.
			if (!FileDownload.download(uri, file.getAbsolutePath(), new DownloadProgressListenerWrapper(fileId), headers)) {
				progressListeners.remove(fileId);
				file.delete();
				return false;
			}
			downloadedFiles.put(downloadUrl, file);
		} else {
			// Signals completion at once, with status 0, since the file is already on disk.
			progressListener.onComplete(0, null, null, null);
		}

		return play(file.getAbsolutePath(), fileId, weakListener.get(), maxVolume);
	}

	/**
	 * Returns true only when a remembered file existed and was deleted; a pending progress
	 * listener is told onError(0, null) and dropped.
	 */
	public boolean deleteDownload(String downloadUrl, String fileId) {
		boolean deleted = false;
		File file = downloadedFiles.remove(downloadUrl);
		if (file != null && file.exists()) {
			deleted = file.delete();
		}
		WeakReference<ProgressListener> weakListener = progressListeners.get(fileId);
		if (weakListener != null && weakListener.get() != null) {
			ProgressListener listener = weakListener.get();
			if (listener != null) {
				listener.onError(0, null);
			}
			progressListeners.remove(fileId);
		}
		return deleted;
	}

	public WeakReference<ProgressListener> getProgressListener(String fileId) {
		return progressListeners.get(fileId);
	}

	public void setWeakEventListener(AudioPlayerEventListener eventListener) {
		weakListener = new WeakReference<AudioPlayerEventListener>(eventListener);
	}

	/**
	 * Counts the remembered files that FileUtil reports as non-empty, then forgets every entry;
	 * the method does not delete the files itself.
	 */
	public int clearDownloads() {

		stop();
		int removedCnt = 0;

		Collection<File> values = downloadedFiles.values();
		for (File f : values) {
			if (FileUtil.isNonEmptyFile(f.getAbsolutePath()))
				removedCnt++;
		}
		downloadedFiles.clear();
		return removedCnt;
	}

	@Override
	public boolean isPlaying() {
		// Reads as starting || (mediaPlayer != null && mediaPlayer.isPlaying()).
		return starting || mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public boolean isCurrentSource(String fileId) {
		return currentSource != null && currentSource.equals(fileId);
	}

	public String getCurrentSource() {
		return currentSource;
	}

	@Override
	public boolean pause() {
		// Pauses only while actually playing, and reports the position so a later play() can pass
		// it back as progress.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			if (eventListener != null) {
				eventListener.onPaused(mediaPlayer.getCurrentPosition());
			}
			return true;
		}

		return false;
	}

	@Override
	public boolean resume() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			return true;
		}

		return false;
	}

	@Override
	public boolean stop() {
		if (mediaPlayer != null) {
			// The position is read before MediaPlayer.stop() so the listener learns where playback
			// stopped.
			int progress = mediaPlayer.getCurrentPosition();
			mediaPlayer.stop();
			resetPlayer(false, progress);
			return true;
		}

		return false;
	}

	/**
	 * The timer is cancelled before onStopped so no progress follows it; currentSource is cleared
	 * before the callback, which still receives the old id.
	 */
	private void resetPlayer(boolean playNext, int progress) {
		synchronized (this) {
			if (timerTask != null) {
				timerTask.cancel(true);
			}

			String fileId = currentSource;
			currentSource = null;

			if (eventListener != null) {
				eventListener.onStopped(fileId, playNext, progress);
			}

			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (audioManager != null) {
				if (originalVolume >= 0) {
					// Keeps the level the user set during playback; for example, raised to 10 it
					// becomes savedVolume, the original level is restored, and the next play
					// applies 10.
					savedVolume = audioManager.getStreamVolume(streamType);
					audioManager.setStreamVolume(streamType, originalVolume, 0);
				}
				Log.info("resetmediaPlayer ABANDON");
				audioManager.abandonAudioFocus(focusListener);
			}

			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}

			// Wakes any thread waiting on this player's monitor for the teardown.
			synchronized (AudioPlayer.this) {
				AudioPlayer.this.notifyAll();
			}
		}
	}

	public void setEventListener(AudioPlayerEventListener eventListener) {
		this.eventListener = eventListener;
	}

	@Override
	public int getCurrentPosition() {
		// Position and duration read 0 when no MediaPlayer exists.
		if (mediaPlayer != null) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public int getDuration() {
		if (mediaPlayer != null) {
			return mediaPlayer.getDuration();
		}
		return 0;
	}

	/**
	 * Looks up the real listener by fileId on every callback instead of holding it, so clearing or
	 * removing the map entry detaches it; the entry is removed after completion or error, and
	 * onProgress is not forwarded.
	 */
	class DownloadProgressListenerWrapper implements ProgressListener {
		private String fileId;

		DownloadProgressListenerWrapper(String fileId) {
			this.fileId = fileId;
		}

		@Override
		public void onStart(String url, long contentSize) {
			WeakReference<ProgressListener> weakListener = AudioPlayer.progressListeners.get(fileId);
			if (weakListener != null && weakListener.get() != null) {
				weakListener.get().onStart(url, contentSize);
			}
		}

		@Override
		public void onProgress(long deltaProgress) {
		}

		@Override
		public void onComplete(int statusCode, String msg, String downloadedFilePath, Map<String, String> headers) {
			WeakReference<ProgressListener> weakListener = AudioPlayer.progressListeners.get(fileId);
			if (weakListener != null && weakListener.get() != null) {
				weakListener.get().onComplete(statusCode, msg, downloadedFilePath, headers);
			}
			AudioPlayer.progressListeners.remove(fileId);
		}

		@Override
		public void onError(int statusCode, String msg) {
			WeakReference<ProgressListener> weakListener = AudioPlayer.progressListeners.get(fileId);
			if (weakListener != null && weakListener.get() != null) {
				weakListener.get().onError(statusCode, msg);
			}
			AudioPlayer.progressListeners.remove(fileId);
		}
	}

}
