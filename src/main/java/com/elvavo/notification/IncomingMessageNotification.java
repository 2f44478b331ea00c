package com.elvavo.notification;

/**
 * Incoming message; read its fields through getString on the bundle.
 */
public class IncomingMessageNotification extends ElvavoPushNotification {
}
