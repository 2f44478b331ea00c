package com.elvavo.elvavo.utils.audio;

/**
 * Callback for voice level updates. The scale of the value is set by the caller.
 */
public interface AudioRecorderVoiceLevelListener {
	/**
	 * it will be called when audio voice level changed
	 * @param value voice level
	 */
	public void onVoiceLevel(double value);
}
