package com.elvavo.notification;

/**
 * Update notice; read its fields through getString on the bundle.
 */
public class ElvavoUpdateNotification extends ElvavoPushNotification {
}
