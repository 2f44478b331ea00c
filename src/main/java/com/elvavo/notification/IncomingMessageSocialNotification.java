package com.elvavo.notification;

/**
 * Incoming message from a social contact; read its fields through getString on the bundle.
 */
public class IncomingMessageSocialNotification extends IncomingMessageNotification {
}
