package com.elvavo.notification;

/**
 * Incoming file; read its fields through getString on the bundle.
 */
public class IncomingFileNotification extends ElvavoPushNotification {
}
