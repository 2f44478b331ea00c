package com.elvavo.notification;

/**
 * Incoming file from a social contact; read its fields through getString on the bundle.
 */
public class IncomingFileSocialNotification extends IncomingFileNotification {
}
