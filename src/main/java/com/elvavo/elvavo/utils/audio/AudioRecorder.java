/*
 * Shared base for recorders whose subclasses start the device recorder, store its duration and
 * read the voice level. startRecording() runs startRecorder() and, on success, starts a
 * SoundMeterTask that polls getVoiceLevel() every 100 ms and passes it to voiceLevelListener on
 * the main thread. stopRecording() stops the meter, hands the duration to updateDuration(), and
 * waits for the recording flag to clear before handing over outputFile. startTime first holds the
 * start timestamp and is then overwritten with the elapsed milliseconds.
 */
package com.elvavo.elvavo.utils.audio;

import android.os.AsyncTask;

import com.elvavo.Log;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for audio recorders that report the voice level while recording.
 * 
 */
public abstract class AudioRecorder
{
	final String logTag = SoundMeterTask.class.getSimpleName();
	SoundMeterTask soundMeterTask = null;
	protected File outputFile = null;
	/**
	 * Atomic because the recording state is read from the meter thread and the caller's thread.
	 */
	protected AtomicBoolean recording = new AtomicBoolean(false);
	
	protected AudioRecorderVoiceLevelListener voiceLevelListener = null;
    protected OnStopRecordingListener stopListener = null;
    
	private long startTime = -1;

	protected abstract AudioErrorCode startRecorder();
	protected abstract void updateDuration(long duration);
	public abstract double getVoiceLevel();
	
	protected File awaitRecordedFile() {
	    if (isRecording()) {
    	    synchronized (this) {
    	        try {
    	            // wait() releases this object's monitor, which stopRecording() holds, so
    	            // another thread can notify it before five seconds pass.
    	            wait(5000);
    	        } catch (InterruptedException e) {
    	            // no-op
    	        }
            }
	    } 
  	    if (isRecording()) { // still not recorded, then give up
  	        return null;
  	    } else {
  	        File rec = outputFile;
            outputFile = null;
            return rec;    	        
  	    }
	}

	protected File takeRecordedFile() {
	    // Hands over the file without waiting; a second call returns null.
	    File rec = outputFile;
	    outputFile = null;
        return rec;         
    }
	
	public final synchronized AudioErrorCode startRecording()
	{
		AudioErrorCode code = startRecorder();
        if (code == AudioErrorCode.SUCCESS) {
            // An older meter task is cancelled before the new one replaces it.
            if (soundMeterTask != null) {
                soundMeterTask.cancel(true);
            }
            soundMeterTask = new SoundMeterTask(this);
            soundMeterTask.execute();
            startTime = System.currentTimeMillis();
        }
		return code;
	}
	
	public synchronized File stopRecording()
	{
	    updateDuration(computeDuration());
		return awaitRecordedFile();
	}
	
	/**
	 * Stops the sound meter and stores the elapsed recording time.
	 * @return 0 if the recording lasted less than a second, otherwise 500.
	 */
	protected long computeDuration()
	{
	    if (soundMeterTask != null) {
	        soundMeterTask.cancel(true);
	    }
		if (isRecording()) {
		    // For example, started at 10,000 and stopped at 10,800, startTime becomes 800 and the
		    // method returns 0.
		    startTime = System.currentTimeMillis() - startTime;
		}
	    return startTime < 1000 ? 0 : 500;
	}
	
	public long getDurationMillis()
	{
		// -1 while recording; afterwards the elapsed milliseconds stored by computeDuration(),
		// while getElapsedTime() returns the raw field in both cases.
		if (isRecording())
			return -1;

		return startTime;
	}

	public long getElapsedTime()
	{
		return startTime;
	}
	
	public void setOnStopRecordingListener(OnStopRecordingListener listener) {
		this.stopListener = listener;
	}

	public boolean isRecording()
	{
	    return recording.get();
	}

	public enum AudioErrorCode
	{
	    SUCCESS,
	    E_NOSDCARD,
	    E_STATE_RECODING,
	    E_UNKOWN;
	}

	public interface OnStopRecordingListener {
		public void onRecordingStopped(File file);
	}

	static class SoundMeterTask extends AsyncTask<Void, Double, Void> {
		final AudioRecorder recorder;
		
		SoundMeterTask(AudioRecorder recorder) {
		    this.recorder = recorder;
		}
	    
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// cancel(true) interrupts this thread, ending the loop either at the check or
				// during sleep.
				while (!Thread.interrupted()) {
					publishProgress(recorder.getVoiceLevel());
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				Log.verbose(recorder.logTag, "SoundMeterTask interrupted, stopped.");
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Double... values) {
			super.onProgressUpdate(values);
			if (recorder.voiceLevelListener != null && values != null && values.length > 0) {
				recorder.voiceLevelListener.onVoiceLevel(values[0].doubleValue());
			}
		}

		@Override
		protected void onPreExecute() {
			Log.verbose("SoundMeterTask start.");

			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			clearRecorder();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			clearRecorder();
		}

		private void clearRecorder() {
			if (recorder.voiceLevelListener != null)
				recorder.voiceLevelListener.onVoiceLevel(0);

			// Only the current task clears the reference, so a newer task started by
			// startRecording() is kept.
			if (recorder.soundMeterTask == this)
				recorder.soundMeterTask = null;
			Log.verbose(recorder.logTag, "SoundMeterTask stop.");
		}    
	}
}
