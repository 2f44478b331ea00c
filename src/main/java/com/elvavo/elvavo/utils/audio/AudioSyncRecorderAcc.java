package com.elvavo.elvavo.utils.audio;

import android.media.MediaRecorder;
import android.util.Pair;

import java.io.File;

/**
 * Audio recorder implementation based on {@link android.media.MediaRecorder}.
 * This recorder provides the synchronization API for {@link #finishAndGetFile()}.
 */
public class AudioSyncRecorderAcc extends AudioRecorderAcc {
	
	public AudioSyncRecorderAcc() {
		super();
	}

	// Stops the recorder on the calling thread
	@Override
	protected synchronized void updateDuration(long delay) {
		if (recorder != null) {
			MediaRecorder rec = recorder;
			recorder = null;
			
			stopRecorder(delay, rec);
		}
	}
	
	public File finishAndGetFile() {
		File ret = this.stopRecording();
		recording.set(false);
		return ret;
	}
	
	@Override
	public synchronized File stopRecording() 
	{
		updateDuration(computeDuration());
		return takeRecordedFile();
	}
	
	/**
	 * retrieve the audio file and the duration after stop the recording
	 * @return the recorded file and its duration
	 */
	public synchronized Pair<File, Long> finishAndGetFileAndDuration() 
	{
		updateDuration(computeDuration());
		// The elapsed time is read after the recorder has stopped.
		Pair<File, Long> ret = Pair.create(takeRecordedFile(), getElapsedTime());
		recording.set(false);
		return ret;
	}
}
