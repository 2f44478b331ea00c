package com.elvavo.notification;

/**
 * Promotional payment activation code; read its fields through getString on the bundle.
 */
public class PaymentActivationNotificaion extends ElvavoPushNotification {
}
