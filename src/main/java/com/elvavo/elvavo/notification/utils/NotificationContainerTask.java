/*
 * Abstract source of a NotificationContainer; subclasses decide how createContainer builds it.
 */
package com.elvavo.elvavo.notification.utils;

public abstract class NotificationContainerTask {

    public abstract NotificationContainer createContainer();
}
