package com.elvavo.elvavo.notification;

import com.elvavo.elvavo.notification.utils.NotificationContainer;

/**
 * Callback from ElvavoNotificationFactory. It gets only containers whose content changed.
 */
interface ElvavoNotificationFactory$ElvavoNotificationUpdateListener {

    void onContainerLoaded(NotificationContainer container);

}
