package com.elvavo.elvavo.utils.analytics;

/**
 * An event that happens at a point in time.
 */
public abstract class GoogleAnalyticsSingleEvent implements GoogleAnalyticsEvent {

	@Override
	public String getEventKind() {
		// This is sent as the Google Analytics event action, so every single event shares this
		// string.
		return "Single Events";
	}

}
