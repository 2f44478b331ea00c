/*
 * Handles taps on notification actions in a background IntentService. Each intent first closes the
 * notification shade, and then its action is read from a serialized extra. OKAY and REPLY are
 * handled at once: the notification is cancelled and a thumbs-up or the typed inline reply is sent
 * to the room. MUTE is queued on one static ConnectTask, which runs it once a connection exists,
 * either reported by ApplicationClass or found by its own check. The task registers itself as an
 * ApplicationClass connect listener, and it unregisters and clears itself when it drains its
 * queue, times out or sees a disconnect.
 */
package com.elvavo.elvavo.notification.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;
import android.util.Pair;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.ApplicationClass$IElvavoConnectListener;
import com.elvavo.elvavo.notification.NotificationAction;
import com.elvavo.elvavo.notification.NotificationManager;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NotificationActionService extends IntentService {

    // How long queued actions wait for a connection before the task gives up.
    static final long connectTimeout = TimeUnit.MINUTES.toMillis(1);
    /**
     * Shared by all service instances. It is cleared once the task finishes, so the next onCreate
     * or MUTE action builds and registers a fresh one.
     */
    private static ConnectTask connectTask;

    public NotificationActionService() {
        super(NotificationActionService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the shared task as a connect listener as soon as the service starts; a later
        // MUTE intent reuses it unless it has finished in the meantime.
        obtainConnectTask();
    }

    /**
     * Synchronized on the class so that only one task is built and registered at a time. The
     * finish callback removes the task held in the field at that moment from ApplicationClass and
     * nulls the field, so the next call builds a new one.
     */
    private static synchronized ConnectTask obtainConnectTask() {
        if (connectTask == null) {
            connectTask = new ConnectTask(() -> {
                ApplicationClass.getInstance().removeConnectListener(connectTask);
                connectTask = null;
            });
            ApplicationClass.getInstance().addConnectListener(connectTask);
        }
        return connectTask;
    }

    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        // Dismiss the notification tray.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // The shade is closed before this check, so even a null intent dismisses it.
        if (intent == null) {
            return;
        }
        final NotificationAction action = getNotificationAction(intent);
        // Only MUTE waits for a connection. An intent with no action extra yields null and is
        // ignored.
        if (action == NotificationAction.MUTE) {
            obtainConnectTask().enqueue(action, intent);
        } else if (action != null) {
            handleAction(action, intent);
        }
    }

    /**
     * Static because it runs both on the service's worker thread and, for queued MUTE actions,
     * from ConnectTask. Every action needs the notification id extra, even MUTE, which never uses
     * it: a missing extra gives the default -1 and throws.
     */
    static void handleAction(NotificationAction action, Intent intent) {
        final int id = intent.getIntExtra("com.elvavo.elvavo.notification_id", -1);
        if (id == -1) {
            throw new IllegalStateException("Notification id should not be null");
        }

        switch (action) {
            case OKAY:
            case REPLY:
                // Get Room ID and Text from extras
                final String roomId = intent.getStringExtra("com.elvavo.elvavo.room");
                if (TextUtils.isEmpty(roomId)) {
                    // Can't do anything if we don't know the room
                    return;
                }
                final String replyMessage;
                if (action == NotificationAction.REPLY) {
                    // The RemoteInput results hold the text typed into the notification; an empty
                    // reply returns before the cancel, so the notification stays up.
                    replyMessage = RemoteInput.getResultsFromIntent(intent).getString("KEY_INLINE_REPLY");
                    if (TextUtils.isEmpty(replyMessage)) {
                        return;
                    }
                } else {
                    // OKAY sends the thumbs-up emoji string resource as its message.
                    replyMessage = ApplicationClass.getInstance().getString(R.string.thumbs_up_emoji);
                }

                // Cancel notification
                NotificationManager.getInstance().cancel(id);

                // Send message to room
                sendMessageToRoom(roomId, replyMessage);
                break;
            case MUTE:
                final String mutedRoomId = intent.getStringExtra("com.elvavo.elvavo.room");
                if (!TextUtils.isEmpty(mutedRoomId)) {
                    ElvavoCCC.setDeliverPreference(mutedRoomId, true, null);
                    // MUTE cancels the notification whose id is the room id's hashCode, not the id
                    // extra. An empty room id does nothing at all.
                    NotificationManager.getInstance().cancel(mutedRoomId.hashCode());
                }
                break;
            default:
                // Reached only by a NotificationAction value other than OKAY, REPLY or MUTE.
                throw new IllegalStateException("Wrong action added to Bundle");
        }
    }

    private static NotificationAction getNotificationAction(@NonNull Intent intent) {
        // Returns null when the extra is absent; any other serializable type there throws
        // ClassCastException.
        return (NotificationAction) intent.getSerializableExtra("com.elvavo.elvavo.notification_action");
    }

    private static void sendMessageToRoom(@NonNull String roomId, @NonNull String messageText) {
        // An unknown room id sends nothing and raises no error, even though the caller has already
        // cancelled the notification. For a found room, the count call, mark-read and displayed
        // receipt all run before the text is sent.
        final ElvavoChatRoom room = ElvavoChatRoom.getRoomById(roomId);
        if (room != null) {
            room.countMessagesSince(null);
            room.markLastMessageRead();
            ElvavoChatRoom.sendDisplayedReceipt(room.getRoomId());
            room.sendComposedTextMessage(messageText, 0d, 0d, null, null);
        }
    }

    /**
     * Fired by ConnectTask when it is done, whether by draining, timing out or disconnecting;
     * obtainConnectTask uses it to unregister and drop the shared task.
     */
    interface ElvavoTaskListener {
        void onFinished();
    }

    /**
     * Holds MUTE actions until a connection exists. enqueue and onServiceConnected both drain the
     * queue under the task's own lock; after a drain, a disconnect or connectTimeout without a
     * connection, it signals taskListener.
     */
    static class ConnectTask implements ApplicationClass$IElvavoConnectListener {

        private final List<Pair<NotificationAction, Intent>> pendingIntents = new ArrayList<>();
        /**
         * Posts to the main thread's looper, whichever thread creates the task.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        final ElvavoTaskListener taskListener;

        ConnectTask(ElvavoTaskListener elvavoTaskListener) {
            this.taskListener = elvavoTaskListener;
        }

        @Override
        public void onServiceCreated() {
            // nothing to do
        }

        @Override
        public void onServiceConnected(IElvavoConnect elvavoConnect) {
            synchronized (this) {
                // A connection reported by the app drains everything queued so far.
                processQueue();
            }
        }

        @Override
        public void onServiceDisconnected() {
            // A disconnect ends the task without running the queued actions.
            taskListener.onFinished();
        }

        private void processQueue() {
            // The pending timeout is cancelled first so that it cannot fire onFinished a second
            // time after this drain.
            this.handler.removeCallbacksAndMessages(null);
            for (Pair<NotificationAction, Intent> pair : pendingIntents) {
                handleAction(pair.first, pair.second);
            }
            Log.debug("Notifications cleared");
            pendingIntents.clear();
            // The task ends even after draining an empty queue, so the next MUTE builds a new
            // task.
            taskListener.onFinished();
        }

        void enqueue(NotificationAction action, Intent intent) {
            synchronized (this) {
                Log.debug("Add notification to the queue:" + action + " " + pendingIntents.size());
                pendingIntents.add(new Pair<>(action, intent));
                // Example: a first MUTE while offline adds one pair, asks ApplicationClass to
                // connect and arms a one-minute timeout. A second MUTE within that minute adds a
                // second pair and restarts the timeout, so both wait for onServiceConnected.
                if (isConnected()) {
                    processQueue();
                } else {
                    ApplicationClass.getInstance().connectElvavo();
                    this.handler.removeCallbacksAndMessages(null);
                    this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (ConnectTask.this) {
                                // On timeout the task finishes without running its queued actions.
                                taskListener.onFinished();
                            }
                        }
                    }, connectTimeout);
                }
            }
        }

        /**
         * A NullPointerException from getInstance counts as not connected. An instance that exists
         * but is down gets forceReconnect before false is returned, so each enqueue while offline
         * also starts a reconnect.
         */
        private boolean isConnected() {
            IElvavoConnect connect;
            try {
                connect = ElvavoConnectImpl.getInstance();
            } catch (NullPointerException ex) {
                Log.error("ElvavoConnect is not created!");
                return false;
            }
            if (!connect.isConnected()) {
                connect.forceReconnect();
                return false;
            }
            return true;
        }
    }
}
