package com.elvavo.notification;

/**
 * A social contact joined; same fields as a new joiner.
 */
public class NewJoinerSocialNotification extends NewJoinerNotification {
}
