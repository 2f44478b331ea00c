/*
 * Channel support that does nothing, used below Android O, where the platform has no notification
 * channels. Each method only logs its own name and answers with a fixed value: false for
 * persistence, the INVALID type's channel id from getChannelIdBasedOnAppState, and null for the
 * current parameters and the actual channel id.
 */
package com.elvavo.elvavo.notification.strategy;

import com.elvavo.Log;
import com.elvavo.elvavo.notification.NotificationChannelType;
import com.elvavo.elvavo.notification.NotificationChannelUpdateParam;

final class EmptyNotificationChannelImpl implements INotificationChannel {
    @Override
    public void resetAll() {
        Log.debug("resetAll()");
    }

    @Override
    public void updateChannel(NotificationChannelType channelType,
                              NotificationChannelUpdateParam param) {
        Log.debug("updateChannel()");
    }

    @Override
    public void updateChannelIfEdited(NotificationChannelType channelType) {
        Log.debug("updateChannelIfEdited()");
    }

    @Override
    public boolean isChannelPersisted(NotificationChannelType channelType) {
        Log.debug("isChannelPersisted()");
        return false;
    }

    @Override
    public String getChannelIdBasedOnAppState(NotificationChannelType channelType) {
        Log.debug("getChannelIdBasedOnAppState()");
        return NotificationChannelType.INVALID.channelId;
    }

    @Override
    public NotificationChannelUpdateParam getCurrentParameters(NotificationChannelType channelType) {
        Log.debug("getCurrentParameters()");
        // Callers get null here, not a default parameter object.
        return null;
    }

    @Override
    public String getActualChannelIdFor(NotificationChannelType channelType) {
        Log.debug("getActualChannelIdFor()");
        return null;
    }
}
