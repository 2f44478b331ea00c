package com.elvavo.elvavo.utils.analytics;

/**
 * An event that lasts for a length of time.
 */
public abstract class GoogleAnalyticsTimedEvent implements GoogleAnalyticsEvent {

	@Override
	public String getEventKind() {
		// This is sent as the timing name, so every timed event shares this string.
		return "Timed Events";
	}

}
