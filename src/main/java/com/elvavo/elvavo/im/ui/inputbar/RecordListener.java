package com.elvavo.elvavo.im.ui.inputbar;

import java.io.File;

/**
 * Callbacks for recording and text events of the input bar.
 */
@Deprecated
public interface RecordListener
{
    /**
     * Fired when a recording starts.
     */
	void onRecordingStarted();

    /** Fired when a recording is finished.
     * @param path File of the recording data
     * @param duration Duration of recording data
     */
	void onRecordingFinished(File path, long duration);

    /**
     * Fired when a recording is cancelled.
     */
	void onRecordingCancelled();

	/**
	 * Called when the user submits the input bar's text.
	 * @param text Input panel's current text.
	 */
	void onTextSubmitted(String text);

    void onSearchRequested(String text);

    void onPanelShown();

    void onPanelHidden();

	void onRecordingPaused();

	/**
	 * Called when the user taps the GIF button.
	 */
	void onGifClicked();
}
