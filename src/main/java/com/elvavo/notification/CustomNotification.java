/*
 * Marks CustomMessage pushes; adds no behavior beyond the bundle-backed base class.
 */
package com.elvavo.notification;

public class CustomNotification extends ElvavoPushNotification {

}
