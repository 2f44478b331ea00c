/*
 * Incoming-call push whose data is read only through the base class's generic bundle getters.
 */
package com.elvavo.notification;

public class IncomingCallNotification extends ElvavoPushNotification
{
	public IncomingCallNotification()
	{
	}

	private final String cKey = "c";
	private final String sKey = "s";
	private final String fKey = "f";
	private final String nKey = "n";
	private final String badgeKey = "badge";
}
