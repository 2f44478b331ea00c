/*
 * Handles taps on notification actions for replying, sending a quick thumbs-up, or muting a room,
 * running on the IntentService worker thread. Every intent first closes system dialogs. MUTE is
 * not run directly: it is queued on a ConnectTask shared by all instances, which dispatches it
 * once the app's connection service reports connected. Other actions are dispatched at once. A
 * ConnectTask finishes on connection, on disconnection, or one minute after the last enqueue; the
 * shared reference is then cleared, so the next MUTE gets a fresh task.
 */
package com.elvavo.elvavo.notification;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NotificationActionService extends IntentService {
    /**
     * How long a waiting ConnectTask stays open after its latest enqueue before it finishes
     * without dispatching.
     */
    private static final long TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(1);
    /**
     * Shared by all service instances. It is created only when it is absent and is set back to
     * null once it reports ready.
     */
    private static ConnectTask connectTask;

    public NotificationActionService() {
        super(NotificationActionService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Creating the task here registers its connect listener before any intent is handled.
        obtainConnectTask();
    }

    /**
     * Class-level lock shared with clearConnectTask. A task is created and registered as a connect
     * listener only when none exists, so callers between creation and finish all get the same
     * task.
     */
    private static synchronized ConnectTask obtainConnectTask() {
        // Its Handler is bound to the main looper, whichever thread creates it.
        if (connectTask == null) {
            connectTask = new ConnectTask(new ElvavoTaskListener() {
                @Override
                public void onReady() {
                    clearConnectTask();
                }
            });
            ApplicationClass.getInstance().addConnectListener(connectTask);
        }
        return connectTask;
    }

    /**
     * Called from finish through onReady. It unregisters the task and drops the static reference,
     * so a later obtainConnectTask builds a new one.
     */
    static synchronized void clearConnectTask() {
        ApplicationClass.getInstance().removeConnectListener(connectTask);
        connectTask = null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        if (intent != null) {
            NotificationAction action = getAction(intent);

            // The loop retries when the obtained task finished between obtain and enqueue. A
            // finished task clears itself, so the next pass normally gets a new, open task.
            if (action == NotificationAction.MUTE) {
                ConnectTask task;
                do {
                    task = obtainConnectTask();
                } while (!task.enqueueIfActive(action, intent));
            } else if (action != null) {
                dispatchAction(action, intent);
            }
        }
    }

    /**
     * Notification action cannot be null as long as it was already checked
     * in {@link #onHandleIntent(Intent)}.
     * @param action {@link NotificationAction}
     * @param intent {@link Intent}
     */
    private static void dispatchAction(NotificationAction action, Intent intent) {
        // The id arrives as an int extra, and -1 is the default when the extra is absent; that
        // case throws.
        int notificationId = intent.getIntExtra("com.elvavo.elvavo.notification_id", -1);

        if (notificationId == -1) {
            throw new IllegalStateException("Notification id should not be null");
        }

        switch (action) {
            case OKAY:
            // An empty room ends the action without cancelling the notification. The same happens
            // for an empty inline reply.
            case REPLY: {
                String room = intent.getStringExtra("com.elvavo.elvavo.room");

                if (TextUtils.isEmpty(room)) {
                    break;
                }

                String message;

                if (action == NotificationAction.REPLY) {
                    // The typed text is read from the RemoteInput results under the
                    // KEY_INLINE_REPLY key.
                    Bundle bundle = RemoteInput.getResultsFromIntent(intent);
                    message = bundle.getString("KEY_INLINE_REPLY");

                    if (TextUtils.isEmpty(message)) {
                        break;
                    }
                } else {
                    // OKAY sends a fixed thumbs-up string resource instead of user text.
                    message = ApplicationClass.getInstance().getString(R.string.thumbs_up_emoji);
                }

                // The notification is cancelled before the send, so it disappears even if the room
                // is not found in sendReply.
                NotificationManager.getInstance().cancel(notificationId);
                sendReply(room, message);
                break;
            }
            case MUTE: {
                String room = intent.getStringExtra("com.elvavo.elvavo.room");

                if (!TextUtils.isEmpty(room)) {
                    // The room is flagged through ElvavoCCC, and the notification posted under the
                    // room id's hash code is cancelled.
                    ElvavoCCC.setDeliverPreference(room, true, null);
                    NotificationManager.getInstance().cancel(room.hashCode());
                }
                break;
            }
            default:
                throw new IllegalStateException("Wrong action added to Bundle");
        }
    }

    /**
     * Should always return non-null action as long as it was passed in {@link android.app.PendingIntent}
     *
     * @param intent {@link Intent}
     * @return {@link NotificationAction} or <code>null</code> when it's not set
     */
    private static NotificationAction getAction(Intent intent) {
        // Returns null when the extra is absent, but throws ClassCastException if it holds another
        // serializable type.
        return (NotificationAction) intent.getSerializableExtra("com.elvavo.elvavo.notification_action");
    }

    /**
     * Unknown rooms are skipped. Otherwise the room is marked read and a displayed receipt is sent
     * before the reply text goes out.
     */
    private static void sendReply(String roomId, String reply) {
        ElvavoChatRoom room = ElvavoChatRoom.getRoomById(roomId);
        if (room != null) {
            room.countMessagesSince(null);
            room.markLastMessageRead();
            ElvavoChatRoom.sendDisplayedReceipt(room.getRoomId());
            room.sendComposedTextMessage(reply, Double.valueOf(0.0), Double.valueOf(0.0), null, null);
        }
    }

    interface ElvavoTaskListener {
        void onReady();
    }

    /**
     * Collects MUTE actions until the connection is ready, then dispatches them in arrival order.
     * Every access to the queue and to finished happens under this object's monitor.
     */
    private static class ConnectTask implements ApplicationClass$IElvavoConnectListener {
        private final List<Pair<NotificationAction, Intent>> pendingActions;
        /**
         * Bound to the main looper, so the timeout runs on the main thread whichever thread
         * enqueued.
         */
        private final Handler handler;
        private final ElvavoTaskListener listener;
        /**
         * Once true, enqueueIfActive refuses new work and onReady is not called again.
         */
        private boolean finished;

        ConnectTask(ElvavoTaskListener listener) {
            pendingActions = new ArrayList<>();
            handler = new Handler(Looper.getMainLooper());
            this.listener = listener;
        }

        @Override
        public void onServiceCreated() {

        }

        @Override
        public void onServiceConnected(IElvavoConnect binder) {
            synchronized (this) {
                flushQueue();
            }
        }

        /**
         * Called only while holding the monitor. It first cancels the pending timeout, then
         * dispatches, clears and finishes, so a task serves one flush.
         */
        private void flushQueue() {
            handler.removeCallbacksAndMessages(null);

            for (Pair<NotificationAction, Intent> item : pendingActions) {
                dispatchAction(item.first, item.second);
            }

            Log.debug("Notifications cleared");

            pendingActions.clear();
            finish();
        }

        @Override
        public void onServiceDisconnected() {
            synchronized (this) {
                finish();
            }
        }

        /**
         * Guarding with finished keeps onReady, and therefore clearConnectTask, to a single call
         * even when connect, disconnect and timeout all fire. Actions still queued when finishing
         * by timeout or disconnect are dropped with the task.
         */
        private void finish() {
            if (!finished) {
                finished = true;
                listener.onReady();
            }
        }

        /**
         * Returns false only for a finished task, which tells onHandleIntent to obtain a fresh
         * one.
         */
        private boolean enqueueIfActive(NotificationAction action, Intent intent) {
            synchronized (this) {
                if (finished) {
                    return false;
                }
                enqueue(action, intent);
                return true;
            }
        }

        void enqueue(NotificationAction action, Intent intent) {
            synchronized (this) {
                Log.debug("Add notification to the queue:" + action + " " + pendingActions.size());

                pendingActions.add(new Pair<>(action, intent));

                // When already connected, the action is dispatched at once on the calling thread
                // and the task finishes.
                if (isConnected()) {
                    flushQueue();
                } else {
                    ApplicationClass application = ApplicationClass.getInstance();
                    application.connectElvavo();

                    // Any earlier timeout is removed first, so the one-minute window restarts from
                    // the latest enqueue.
                    handler.removeCallbacksAndMessages(null);

                    // give up waiting for the connection after the timeout
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (ConnectTask.this) {
                                finish();
                            }
                        }
                    }, TIMEOUT_MILLIS);
                }
            }
        }

        private boolean isConnected() {
            boolean result = false;
            IElvavoConnect connect;

            try {
                connect = ElvavoConnectImpl.getInstance();
            } catch (NullPointerException e) {
                Log.error("ElvavoConnect is not created!");
                return result;
            }

            // A disconnected instance is asked to connect, but this call still returns false and
            // the queue waits for onServiceConnected.
            if (!connect.isConnected()) {
                connect.connect();
            } else {
                result = true;
            }

            return result;
        }
    }

}
