package com.elvavo.elvavo.utils.analytics;

/**
 * Implementations choose their tracker through getType, so the type decides which tracking id
 * receives each hit.
 */
public interface GoogleAnalyticsEvent {

	/**
	 * Gets a category of Google analytics tracking.
	 * 
	 * @return A category name.
	 */
	String getCategory();

	/**
	 * Gets the kind of the event, sent as the Google analytics action.
	 * 
	 * @return Event Kind.
	 */
	String getEventKind();

	/**
	 * Gets the name of the event within its category, sent as the Google analytics label.
	 * 
	 * @return An action name.
	 */
	String getAction();
	
	/**
	 * Gets a type of Google analytics event.
	 * 
	 * @return Google Analytics Type Instance
	 */
	GoogleAnalyticsType getType();
}
