/*
 * Handles each push intent on the IntentService worker thread. It drops pushes when no user name
 * is stored, reads the push kind from the "type" extra, and routes it to call handling, a full
 * sync, or queued message and channel bundles. Every route except incoming calls queues a task to
 * run after XMPP authentication and restarts a 15-second fallback timer on the shared
 * WakeElvavoConnectTask, which also starts or requests a connection. If a connection is reported
 * first, the queued bundles are dropped and NotificationManager refreshes from the server. If the
 * timer fires while still disconnected, notifications are built directly from the queued bundles.
 */
package com.elvavo.elvavo;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Message;

import proguard.annotation.KeepPublicClassMembers;
import com.elvavo.database.ElvavoDatabase$User;

@KeepPublicClassMembers
public class GCMIntentService extends IntentService {
    private static final String tag = GCMIntentService.class.getSimpleName();
    /**
     * The wait for a connection before falling back to bundle-based notifications: 15 seconds,
     * that is 15000 ms.
     */
    private static final long connectTimeoutMillis = TimeUnit.SECONDS.toMillis(15);
    /**
     * Shared by every instance in the process; it is created and registered as a connect listener
     * only once.
     */
    private static WakeElvavoConnectTask wakeConnectTask;

    public GCMIntentService() {
        super(tag);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (wakeConnectTask == null) {
            // The task's Handler binds to the looper of the thread running onCreate, which for a
            // service is the main thread. Its timeout therefore runs there and not on the worker
            // thread.
            wakeConnectTask = new WakeElvavoConnectTask();
            ApplicationClass.getInstance().addConnectListener(wakeConnectTask);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no intent there are no extras to route and no wakeful intent to complete.
        if (intent == null) {
            return;
        }

        Log.debug(tag, "onHandleIntent with Action: " + intent.getType());

        // Encryption is requested before the user name is read, whatever the push type.
        if (!ApplicationClass.isDatabaseEncrypted()) {
            Log.error(tag, "DB not encrypted. Starting Encrypt.");
            EncryptDatabaseManager.enableCallLogEncryption(this);
        }

        try {
            Bundle extras = intent.getExtras();
            logBundle(extras);

            // Without a stored user name the push is dropped; the finally block still completes
            // the wakeful intent.
            String userId = ElvavoDatabase$User.getUserName();
            if (Strings.isNullOrEmpty(userId)) {
                Log.error(tag, "User is not signed up. Ignored GCM push message.");
                return;
            }

            // The "type" extra is matched against push type names and aliases. Types not listed
            // below fall to the default branch, which only schedules a sync.
            ElvavoPushNotificationType notificationType = ElvavoPushNotificationType.fromNameOrAlias(extras.getString("type"));

            CallManager callManager = CallManager.getInstance();

            Log.debug(tag, "Received notification with type: " + notificationType);

            switch (notificationType) {
                // Incoming calls go straight to CallManager with the raw extras. They are the only
                // case that neither queues a task nor restarts the fallback timer.
                case IncomingCall:
                case IncomingCallSocial:
                    //Alert voice call alert intent
                    callManager.handleIncomingPushCall(extras);
                    break;
                //Send a missed voice call alert
                case MissedCall:
                case MisssedCallSocial:
                    // A full sync is queued for after authentication, while the missed-call notice
                    // is handled from the bundle right away.
                    wakeConnectTask.runAfterAuth(new SyncAllTask());
                    callManager.handleMissedCallBundle(extras);
                    break;
                case NewJoiner:
                case NewJoinerSocial:
                case IncomingMessage:
                case IncomingMessageSoical:
                case IncomingFile:
                case IncomingFileSocial:
                case CustomMessage:
                case GiftReceived:
                case SocialGiftReceived:
                case SocialAlert:
                case ElvavoUpdate:
                case SocialGiftSent:
                    // The bundle is queued before the timer is restarted, so the fallback has it
                    // if the connection never comes. Each new push pushes the fallback out another
                    // 15 seconds.
                    wakeConnectTask.queueMessageBundle(extras);
                    wakeConnectTask.runAfterAuth(new SyncAllTask()); // Reset timer
                    break;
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
                    // Channel pushes are queued for the fallback and passed at once to any
                    // registered channel listener. A channel-post task carrying the extras and
                    // push type is then queued for after authentication.
                    wakeConnectTask.queueChannelBundle(extras);
                    notifyChannelPushListeners(extras, notificationType);
                    wakeConnectTask.runAfterAuth(new FromGCMChannelPostTask(extras, notificationType));
                    break;
                default:
                    wakeConnectTask.runAfterAuth(new SyncAllTask()); // Reset timer
                    break;
            }
        } finally {
            // Releases the wake lock taken by startWakefulService in GCMBroadcastReceiver. This
            // happens on every path through the try, including the early return and exceptions.
            GCMBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Channel notification controllers listen for channel pushes here: invites go to the invite
     * listener, every other channel push to the posts listener.
     */
    public interface OnReceiveChannelPostsNotificationListener {
        void onReceiveChannelPostsPush(Bundle bundle, ElvavoPushNotificationType type);
    }

    public interface OnReceiveChannelInviteNotificationListener {
        void onReceiveChannelInvitePush(Bundle bundle, ElvavoPushNotificationType type);
    }

    /**
     * These are static, so a controller can register before any service instance exists. Each
     * setter replaces the previous listener, and passing null removes it.
     */
    private static OnReceiveChannelPostsNotificationListener channelPostsListener;
    private static OnReceiveChannelInviteNotificationListener channelInviteListener;

    public static void setOnReceiveChannelPostsNotificationListener(OnReceiveChannelPostsNotificationListener listener) {
        channelPostsListener = listener;
    }

    public static void setOnReceiveChannelInviteNotificationListener(OnReceiveChannelInviteNotificationListener listener) {
        channelInviteListener = listener;
    }

    private static void notifyChannelPushListeners(Bundle extras, ElvavoPushNotificationType type) {
        // For example, IncomingChannelInviteAdmin goes only to the invite listener and
        // IncomingChannelSticker only to the posts listener. When the matching listener is null,
        // the push is not forwarded to the other one.
        boolean invite = type == ElvavoPushNotificationType.IncomingChannelInvite
                || type == ElvavoPushNotificationType.IncomingChannelInviteAdmin;
        if (invite && channelInviteListener != null) {
            channelInviteListener.onReceiveChannelInvitePush(extras, type);
        } else if (!invite && channelPostsListener != null) {
            channelPostsListener.onReceiveChannelPostsPush(extras, type);
        }
    }

    /**
     * Logs every key and value pair at debug level, including any message text carried in the
     * extras.
     */
    private void logBundle(Bundle bundle) {
        Log.debug(tag, "begin to print bundle message...bundle size " + bundle.size());

        Set<String> keySet = bundle.keySet();
        Iterator<String> iterator = keySet.iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            Log.debug(tag, "Key is: " + key + " And value: " + bundle.get(key));
        }
    }

    /**
     * Links connection events with the fallback timer. The two bundle lists and the handler's
     * pending callback are guarded by this object's monitor, because pushes arrive on the worker
     * thread while the timer runs on the handler's thread.
     */
    private static class WakeElvavoConnectTask implements ApplicationClass$IElvavoConnectListener {
        private final Handler handler;
        private final List<Bundle> messageBundles = new ArrayList<Bundle>();
        private final List<Bundle> channelBundles = new ArrayList<Bundle>();

        private WakeElvavoConnectTask() {
            handler = new Handler(Looper.myLooper());
        }

        @Override
        public void onServiceCreated() {
            Log.debug(tag, "onServiceCreated after getting GCM push.");

            IElvavoConnect elvavoConnect = ElvavoConnectImpl.getInstance();
            if (elvavoConnect != null)
                elvavoConnect.connect();
        }

        @Override
        public void onServiceConnected(IElvavoConnect connect) {
            Log.debug(tag, "onServiceConnected after getting GCM push.");
            // Cancels the pending fallback; once connected, queued bundles are dropped and
            // notifications are fetched through NotificationManager instead of built from the
            // bundles.
            synchronized (WakeElvavoConnectTask.this) {
                handler.removeCallbacksAndMessages(null);
                // Each list is cleared only when it is non-empty, so NotificationManager refreshes
                // only the kinds of notification that had pushes waiting.
                if (!messageBundles.isEmpty()) {
                    messageBundles.clear();
                    //service is already connected at this point, so just need to update
                    NotificationManager.getInstance().update(NotificationType.MESSAGE);
                }
                if (!channelBundles.isEmpty()) {
                    channelBundles.clear();
                    NotificationManager.getInstance().update(NotificationType.CHANNEL);
                }
            }
        }

        @Override
        public void onServiceDisconnected() {
            Log.debug(tag, "onServiceDisconnected during GCM push.");

        }

        /**
         * The task is queued and the timer restarted before any connect attempt. A connection that
         * completes during this call then still finds the task queued and cancels the timer just
         * set.
         */
        private void runAfterAuth(OnXMPPAuthenticatedTask task) {

            final ApplicationClass app = ApplicationClass.getInstance();

            OnXMPPAuthenticatedTaskManager.getInstance().enqueue(task);
            scheduleTimeout();

            IElvavoConnect elvavoConnect = null;

            // A NullPointerException from getInstance, raised before the connect implementation
            // exists, is handled the same way as a null instance.
            try {
                elvavoConnect = ElvavoConnectImpl.getInstance();
            } catch (NullPointerException e) {
                Log.error(tag, "ElvavoConnect is not created!");
            }

            if (elvavoConnect != null) {
                // An existing but disconnected instance is asked to connect, and one that is
                // already connected is left as it is. With no instance, the application is asked
                // to create the connection.
                if (!elvavoConnect.isConnected()) {
                    elvavoConnect.connect();
                }
            }
            else {
                Log.error(tag, "ElvavoConnect is not ready! Start creation.");
                app.connectElvavo();
            }
        }

        private void scheduleTimeout() {
            synchronized (WakeElvavoConnectTask.this) {
                // Only one fallback is ever pending, because each call drops the previous timer.
                // For example, three pushes 5 seconds apart fire the fallback once, 15 seconds
                // after the last push, that is 25 seconds after the first.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.error(tag, "ElvavoConnect failed to connect in time! Running simple notification. ");
                        // The monitor is taken again because this Runnable runs later on the
                        // handler's thread, while the worker thread may still be queuing bundles.
                        synchronized (WakeElvavoConnectTask.this) {
                            //failed to connect within timeout so just pop up simple notification
                            tryUpdateNotifications();
                        }
                    }
                }, connectTimeoutMillis);
            }
        }

        private void tryUpdateNotifications() {
            // If the server is connected by now, the bundles are not turned into notifications
            // here, and updates are left to the connected path.
            if (ApplicationClass.getInstance().isServerConnected()) {
                Log.debug(tag, "tryUpdateNotifications ignore notifications. Cause: service is connected");
                return;
            }
            tryUpdateMessageNotifications();
            tryUpdateChannelNotifications();
        }

        private void tryUpdateMessageNotifications() {
            // Each queued message bundle becomes one ElvavoMessage, and all of them go to
            // NotificationManager in a single container built by GCMMessageTask.
            if (!messageBundles.isEmpty()) {
                List<ElvavoMessage> messageList = Lists.newArrayList();
                for (Bundle bundle : messageBundles) {
                    ElvavoMessage message = toElvavoMessage(bundle);
                    Log.debug(tag, "Processing GCM Simple Message: " + message.getMessageId());
                    messageList.add(message);
                }
                Log.debug(tag, "tryUpdateMessageNotifications for disconnected elvavo");
                //we are now in disconnected state, so build notifications from the push bundles
                NotificationManager.getInstance().update(new GCMMessageTask(messageList)
                        .createContainer());
            }
        }

        private void tryUpdateChannelNotifications() {
            if (!channelBundles.isEmpty()) {
                Log.debug(tag, "tryUpdatePostsNotifications for disconnected elvavo");
                // Channel bundles are passed as they are to GCMChannelTask, which builds the
                // container. Message bundles, by contrast, are converted first.
                NotificationManager.getInstance()
                        .update(new GCMChannelTask(channelBundles).createContainer());
            }
        }

        /**
         * Uses the same monitor as the connect callback and the timer, so an add cannot interleave
         * with the clear in onServiceConnected or the iteration during the fallback.
         */
        private synchronized void queueMessageBundle(Bundle bundleMsg) {
            messageBundles.add(bundleMsg);
        }

        private synchronized void queueChannelBundle(Bundle channelBundle) {
            channelBundles.add(channelBundle);
        }

        private ElvavoMessage toElvavoMessage(Bundle bundle) {
            // A missing id, jid or body defaults to an empty string and a missing google.sent_time
            // to 0, so the Message setters always get non-null values.
            String id = bundle.getString("id", "");
            String jid = bundle.getString("jid", "");
            String messageBody = bundle.getString("message", "");
            long timestamp = bundle.getLong("google.sent_time", 0L);
            Message msg = new Message();
            msg.setPacketID(id);
            msg.setFrom(jid);
            msg.setBody(messageBody);
            // A message push is a one-to-one chat message; the chat type gives it its room.
            msg.setType(Message.Type.chat);
            ElvavoMessage elvavoMessage = ElvavoMessage.fromXmpp(msg);
            // The push's sent time is the message date; Smack's packet carries none.
            elvavoMessage.getChatMessage().setDate(timestamp);

            //this message is from bundle so need to manually set correct status (incoming + unread)
            elvavoMessage.updateStatus(IM800Message.MessageStatus.INCOMING_UNREAD);
            return elvavoMessage;
        }
    }
}
