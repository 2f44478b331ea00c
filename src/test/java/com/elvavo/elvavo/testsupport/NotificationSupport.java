package com.elvavo.elvavo.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;

import com.elvavo.chat.MessageListener;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.elvavo.main.ApplicationClass;

import org.jivesoftware.smack.packet.Message;
import org.robolectric.RuntimeEnvironment;

/**
 * Notification test support: a chat message received as the XMPP connection hands it to the
 * client's message listener, and the notifications the app has posted.
 */
public final class NotificationSupport {

    private NotificationSupport() {
    }

    /** Hands a chat message from `from` to the app's message listener, as a received packet. */
    public static void receive(String to, String from, String id, String body) {
        Message message = new Message(to, Message.Type.chat);
        message.setFrom(from + "/phone");
        message.setPacketID(id);
        message.setBody(body);
        MessageListener.getInstance((ElvavoConnectImpl) ApplicationClass.getInstance().getElvavoConnect())
                .processPacket(message);
    }

    /** The posted notification whose text holds `text`, or null. */
    public static Notification posted(String text) {
        android.app.NotificationManager system = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(system).getAllNotifications()) {
            if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)
                    || String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)).contains(text)) {
                return n;
            }
        }
        return null;
    }
}
