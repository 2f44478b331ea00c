package com.elvavo.elvavo.utils.audio;

/**
 * Simple audio player interface.
 */
public interface IAudioPlayer {

	/**
	 * Indicates if the track is playing or not
	 * 
	 * @return status of the player: {@code true} if it is playing right now, {@code false} otherwise
	 */
	boolean isPlaying();
	
	/**
	 * Pause the playing
	 * @return if it is playing and pause successfully
	 */
	boolean pause();

	/**
	 * Resume the player
	 * @return state of transition
	 */
	boolean resume();

	/**
	 * Stops playing and release player resources
	 * @return state of transition
	 */
	boolean stop();
	
	/**
	 * Get the play position
	 * @return playing position
	 */
	int getCurrentPosition();
	
}
