/*
 * Records microphone audio with MediaRecorder as AAC into the output file from AudioUtils, sharing
 * the recording flag and output file with the base class. Starting builds a recorder if none
 * exists, prepares and starts it, and on a non-IO failure discards it and starts over with
 * AudioUtils' retry configuration until AudioUtils reports all configurations tried. Stopping
 * detaches the recorder under the lock and stops it on an executor thread, then clears the
 * recording flag and wakes threads waiting on this object. While a recorder is attached, the voice
 * level is the smoothed peak amplitude.
 */
package com.elvavo.elvavo.utils.audio;

import android.media.MediaRecorder;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.io.File;
import java.io.IOException;

/**
 * Audio recorder implementation based on {@link android.media.MediaRecorder}.
 */
public class AudioRecorderAcc extends AudioRecorder {
	private double smoothedLevel = 0;
	protected MediaRecorder recorder = null;

	public AudioRecorderAcc() {
		super();
	}
	
	@Override
	protected synchronized AudioErrorCode startRecorder() {
		return startWithRetry(false);
	}

	protected synchronized AudioErrorCode startWithRetry(boolean retry) {
		if (AudioUtils.isStorageAvailable()) {
			if (recording.get()) {
				return AudioErrorCode.E_STATE_RECODING;
			}
			AudioErrorCode result;
			try {
				// A recorder left attached from an earlier call is reused; only when none exists
				// is a new one configured.
				if (recorder == null) {
					configureRecorder(retry);
				}
				recorder.prepare();
				recorder.start();
				recording.set(true);
				result = AudioErrorCode.SUCCESS;
				// Each new recording starts the smoothed voice level from zero.
				smoothedLevel = 0;
			} catch (IOException ie) {
				Log.error("IO Error on create audio recorder", ie);
				// The failed recorder is released and dropped so the next attempt configures a
				// fresh one.
				recorder.reset();
				recorder.release();
				recorder = null;
				result = AudioErrorCode.E_UNKOWN;
			} catch (Exception e) {
				e.printStackTrace();
				recorder.reset();
				recorder.release();
				recorder = null;
				if (AudioUtils.allConfigurationsTried()) {
					Log.error("All audio settings have been tried. No way to record audio");
					result = AudioErrorCode.E_UNKOWN;
				} else {
					// Recurses with retry set; the recursion ends on success, on an IOException or
					// once AudioUtils reports every configuration tried.
					result = startWithRetry(true);
				}
			}
			return result;
		} else {
			return AudioErrorCode.E_NOSDCARD;
		}
	}

	/**
	 * Stops the MediaRecorder on an executor thread.
	 */
	@Override
	protected synchronized void updateDuration(final long delay) {
		if (recorder != null) {
			// Detaching the recorder under the lock lets a new start build a fresh recorder and
			// makes getCurrentAmplitude return 0 while the old one is still stopping.
			final MediaRecorder rec = recorder;
			recorder = null;
			
			ElvavoServiceExecutor.submit(new Runnable() {
				@Override
				public void run() {
					stopRecorder(delay, rec);
					recording.set(false);
					
					// Waking threads that wait on this object lets callers block until the stop
					// has finished.
					synchronized (AudioRecorderAcc.this) {
						AudioRecorderAcc.this.notifyAll();
					}
				}
			});
		}
	}
	
	protected void stopRecorder(final long delay, MediaRecorder recorder) {
		// A positive delay keeps the recorder running that many milliseconds before it is stopped.
		if (delay > 0) {
			Log.debug("slow stopRecord: " + delay);
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
		}
		
		Log.debug("stopRecord");
		try {
			recorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
			// The output file is not a valid recording when stop fails.
			FileUtil.deleteFile(outputFile);
		}
		// Reset and release run even when stop threw, so the native recorder is always freed.
		recorder.reset();
		recorder.release();
		
		Log.debug("File size: " + FileUtil.getFileSize(outputFile));
	}

	private void configureRecorder(boolean retry) {
		AudioUtils.AudioRecorderConfiguration config = AudioUtils.getRecorderConfiguration(retry);
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		// Each setting below first tries the preferred value and falls back to the configuration's
		// value only if that setter throws.
		int prefer_ams = MediaRecorder.AudioEncoder.AAC;
		recorder.setAudioEncoder(prefer_ams);
		try {
			recorder.setAudioChannels(2);
		} catch (Exception e) {
			recorder.setAudioChannels(config.channels);
		}
		try {
			recorder.setAudioEncodingBitRate(64 * 1024);
		} catch (Exception e) {
			recorder.setAudioEncodingBitRate(config.bitRate);
		}
		try {
			recorder.setAudioSamplingRate(44100);
		} catch (Exception e) {
			recorder.setAudioSamplingRate(config.samplingRate);
		}
		recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				Log.debug("mMediaRecorder get what: " + what);
				switch (what) {
					case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
					case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
						// When the size or duration limit is hit, recording is stopped and the
						// stop listener receives the resulting file.
						File file = AudioRecorderAcc.this.stopRecording();
						
						if (stopListener != null) {
							stopListener.onRecordingStopped(file);
						}
						break;
				}
			}
		});
		outputFile = AudioUtils.getOutputFile();
		// Any file left at the output path is deleted first.
		FileUtil.deleteFile(outputFile);
		recorder.setOutputFile(outputFile.getAbsolutePath());
	}

	public double getCurrentAmplitude() {
		// A local copy is used because this method is not synchronized and the field can be set to
		// null concurrently.
		final MediaRecorder rec = recorder;
		if (rec != null) {
			try {
				return rec.getMaxAmplitude() / 30.0;
			} catch (IllegalStateException e) {
				return 0;
			}
		}
		return 0;
	}

	@Override
	public double getVoiceLevel() {
		// Exponential smoothing: with a previous level of 10 and a current amplitude of 20, the
		// new level is 0.4*10 + 0.6*20 = 16.
		smoothedLevel = 0.4 * smoothedLevel + 0.6 * getCurrentAmplitude();
		return smoothedLevel;
	}
}
