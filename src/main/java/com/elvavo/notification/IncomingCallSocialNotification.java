package com.elvavo.notification;

/**
 * Incoming call from a social contact; read its fields through getString on the bundle.
 */
public class IncomingCallSocialNotification extends IncomingCallNotification {
}
