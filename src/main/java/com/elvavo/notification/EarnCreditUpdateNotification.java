package com.elvavo.notification;

public class EarnCreditUpdateNotification extends ElvavoPushNotification
{
	/**
	 * Reads topupValue, stored as a string, as a double; returns 0.0 when the key is absent.
	 */
	public double getTopupValue()
	{
		String value = bundle.getString("topupValue");
		return value != null ? Double.parseDouble(value) : 0.0;
	}
}
