package com.elvavo.channel;

/**
 * Lifecycle callbacks; onRetry gets the retry count.
 */
public interface ChannelConnectionListener {
	void onConnected();
	void onRetry(int retryCount);
	void onError(Exception failedCause);
	void onClosed();
	void onFailed(Exception failedCause);
}
