/*
 * Singleton entry point that sends notification work to a strategy wrapper, which shows, cancels
 * and posts notifications and manages channels. The factory is created with the singleton, but the
 * wrapper exists only after initialize(Context), so initialize must run before any method that
 * reaches strategyWrapper. initialize makes this manager the factory's update listener, so
 * containers the factory reports come back through onContainerLoaded and are posted only while a
 * user is signed in.
 */
package com.elvavo.elvavo.notification;

import android.app.Notification;
import android.content.Context;
import android.util.Pair;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.notification.strategy.NotificationStrategyWrapper;
import com.elvavo.elvavo.notification.utils.NotificationContainer;
import com.elvavo.elvavo.notification.utils.NotificationContainerTask;

public class NotificationManager implements ElvavoNotificationFactory.ElvavoNotificationUpdateListener {

    private static final String TAG = "NotificationManager";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static NotificationManager instance;

    private NotificationStrategyWrapper strategyWrapper;
    private ElvavoNotificationFactory notificationFactory;

    /**
     * The factory needs no Context, so it is built here; the wrapper needs one and waits for
     * initialize.
     */
    private NotificationManager() {
        notificationFactory = new ElvavoNotificationFactory();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a manager.
     */
    public static NotificationManager getInstance() {
        if (instance == null) {
            synchronized (NotificationManager.class) {
                if (instance == null) {
                    instance = new NotificationManager();
                }
            }
        }

        return instance;
    }

    /**
     * The listener is set before the ALL request, so containers produced by that first refresh
     * already have somewhere to go.
     */
    public void initialize(Context context) {
        strategyWrapper = new NotificationStrategyWrapper(context);
        notificationFactory.setUpdateListener(this);
        notificationFactory.onNotificationUpdate(NotificationType.ALL);
    }

    /**
     * The resulting containers reach onContainerLoaded through the listener registered in
     * initialize.
     */
    public void update(NotificationType type) {
        notificationFactory.onNotificationUpdate(type);
    }

    /**
     * Posts a container built outside the factory, such as one made from push payloads while the
     * connection is down.
     */
    public void update(NotificationContainer container) {
        onContainerLoaded(container);
    }

    public void show(int id, Notification notification) {
        strategyWrapper.showNotification(id, notification);
    }

    public void clearType(NotificationType notificationType) {
        strategyWrapper.clearNotificationsOfType(notificationType);
    }

    public void cancel(int id) {
        strategyWrapper.cancelNotification(id);
    }

    @Override
    public void onContainerLoaded(NotificationContainer container) {
        // With no signed-in user the loaded container is dropped, not kept for later.
        if (ElvavoDatabase$User.currentUser.getString() == null) {
            Log.debug(TAG, "User is not signed in");
            return;
        }

        strategyWrapper.postNotification(container);
    }

    /**
     * The task builds its container here, and the wrapper turns it into an id and notification
     * pair for the caller.
     */
    public <T extends NotificationContainerTask> Pair<Integer, Notification> buildNotification(T task) {
        return strategyWrapper.buildNotification(task.createContainer());
    }

    public void updateChannel(NotificationChannelType channelType, NotificationChannelUpdateParam param) {
        strategyWrapper.updateChannel(channelType, param);
    }

    /**
     * Any channel type is accepted despite the parameter name; the wrapper rechecks that channel.
     */
    public void resetChannel(NotificationChannelType callsNotificationChannel) {
        strategyWrapper.recheckChannel(callsNotificationChannel);
    }

    /**
     * The answer comes from the wrapper's in-app channel check.
     */
    public boolean isChannelEnabled(NotificationChannelType channelType) {
        return strategyWrapper.isInAppChannel(channelType);
    }

    public String getChannelId(NotificationChannelType channelType) {
        return strategyWrapper.getChannelId(channelType);
    }

    /**
     * Delegates to the wrapper's channel refresh; no notification ids are cancelled here.
     */
    public void clearAll() {
        strategyWrapper.refreshChannels();
    }

    public NotificationChannelUpdateParam getChannelParam(NotificationChannelType channelType) {
        return strategyWrapper.getChannelParam(channelType);
    }

    /**
     * Returns what the wrapper resolves as the channel id for this type.
     */
    public String getChannelDescription(NotificationChannelType channelType) {
        return strategyWrapper.resolveChannelId(channelType);
    }

}
