package com.elvavo.elvavo.notification;

import android.annotation.SuppressLint;
import android.util.Log;

import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.backup.task.restore.RestoreTask;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.notification.call.calllog.CallLogListener;
import com.elvavo.elvavo.notification.call.calllog.CallLogTask;
import com.elvavo.elvavo.notification.channel.ChannelListener;
import com.elvavo.elvavo.notification.channel.ChannelTask;
import com.elvavo.elvavo.notification.im.MessageListener;
import com.elvavo.elvavo.notification.im.MessageTask;
import com.elvavo.elvavo.notification.utils.NotificationContainer;
import com.elvavo.elvavo.notification.utils.NotificationContainerTask;
import com.elvavo.elvavo.notification.utils.NotificationListener;
import com.elvavo.elvavo.notification.utils.OnNotificationUpdateListener;
import com.elvavo.elvavo.utils.appbadge.AppBadgeManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Turns type updates from the listeners into loaded containers and passes changed ones to the
 * update listener.
 */
public class ElvavoNotificationFactory implements OnNotificationUpdateListener {

    private static final String logTag = ElvavoNotificationFactory.class.getSimpleName();

    /**
     * ALL will trigger a load of all containers
     */
    private final BehaviorSubject<NotificationType> typeSubject = BehaviorSubject.createDefault(
            NotificationType.ALL);
    /**
     * The keys here are exactly the types that ALL expands to. Any type that passes the filter
     * needs an entry, because the mapping step fetches its task directly.
     */
    private final HashMap<NotificationType, NotificationContainerTask> containerTasks = new HashMap<>();

    private ElvavoNotificationUpdateListener updateListener;

    /**
     * A null listener is allowed, but the filter then drops every update until a listener is set
     * again.
     */
    public void setUpdateListener(ElvavoNotificationUpdateListener listener) {
        if (updateListener != listener) {
            updateListener = listener;
        }
    }

    public ElvavoNotificationFactory() {
        // NOTE: put new task for any new type
        containerTasks.put(NotificationType.MESSAGE, new MessageTask());
        containerTasks.put(NotificationType.CALL_LOG, new CallLogTask());
        containerTasks.put(NotificationType.CHANNEL, new ChannelTask());

        // register notification update listeners
        NotificationListener[] listeners = {
                new MessageListener(this),
                new CallLogListener(this),
                new ChannelListener(this),
        };

        // These calls run before loadNotifications, and containerTasks is filled first, so the
        // pipeline sees a complete task map.
        for (NotificationListener l : listeners) {
            l.onNotificationUpdate();
        }

        loadNotifications();
    }

    @SuppressLint("CheckResult")
    private void loadNotifications() {
        typeSubject.observeOn(Schedulers.io())
                .debounce(200, TimeUnit.MILLISECONDS)
                .filter((Predicate<NotificationType>) type -> {
                    // A type that fails any check is dropped, not queued. CALL and GCM, which have
                    // no container task, are always skipped.
                    // Other types load only with a listener set, no restore running, an encrypted
                    // database and a user token.
                    if ((updateListener != null)
                            && (type != NotificationType.CALL)
                            && (type != NotificationType.GCM)
                            && !RestoreTask.isRestoring()
                            && ApplicationClass.isDatabaseEncrypted()
                            && (ElvavoDatabase$User.currentUser.getString() != null)) {
                        return true;
                    } else {
                        // skip given type
                        return false;
                    }
                })
                // load all containers when given ALL type
                .flatMap(type -> {
                    // ALL becomes one item per key in containerTasks. Any other type passes
                    // through alone.
                    if (type == NotificationType.ALL) {
                        return Observable.fromIterable(Collections
                                .synchronizedCollection(containerTasks.keySet()));
                    } else {
                        return Observable.just(type);
                    }
                })
                .doOnError(err -> {
                    Log.e(logTag, err.getMessage());
                })
                .map(type -> {
                    // clear GCM notifications when another type is updated
                    if (type != NotificationType.GCM) {
                        // Any non-GCM update clears GCM notifications before its container is
                        // built.
                        NotificationManager.getInstance().clearType(NotificationType.GCM);
                    }
                    // get notification container
                    return containerTasks.get(type).createContainer();
                })
                .doOnError(err -> {
                    Log.e(logTag, "error occurred: " + err.getMessage());
                })
                .retry()
                // only update container of new content
                .filter((Predicate<NotificationContainer>) c -> !c.isSameContent())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(container -> {
                    // A listener taken off after the filter above drops the container too.
                    if (updateListener == null) return;
                    // Runs only for containers whose content changed. The badge is recounted
                    // before the listener builds the notifications that carry it; the message
                    // count is refreshed after.
                    // update app badge
                    AppBadgeManager.updateBadgeCount();
                    updateListener.onContainerLoaded(container);
                    ApplicationClass.getInstance().refreshMessageCount();
                }, err -> {
                    Log.e(logTag, "error loading notifications: " + err.getMessage());
                });
    }

    @Override
    public void onNotificationUpdate(NotificationType type) {
        // Each call pushes one type into typeSubject to drive the pipeline above.
        typeSubject.onNext(type);
    }

    /**
     * Callback from ElvavoNotificationFactory. It gets only containers whose content changed.
     */
    interface ElvavoNotificationUpdateListener {

        void onContainerLoaded(NotificationContainer container);

    }
}
