package com.elvavo.notification;

public class EarnCreditUpdateNotification extends ElvavoPushNotification
{
	/**
	 * Reads topupValue as a double; Bundle returns 0.0 when the key is absent.
	 */
	public double getTopupValue()
	{
		return bundle.getDouble("topupValue");
	}
}
