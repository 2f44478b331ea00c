/*
 * Posts a notification for a channel invite, but only after the invited room's local data reacts
 * to it. onStart registers invite listeners with MessageListener and GCMIntentService. An invite
 * for a channel that is neither active nor owned by the current user opens a
 * SubscribeChangeWaitSession, which replaces any earlier session and listens on
 * ChannelChatRoomManager. When that room turns Subscribed or changes, the session drops its
 * listener and a SubscribeNotificationRequest is posted. Its text names the channel and the owner,
 * fetching the owner's profile first when it is not stored locally.
 */
package com.elvavo.elvavo.notification.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.MessageListener;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.GCMIntentService;
import com.elvavo.elvavo.notification.channel.common.NotificationSender;
import com.elvavo.elvavo.notification.channel.request.ChannelNotificationRequest;
import com.elvavo.elvavo.utils.BaseChannelChatRoomListener;
import com.elvavo.notification.IncomingChannelMessageNotification;
import com.elvavo.notification.ElvavoPushNotificationType;
import com.elvavo.utils.ChannelChatRoomManager;
import com.elvavo.utils.UserProfileManager;
import com.welvetra.wispiapp.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.chat.ElvavoCCC$SubscribeStatus;

public class ChannelSubscribeNotificationController extends ChannelNotificationController {
    /**
     * The one pending session, or null when nothing is waiting or once a notification has been
     * shown.
     */
    private SubscribeChangeWaitSession waitSession;

    public ChannelSubscribeNotificationController(Context context, int notificationId,
                                                  NotificationSender sender,
                                                  ChannelNotificationManager manager) {
        super(context, notificationId, sender, manager);

    }

    @Override
    protected void onStart(Context context) {
        // Both listeners are installed through static setters on those classes.
        MessageListener.setOnReceiveChannelInviteNotificationListener(new ReceiveInviteListenerPosts());
        GCMIntentService.setOnReceiveChannelInviteNotificationListener(
                new ReceiveInviteListenerPostsFromGCM());

    }

    private class ReceiveInviteListenerPostsFromGCM
            implements GCMIntentService.OnReceiveChannelInviteNotificationListener {
        @Override
        public void onReceiveChannelInvitePush(Bundle bundles, ElvavoPushNotificationType elvavoPushNotificationType) {
        }
    }

    private class ReceiveInviteListenerPosts implements MessageListener.OnReceiveChannelInviteNotificationListener {
        @Override
        public void onReceiveChannelInvite(IncomingChannelMessageNotification incomingChannelMessageNotification) {
            if (!manager.isChannelActive(incomingChannelMessageNotification.getRoomId()) &&
                    !isOwnChannel(incomingChannelMessageNotification.getRoomId())) {
                // Dropping the previous session first means only the latest invite can still
                // produce a notification; the earlier invite is discarded without one.
                if (waitSession != null) waitSession.unsubscribe();
                waitSession = new SubscribeChangeWaitSession(incomingChannelMessageNotification);
                waitSession.subscribe();
            }
        }
    }

    /**
     * True only when the room exists locally and its owner JID equals the current user's JID; an
     * unknown room yields false, so the invite still proceeds.
     */
    private boolean isOwnChannel(String roomID) {
        DBChannelChatRoom channel = ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), roomID);
        return channel != null && ElvavoDatabase$User.CURRENT_USER_JID.getValue().equals(channel.getOwnerJid());
    }

    private void showSubscribeNotification(IncomingChannelMessageNotification incomingChannelMessageNotification) {
        // The session has already removed its listener by this point, so the reference is simply
        // cleared.
        waitSession = null;

        SubscribeNotificationRequest notificationRequest = new SubscribeNotificationRequest(
                new ChannelNotificationRequest.ChannelInfo(incomingChannelMessageNotification.getChannelName(),
                        incomingChannelMessageNotification.getRoomId(), getNotificationId()),
                sender, manager, context);

        postRequest(notificationRequest);
    }

    private class SubscribeChangeWaitSession {
        private SubscribeStatusChangedListener listener = new SubscribeStatusChangedListener();
        private IncomingChannelMessageNotification notification;

        SubscribeChangeWaitSession(IncomingChannelMessageNotification notifi) {
            this.notification = notifi;
        }

        private void subscribe() {
            ChannelChatRoomManager.getInstance().addListener(listener);
        }

        private void unsubscribe() {
            ChannelChatRoomManager.getInstance().removeListener(listener);
        }

        private void onSubscriptionResolved() {
            // Removing the listener before posting stops further room events from posting the same
            // invite again.
            unsubscribe();

            showSubscribeNotification(notification);
        }

        private class SubscribeStatusChangedListener extends BaseChannelChatRoomListener {
            @Override
            public void onSubscribeStatusChanged(String roomId, ElvavoCCC$SubscribeStatus subscribeStatus) {
                super.onSubscribeStatusChanged(roomId, subscribeStatus);

                // Only a Subscribed status for the invited room resolves the session; other rooms
                // and other statuses keep it waiting.
                if (TextUtils.equals(roomId, notification.getRoomId()) &&
                        subscribeStatus == ElvavoCCC$SubscribeStatus.Subscribed){
                    onSubscriptionResolved();
                }
            }

            @Override
            public void onChatRoomChanged(String roomId) {
                super.onChatRoomChanged(roomId);

                // A change to the invited room resolves the session.
                if (TextUtils.equals(roomId, notification.getRoomId())) {
                    onSubscriptionResolved();
                }
            }
        }
    }

    private static class SubscribeNotificationRequest extends ChannelNotificationRequest {
        /**
         * Latch that the broadcast receiver counts down. A new one is made for each wait, and the
         * receiver nulls it after counting down, so a later broadcast has no effect until the next
         * wait begins.
         */
        private CountDownLatch latch;
        /**
         * Context used to register and unregister the profile-update receiver with
         * LocalBroadcastManager.
         */
        private Context receiverContext;
        SubscribeNotificationRequest(ChannelInfo channelInfo, NotificationSender sender,
                                     ChannelNotificationManager manager, Context context) {
            super(channelInfo, sender, manager, context);
            this.receiverContext=context;
        }

        @Override
        protected String formatText(String roomID, String channelName) {
            DBChannelChatRoom channel = ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), roomID);
            // When the room is not stored locally, the text is built with an empty inviter name.
            if (channel == null) {
                return resources.getString(R.string.notification_subsribe, channelName, "");
            }
            //Get user corresponding to the channel
            String userId = channel.getOwnerJid();
            DBUserProfile userProfile = ManagedObjectFactory.UserProfile.getUserProfile(userId);
            // With no local profile, this requests one at HIGH priority and blocks the calling
            // thread until a profile-update broadcast brings it in or the time budget runs out.
            if(userProfile == null){
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if(latch!=null) {
                            latch.countDown();
                            latch = null;
                        }
                    }
                };
                // The receiver is registered before requestProfile runs, so a broadcast sent right
                // after the request is not missed.
                LocalBroadcastManager.getInstance(receiverContext).registerReceiver(receiver,new IntentFilter(
                        "com.elvavo.elvavo.event.user_profile.patch_update"));
                UserProfileManager.getInstance().requestProfile(userId, UserProfileManager.Priority.HIGH);
                long startTime =System.currentTimeMillis();
                // Wait up to 20 seconds for the profile to be fetched
                while (userProfile == null && (System.currentTimeMillis()-startTime) <
                        20000L) {
                    try {
                        CountDownLatch waitLatch = new CountDownLatch(1);
                        latch = waitLatch;
                        waitLatch.await(20000L, TimeUnit.MILLISECONDS);
                        // On interruption the receiver is unregistered and null is returned
                        // instead of text.
                        if(Thread.currentThread().isInterrupted()){
                            LocalBroadcastManager.getInstance(receiverContext).unregisterReceiver(receiver);
                            return null;
                        }
                        userProfile = ManagedObjectFactory.UserProfile.getUserProfile(userId);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Restores the interrupt flag cleared by the exception so callers can
                        // still see it, then unregisters and returns null.
                        Thread.currentThread().interrupt();
                        LocalBroadcastManager.getInstance(receiverContext).unregisterReceiver(receiver);
                        return null;
                    }
                }
               // Reached both when the profile arrived and when the 20-second budget ran out.
               LocalBroadcastManager.getInstance(receiverContext).unregisterReceiver(receiver);
            }
            // The inviter name is empty when the owner JID is empty or the profile is still
            // missing after the wait.
            String invitorName = !TextUtils.isEmpty(userId) && userProfile != null ? userProfile.getName() :"";
            return resources.getString(R.string.notification_subsribe, channelName, invitorName);
        }
    }
}
