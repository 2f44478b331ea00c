/*
 * Receives push payloads as intent extras, queues them as background work, and dispatches each by
 * its type on the main thread. Call pushes go straight to the call manager. Most other pushes
 * queue a task to run once the session is authenticated, and start a connection through one shared
 * WakeElvavoConnectTask. That task holds the queued message and channel bundles and a 15-second
 * timer. If the connection listener fires first, it clears the queues and refreshes notifications
 * from the connected service; otherwise the timer builds notifications straight from the push
 * bundles.
 */
package com.elvavo.elvavo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.ApplicationClass$IElvavoConnectListener;
import com.elvavo.elvavo.main.EncryptDatabaseManager;
import com.elvavo.elvavo.main.xmppauth.FromGCMChannelPostTask;
import com.elvavo.elvavo.main.xmppauth.OnXMPPAuthenticatedTask;
import com.elvavo.elvavo.main.xmppauth.OnXMPPAuthenticatedTaskManager;
import com.elvavo.elvavo.main.xmppauth.SyncAllTask;
import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.elvavo.notification.NotificationType;
import com.elvavo.elvavo.notification.channel.GCMChannelTask;
import com.elvavo.elvavo.notification.im.GCMMessageTask;
import com.elvavo.notification.ElvavoPushNotificationType;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Message;

import proguard.annotation.KeepPublicClassMembers;
import com.elvavo.database.ElvavoDatabase$User;

@KeepPublicClassMembers
public class FcmJobService extends JobIntentService {
    static final String TAG = FcmJobService.class.getSimpleName();

    // How long to wait for ElvavoConnect before falling back to simple notifications
    static final long CONNECT_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(15);

    /**
     * Copies the push extras into an intent and enqueues it under job id 72; enqueueWork expects
     * one id per service class, so every call uses the same one.
     */
    public static void enqueue(Context context, Bundle extras) {
        final Intent intent = new Intent(context, FcmJobService.class);
        intent.putExtras(extras);

        enqueueWork(context, FcmJobService.class, 72, intent);
    }

    /**
     * Shared by all work items. It is created and registered on the first onCreate and unregistered
     * and cleared in onDestroy, so the next onCreate registers a new one.
     */
    private static FcmJobService.WakeElvavoConnectTask wakeTask;

    @Override
    public void onCreate() {
        super.onCreate();

        // The task is built and registered only when none exists, so a repeated onCreate doesn't
        // add a second listener.
        if (wakeTask == null) {
            wakeTask = new WakeElvavoConnectTask();
            ApplicationClass.getInstance().addConnectListener(wakeTask);
        }
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        Log.debug(TAG, "onHandleIntent with Action: " + intent.getType());

        if (!ApplicationClass.isDatabaseEncrypted()) {
            Log.error(TAG, "DB not encrypted. Starting Encrypt.");
            EncryptDatabaseManager.enableCallLogEncryption(this);
        }

        // Handling is posted to the main thread, so wakeTask's lists, its handler and the
        // connect-listener callbacks are all used from that thread.
        ElvavoServiceExecutor.postToMainThread(() -> {
            handlePushBundle(intent.getExtras());
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApplicationClass.getInstance().removeConnectListener(wakeTask);
        wakeTask = null;
    }

    private void handlePushBundle(Bundle extras) {
        logBundle(extras);

        // Pushes for a device with no stored user name are dropped before the type is read; the
        // bundle has already been logged at this point.
        if (Strings.isNullOrEmpty(ElvavoDatabase$User.getUserName())) {
            Log.error(TAG, "User is not signed up. Ignored GCM push message.");
            return;
        }

        String type = extras.getString("type");
        // The type string is resolved by name or by alias, and the switch dispatches on the
        // result; any type not listed falls to the default branch.
        ElvavoPushNotificationType nt = ElvavoPushNotificationType.fromNameOrAlias(type);
        CallManager manager = CallManager.getInstance();

        Log.debug(TAG, "Received notification with type: " + nt);

        switch (nt) {
            case IncomingChannelMessage:
            case IncomingChannelFile:
            case IncomingChannelImage:
            case IncomingChannelAudio:
            case IncomingChannelVideo:
            case IncomingChannelImageEphemeral:
            case IncomingChannelSticker:
            case IncomingChannelVoiceSticker:
            case IncomingChannelAnimation:
            case IncomingChannelOnlineAudio:
            case IncomingChannelOnlineVideo:
            case IncomingChannelMuteMessage:
            case IncomingChannelInvite:
            case IncomingChannelInviteAdmin:
                // A channel push is queued for the fallback notification and also schedules a
                // channel-post task for when the session authenticates.
                wakeTask.queueChannelMessage(extras);
                wakeTask.runWhenAuthenticated(new FromGCMChannelPostTask(extras, nt));
                break;
            case IncomingCall:
            case IncomingCallSocial:
                // Calls go to the call manager directly, with no queued fallback and no connection
                // timeout.
                manager.handleIncomingPushCall(extras);
                break;
            case MissedCall:
            case MisssedCallSocial:
                // A missed call schedules a full sync and lets the call manager handle the call
                // from the bundle.
                wakeTask.runWhenAuthenticated(new SyncAllTask());
                manager.handleMissedCallBundle(extras);
                break;
            case NewJoiner:
            case NewJoinerSocial:
            case IncomingMessage:
            case IncomingMessageSoical:
            case IncomingFile:
            case IncomingFileSocial:
            case CustomMessage:
            case GiftReceived:
            case SocialGiftSent:
            case SocialGiftReceived:
            case SocialAlert:
            case ElvavoUpdate:
                // These pushes queue the bundle for the fallback message notification and schedule
                // a full sync.
                wakeTask.queueSimpleMessage(extras);
                wakeTask.runWhenAuthenticated(new SyncAllTask());
                break;
            default:
                // Other types only sync; they produce no fallback notification.
                wakeTask.runWhenAuthenticated(new SyncAllTask());
                break;
        }
    }

    /**
     * Logs every key and value in the bundle at debug level, message text included.
     */
    private void logBundle(Bundle extras) {
        Log.debug(TAG, "begin to print bundle message...bundle size " + extras.size());

        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            Log.debug(TAG, "Key is: " + key + " And value: " + value);
        }
    }

    /**
     * Connects to Elvavo after a push. If no connection arrives within CONNECT_TIMEOUT_MILLIS, it
     * builds notifications directly from the queued push bundles.
     */
    private static class WakeElvavoConnectTask implements ApplicationClass$IElvavoConnectListener {
        /**
         * Bundles of message pushes waiting for either a connection or the timeout.
         * onServiceConnected clears them; the timeout path reads them but leaves them in place.
         */
        private final List<Bundle> pendingMessages = new ArrayList<>();
        /**
         * Bundles of channel pushes, kept under the same rules as pendingMessages.
         */
        private final List<Bundle> pendingChannelPosts = new ArrayList<>();
        /**
         * Bound to the looper of the thread that creates the task. onCreate runs on the main
         * thread, so the timeout also runs there.
         */
        private final Handler h = new Handler(Looper.myLooper());

        @Override
        public void onServiceCreated() {
            Log.debug(TAG, "onServiceCreated after getting GCM push.");
            // Try to connect to Elvavo right away.
            IElvavoConnect c = ElvavoConnectImpl.getInstance();
            // connect is called only when an instance exists and isn't connected yet.
            if (c != null && !c.isConnected()) {
                c.connect();
            }
        }

        @Override
        public void onServiceConnected(IElvavoConnect elvavoConnect) {
            Log.debug(TAG, "onServiceConnected after getting GCM push.");
            // Cancels the pending timeout so the fallback notifications are not shown, then asks
            // NotificationManager to refresh each category that had queued pushes.
            synchronized (WakeElvavoConnectTask.this) {
                h.removeCallbacksAndMessages(null);

                if (!pendingMessages.isEmpty()) {
                    pendingMessages.clear();
                    NotificationManager.getInstance().update(NotificationType.MESSAGE);
                }

                if (!pendingChannelPosts.isEmpty()) {
                    pendingChannelPosts.clear();
                    NotificationManager.getInstance().update(NotificationType.CHANNEL);
                }
            }
        }

        @Override
        public void onServiceDisconnected() {
            Log.debug(TAG, "onServiceDisconnected during GCM push.");
        }

        final void tryUpdateNotifications() {
            final ApplicationClass app = ApplicationClass.getInstance();
            // Skips the fallback entirely when the app reports a server connection, leaving
            // notifications to the connected path.
            if (app.isServerConnected()) {
                Log.debug(TAG, "tryUpdateNotifications ignore notifications. Cause: service is connected");
                return;
            }

            tryUpdateMessageNotifications();
            tryUpdatePostsNotifications();
        }

        /**
         * Shows notifications for the pending push messages.
         */
        private void tryUpdateMessageNotifications() {
            if (pendingMessages.isEmpty()) return;

            // Each queued bundle becomes one ElvavoMessage, in queue order, and all of them go to
            // NotificationManager in a single container.
            List<ElvavoMessage> elvavoMessages = Lists.newArrayList();
            for (Bundle extras : pendingMessages) {
                ElvavoMessage elvavoMessage = toElvavoMessage(extras);
                Log.debug(TAG, "Processing GCM Simple Message: " + elvavoMessage.getMessageId());
                elvavoMessages.add(elvavoMessage);
            }

            Log.debug(TAG, "tryUpdateMessageNotifications for disconnected elvavo");
            NotificationManager.getInstance().update(new GCMMessageTask(elvavoMessages).createContainer());
        }

        /**
         * Shows notifications for the pending channel posts.
         */
        private void tryUpdatePostsNotifications() {
            if (pendingChannelPosts.isEmpty()) return;

            Log.debug(TAG, "tryUpdatePostsNotifications for disconnected elvavo");
            NotificationManager.getInstance().update(new GCMChannelTask(pendingChannelPosts).createContainer());
        }

        private void queueSimpleMessage(Bundle extras) {
            pendingMessages.add(extras);
        }

        final void queueChannelMessage(Bundle extras) {
            pendingChannelPosts.add(extras);
        }

        /**
         * Queues the task for when the session authenticates and restarts the timer. It then makes
         * sure a connection attempt is running: an existing instance that isn't connected is told
         * to connect, and a missing one is created by the app.
         */
        private void runWhenAuthenticated(OnXMPPAuthenticatedTask task) {
            final ApplicationClass app = ApplicationClass.getInstance();

            OnXMPPAuthenticatedTaskManager.getInstance().enqueue(task);
            // Each call restarts the timer, so a burst of pushes gets one timeout, 15 seconds
            // after the last push.
            scheduleTimeout();

            IElvavoConnect elvavoConnect = null;

            try {
                // A NullPointerException here is handled the same way as a null result: both lead
                // to connectElvavo.
                elvavoConnect = app.getElvavoConnect();
            } catch (NullPointerException npe) {
                Log.error(TAG, "ElvavoConnect is not created!");
            }

            if (elvavoConnect != null) {
                if (!elvavoConnect.isConnected()) {
                    elvavoConnect.connect();
                }
            } else {
                Log.error(TAG, "ElvavoConnect is not ready! Start creation.");
                app.connectElvavo();
            }
        }

        private void scheduleTimeout() {
            synchronized (WakeElvavoConnectTask.this) {
                // Removing all callbacks first keeps at most one pending timeout on this handler.
                h.removeCallbacksAndMessages(null);
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.error(TAG, "ElvavoConnect failed to connect in time! Running simple notification. ");

                        // Locks the same monitor as onServiceConnected, so the fallback and the
                        // connected refresh don't interleave.
                        synchronized (WakeElvavoConnectTask.this) {
                            tryUpdateNotifications();
                        }
                    }
                }, CONNECT_TIMEOUT_MILLIS);
            }
        }

        /**
         * Builds a Smack message from the push fields id, jid, message and google.sent_time. A
         * missing field defaults to an empty string, or 0 for the time. The message is marked
         * incoming and unread.
         */
        private ElvavoMessage toElvavoMessage(Bundle extras) {
            String packetId = extras.getString("id", "");
            String from = extras.getString("jid", "");
            String message = extras.getString("message", "");
            long sentTime = extras.getLong("google.sent_time", 0);

            Message msg = new Message();
            msg.setPacketID(packetId);
            msg.setFrom(from);
            msg.setBody(message);
            // A message push is a one-to-one chat message; the chat type gives it its room.
            msg.setType(Message.Type.chat);

            ElvavoMessage elvavoMessage = ElvavoMessage.fromXmpp(msg);
            // The push's sent time is the message date; Smack's packet carries none.
            elvavoMessage.getChatMessage().setDate(sentTime);
            elvavoMessage.updateStatus(IM800Message.MessageStatus.INCOMING_UNREAD);

            return elvavoMessage;
        }
    }
}
