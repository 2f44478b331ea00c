/*
 * Marks an address-book sync request. It adds nothing to the inherited notification's data or
 * behaviour.
 */
package com.elvavo.notification;

public class SyncAddressBookNotification extends ElvavoPushNotification {
}
