package com.elvavo.notification;

/**
 * Receives each push as its parsed ElvavoPushNotification subclass.
 */
public interface ElvavoPushNotificationListener
{
	/**
	 * 出现一条 push通知时候的响应
	 */
	boolean onNotification(ElvavoPushNotification notification);


}
