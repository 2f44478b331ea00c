package com.elvavo.elvavo.utils.analytics;

/**
 * A type of Google analytics tracking.
 * GUI: a part of GUI components and behaviors belongs to the app.
 * SDK: a part of SDK API related behaviors. 
 */
public enum GoogleAnalyticsType {
	/**
	 * Each string is the manifest meta-data key that holds this type's tracking id.
	 */
	GUI("ga_trackingId_gui"),
	SDK("ga_trackingId_sdk");

	private final String mTrackerIdKey;

	private GoogleAnalyticsType(String name) {
		mTrackerIdKey = name;
	}

	public String getTrackerIdKey() {
		return mTrackerIdKey;
	}

}
