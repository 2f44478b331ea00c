/*
 * Routes push notifications from the client by type and reports whether each one was consumed.
 * Missed calls are written to the call log and handed to CallManager, and incoming calls go to
 * CallManager's push-call handling. Profile, balance, file, message and channel types are consumed
 * with no work here. A social alert shows the bottom navigation of the active MainActivity but
 * still returns false, as do a null type and any type not listed. connectListener adds one
 * instance per new connection.
 */
package com.elvavo.elvavo.main;

import android.util.Log;

import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.calllog.ElvavoCallLogHelper;
import com.elvavo.notification.ElvavoPushNotification;
import com.elvavo.notification.ElvavoPushNotificationListener;
import com.elvavo.notification.ElvavoPushNotificationType;
import com.elvavo.notification.MissedCallNotification;

class ApplicationClass$PushNotificationListener implements ElvavoPushNotificationListener {

    public boolean onNotification(ElvavoPushNotification notification) {

        ElvavoPushNotificationType notificationType = notification.getNotificationType();
        if (notificationType == null) {
            // Returns false, so a notification without a type counts as not handled.
            return false;
        }

        CallManager callManager = CallManager.getInstance();
        switch (notificationType) {
            case MissedCall:
            case MisssedCallSocial:
                // Exceptions are logged and swallowed, and true is still returned, so a failing
                // handler still counts as consumed.
                try {
                    // The cast expects both missed-call types to arrive as MissedCallNotification.
                    // Any other class throws a ClassCastException, which the catch below handles,
                    // and the bundle handoff to CallManager is then skipped.
                    ElvavoCallLogHelper.logMissedCallNotification((MissedCallNotification) notification);
                    callManager.handleMissedCallBundle(notification.getBundle());
                } catch (Exception ex) {
                    Log.e(ApplicationClass.TAG, "Error on handling miss call message", ex);
                }
                return true;

            case IncomingCall:
            case IncomingCallSocial:
                try {
                    callManager.handleIncomingPushCall(notification.getBundle());
                } catch (Exception ex) {
                    Log.e(ApplicationClass.TAG, "Error on handling miss call message", ex);
                }
                return true;

            case ProfileUpdate:
            case BalanceInfo:
            case IncomingFile:
            case IncomingFileSocial:
            case IncomingMessage:
            case IncomingMessageSoical:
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
            case IncomingChannelInvite:
            case IncomingChannelInviteAdmin:
            case IncomingChannelMuteMessage:
                // These types are consumed without any work in this method.
                return true;
            case SocialAlert:
                showSocialAlert();
                // Breaks to the final return false, so a social alert is acted on yet not reported
                // as consumed.
                break;
            default:
                break;
        }
        return false;
    }

    @Deprecated
    private void showSocialAlert() {
        // Nothing happens when no MainActivity is active.
        MainActivity activeInstance = MainActivity.getActiveInstance();
        if (activeInstance != null) {
            activeInstance.showBottomNavigation();
        }
    }
}
