/*
 * Polls the player's position every 80 ms on a background thread and hands it to the listener in
 * seconds (2500 ms becomes 2.5) through progress updates.
 */
package com.elvavo.elvavo.utils.audio;

import android.os.AsyncTask;

import com.elvavo.Log;

@Deprecated
final class TimerPlayedAsyncTask extends AsyncTask<Void, Double, Void> {

	private final IAudioPlayer player;
	private AudioPlayerEventListener listener;

	TimerPlayedAsyncTask(IAudioPlayer player, AudioPlayerEventListener listener) {
		this.player = player;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// The loop ends only when the thread is interrupted, for example by cancel(true).
			while (true) {
				Thread.sleep(80);
				publishProgress(player.getCurrentPosition() / 1000.0);
			}
		} catch (InterruptedException e) {
			Log.error("doInBackground InterruptedException: " + e.toString());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Log.debug("onPostExecute");
	}

	@Override
	protected void onProgressUpdate(Double... values) {
		super.onProgressUpdate(values);
		if (listener != null && values != null && values.length > 0) {
			listener.onProgress(values[0]);
		}
	}

}
