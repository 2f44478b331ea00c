/*
 * Channel support for Android O and later that passes each INotificationChannel call to one
 * NotificationChannelManager. The manager is created, and all channels are created, in the
 * constructor, so they exist before any other method runs. Only isChannelPersisted does not use
 * the manager: it returns true exactly for the types that NotificationChannelType.isSilentChannel
 * reports as silent.
 */
package com.elvavo.elvavo.notification.strategy;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.elvavo.elvavo.notification.NotificationChannelType;
import com.elvavo.elvavo.notification.NotificationChannelUpdateParam;

@RequiresApi(Build.VERSION_CODES.O)
final class NotificationChannelImpl implements INotificationChannel {

    private NotificationChannelManager channelManager;

    NotificationChannelImpl(Context context) {
        channelManager = new NotificationChannelManager(context);
        // The factory builds a new instance on each call, so every construction asks the manager
        // to create all channels again.
        channelManager.createAllChannels();
    }

    @Override
    public void resetAll() {
        channelManager.refreshChannels();
    }

    @Override
    public void updateChannel(NotificationChannelType channelType,
                              NotificationChannelUpdateParam updateParam) {
        channelManager.updateChannel(channelType, updateParam);
    }

    @Override
    public void updateChannelIfEdited(NotificationChannelType channelType) {
        channelManager.recreateChannelIfEdited(channelType);
    }

    @Override
    public boolean isChannelPersisted(NotificationChannelType channelType) {
        return NotificationChannelType.isSilentChannel(channelType);
    }

    @Override
    public String getChannelIdBasedOnAppState(NotificationChannelType channelType) {
        return channelManager.getChannelId(channelType);
    }

    @Override
    public NotificationChannelUpdateParam getCurrentParameters(NotificationChannelType channelType) {
        return channelManager.getChannelParam(channelType);
    }

    @Override
    public String getActualChannelIdFor(NotificationChannelType channelType) {
        return channelManager.resolveChannelId(channelType);
    }
}
