/*
 * Non-social gift push in the sent direction; adds no data of its own.
 */
package com.elvavo.notification;

public class GiftSentNotification extends GiftNotification {

	@Override
	public boolean isSocial() {
		return false;
	}

	@Override
	public Direction getDirection() {
		return Direction.SENT;
	}

}
