package com.elvavo.elvavo.utils.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.common.base.Strings;
import com.elvavo.Log;

import java.util.HashMap;

/**
 * Manages Google analytics for different event tracking.
 */
public class GoogleAnalyticsManager {

	private static final String logTag = GoogleAnalyticsManager.class.getSimpleName();

	private static volatile GoogleAnalyticsManager instance = null;

	/**
	 * This map only holds types whose tracking id was found in the manifest meta-data. sendHit and
	 * sendTimedHit drop hits for any other type.
	 */
	private final HashMap<GoogleAnalyticsType, Tracker> trackers = new HashMap<GoogleAnalyticsType, Tracker>(GoogleAnalyticsType.values().length + 1);
	/**
	 * This map is keyed by event instance. A second start before an end overwrites the first start
	 * time.
	 */
	private final HashMap<GoogleAnalyticsTimedEvent, Long> timedEventStarts = new HashMap<GoogleAnalyticsTimedEvent, Long>();
	private final GoogleAnalytics analytics;

	private GoogleAnalyticsManager(Context context) throws PackageManager.NameNotFoundException {

		analytics = GoogleAnalytics.getInstance(context);
		// The tracker ids and the ga_dryRun flag are all read from the application's manifest
		// meta-data.
		Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		Tracker mGaTracker;
		// Each type gets its own tracker, so GUI and SDK hits go to different tracking ids.
		for (GoogleAnalyticsType type : GoogleAnalyticsType.values()) {
			String trackerId = metaData.getString(type.getTrackerIdKey());
			if (!Strings.isNullOrEmpty(trackerId)) {
				mGaTracker = analytics.getTracker(trackerId);
				trackers.put(type, mGaTracker);
			} else {
				Log.error(logTag, "GA Tracker id for " + type.getTrackerIdKey() + " is not defined in metadta of AndroidManifest.xml");
			}
		}

		String guiTrackerId = metaData.getString(GoogleAnalyticsType.GUI.getTrackerIdKey());
		String sdkTrackerId = metaData.getString(GoogleAnalyticsType.SDK.getTrackerIdKey());
		// If either id is missing, analytics stays in dry run and the rest of setup is skipped,
		// including the crash reporter and logging configuration.
		if(Strings.isNullOrEmpty(guiTrackerId) || Strings.isNullOrEmpty(sdkTrackerId)) {
			analytics.setDryRun(true);
			return;
		}

		// "&tid" is the tracking id parameter, so EasyTracker reports under the GUI id.
		EasyTracker.getInstance(context).set("&tid", guiTrackerId);
		Log.info(logTag, "GUI Tracker id: " + guiTrackerId);
		if (Strings.isNullOrEmpty(sdkTrackerId)) {
			Log.error(logTag, "GA SDK Tracker id not defined in metadta of AndroidManifest.xml");
		}

		// Use SDK tracker to register uncaught exception
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(trackers.get(GoogleAnalyticsType.SDK),
				GAServiceManager.getInstance(),
				Thread.getDefaultUncaughtExceptionHandler(),
				context));

		Log.info(logTag, "SDK Tracker id: " + sdkTrackerId);

		configureLogging(analytics);

		// Dry run as configured in the metadata
		analytics.setDryRun(metaData.getBoolean("ga_dryRun"));
	}

	/**
	 * Gets a GoogleAnalyticsManager instance.
	 * 
	 * @param context
	 *            The Context of a application.
	 * @return The instance of a GoogleAnalyticsManager or
	 *         <code>null</code> if something is wrong.
	 */
	public static final GoogleAnalyticsManager getInstance(Context context) {
		// A failed construction leaves instance null, so a later call tries again. A null context
		// returns the current instance, which may be null.
		if (instance == null && context != null) {
			try {
				instance = new GoogleAnalyticsManager(context);
			} catch (Exception e) {
				Log.debug(logTag, "No way to get Tracker ID or GoogleAnalytics instance", e);
			}
		}
		return instance;
	}

	/**
	 * Use this method to track event basis.
	 * @param event
	 *            The event to be sent.
	 * @param duration
	 *            The value sent with the event.
	 */
	public void trackEvent(GoogleAnalyticsEvent event, long duration) {
		// The duration is sent as the event value, not as a timing hit.
		sendHit(event.getType(), event.getCategory(), event.getEventKind(), event.getAction(), duration);
	}

	/**
	 * Sends an event tracking to Google analytics.
	 * 
	 * @param type
	 *            The type selecting the tracker.
	 * @param category
	 *            A category of an event.
	 * @param eventKind
	 *            Event kind name.
	 * @param action
	 *            The event's name of a specific category.
	 * @param value
	 *            The value sent with the event.
	 */
	private void sendHit(GoogleAnalyticsType type, String category, String eventKind, String action, long value) {
		Tracker mGaTracker = trackers.get(type);
		Log.info(logTag,  "[" + category + "],[" + eventKind + "],[" + action +"]--"+ value + " mGaTracker:" + ((mGaTracker == null)?"null" : "Not null")); 
		// A type without a configured tracker is only logged and then dropped.
		if (mGaTracker != null) {
			mGaTracker.send(MapBuilder.createEvent(category, eventKind, action, value).build());
		}
	}

	/**
	 * Starts to measure duration of a timed event.
	 *
	 * @param event
	 *            The instance of a timed event.
	 */
	public void startTimedEvent(GoogleAnalyticsTimedEvent event) {
		// The start time is wall-clock milliseconds. Calling this again before endTimedEvent
		// replaces the earlier start.
		timedEventStarts.put(event, System.currentTimeMillis());
	}

	/**
	 * Ends a measurement of a timed event.
	 * 
	 * @param event
	 *            The instance of a timed event.
	 */
	public void endTimedEvent(GoogleAnalyticsTimedEvent event) {
		String eventName = event.toString();
		// Removing the entry means a second end without a new start is only logged.
		Long startTime = timedEventStarts.remove(event);
		if (startTime == null) {
			Log.info(logTag, "Event [" + eventName + "] was not started before.");
		} else {
			// For example, a start at 1000 ms and an end at 4500 ms sends a duration of 3500 ms.
			sendTimedHit(event.getType(), event.getCategory(), System.currentTimeMillis() - startTime, event.getEventKind(), event.getAction());
		}
	}

	/**
	 * Sends a timed event tracking to Google analytics.
	 * 
	 * @param type
	 *            The type selecting the tracker.
	 * @param category
	 *            A category of an event.
	 * @param duration
	 *            The time duration to be sent.
	 * @param eventKind
	 *            Event kind name.
	 * @param action
	 *            The event's name of a specific category.
	 */
	private void sendTimedHit(GoogleAnalyticsType type, String category, long duration, String eventKind, String action) {
		Tracker mGaTracker = trackers.get(type);
		Log.info(logTag,  "[" + category + "],[" + eventKind + "],[" + action +"]--"+ duration + " mGaTracker:" + ((mGaTracker == null)?"null" : "Not null")); 
		if(mGaTracker != null) {
			// The timing uses the category, the interval in milliseconds, the event kind as its
			// name and the action as its label.
			mGaTracker.send(MapBuilder.createTiming(category, duration, eventKind, action).build());
		}
	}

	/**
	 * Sets the Google analytics log level from the application's log level.
	 * 
	 * @param analytics
	 *            The GoogleAnalytics instance to configure.
	 */
	private static boolean configureLogging(GoogleAnalytics analytics) {
		// Any level outside 2 to 7 removes the Google Analytics logger entirely.
		int debugLevel = Log.getLogLevel();
		switch (debugLevel) {
			case 2:
			case 3:
				analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
				return true;
			case 4:
				analytics.getLogger().setLogLevel(Logger.LogLevel.INFO);
				return true;
			case 5:
				analytics.getLogger().setLogLevel(Logger.LogLevel.WARNING);
				return true;
			case 6:
			case 7:
				analytics.getLogger().setLogLevel(Logger.LogLevel.ERROR);
				return false;
		}
		// Disable logging
		analytics.setLogger((Logger) null);
		return false;
	}
}
