/*
 * Base for channel notification controllers. It adds the shared ChannelNotificationManager,
 * available to subclasses as manager, on top of ElvavoNotificationController, and gives helpers
 * that reach the application-wide connection object.
 */
package com.elvavo.elvavo.notification.channel;

import android.content.Context;

import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.notification.channel.common.ElvavoNotificationController;
import com.elvavo.elvavo.notification.channel.common.NotificationSender;

public abstract class ChannelNotificationController extends ElvavoNotificationController {
    protected ChannelNotificationManager manager;

    public ChannelNotificationController(Context context, int notificationId,
                                         NotificationSender sender,
                                         ChannelNotificationManager manager) {
        super(context, notificationId, sender);
        this.manager = manager;
    }

    /**
     * Fetched from the application singleton on every call, so no connection is cached here.
     */
    IElvavoConnect getElvavoConnect() {
        return ApplicationClass.getInstance().getElvavoConnect();
    }

    /**
     * M800 server connected or not.
     */
    boolean isElvavoConnected() {
        boolean isConnected = false;
        // Any exception from getting or querying the connection is swallowed, so callers get false
        // instead of an error.
        try {
            isConnected = getElvavoConnect().isConnected();
        } catch (Exception e) {
            //ignore
        }
        return isConnected;
    }
}
